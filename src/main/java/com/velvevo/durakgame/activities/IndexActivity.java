/*
 * Leads the player from the start screen to a game on a TV web app. Create and join both check the
 * name, then go on at once with a connected device or open the device picker, and onDeviceReady,
 * onPairingRequired and the other public on methods carry the flow on once the connection answers.
 * Create first tries to join a running game, then recreates it or launches a new one; join retries
 * in joinGame while continueJoin holds. After enterGame the handle methods move the open dialog
 * through its states, and startGame opens GameActivity, whose result decides what connection state
 * App keeps.
 */
package com.velvevo.durakgame.activities;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.DevicePicker;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.WebAppSession;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.velvevo.durakgame.App;
import com.velvevo.durakgame.Constants;
import com.velvevo.durakgame.R;
import com.velvevo.durakgame.fragments.CreateDialogFragment;
import com.velvevo.durakgame.fragments.DemoFragment;
import com.velvevo.durakgame.fragments.GameExistsDialogFragment;
import com.velvevo.durakgame.fragments.JoinDialogFragment;
import com.velvevo.durakgame.fragments.PairingAlertDialogFragment;
import com.velvevo.durakgame.fragments.SameNameDialogFragment;
import com.velvevo.durakgame.util.CropOption;
import com.velvevo.durakgame.util.ExceptionHandler;
import com.velvevo.durakgame.util.MessageSender;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start screen: licence check, the player's name and picture, the menu, the demo pages, and
 * the way to a game on the TV (connect, create or join, wait for players, start).
 */
public class IndexActivity extends FragmentActivity {

    /**
     * Request codes that onActivityResult uses to tell the licence, game, image pick and crop
     * results apart.
     */
    private static final int EULA_REQUEST = 1;
    private static final int GAME_REQUEST = 2;
    private static final int PICK_IMAGE_REQUEST = 3;
    private static final int CROP_IMAGE_REQUEST = 4;
    /**
     * Number of demo pages the pager offers; DemoPagerAdapter passes positions 0 to DEMO_PAGES - 1
     * to DemoFragment.
     */
    private static final int DEMO_PAGES = 10;
    /**
     * Width and height in pixels asked of the crop app, together with a 1:1 aspect, so a cropped
     * picture comes back square.
     */
    private static final int PLAYER_IMAGE_SIZE = 200;
    /**
     * Boolean extra that EULAActivity's result must carry as true, or onActivityResult closes the
     * app.
     */
    private static final String EULA_ACCEPTED = "EULAAccepted";
    /**
     * Joined with the app version to form the acceptance key, so every new version asks for the
     * licence again.
     */
    private static final String EULA_KEY_PREFIX = "eula_";
    /**
     * Lives in the app's private files directory; whether the file exists decides if enterGame
     * sends the player's own picture or the default one.
     */
    private static final String PLAYER_IMAGE_FILE = "player_image.png";
    /**
     * Intent action for cropping; cropImage asks the package manager which installed apps answer
     * it.
     */
    private static final String CROP_ACTION = "com.android.camera.action.CROP";
    private static final String IMAGE_TYPE = "image/*";
    /**
     * Fragment tags used when the dialogs are shown.
     */
    private static final String CREATE_DIALOG_TAG = "createDialog";
    private static final String JOIN_DIALOG_TAG = "joinDialog";
    private static final String PAIRING_ALERT_DIALOG_TAG = "pairingAlertDialog";
    private static final String SAME_NAME_DIALOG_TAG = "sameNameDialog";
    private static final String GAME_EXISTS_DIALOG_TAG = "gameExistsDialog";

    private EditText etName;
    private ImageView playerImage;
    private File playerImageFile;
    private SharedPreferences sharedPref;
    private Handler handler;
    /**
     * One Toast kept for the whole screen and handed to App.makeToast with every message.
     */
    private Toast toast;

    // dialogs
    private AlertDialog pickerDialog;
    /**
     * Each field is set when its dialog is shown and reset only through the matching clear method,
     * so a non-null field is taken to mean the dialog is open and should get the next state
     * instead of a new dialog.
     */
    private CreateDialogFragment createDialogFragment;
    private JoinDialogFragment joinDialogFragment;
    private PairingAlertDialogFragment pairingAlertDialog;
    private SameNameDialogFragment sameNameDialog;
    private GameExistsDialogFragment gameExistsDialogFragment;

