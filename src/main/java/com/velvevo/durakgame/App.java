/*
 * Holds app-wide state and routes events from a remote web app session and its connected device to
 * whichever screen is in front. The platform creates the single instance. onCreate then publishes
 * it through getInstance, starts device discovery and sets up the image loader. Screens register
 * themselves with setCurrentActivity. The session and device listeners read currentActivity, match
 * its simple class name against INDEX_ACTIVITY or GAME_ACTIVITY, and call that screen's handler,
 * dropping events meant for any other screen. Incoming messages are JSON objects whose cmd picks
 * the handler and whose params carry the data, using the key constants declared at the end of the
 * class.
 */
package com.velvevo.durakgame;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.WebAppSession;
import com.connectsdk.service.sessions.WebAppSessionListener;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.velvevo.durakgame.activities.GameActivity;
import com.velvevo.durakgame.activities.IndexActivity;
import com.velvevo.durakgame.util.MessageSender;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single application object shared by every screen. Besides session state, it defines the message
 * keys, limits and timing values that other code reads as App constants.
 */
public class App extends Application {

    public static final String TAG = "DURAK_GAME_LOG";

    private static final String MAIL_TO = "mailto";

    /**
     * Set only in onCreate, so getInstance returns null until the platform has created the
     * application.
     */
    private static App instance;

    private String playerName;
    /**
     * Stored only through setSession; neither listener below changes it.
     */
    private WebAppSession session;
    /**
     * Connected device. The device listener detaches it, disconnects it and nulls the field when
     * the device disconnects or a connection fails.
     */
    private ConnectableDevice mDevice;
    /**
     * Target of every routed event. It must be set before any listener callback or
     * performNoSession runs, because each of them reads its class name without a null check.
     */
    private Activity currentActivity;
    private String deviceId;
    /**
     * Both counts start at 0, and this class only stores what the setters are given.
     */
    private int numberOfPlayers = 0;
    private int currentNumberOfPlayers = 0;
    /**
     * Created lazily by getTracker or initTracker, whichever runs first.
     */
    private Tracker gaTracker;
    /**
     * Built on the first call to getStartScreenImageOptions and reused afterwards.
     */
    private DisplayImageOptions mStartScreenImageOptions;

    @Override
    public void onCreate() {
        // Discovery is set up first, ahead of the superclass call and before instance is
        // published.
        DiscoveryManager.init(getApplicationContext());
        super.onCreate();
        instance = this;

        // ImageLoader needs init before any display call, and doing it once here covers every
        // screen.
        configUILoader();
    }

    /**
     * Restyles and shows a Toast the caller owns. Its text and duration are replaced, its view
     * gets the toast_background colour, and its message TextView gets the toast_text colour.
     */
    public void makeToast(Context context, CharSequence text, int duration, Toast toast) {
        toast.setText(text);
        toast.setDuration(duration);
        View view = toast.getView();
        view.setBackgroundResource(R.color.toast_background);
        TextView tv = (TextView) view.findViewById(android.R.id.message);
        tv.setTextColor(getResources().getColor(R.color.toast_text));
        toast.show();
    }

    /**
     * Same steps as makeToast; only the background colour resource, info_background, differs.
     */
    public void makeInfoToast(CharSequence text, int duration, Toast toast) {
        toast.setText(text);
        toast.setDuration(duration);
        View view = toast.getView();
        view.setBackgroundResource(R.color.info_background);
        TextView tv = (TextView) view.findViewById(android.R.id.message);
        tv.setTextColor(getResources().getColor(R.color.toast_text));
        toast.show();
    }

    /**
     * Treats a missing session like a session disconnect: the front screen's disconnect handler
     * runs, and screens other than IndexActivity and GameActivity are ignored.
     */
    public void performNoSession() {
        Log.d(TAG, "web app session == null");
        // Routing compares getSimpleName with fixed strings, so a subclass or a renamed screen
        // class matches no case and gets nothing.
        switch (currentActivity.getClass().getSimpleName()) {
            case INDEX_ACTIVITY:
                ((IndexActivity) currentActivity).onWebAppSessionDisconnect();
                break;
            case GAME_ACTIVITY:
                ((GameActivity) currentActivity).onWebAppSessionDisconnected();
                break;
        }
    }