    // true while the TV is reached to create a game, false to join one
    private boolean creating;
    /**
     * Gate for the joinGame retry loop: set true just before each first run, and once false any
     * pending attempt or late answer is dropped.
     */
    private boolean continueJoin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tracker t = ((App) getApplication()).getTracker();
        // ExceptionReporter reports the crash to the analytics tracker and then hands it on to
        // ExceptionHandler, which opens the error screen.
        Thread.UncaughtExceptionHandler myHandler = new ExceptionReporter(
                t,
                new ExceptionHandler(this),
                this);
        // Installed as the default for every thread, so a crash on a background thread takes the
        // same path.
        Thread.setDefaultUncaughtExceptionHandler(myHandler);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must come before setContentView; Android refuses window features requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.index_activity);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        handler = new Handler();
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        // The device's ANDROID_ID is kept in App as this player's device id.
        App.getInstance().setPlayerDeviceId(Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID));

        etName = (EditText) findViewById(R.id.et_name);
        playerImage = (ImageView) findViewById(R.id.player_image);
        playerImage.setOnClickListener(onPlayerImageClickListener);
        playerImageFile = new File(getFilesDir(), PLAYER_IMAGE_FILE);
        // A picture saved in an earlier run is shown at once; with no file the layout's own image
        // stays.
        if (playerImageFile.exists()) {
            playerImage.setImageBitmap(BitmapFactory.decodeFile(playerImageFile.getAbsolutePath()));
        }
        findViewById(R.id.btnCreateGame).setOnClickListener(onBtnCreateGameClickListener);
        findViewById(R.id.btnJoinGame).setOnClickListener(onBtnJoinGameClickListener);
        findViewById(R.id.btnSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(IndexActivity.this, SettingsActivity.class));
            }
        });
        findViewById(R.id.btnStatistics).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(IndexActivity.this, StatisticsActivity.class));
            }
        });
        findViewById(R.id.btnInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(IndexActivity.this, InfoActivity.class));
            }
        });
        findViewById(R.id.btnShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, Constants.SHARE_LINK);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share_chooser_title)));
            }
        });
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new DemoPagerAdapter(getSupportFragmentManager()));

        // Discovery starts here so the picker already has devices to list when the user taps
        // create or join.
        DiscoveryManager.getInstance().start();

        // Nothing but the user's Accept in EULAActivity stores this key.
        if (!sharedPref.getBoolean(EULA_KEY_PREFIX + App.getInstance().getAppVersion(), false)) {
            // The answer comes back in onActivityResult under EULA_REQUEST.
            startActivityForResult(new Intent(this, EULAActivity.class), EULA_REQUEST);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, so App points at this screen again after GameActivity or a settings
        // screen closes.
        App.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case EULA_REQUEST:
                // A decline, or leaving the licence without an answer, closes the app.
                if (data == null || !data.getBooleanExtra(EULA_ACCEPTED, false)) {
                    finish();
                }
                break;
            case GAME_REQUEST:
                if (data != null) {
                    // A result without the state extra counts as EXIT_GAME, which clears nothing:
                    // device and session stay, so the next create or join skips the picker while
                    // the device is still connected.
                    switch (data.getIntExtra(App.RESULT_STATE_KEY, App.EXIT_GAME)) {
                        case App.DEVICE_DISCONNECTED_STATE:
                            // A lost device clears both device and session, so isDeviceReady fails
                            // and the next create or join opens the picker.
                            App.getInstance().setmDevice(null);
                            App.getInstance().setSession(null);
                            break;
                        case App.WEB_APP_SESSION_DISCONNECTED_STATE:
                            // A lost session keeps the device; the next attempt joins or launches
                            // the web app again without picking a device.
                            App.getInstance().setSession(null);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case PICK_IMAGE_REQUEST:
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    // The picked image goes to cropping first; cropImage itself saves it uncropped
                    // when no crop app exists.
                    cropImage(data.getData());
                }
                break;
            case CROP_IMAGE_REQUEST:
                if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                    // The crop app returns the bitmap itself in the "data" extra because cropImage
                    // asked for return-data.
                    Bitmap cropped = data.getExtras().getParcelable("data");
                    if (cropped != null) {
                        savePlayerImage(cropped);
                    }
                }
                break;
            default:
                break;
        }
    }

    private View.OnClickListener onBtnCreateGameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The name check comes first: an empty name stops here before any device work.
            if (!checkPlayerName()) {
                return;
            }
            // Remembered so showPicker and onDeviceReady know which dialog to drive once the
            // connection answers.
            creating = true;
            if (isDeviceReady()) {
                showCreateGameDialog(false, CreateDialogFragment.State.CHECK_IF_GAME_EXISTS);
                // The check runs after CHECK_IF_GAME_EXISTS_DELAY ms, while the dialog already
                // shows the checking state.
                handler.postDelayed(checkIfGameExists, App.CHECK_IF_GAME_EXISTS_DELAY);
            } else {
                showPicker();
            }
        }
    };

    private View.OnClickListener onBtnJoinGameClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!checkPlayerName()) {
                return;
            }
            creating = false;
            if (isDeviceReady()) {
                showJoinDialog(JoinDialogFragment.State.WAITING_FOR_SERVER);
                // Set before the run, because joinGame returns at once while the flag is false.
                continueJoin = true;
                joinGame.run();
            } else {
                showPicker();
            }
        }
    };

    private View.OnClickListener onPlayerImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // ACTION_GET_CONTENT with an image type lets any gallery or file app supply the
            // picture; it arrives under PICK_IMAGE_REQUEST.
            Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
            pickIntent.setType(IMAGE_TYPE);
            startActivityForResult(Intent.createChooser(pickIntent, getString(R.string.pick_image_title)),
                    PICK_IMAGE_REQUEST);
        }
    };

    /**
     * An empty name is refused with a toast; any other is handed to App.
     */
    private boolean checkPlayerName() {
        // trim removes surrounding spaces both for the check and for the name stored in App.
        String name = etName.getText().toString().trim();
        if (name.equals(App.EMPTY_STRING)) {
            makeToast(R.string.empty_name_toast);
            return false;
        }
        App.getInstance().setPlayerName(name);
        return true;
    }

    private boolean isDeviceReady() {
        // A chosen device counts only once isConnected reports true; otherwise create and join
        // open the picker.
        return App.getInstance().getmDevice() != null && App.getInstance().getmDevice().isConnected();
    }

    private void showPicker() {
        pickerDialog = new DevicePicker(this).getPickerDialog(getString(R.string.select_device_title),
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The picker's list items are ConnectableDevice objects, so the chosen row
                        // is the device itself.
                        ConnectableDevice device = (ConnectableDevice) parent.getItemAtPosition(position);
                        cancelPickerDialog();
                        // The listener is added and the device stored in App before connect, so no
                        // connection event is missed.
                        device.addListener(App.getInstance().getDeviceListener());
                        App.getInstance().setmDevice(device);
                        // The matching dialog opens in the connecting state now; onDeviceReady
                        // later moves it on.
                        if (creating) {
                            showCreateGameDialog(false, CreateDialogFragment.State.CONNECTING_TO_TV);
                        } else {
                            showJoinDialog(JoinDialogFragment.State.CONNECTING_TO_TV);
                        }
                        // connect returns at once; ready, pairing or failure are reported later to
                        // the listener added above.
                        device.connect();
                    }
                });
        pickerDialog.show();
    }

    private void cancelPickerDialog() {
        // Dismissed and nulled, so repeated calls from dismissDialogs do nothing.
        if (pickerDialog != null) {
            pickerDialog.dismiss();
            pickerDialog = null;
        }
    }

    /**
     * The pairing alert's Cancel: the connection that waits for pairing is dropped.
     */
    public void cancelPicker() {
        ConnectableDevice device = App.getInstance().getmDevice();
        if (device != null) {
            // The listener is removed before disconnect, and the device cleared, so the next
            // create or join starts again from the picker.
            device.removeListener(App.getInstance().getDeviceListener());
            device.disconnect();
            App.getInstance().setmDevice(null);
        }
        dismissDialogs();
    }

    public void onDeviceReady() {
        // The pairing alert, if shown, is no longer needed once the TV has accepted.
        if (pairingAlertDialog != null) {
            pairingAlertDialog.dismiss();
        }
        // The flow resumes from the flag set at the button press; if the matching dialog was
        // closed in the meantime, nothing more happens.
        if (creating && createDialogFragment != null) {
            createDialogFragment.performState(CreateDialogFragment.State.CHECK_IF_GAME_EXISTS);
            handler.postDelayed(checkIfGameExists, App.CHECK_IF_GAME_EXISTS_DELAY);
        } else if (!creating && joinDialogFragment != null) {
            joinDialogFragment.performState(JoinDialogFragment.State.WAITING_FOR_SERVER);
            // Same order as the join button: the flag first, then the first attempt.
            continueJoin = true;
            joinGame.run();
        }
    }

    public void onPairingRequired() {
        // One pairing alert at a time: a repeated request while the field is set does nothing
        // until clearPairingAlertDialog resets it.
        if (pairingAlertDialog == null) {
            pairingAlertDialog = PairingAlertDialogFragment.newInstance();
            pairingAlertDialog.show(getFragmentManager(), PAIRING_ALERT_DIALOG_TAG);
        }
    }

    public void onConnectionFailed() {
        // All open dialogs close before the toast, whichever flow was running.
        dismissDialogs();
        makeToast(R.string.connection_failed_toast);
    }

    public void onDeviceDisconnected() {
        // Only the session is cleared here; the device stays stored in App.
        App.getInstance().setSession(null);
        dismissDialogs();
        makeToast(R.string.device_disconnected_toast);
    }

    public void onWebAppSessionDisconnect() {
        // Also the error path of connectSession, so a session that fails to connect ends here too.
        App.getInstance().setSession(null);
        dismissDialogs();
        makeToast(R.string.session_disconnected_toast);
    }

    /**
     * A game ended on the TV closes the dialogs with a toast and leaves device and session in
     * place.
     */
    public void onGameExit() {
        dismissDialogs();
        makeToast(R.string.game_exit_toast);
    }

    /**
     * A running game is found by joining its web app: if that works, the user is asked whether to
     * recreate it; otherwise a new game is set up.
     */
    private final Runnable checkIfGameExists = new Runnable() {
        @Override
        public void run() {
            // The dialog may have been closed or the device lost during the delay; the check is
            // then skipped.
            if (createDialogFragment == null || !isDeviceReady()) {
                return;
            }
            App.getInstance().getmDevice().getWebAppLauncher().joinWebApp(Constants.WEB_APP_ID,
                    new WebAppSession.LaunchListener() {
                        @Override
                        public void onSuccess(WebAppSession session) {
                            // The session is connected and stored in App before the choice dialog
                            // appears; createGame, unlike createNewGame, launches nothing.
                            connectSession(session, new Runnable() {
                                @Override
                                public void run() {
                                    if (createDialogFragment != null) {
                                        // The create dialog is closed rather than reused, and its
                                        // field cleared, so a later showCreateGameDialog opens a
                                        // fresh one.
                                        createDialogFragment.dismiss();
                                        createDialogFragment = null;
                                    }
                                    gameExistsDialogFragment = GameExistsDialogFragment.newInstance();
                                    gameExistsDialogFragment.show(getFragmentManager(), GAME_EXISTS_DIALOG_TAG);
                                }
                            });
                        }

                        @Override
                        public void onError(ServiceCommandError error) {
                            // A failed join means no game runs: the open create dialog, or a new
                            // one if it was closed, moves to CREATING_GAME.
                            showCreateGameDialog(false, CreateDialogFragment.State.CREATING_GAME);
                        }
                    });
        }
    };

    /**
     * Joins the running web app, and tries again every INFINITY_JOIN_DELAY ms until it runs or
     * setContinueJoin(false) stops it.
     */
    private final Runnable joinGame = new Runnable() {
        @Override
        public void run() {
            // Ends the chain when join was cancelled or the device is gone; no further retry is
            // posted.
            if (!continueJoin || !isDeviceReady()) {
                return;
            }
            App.getInstance().getmDevice().getWebAppLauncher().joinWebApp(Constants.WEB_APP_ID,
                    new WebAppSession.LaunchListener() {
                        @Override
                        public void onSuccess(WebAppSession session) {
                            // The user may cancel while the join is pending; a late success is
                            // then dropped.
                            if (!continueJoin) {
                                return;
                            }
                            connectSession(session, enterGame);
                        }

                        @Override
                        public void onError(ServiceCommandError error) {
                            if (continueJoin) {
                                // Each failure posts exactly one more attempt; a cancel between
                                // attempts ends the chain at the next run's check.
                                handler.postDelayed(joinGame, App.INFINITY_JOIN_DELAY);
                            }
                        }
                    });
        }
    };

    public void setContinueJoin(boolean continueJoin) {
        // Setting false stops joinGame at its next check; setting true does not start it, only the
        // join button and onDeviceReady run it.
        this.continueJoin = continueJoin;
    }

    /**
     * Create on an existing game: the game is recreated with the chosen number of players.
     */
    public void createGame() {
        // Sends the number of players held in App, which handleCurrentPlayers also writes, and
        // enters the game at once without waiting for an answer.
        MessageSender.recreateGame(App.getInstance().getNumberOfPlayers(), getLanguage());
        enterGame.run();
    }

    /**
     * Create with no game running: the web app is launched with the number of players.
     */
    public void createNewGame() {
        // Assumes App holds a device; a launch error is handled as a connection failure, closing
        // the dialogs with a toast.
        App.getInstance().getmDevice().getWebAppLauncher().launchWebApp(Constants.WEB_APP_ID,
                MessageSender.getParamsForLaunch(App.getInstance().getNumberOfPlayers(), getLanguage()),
                new WebAppSession.LaunchListener() {
                    @Override
                    public void onSuccess(WebAppSession session) {
                        connectSession(session, enterGame);
                    }

                    @Override
                    public void onError(ServiceCommandError error) {
                        onConnectionFailed();
                    }
                });
    }

    private void connectSession(WebAppSession session, final Runnable onConnected) {
        // The session is stored and given App's session listener before connect, so messages that
        // follow the connection have a listener.
        App.getInstance().setSession(session);
        session.setWebAppSessionListener(App.getInstance().getSessionListener());
        session.connect(new ResponseListener<Object>() {
            @Override
            public void onSuccess(Object object) {
                // Only a connected session runs the follow-up step, enterGame or the game-exists
                // dialog.
                onConnected.run();
            }

            @Override
            public void onError(ServiceCommandError error) {
                // A failed connect is handled like a lost session: session cleared, dialogs
                // closed, toast shown.
                onWebAppSessionDisconnect();
            }
        });
    }

    /**
     * The player enters the game with the name and picture, and the open dialog waits for players.
     */
    private final Runnable enterGame = new Runnable() {
        @Override
        public void run() {
            // The name stored by checkPlayerName at the last button press.
            String name = App.getInstance().getPlayerName();
            if (playerImageFile.exists()) {
                MessageSender.enterGameWithImage(name, playerImageFile);
            } else {
                // Without a saved picture the bundled default drawable is decoded and sent
                // instead.
                MessageSender.enterGameWithDefaultImage(name,
                        BitmapFactory.decodeResource(getResources(), R.drawable.default_player_image));
            }
            // Whichever dialog is open shows the wait for players; the other is null and skipped.
            performStates(JoinDialogFragment.State.WAITING_FOR_PLAYERS,
                    CreateDialogFragment.State.WAITING_FOR_PLAYERS);
        }
    };

    private String getLanguage() {
        // Language for the launch and recreate messages; App.EN when the setting was never stored.
        return sharedPref.getString(getString(R.string.pref_locale_key), App.EN);
    }

    public void handleCurrentPlayers(int number, int currentNumber) {
        // Stored in App first, so a later createGame or createNewGame uses the latest count, then
        // shown in any open dialog.
        App.getInstance().setNumberOfPlayers(number);
        App.getInstance().setCurrentNumberOfPlayers(currentNumber);
        if (createDialogFragment != null) {
            createDialogFragment.refreshPlayers(number, currentNumber);
        }
        if (joinDialogFragment != null) {
            joinDialogFragment.refreshPlayers(number, currentNumber);
        }
    }

    public void handleGameAlreadyPlaying() {
        performStates(JoinDialogFragment.State.GAME_ALREADY_PLAYING,
                CreateDialogFragment.State.GAME_ALREADY_PLAYING);
    }

    public void handleResult(int code) {
        // Only these two result codes change the dialogs; any other code is ignored.
        switch (code) {
            case App.Result.MAXIMUM_OF_PLAYERS_REACHED:
                performStates(JoinDialogFragment.State.MAXIMUM_OF_PLAYERS_REACHED,
                        CreateDialogFragment.State.MAXIMUM_OF_PLAYERS_REACHED);
                break;
            case App.Result.INVALID_VERSION:
                performStates(JoinDialogFragment.State.INVALID_VERSION,
                        CreateDialogFragment.State.INVALD_VERSION);
                break;
            default:
                break;
        }
    }

    private void performStates(JoinDialogFragment.State joinState, CreateDialogFragment.State createState) {
        // Each state goes only to a dialog that is open; with neither open the call does nothing.
        if (joinDialogFragment != null) {
            joinDialogFragment.performState(joinState);
        }
        if (createDialogFragment != null) {
            createDialogFragment.performState(createState);
        }
    }

    public void handleSameNameError() {
        // The same-name dialog is not among those dismissDialogs closes, so it survives this call;
        // it is shown once while its field is set.
        dismissDialogs();
        if (sameNameDialog == null) {
            sameNameDialog = SameNameDialogFragment.newInstance();
            sameNameDialog.show(getFragmentManager(), SAME_NAME_DIALOG_TAG);
        }
    }

    public void handleStart() {
        startGame(App.START_GAME_TYPE);
    }

    public void handleResume() {
        startGame(App.RESUME_GAME_TYPE);
    }

    private void startGame(int gameType) {
        // The join dialog is marked before dismissDialogs closes it, so the flag is in place when
        // it is dismissed.
        if (joinDialogFragment != null) {
            joinDialogFragment.setGameStarted(true);
        }
        dismissDialogs();
        Intent intent = new Intent(this, GameActivity.class);
        intent.putExtra(App.GAME_TYPE, gameType);
        // Sorting, take confirmation and volume settings travel as extras, read from preferences
        // with App defaults.
        intent.putExtra(App.SORT_METHOD, sharedPref.getInt(getString(R.string.pref_sorting_key),
                App.DEFAULT_SORTING_METHOD));
        intent.putExtra(App.CONFIRM_TAKE, sharedPref.getInt(getString(R.string.pref_confirm_take_key),
                App.DEFAULT_CONFIRM_TAKE));
        // Volume becomes a fraction of MAX_VOLUME; the float cast avoids integer division, so with
        // a maximum of 10 a stored 7 gives 0.7 rather than 0.
        intent.putExtra(App.VOLUME, sharedPref.getInt(getString(R.string.pref_volume_key),
                App.DEFAULT_VOLUME) / (float) App.MAX_VOLUME);
        // Started for result, so onActivityResult under GAME_REQUEST can clear device or session
        // after the game.
        startActivityForResult(intent, GAME_REQUEST);
    }

    /**
     * An open create dialog takes the new state; otherwise a new dialog opens in it.
     */
    public void showCreateGameDialog(boolean isGameExists, CreateDialogFragment.State state) {
        // At most one create dialog: an open one only changes state, and isGameExists then has no
        // effect.
        if (createDialogFragment != null) {
            createDialogFragment.performState(state);
            return;
        }
        createDialogFragment = CreateDialogFragment.newInstance(isGameExists, state);
        createDialogFragment.show(getFragmentManager(), CREATE_DIALOG_TAG);
    }

    private void showJoinDialog(JoinDialogFragment.State state) {
        // Unlike the create dialog, a new join dialog is made on every call and replaces the
        // field.
        joinDialogFragment = JoinDialogFragment.newInstance(state);
        joinDialogFragment.show(getFragmentManager(), JOIN_DIALOG_TAG);
    }

    /**
     * The fragment fields stay set here; they are reset through the clear methods.
     */
    private void dismissDialogs() {
        cancelPickerDialog();
        if (createDialogFragment != null) {
            createDialogFragment.dismiss();
        }
        if (joinDialogFragment != null) {
            joinDialogFragment.dismiss();
        }
        if (pairingAlertDialog != null) {
            pairingAlertDialog.dismiss();
        }
        if (gameExistsDialogFragment != null) {
            gameExistsDialogFragment.dismiss();
        }
    }

    /**
     * Public resets of the dialog fields; after one, the next show opens a new dialog instead of
     * updating a closed one.
     */
    public void clearCreateDialogFragment() {
        createDialogFragment = null;
    }

    public void clearJoinDialogFragment() {
        joinDialogFragment = null;
    }

    public void clearPairingAlertDialog() {
        pairingAlertDialog = null;
    }

    public void clearSameNameDialog() {
        sameNameDialog = null;
    }

    public void clearGameExistsDialogFragment() {
        gameExistsDialogFragment = null;
    }

    private void makeToast(int textId) {
        // The shared Toast goes along with the text.
        App.getInstance().makeToast(this, getString(textId), Toast.LENGTH_SHORT, toast);
    }

    /**
     * Offers the phone's crop apps for the picked image: one starts at once, several are listed,
     * and with none the picked image is kept as it is.
     */
    private void cropImage(Uri imageUri) {
        // Asks for a square 1:1 crop scaled to PLAYER_IMAGE_SIZE on both sides, with the result
        // returned as a bitmap in the reply.
        final Intent cropIntent = new Intent(CROP_ACTION);
        cropIntent.setDataAndType(imageUri, IMAGE_TYPE);
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("outputX", PLAYER_IMAGE_SIZE);
        cropIntent.putExtra("outputY", PLAYER_IMAGE_SIZE);
        cropIntent.putExtra("return-data", true);
        PackageManager packageManager = getPackageManager();
        // Every installed activity that handles the crop action on this data becomes an option.
        List<ResolveInfo> cropApps = packageManager.queryIntentActivities(cropIntent, 0);
        if (cropApps.isEmpty()) {
            // With no crop app the picked image is decoded and saved uncropped; a stream that does
            // not decode gives null and nothing is saved, and a read error is only logged.
            try (InputStream in = getContentResolver().openInputStream(imageUri)) {
                Bitmap picked = BitmapFactory.decodeStream(in);
                if (picked != null) {
                    savePlayerImage(picked);
                }
            } catch (IOException e) {
                Log.w(App.TAG, "cannot read the picked image", e);
            }
            return;
        }
        final List<CropOption> cropOptions = new ArrayList<>();
        for (ResolveInfo app : cropApps) {
            CropOption option = new CropOption();
            option.title = packageManager.getApplicationLabel(app.activityInfo.applicationInfo);
            option.icon = packageManager.getApplicationIcon(app.activityInfo.applicationInfo);
            // Each option gets its own copy of the request pinned to one app's activity, so the
            // chosen one opens directly.
            option.appIntent = new Intent(cropIntent);
            option.appIntent.setComponent(new ComponentName(app.activityInfo.packageName, app.activityInfo.name));
            cropOptions.add(option);
        }
        // A single crop app starts without asking.
        if (cropOptions.size() == 1) {
            startActivityForResult(cropOptions.get(0).appIntent, CROP_IMAGE_REQUEST);
            return;
        }
        ArrayAdapter<CropOption> adapter = new ArrayAdapter<CropOption>(this,
                android.R.layout.select_dialog_item, cropOptions) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The base adapter's text view is reused and given the app's label with its icon
                // on the left.
                TextView item = (TextView) super.getView(position, convertView, parent);
                item.setText(getItem(position).title);
                item.setCompoundDrawablesWithIntrinsicBounds(getItem(position).icon, null, null, null);
                return item;
            }
        };
        new AlertDialog.Builder(this)
                .setTitle(R.string.crop_chooser_title)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the row index, the same as the index into cropOptions.
                        startActivityForResult(cropOptions.get(which).appIntent, CROP_IMAGE_REQUEST);
                    }
                })
                .show();
    }

    private void savePlayerImage(Bitmap image) {
        // The file is overwritten each time; the shown picture changes only after the write
        // succeeded.
        try (FileOutputStream out = new FileOutputStream(playerImageFile)) {
            // PNG is lossless, so the quality value 100 does not change the output.
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
            playerImage.setImageBitmap(image);
        } catch (IOException e) {
            Log.w(App.TAG, "cannot keep the player's image", e);
        }
    }

    /**
     * The ten demo pages.
     */
    private static class DemoPagerAdapter extends FragmentPagerAdapter {

        DemoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return DEMO_PAGES;
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment per position from 0 to DEMO_PAGES - 1; FragmentPagerAdapter keeps
            // created pages in the fragment manager.
            return DemoFragment.newInstance(position);
        }
    }
}