    private WebAppSessionListener sessionListener = new WebAppSessionListener() {
        @Override
        public void onWebAppSessionDisconnect(WebAppSession webAppSession) {
            Log.d(TAG, "onWebAppSessionDisconnect");
            switch (currentActivity.getClass().getSimpleName()) {
                case INDEX_ACTIVITY:
                    ((IndexActivity) currentActivity).onWebAppSessionDisconnect();
                    break;
                case GAME_ACTIVITY:
                    ((GameActivity) currentActivity).onWebAppSessionDisconnected();
                    break;
            }
        }

        @Override
        public void onReceiveMessage(WebAppSession webAppSession, Object message) {
            Log.d(TAG, "incoming message = " + message);
            // The message is cast to String, so the session must deliver text. A string that is
            // not a JSON object throws JSONException, which is only logged below.
            JSONObject jsonMsg = null;
            try {
                jsonMsg = new JSONObject((String) message);

                // optString yields EMPTY_STRING when cmd is missing, so such messages are ignored.
                // An unrecognised cmd matches no case and is ignored as well; matching is
                // case-sensitive.
                if (!jsonMsg.optString(CMD).equals(EMPTY_STRING)) {
                    String cmd = jsonMsg.getString(CMD);
                    switch (cmd) {
                        case HELLO:
                            // hello is answered directly through MessageSender, whichever screen
                            // is in front.
                            MessageSender.hello();
                            break;

                        case SAME_NAME_ERROR:
                            switch (currentActivity.getClass().getSimpleName()) {
                                case INDEX_ACTIVITY:
                                    ((IndexActivity) currentActivity).handleSameNameError();
                                    break;
                            }
                            // falls through to SEND_CARDS

                        case SEND_CARDS:
                            // Both params and params.cards must be present, otherwise nothing
                            // happens. Example: {"cmd":"sendCards","params":{"cards":[5,12]}}
                            // gives int[]{5,12}, and because trump is absent, trump is
                            // FALLBACK_INT, -1.
                            if (jsonMsg.optJSONObject(PARAMS) != null
                                    && jsonMsg.getJSONObject(PARAMS).optJSONArray(CARDS) != null) {
                                JSONArray jArray = jsonMsg.getJSONObject(PARAMS).getJSONArray(CARDS);
                                int[] intArray = jsonArrayToIntArray(jArray);
                                int trump = jsonMsg.getJSONObject(PARAMS).optInt(TRUMP, App.FALLBACK_INT);
                                switch (currentActivity.getClass().getSimpleName()) {
                                    case App.GAME_ACTIVITY:
                                        ((GameActivity) currentActivity).handleSendCards(intArray, trump);
                                        break;
                                }
                            }
                            break;

                        case GAME_ALREADY_PLAYING:
                            switch (currentActivity.getClass().getSimpleName()) {
                                case INDEX_ACTIVITY:
                                    ((IndexActivity) currentActivity).handleGameAlreadyPlaying();
                                    break;
                            }
                            break;

                        case CURRENT_PLAYERS:
                            switch (currentActivity.getClass().getSimpleName()) {
                                case INDEX_ACTIVITY:
                                    if (jsonMsg.optJSONObject(PARAMS) != null) {
                                        // An absent count reaches handleCurrentPlayers as -1
                                        // instead of failing the message.
                                        int number = jsonMsg.getJSONObject(PARAMS).optInt(NUMBER, App.FALLBACK_INT);
                                        int currentNumber = jsonMsg.getJSONObject(PARAMS).optInt(CURRENT_NUMBER, App.FALLBACK_INT);
                                        ((IndexActivity) currentActivity).handleCurrentPlayers(number, currentNumber);
                                    }
                                    break;
                            }
                            break;

                        case GAME_STARTED:
                            switch (currentActivity.getClass().getSimpleName()) {
                                case INDEX_ACTIVITY:
                                    ((IndexActivity) currentActivity).handleStart();
                                    break;
                                case GAME_ACTIVITY:
                                    ((GameActivity) currentActivity).handleGameStarted();
                                    break;
                            }
                            break;

                        case GAME_EXIT:
                            switch (currentActivity.getClass().getSimpleName()) {
                                case INDEX_ACTIVITY:
                                    ((IndexActivity) currentActivity).onGameExit();
                                    break;
                                case GAME_ACTIVITY:
                                    ((GameActivity) currentActivity).onGameExit();
                                    break;
                            }
                            break;

                        case HISTORY:
                            switch (currentActivity.getClass().getSimpleName()) {
                                case GAME_ACTIVITY:
                                    if (jsonMsg.optJSONObject(PARAMS) != null) {
                                        // Missing fields fall back to EMPTY_STRING or -1, so a
                                        // partial history entry still reaches handleHistory.
                                        String player = jsonMsg.getJSONObject(PARAMS).optString(PLAYER, EMPTY_STRING);
                                        int action = jsonMsg.getJSONObject(PARAMS).optInt(ACTION, App.FALLBACK_INT);
                                        int card = jsonMsg.getJSONObject(PARAMS).optInt(CARD, App.FALLBACK_INT);
                                        ((GameActivity) currentActivity).handleHistory(player, action, card);
                                    }
                                    break;
                            }
                            break;

                        case INFO:
                            switch (currentActivity.getClass().getSimpleName()) {
                                case App.GAME_ACTIVITY:
                                    if (jsonMsg.optJSONObject(PARAMS) != null) {
                                        // Same fallbacks as history: an absent msg or player
                                        // becomes EMPTY_STRING, and an absent code becomes -1.
                                        String msg = jsonMsg.getJSONObject(PARAMS).optString(MSG, EMPTY_STRING);
                                        String player = jsonMsg.getJSONObject(PARAMS).optString(PLAYER, EMPTY_STRING);
                                        int code = jsonMsg.getJSONObject(PARAMS).optInt(CODE, App.FALLBACK_INT);
                                        ((GameActivity) currentActivity).handleInfo(player, code, msg);
                                    }
                                    break;
                            }
                            break;

                        case GAME_OVER:
                            switch (currentActivity.getClass().getSimpleName()) {
                                case GAME_ACTIVITY:
                                    if (jsonMsg.optJSONObject(PARAMS) != null) {
                                        // getBoolean throws when isWon is missing or not a
                                        // boolean. In that case handleGameOver is skipped and the
                                        // outer catch logs the message.
                                        boolean isWon = jsonMsg.getJSONObject(PARAMS).getBoolean(IS_WON);
                                        ((GameActivity) currentActivity).handleGameOver(isWon);
                                    }
                                    break;
                            }
                            break;

                        case SEND_REPORT:
                            if (jsonMsg.optJSONObject(PARAMS) != null) {
                                // The log is read before the screen check, and a missing log
                                // becomes EMPTY_STRING.
                                String log = jsonMsg.getJSONObject(PARAMS).optString(LOG, EMPTY_STRING);
                                switch (currentActivity.getClass().getSimpleName()) {
                                    case GAME_ACTIVITY:
                                        ((GameActivity) currentActivity).handleSendReport(log);
                                        break;
                                }
                            }
                            break;

                        case RETURNED_TO_GAME:
                            switch (currentActivity.getClass().getSimpleName()) {
                                case INDEX_ACTIVITY:
                                    ((IndexActivity) currentActivity).handleResume();
                                    break;
                            }
                            break;

                        case SET_ROLE:
                            if (jsonMsg.optJSONObject(PARAMS) != null) {
                                // An absent or empty role skips the whole case.
                                if (!jsonMsg.getJSONObject(PARAMS).optString(ROLE, EMPTY_STRING).equals(EMPTY_STRING)) {
                                    String roleName = jsonMsg.getJSONObject(PARAMS).getString(ROLE);
                                    int trump = jsonMsg.getJSONObject(PARAMS).optInt(TRUMP, App.FALLBACK_INT);
                                    switch (currentActivity.getClass().getSimpleName()) {
                                        case GAME_ACTIVITY:
                                            Role role;
                                            try {
                                                // Matching uses the upper-cased enum name, so
                                                // "second_attacker" becomes SECOND_ATTACKER.
                                                role = Role.valueOf(roleName.toUpperCase());
                                            } catch (IllegalArgumentException e) {
                                                Log.w(TAG, "unsupported role = " + roleName);
                                                // return leaves onReceiveMessage entirely, so an
                                                // unknown role ends handling of this message without
                                                // calling handleSetRole.
                                                return;
                                            }
                                            ((GameActivity) currentActivity).handleSetRole(role, trump);
                                            break;
                                    }
                                }
                            }
                            break;

                        case SET_TRUMP:
                            // Unlike most cases, params is read here without a presence check.
                            // When params is missing, getJSONObject throws and the outer catch
                            // logs the message.
                            int trump = jsonMsg.getJSONObject(PARAMS).optInt(TRUMP, App.FALLBACK_INT);
                            switch (currentActivity.getClass().getSimpleName()) {
                                case GAME_ACTIVITY:
                                    ((GameActivity) currentActivity).handleSetTrump(trump);
                                    break;
                            }
                            break;

                        case SEND_TRUMP:
                            // Assigns the trump declared under SET_TRUMP. All cases share one
                            // switch-block scope, and the assignment is valid even when that
                            // declaration did not run.
                            trump = jsonMsg.getJSONObject(PARAMS).optInt(TRUMP, App.FALLBACK_INT);
                            switch (currentActivity.getClass().getSimpleName()) {
                                case GAME_ACTIVITY:
                                    ((GameActivity) currentActivity).handleSendTrump(trump);
                                    break;
                            }
                            break;

                        case RESPONSE:
                            switch (currentActivity.getClass().getSimpleName()) {
                                case GAME_ACTIVITY:
                                    if (jsonMsg.optJSONObject(PARAMS) != null) {
                                        String msg = jsonMsg.getJSONObject(PARAMS).optString(MSG, EMPTY_STRING);
                                        int card = jsonMsg.getJSONObject(PARAMS).optInt(CARD, App.FALLBACK_INT);
                                        // Each absent value becomes -1 or EMPTY_STRING before
                                        // handleResponse receives it.
                                        int card2 = jsonMsg.getJSONObject(PARAMS).optInt(CARD2, App.FALLBACK_INT);
                                        int code = jsonMsg.getJSONObject(PARAMS).optInt(CODE, App.FALLBACK_INT);
                                        ((GameActivity) currentActivity).handleResponse(card, card2, msg, code);
                                    }
                                    break;
                            }
                            break;

                        case RESULT:
                            switch (currentActivity.getClass().getSimpleName()) {
                                case INDEX_ACTIVITY:
                                    if (jsonMsg.optJSONObject(PARAMS) != null) {
                                        // A missing code reaches handleResult as -1.
                                        int code = jsonMsg.getJSONObject(PARAMS).optInt(CODE, App.FALLBACK_INT);
                                        ((IndexActivity) currentActivity).handleResult(code);
                                    }
                                    break;
                            }
                            break;

                    }
                }
            } catch (JSONException e) {
                // Only logged; no screen is told about the bad message.
                Log.w(TAG, "Invalid json. message= "+message);
            }
        }
    };

    /**
     * Device events. Disconnect and connection failure both release mDevice before the screen is
     * notified.
     */
    private ConnectableDeviceListener deviceListener = new ConnectableDeviceListener() {
        // Only IndexActivity reacts to readiness; a ready event on any other screen just logs.
        public void onDeviceReady(ConnectableDevice device) {
            Log.d(TAG, "Device Ready");
            switch (currentActivity.getClass().getSimpleName()) {
                case INDEX_ACTIVITY:
                    ((IndexActivity) currentActivity).onDeviceReady();
                    break;
            }
        }

        public void onDeviceDisconnected(ConnectableDevice device) {
            Log.d(TAG, "Device Disconnected");
            // Detaching, disconnecting and nulling the field means later getmDevice calls return
            // null and a repeated event skips this block.
            if (mDevice != null) {
                mDevice.removeListener(deviceListener);
                mDevice.disconnect();
                mDevice = null;
            }
            switch (currentActivity.getClass().getSimpleName()) {
                case INDEX_ACTIVITY:
                    ((IndexActivity) currentActivity).onDeviceDisconnected();
                    break;
                case GAME_ACTIVITY:
                    ((GameActivity) currentActivity).onDeviceDisconnected();
                    break;
            }
        }

        // Pairing prompts are only routed to IndexActivity.
        public void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType) {
            Log.d(TAG, "Pairing Required");
            switch (currentActivity.getClass().getSimpleName()) {
                case INDEX_ACTIVITY:
                    ((IndexActivity) currentActivity).onPairingRequired();
                    break;
            }
        }

        @Override
        public void onCapabilityUpdated(ConnectableDevice device,
                                        List<String> added, List<String> removed) {
            Log.d(TAG, "Capability Updated");
        }

        @Override
        public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {
            Log.d(TAG, "Connection Failed");
            // device may be null here, so the address is logged only when it is present.
            if (device != null) {
                Log.d(TAG, "Failed to connect to " + device.getIpAddress());
            }
            // Same release steps as onDeviceDisconnected. Only IndexActivity is then told;
            // GameActivity gets no callback for a failed connection.
            if (mDevice != null) {
                mDevice.removeListener(deviceListener);
                mDevice.disconnect();
                mDevice = null;
            }
            switch (currentActivity.getClass().getSimpleName()) {
                case INDEX_ACTIVITY:
                    ((IndexActivity) currentActivity).onConnectionFailed();
                    break;
            }
        }
    };

    /**
     * Copies each element with getInt. A non-numeric element throws JSONException, which reaches
     * the catch in onReceiveMessage, so the whole cards message is dropped. [] gives an empty
     * array.
     */
    private int[] jsonArrayToIntArray(JSONArray jArray) throws JSONException {
        int[] intArray = new int[jArray.length()];
        for (int i = 0; i < jArray.length(); i++) {
            intArray[i] = jArray.getInt(i);
        }
        return intArray;
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    /**
     * Returns null before onCreate has run.
     */
    public static App getInstance() {
        return instance;
    }

    public WebAppSession getSession() {
        return session;
    }

    public void setSession(WebAppSession session) {
        this.session = session;
    }

    public ConnectableDevice getmDevice() {
        return mDevice;
    }

    public void setmDevice(ConnectableDevice mDevice) {
        this.mDevice = mDevice;
    }

    /**
     * Screens call this to become the target of routed events. The previously set screen stops
     * receiving them immediately.
     */
    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public WebAppSessionListener getSessionListener() {
        return sessionListener;
    }

    public ConnectableDeviceListener getDeviceListener() {
        return deviceListener;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public String getPlayerDeviceId() {
        return deviceId;
    }

    public void setPlayerDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getNumberOfPlayers() {
        return numberOfPlayers;
    }

    public void setNumberOfPlayers(int numberOfPlayers) {
        this.numberOfPlayers = numberOfPlayers;
    }

    public int getCurrentNumberOfPlayers() {
        return currentNumberOfPlayers;
    }

    public void setCurrentNumberOfPlayers(int currentNumberOfPlayers) {
        this.currentNumberOfPlayers = currentNumberOfPlayers;
    }

    /**
     * Synchronized so concurrent first calls build a single tracker; later calls return the cached
     * one. Advertising-ID collection is switched on when the tracker is created.
     */
    public synchronized Tracker getTracker() {
        if (gaTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.getLogger().setLogLevel(0);
            gaTracker = analytics.newTracker(R.xml.ganalytics);
            gaTracker.enableAdvertisingIdCollection(true);
        }

        return gaTracker;
    }

    /**
     * Same creation as getTracker without returning the tracker, so it can be built before first
     * use; it does nothing once the tracker exists.
     */
    public synchronized void initTracker() {
        if (gaTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.getLogger().setLogLevel(0);
            gaTracker = analytics.newTracker(R.xml.ganalytics);
            gaTracker.enableAdvertisingIdCollection(true);
        }
    }

    /**
     * ACTION_SENDTO with a mailto URI offers only apps that handle mailto. The body is a CRLF, the
     * report title, a blank line and then the log.
     */
    public void sendEmail(String log) {
        Intent feedbackIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(MAIL_TO, getString(R.string.email_to_send_report), null));
        feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.report_subject));
        StringBuilder sb = new StringBuilder();
        sb.append("\r\n").append(getString(R.string.report_extra_text_title)).append("\n\n");
        sb.append(log);
        feedbackIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
        sb.setLength(0);
        // Started from the application context, so the chooser needs a task of its own.
        startActivity(Intent.createChooser(feedbackIntent, getString(R.string.report_chooser_title))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Returns versionName, or null if the package lookup fails, so callers must handle null.
     */
    public String getAppVersion() {
        String version = null;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Lazily built and cached. resetViewBeforeLoading clears the target view first, EXACTLY
     * decodes down to the target size, and ARGB_8888 keeps full colour depth.
     */
    public DisplayImageOptions getStartScreenImageOptions() {
        if (mStartScreenImageOptions == null) {
            mStartScreenImageOptions = new DisplayImageOptions.Builder()
                    .resetViewBeforeLoading(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .build();
        }
        return mStartScreenImageOptions;
    }

    /**
     * Uses the default configuration. ImageLoader is a process-wide singleton, so this one init
     * serves every screen.
     */
    private void configUILoader() {
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(this);
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    /**
     * Card codes run from 1 to 36, which is four runs of CARDS_IN_SUIT (4 × 9 = 36).
     */
    public static final int CARDS_IN_SUIT = 9;
    public static final int MIN_CARD_CODE = 1;
    public static final int MAX_CARD_CODE = 36;

    public static final int MAX_LOG_SIZE = 10;

    /**
     * The default sits at the lower bound of the 2..6 range.
     */
    public static final int DEFAULT_PLAYERS = 2;
    public static final int MIN_PLAYERS = 2;
    public static final int MAX_PLAYERS = 6;

    /**
     * Volume is an integer from 0 to 100. DEFAULT_FLOAT_VOLUME 1.0 equals DEFAULT_VOLUME 100
     * divided by MAX_VOLUME 100.
     */
    public static final int DEFAULT_VOLUME = 100;
    public static final int MAX_VOLUME = 100;
    public static final int MIN_VOLUME = 0;

    public static final float DEFAULT_FLOAT_VOLUME = 1.0F;

    /**
     * The default value 1 equals SORT_TRUMPS_LAST.
     */
    public static final int DEFAULT_SORTING_METHOD = 1;
    public static final int SORT_TRUMPS_FIRST = 0;
    public static final int SORT_TRUMPS_LAST = 1;
    public static final int SORT_NORMAL = 2;

    /**
     * The default value 1 equals CONFIRM_TAKE_NO.
     */
    public static final int DEFAULT_CONFIRM_TAKE = 1;
    public static final int CONFIRM_TAKE_YES = 0;
    public static final int CONFIRM_TAKE_NO = 1;

    public static final int APPLICATION_VERSION = 2;
    public static final int WEB_APP_SESSION_DISCONNECTED_STATE = 1;
    public static final int DEVICE_DISCONNECTED_STATE = 0;
    public static final int INFINITY_JOIN_DELAY = 1000;
    public static final int CHECK_IF_GAME_EXISTS_DELAY = 3000;

    /**
     * Distinct values 0..4; a missing action arrives as FALLBACK_INT -1 and matches none of them.
     */
    public static final int ACTION_BEAT = 0;
    public static final int ACTION_ATTACK = 1;
    public static final int ACTION_TAKE = 2;
    public static final int ACTION_WIN = 3;
    public static final int ACTION_NEXT_TURN = 4;

    /**
     * FALLBACK_INT -1 lies outside card codes 1..36, trump values 1..4 and action codes 0..4, so a
     * missing field never looks like a real value.
     */
    public static final String EMPTY_STRING = "";
    public static final int FALLBACK_INT = -1;

    /**
     * Keys and command names of the JSON messages. The switch in onReceiveMessage compares them
     * with exact, case-sensitive string equality.
     */
    public static final String CARD = "card";
    public static final String CARD2 = "card2";
    public static final String CARDS = "cards";
    public static final String CMD = "cmd";
    public static final String CODE = "code";
    public static final String RESULT = "result";
    public static final String HELLO = "hello";
    public static final String PARAMS = "params";
    public static final String GAME_TYPE = "gameType";
    public static final String DEVICE_ID = "deviceId";
    public static final String VERSION = "version";
    public static final String NAME = "name";
    public static final String NUMBER = "number";
    public static final String CURRENT_NUMBER = "currentNumber";
    public static final String CURRENT_PLAYERS = "currentPlayers";
    public static final String CAN_START = "canStart";
    public static final String CONFIRM_TAKE = "confirmTake";
    public static final String ENTER_GAME = "enterGame";

    public static final String PLAYER_EXITED = "playerExited";
    public static final String RECREATE_GAME = "recreateGame";
    public static final String PLAY_AGAIN = "playAgain";
    public static final String GET_DATA = "getData";
    public static final String LANG = "lang";
    public static final String SEND_REPORT = "sendReport";
    public static final String LOG = "log";
    public static final String RETURNED_TO_GAME = "returnedToGame";
    public static final String PLAYER_DEPARTED = "playerDeparted";
    public static final int START_GAME_TYPE = 1;

    public static final String GAME_ALREADY_PLAYING = "gameAlreadyPlaying";

    public static final String GAME_STARTED = "gameStarted";
    public static final String GAME_OVER = "gameOver";
    public static final String READY_FOR_GAME = "readyForGame";
    public static final String IS_WON = "isWon";

    /**
     * These must equal the simple class names of the two screens, because every routing switch
     * compares getSimpleName() against them.
     */
    public static final String INDEX_ACTIVITY = "IndexActivity";
    public static final String GAME_ACTIVITY = "GameActivity";

    public static final String SEND_TRUMP = "sendTrump";
    public static final String SEND_CARDS = "sendCards";
    public static final String SEND_CARD = "sendCard";

    public static final String HISTORY = "history";
    public static final String ACTION = "action";
    public static final String NO_CARDS = "noCards";
    public static final String TAKE = "take";

    public static final String ROLE = "role";
    public static final String VOLUME = "volume";
    public static final String SORT_METHOD = "sortMeathod";
    public static final String TRUMP = "trump";
    public static final String GAME_EXIT = "gameExit";
    public static final String SAME_NAME_ERROR = "sameNameError";
    public static final String RESPONSE = "response";
    public static final String INFO = "info";
    public static final String MSG = "msg";
    public static final String PLAYER = "player";

    public static final int DEV_VERSION = 0;
    public static final int PROD_VERSION = 1;

    public static final String SET_IMAGE = "setImage";
    public static final String IMAGE = "image";
    public static final String DO_NOT_PLAY_AGAIN = "doNotPlayAgain";
    /**
     * ERROR and ERROR_EXTRA_KEY hold the same text, "error".
     */
    public static final String ERROR = "error";
    public static final int EXIT_GAME = 2;
    public static final String SET_DEVICE_ID = "setDeviceId";
    public static final String SET_NUMBER_OF_PLAYERS = "setNumberOfPlayers";
    public static final String SET_NAME = "setName";
    /**
     * Trump range is 1..4. TRUMP_NOT_SET (0) and FALLBACK_INT (-1) both fall outside it.
     */
    public static final int MAX_TRUMP = 4;
    public static final int MIN_TRUMP = 1;
    public static final String SET_ROLE = "setRole";
    public static final String ERROR_EXTRA_KEY = "error";
    public static final String RESULT_STATE_KEY = "resultState";
    public static final String SET_TRUMP = "setTrump";
    public static final String EN = "en";
    public static final String RU = "ru";
    /**
     * Raw resource id of the dealing sound.
     */
    public final static int DEALING_CARDS_SOUND = R.raw.dealing_card;

    /**
     * A non-static inner class can still hold these static fields because they are compile-time
     * constants; other code reads them as App.Result fields.
     */
    public class Result{
        public static final int MAXIMUM_OF_PLAYERS_REACHED = 0;
        public static final int INVALID_VERSION = 1;
    }

    public enum AnimationType {
        CLEAR_CARD,
        DRAW_CARD,
        REDRAW_CARD,
        RETURN_CARD,
        REDRAW_OFFSET
    }

    /**
     * Constant names are the upper-cased role strings accepted by setRole messages.
     */
    public enum Role {
        DEFENDER, ATTACKER, SECOND_ATTACKER, OBSERVER
    }

    /**
     * RESUME_GAME_TYPE 0 and START_GAME_TYPE 1 are distinct values.
     */
    public static final int RESUME_GAME_TYPE = 0;
    public static final int CARD_CLEAR_DURATION = 150;
    public static final int SMALL_DELAY = 250;
    public static final int VIBRATION_DURATION = 500;

    public static final int BEFORE_START_DELAY = 300;

    public static final int CARD_DRAW_DURATION = 300;
    public static final int CARD_RETURN_DURATION = 250;
    public static final int HORIZONTAL_MOVE_DURATION = 250;
    public static final int TRUMP_NOT_SET = 0;

    public static final int RESPONSE_CARD_DELAY = 500;

}
