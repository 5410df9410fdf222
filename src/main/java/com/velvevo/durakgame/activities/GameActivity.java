/*
 * Runs the in-game screen of a card game client. Handler methods receive cards, roles, trumps,
 * errors, history and game-over notices, and update the hand, buttons, toasts and dialogs, while
 * user actions go out through MessageSender. Every change to the hand passes through one queue of
 * Event objects guarded by the startedAnimation flag: addAnimation enqueues, callNextEvent takes
 * one event when idle, and finishing steps clear the flag and call callNextEvent again
 * (checkAllFinished for redraws, onPostExecute for new cards). New cards are added in
 * AsyncAddCardTask.onPostExecute, which sorts the hand, builds the view and pushes the redraw and
 * draw animations to the queue head.
 */
package com.velvevo.durakgame.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.velvevo.durakgame.App;
import com.velvevo.durakgame.R;
import com.velvevo.durakgame.daoImpl.PlayerDaoImpl;
import com.velvevo.durakgame.fragments.ConfirmTakeDialogFragment;
import com.velvevo.durakgame.fragments.GameOverFragment;
import com.velvevo.durakgame.fragments.JoinDialogFragment;
import com.velvevo.durakgame.fragments.LeaveGameDialogFragment;
import com.velvevo.durakgame.fragments.LogDialogFragment;
import com.velvevo.durakgame.model.Event;
import com.velvevo.durakgame.util.CardComparator;
import com.velvevo.durakgame.util.CustomValueCardAnimator;
import com.velvevo.durakgame.util.ExceptionHandler;
import com.velvevo.durakgame.util.MessageSender;
import com.velvevo.durakgame.views.CardView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The handle* and on* callbacks change views directly, so by Android's rule they must run on the
 * main thread.
 */
public class GameActivity extends Activity {

    // cards array
    private List<Integer> cards;
    /**
     * Bundle key for the hand, saved as an int array in onSaveInstanceState and replayed as
     * NEW_CARD events in onCreate.
     */
    private static final String CARDS_KEY = "cards";

    // trump array
    private TypedArray trumps;

    // current trump
    private int currentTrump;
    /**
     * Key for currentTrump, the 1-based trump that is shown; trump, the value handed to
     * CardComparator for sorting, is a separate field and is not saved.
     */
    private static final String TRUMP_KEY = "trump";

    // image views
    private ImageView trumpView;

    // text views
    private TextView tvRoleMsg;
    private static final String TV_ROLE_TEXT_KEY = "tvRoleTextKey";

    // card views
    private Map<Integer, CardView> cardViews;

    // example for calculations
    private CardView exampleCard;

    /**
     * Card under the finger between ACTION_DOWN and ACTION_UP; meaningful only while cardSelected
     * is true.
     */
    private CardView selectedCard;

    // buttons
    private Button btnTake;
    /**
     * Button visibility is saved as a boolean (visible or not) and restored in onCreate as VISIBLE
     * or GONE, so INVISIBLE is not kept.
     */
    private static final String BTN_TAKE_STATE_KEY = "btnTakeState";
    private Button btnNoCards;
    private static final String BTN_NO_CARDS_STATE_KEY = "btnNoCardsState";
    private Button btnLog;

    // arrays
    private TypedArray cardImages;
    private TypedArray cardLabelImages;
    private TypedArray cardCutImages;
    private TypedArray cardNames;
    private TypedArray errors;
    private TypedArray info;
    private TypedArray actions;

    // activity params
    private Point size;
    private Display display;
    private int screenWidth;
    private int screenHeight;

    /**
     * Scratch layout params, overwritten by createCardView and by both redraw builders;
     * createCardView gives each card a new instance.
     */
    private RelativeLayout.LayoutParams params;
    /**
     * Horizontal step between neighbouring cards' left margins, set by calculateOffset: 0 for a
     * single card and never above exampleCard's width.
     */
    private float offset;
    private RelativeLayout layout;
    /**
     * Layout child index of the touched card before bringToFront lifts it; static, so it is shared
     * by every instance of this class.
     */
    private static int cardIndex;

    // fragments
    private JoinDialogFragment joinDialogFragment;
    private GameOverFragment gameOverFragment;
    private static final String DIALOG_TAG = "gameOverDialog";
    private ConfirmTakeDialogFragment confirmTakeDialogFragment;
    public static final String CONFIRM_TAKE_DIALOG_TAG = "confirmTakeDialog";
    private LogDialogFragment logDialogFragment;
    public static final String LOG_DIALOG_TAG = "logDialog";
    private LeaveGameDialogFragment leaveDialogFragment;
    private static final String LEAVE_GAME_DIALOG_TAG = "leaveGameDialog";

    // game settings
    private boolean confirmTake = false;
    /**
     * Passed to CardComparator; -1 when the intent has no App.SORT_METHOD extra.
     */
    private int sortMode = -1;

    // onClickListeners
    private View.OnClickListener onBtnTakeClickListener;
    private View.OnClickListener onBtnNoCardsClickListener;
    private View.OnClickListener onBtnLogClickListener;

    // buffer to draw offset
    private HashMap<Integer, LinkedList<Float>> cardLastOffsets;

    /**
     * Set by calculateOffset whenever offset changes; read by redrawCardOffsets and
     * getRedrawCardOffsetsAnimation.
     */
    private boolean needToRedrawOffset;
    private boolean cardSelected;
    /**
     * Trump handed to CardComparator when the hand is sorted; set by handleSendCards and
     * handleSetTrump, independent of currentTrump.
     */
    private int trump = App.TRUMP_NOT_SET;
    private PlayerDaoImpl playerDaoImpl;

    /**
     * Pending animation steps: addAnimation appends, callNextEvent takes from the head, and
     * onPostExecute and the selected-card return push to the head.
     */
    private LinkedList<Event> events;
    private Vibrator vibrator;

    // animation
    private AnimatorSet animatorSet;
    /**
     * True while a step from events is running; while set, addAnimation only queues and card
     * touches are ignored.
     */
    private boolean startedAnimation;

    // sound
    private SoundPool soundPool;
    /**
     * Maps a raw resource id to the sample id that SoundPool.load returned for it.
     */
    private HashMap<Integer, Integer> soundPoolMap;
    private float volume;
    /**
     * Volume chosen at creation; onPause sets volume to 0 and onResume copies this value back.
     */
    private float bufVolume;

    // toasts
    private Toast toast;

    // add-card task, timers that return refused cards, and log
    private AsyncAddCardTask asyncAddCard;
    /**
     * Each timer removes itself from this list when it fires, so onDestroy cancels only those
     * still pending.
     */
    private final List<CountDownTimer> responseTimers = new ArrayList<>();
    /**
     * History lines, oldest first, capped at App.MAX_LOG_SIZE by addToLog.
     */
    private LinkedList<String> log;

    /**
     * Builds the screen, restores a saved hand, buttons, role text and shown trump, reads sort,
     * confirm-take and volume settings from the intent, and schedules the start message.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tracker t = ((App) getApplication()).getTracker();
        // Installs a process-wide default handler: ExceptionReporter reports to the analytics
        // tracker and then hands the exception on to ExceptionHandler.
        Thread.UncaughtExceptionHandler myHandler = new ExceptionReporter(
                t,
                new ExceptionHandler(this),
                this);
        Thread.setDefaultUncaughtExceptionHandler(myHandler);
        playerDaoImpl = new PlayerDaoImpl(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.game_activity);
        // API 21 and later use the SoundPool builder with game audio attributes, older versions
        // the legacy constructor; both allow 10 streams.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_GAME).build();
            soundPool = new SoundPool.Builder().setMaxStreams(10)
                    .setAudioAttributes(audioAttributes).build();
        } else {
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
        }
        soundPoolMap = new HashMap<>(1);
        // load returns a sample id at once while decoding continues in the background; that id is
        // what startAnimation plays.
        soundPoolMap.put(R.raw.dealing_card, soundPool.load(this,
                R.raw.dealing_card, 1));
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        onBtnTakeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmTake) {
                    showGameConfirmTakeDialog();
                } else {
                    take();
                }
            }
        };
        onBtnNoCardsClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageSender.noCards();
            }
        };
        // A card held by the finger is returned and every card reset before the log dialog opens
        // over them.
        onBtnLogClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCardSelected()) {
                    bringCardBack(selectedCard);
                    setCardSelected(false);
                    for (CardView view : cardViews.values()) {
                        view.returnCardToStartPosition();
                    }
                }
                showLogDialog();
            }
        };
        btnTake = (Button) findViewById(R.id.btnTake);
        btnTake.setOnClickListener(onBtnTakeClickListener);
        btnNoCards = (Button) findViewById(R.id.btnNoCards);
        btnNoCards.setOnClickListener(onBtnNoCardsClickListener);
        btnLog = (Button) findViewById(R.id.btn_log);
        btnLog.setOnClickListener(onBtnLogClickListener);
        tvRoleMsg = (TextView) findViewById(R.id.tvRoleMsg);
        trumpView = (ImageView) findViewById(R.id.trumpView);
        cardViews = new LinkedHashMap<>();
        // Screen size in pixels; the width bounds card spacing and the height sizes the card area.
        display = getWindowManager().getDefaultDisplay();
        size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        cards = new LinkedList<>();
        cardLastOffsets = new HashMap<>();
        cardImages = getResources().obtainTypedArray(R.array.cards);
        cardLabelImages = getResources().obtainTypedArray(R.array.card_labels);
        cardCutImages = getResources().obtainTypedArray(R.array.card_cuts);
        cardNames = getResources().obtainTypedArray(R.array.card_names);
        errors = getResources().obtainTypedArray(R.array.errors);
        trumps = getResources().obtainTypedArray(R.array.trumps);
        info = getResources().obtainTypedArray(R.array.info);
        actions = getResources().obtainTypedArray(R.array.log_actions);
        layout = (RelativeLayout) findViewById(R.id.layout1);
        // CardView's static start y and height are set before exampleCard or any hand card is
        // constructed.
        CardView.setyStart(calculateYStart());
        CardView.setHeight(calculateScreenSpace());
        // exampleCard is never added to the layout; its width and label size feed calculateOffset,
        // getCardOffset, calculateLastCardLeftBorder and checkLabelSize.
        exampleCard = new CardView(this, cardImages.getResourceId(0, -1),
                cardCutImages.getResourceId(0, -1),
                cardLabelImages.getResourceId(0, -1), 1);
        events = new LinkedList<>();
        log = new LinkedList<>();
        Intent intent = getIntent();
        // Replaying saved values as NEW_CARD events re-sorts them and animates them in like
        // freshly dealt cards.
        if (savedInstanceState != null) {
            int[] savedCards = savedInstanceState.getIntArray(CARDS_KEY);
            if (savedCards != null && savedCards.length > 0) {
                for (int i : savedCards) {
                    addAnimation(new Event(i, Event.Type.NEW_CARD));
                }
            }
            if (savedInstanceState.getBoolean(BTN_NO_CARDS_STATE_KEY)) {
                btnNoCards.setVisibility(View.VISIBLE);
            } else {
                btnNoCards.setVisibility(View.GONE);
            }
            if (savedInstanceState.getBoolean(BTN_TAKE_STATE_KEY)) {
                btnTake.setVisibility(View.VISIBLE);
            } else {
                btnTake.setVisibility(View.GONE);
            }
            tvRoleMsg.setText(savedInstanceState.getString
                    (TV_ROLE_TEXT_KEY));
            // Trump values are 1-based into the trumps array, and TRUMP_NOT_SET means none is shown.
            int savedTrump = savedInstanceState.getInt(TRUMP_KEY, App.TRUMP_NOT_SET);
            if (savedTrump != App.TRUMP_NOT_SET) {
                currentTrump = savedTrump;
                trumpView.setImageResource(trumps.getResourceId
                        (currentTrump - 1,
                        -1));
                trumpView.setVisibility(View.VISIBLE);
            }
        }
        // The same Toast instance is passed to every makeToast call in this class.
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        sortMode = intent.getIntExtra(App.SORT_METHOD, -1);
        int confirmTakeValue = intent.getIntExtra(App.CONFIRM_TAKE, -1);
        // -1 means the extra is absent and confirmTake keeps its default false; unknown values are
        // ignored as well.
        if (confirmTakeValue != -1) {
            switch (confirmTakeValue) {
                case App.CONFIRM_TAKE_YES:
                    confirmTake = true;
                    break;
                case App.CONFIRM_TAKE_NO:
                    confirmTake = false;
                    break;
                default:
                    break;
            }
        }
        // -1 marks a missing extra, in which case App.DEFAULT_FLOAT_VOLUME applies.
        float vol = intent.getFloatExtra(App.VOLUME, -1);
        if (vol != -1) {
            volume = vol;
        } else {
            volume = App.DEFAULT_FLOAT_VOLUME;
        }
        bufVolume = volume;
        // Sends the start message once, 300 ms after creation. gameType 0 requests getData and 1
        // sends readyForGame; other values send nothing.
        new CountDownTimer(App.BEFORE_START_DELAY, App.BEFORE_START_DELAY) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                int type = intent.getIntExtra(App.GAME_TYPE, -1);
                switch (type) {
                    case App.RESUME_GAME_TYPE:
                        MessageSender.getData();
                        break;
                    case App.START_GAME_TYPE:
                        MessageSender.readyForGame();
                        break;
                    default:
                        break;
                }
            }
        }.start();
    }

    /**
     * Registers this activity with App as the current one, reopens the DAO closed in onPause and
     * restores the volume muted there.
     */
    @Override
    protected void onResume() {
        super.onResume();
        App.getInstance().setCurrentActivity(this);
        playerDaoImpl.open();
        volume = bufVolume;
    }

    /**
     * The hand is copied in its sorted order; only the shown trump is saved, not the sort trump.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        int[] array = new int[cards.size()];
        for (int i = 0; i < cards.size(); i++) {
            array[i] = cards.get(i);
        }
        outState.putIntArray(CARDS_KEY, array);
        outState.putBoolean(BTN_TAKE_STATE_KEY, btnTake.getVisibility() == View.VISIBLE);
        outState.putBoolean(BTN_NO_CARDS_STATE_KEY, btnNoCards.getVisibility() == View.VISIBLE);
        outState.putString(TV_ROLE_TEXT_KEY, tvRoleMsg.getText() + "");
        outState.putInt(TRUMP_KEY, currentTrump);
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns a held card to the hand; when the activity is finishing, also cancels a pending add
     * task and drops queued steps so none starts.
     */
    @Override
    protected void onPause() {
        playerDaoImpl.close();
        if (isCardSelected()) {
            bringCardBack(selectedCard);
            setCardSelected(false);
            for (CardView view : cardViews.values()) {
                view.returnCardToStartPosition();
            }
        }
        if (isFinishing() && asyncAddCard != null) {
            asyncAddCard.cancel(true);
            if (events != null) {
                events.clear();
            }
        }
        // Sounds play at this volume, so queued draws stay silent while paused.
        volume = 0f;
        super.onPause();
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
    public void onDestroy() {
        // A card still being added, or a refused card still to return, would reach what is nulled
        // below.
        if (asyncAddCard != null) {
            asyncAddCard.cancel(true);
        }
        for (CountDownTimer timer : responseTimers) {
            timer.cancel();
        }
        btnTake = null;
        btnNoCards = null;
        tvRoleMsg = null;
        cardViews = null;
        trumpView = null;
        cards = null;
        // TypedArrays from obtainTypedArray are recycled, as the framework requires, before the
        // references are dropped.
        if (cardImages != null) {
            cardImages.recycle();
            cardImages = null;
        }
        if (cardLabelImages != null) {
            cardLabelImages.recycle();
            cardLabelImages = null;
        }
        if (cardCutImages != null) {
            cardCutImages.recycle();
            cardCutImages = null;
        }
        if (cardNames != null) {
            cardNames.recycle();
            cardNames = null;
        }
        if (errors != null) {
            errors.recycle();
            errors = null;
        }
        if (trumps != null) {
            trumps.recycle();
            trumps = null;
        }
        if (info != null) {
            info.recycle();
            info = null;
        }
        if (actions != null) {
            actions.recycle();
            actions = null;
        }
        exampleCard = null;
        layout = null;
        params = null;
        display = null;
        size = null;
        gameOverFragment = null;
        joinDialogFragment = null;
        confirmTakeDialogFragment = null;
        logDialogFragment = null;
        cardLastOffsets = null;
        playerDaoImpl = null;
        events = null;
        vibrator = null;
        selectedCard = null;
        leaveDialogFragment = null;
        toast = null;
        animatorSet = null;
        // release frees the pool; play must not be called on it afterwards.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        soundPoolMap = null;
        super.onDestroy();
    }

    /**
     * Back never finishes the activity directly; a new LeaveGameDialogFragment is shown on each
     * press.
     */
    @Override
    public void onBackPressed() {
        leaveDialogFragment = LeaveGameDialogFragment.newInstance();
        leaveDialogFragment.show(getFragmentManager(),
                LEAVE_GAME_DIALOG_TAG);
    }

    /**
     * Queues a NEW_CARD event for each value in newCards that lies within
     * App.MIN_CARD_CODE..App.MAX_CARD_CODE and is not in the hand. A trump other than
     * App.FALLBACK_INT first replaces the sort trump, so the queued cards are sorted with it when
     * onPostExecute adds them.
     */
    public void handleSendCards(int[] newCards, int trump) {
        if (trump != App.FALLBACK_INT) {
            this.trump = trump;
        }
        boolean anyNewCard = false;
        for (int c : newCards) {
            if (!cards.contains(c) && c >= App.MIN_CARD_CODE
                    && c <= App.MAX_CARD_CODE) {
                anyNewCard = true;
                break;
            }
        }
        if (anyNewCard) {
            // Only the current hand is checked, so a value repeated in newCards, or one queued but
            // not yet added, is queued once per occurrence.
            for (int c : newCards) {
                if (!cards.contains(c) && c >= App.MIN_CARD_CODE
                        && c <= App.MAX_CARD_CODE) {
                    addAnimation(new Event(c, Event.Type.NEW_CARD));
                }
            }
        }
    }

    /**
     * A card1 other than -1 is returned to the hand as a NEW_CARD after 500 ms, unless the screen
     * is destroyed first. Error codes are 1-based into errors and card values 1-based into
     * cardNames. When the code is out of range, msg is shown instead, if it is not empty.
     */
    public void handleResponse(final int card1, final int card2, String msg,
                               int code) {
        // Vibrates on every response, whatever its code.
        vibrator.vibrate(App.VIBRATION_DURATION);
        if (card1 != App.FALLBACK_INT) {
            responseTimers.add(new CountDownTimer(App.RESPONSE_CARD_DELAY, App.RESPONSE_CARD_DELAY) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    responseTimers.remove(this);
                    addAnimation(new Event(card1, Event.Type.NEW_CARD));
                }
            }.start());
        }
        // code is 1-based: code 1 picks errors[0]; 0, negatives and codes above errors.length()
        // fall through to msg.
        if (code != App.FALLBACK_INT && code <= errors.length() && code > 0) {
            // With both cards known, the error text is formatted with the two card names in order,
            // e.g. card1 12 and card2 5 insert cardNames[11] and cardNames[4], and Html.fromHtml
            // turns its markup into styled text.
            if (card1 != App.FALLBACK_INT && card2 != App.FALLBACK_INT) {
                App.getInstance().makeToast(getApplicationContext(),
                        Html.fromHtml(String.format(errors.getString(code - 1),
                                cardNames.getString(card1 - 1),
                                cardNames.getString(card2 - 1))),
                        Toast.LENGTH_SHORT, toast);
            } else {
                App.getInstance().makeToast(getApplicationContext(),
                        errors.getString(code - 1), Toast.LENGTH_SHORT, toast);
            }
        } else {
            // msg must not be null; an empty msg shows no toast.
            if (!msg.equals("")) {
                App.getInstance().makeToast(getApplicationContext(), msg,
                        Toast.LENGTH_SHORT, toast);

            }
        }
    }

    /**
     * Opens a chooser for a mailto intent addressed from resources, with the report subject and
     * the given log after a title line as body.
     */
    public void handleSendReport(String log) {
        Intent feedbackIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", getString(R.string.email_to_send_report), null));
        feedbackIntent.putExtra(Intent.EXTRA_SUBJECT,
                getString(R.string.report_subject));
        feedbackIntent.putExtra(Intent.EXTRA_TEXT, "\r\n" +
                getString(R.string.report_extra_text_title) + "\n\n" + log);
        startActivity(Intent.createChooser(feedbackIntent,
                getString(R.string.report_chooser_title)));
    }

    /**
     * info codes are 1-based like error codes. A valid code with a non-empty player shows the
     * player name, a space and the info text as a long info toast; otherwise a non-empty msg is
     * shown, otherwise nothing. player and msg must not be null.
     */
    public void handleInfo(String player, int code, String msg) {
        if (!player.equals("") && code != App.FALLBACK_INT && code <= info.length()
                && code > 0) {
            App.getInstance().makeInfoToast(player + " " +
                            info.getString(code - 1),
                    Toast.LENGTH_LONG, toast);
        } else {
            if (!msg.equals("")) {
                App.getInstance().makeToast(getApplicationContext(), msg,
                        Toast.LENGTH_LONG, toast);
            }
        }
    }

    /**
     * Unlike error and info codes, action is a 0-based index into actions; card stays 1-based into
     * cardNames. Beat and attack need a player and a card, take and win a player, next turn
     * nothing.
     */
    public void handleHistory(String player, int action, int card) {
        if (action != App.FALLBACK_INT && action >= 0 && action < actions.length()) {
            switch (action) {
                case App.ACTION_BEAT:
                    // Html.fromHtml(...).toString() keeps the text but drops markup, so the log
                    // holds plain strings.
                    if (!player.equals("") && card != App.FALLBACK_INT) {
                        addToLog(Html.fromHtml(String.format(actions.
                                        getString(action),
                                player, cardNames.getString(card - 1)))
                                .toString());
                    }
                    break;
                case App.ACTION_ATTACK:
                    if (!player.equals("") && card != App.FALLBACK_INT) {
                        addToLog(Html.fromHtml(String.format(actions.
                                        getString(action),
                                player, cardNames.getString(card - 1)))
                                .toString());
                    }
                    break;
                case App.ACTION_TAKE:
                    if (!player.equals("")) {
                        addToLog(String.format(actions.getString(action),
                                player));
                    }
                    break;
                case App.ACTION_WIN:
                    if (!player.equals("")) {
                        addToLog(String.format(actions.getString(action),
                                player));
                    }
                    break;
                case App.ACTION_NEXT_TURN:
                    addToLog(actions.getString(action));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The hand is cleared through the queue, so the GAME_OVER step runs after every animation
     * queued before it, while the stored record, labels, trump and buttons change at once. The
     * dialog is created only when none is held; clearGameOverDialogFragment releases that
     * reference.
     */
    public void handleGameOver(boolean isWon) {
        addAnimation(new Event(Event.Type.GAME_OVER));
        playerDaoImpl.addNewGame(App.getInstance().getPlayerName(), isWon);
        tvRoleMsg.setText("");
        tvRoleMsg.setVisibility(View.INVISIBLE);
        trumpView.setVisibility(View.INVISIBLE);
        currentTrump = App.TRUMP_NOT_SET;
        btnNoCards.setVisibility(View.GONE);
        btnTake.setVisibility(View.GONE);
        if (gameOverFragment == null) {
            gameOverFragment = GameOverFragment.newInstance(isWon);
            gameOverFragment.setCancelable(false);
            gameOverFragment
                    .show(getFragmentManager(), DIALOG_TAG);
        }
    }

    /**
     * Closes every open dialog and empties the history both here and in the log dialog; the hand
     * and the queue are left as they are.
     */
    public void handleGameStarted() {
        if (gameOverFragment != null) {
            gameOverFragment.dismiss();
        }
        if (joinDialogFragment != null) {
            joinDialogFragment.setGameStarted(true);
            joinDialogFragment.dismiss();
        }
        if (confirmTakeDialogFragment != null) {
            confirmTakeDialogFragment.dismiss();
        }
        if (logDialogFragment != null) {
            logDialogFragment.dismiss();
        }
        if (log != null) {
            log.clear();
        }
        if (logDialogFragment != null) {
            logDialogFragment.clearLog();
        }
    }

    /**
     * Defenders get Take, attackers and second attackers get No cards, observers neither; the log
     * button appears with the first role. A trump outside App.MIN_TRUMP..App.MAX_TRUMP leaves the
     * shown trump unchanged.
     */
    public void handleSetRole(App.Role role, int trump) {
        tvRoleMsg.setVisibility(View.VISIBLE);
        switch (role) {
            case DEFENDER:
                btnNoCards.setVisibility(View.GONE);
                btnTake.setVisibility(View.VISIBLE);
                tvRoleMsg.setText(getString(R.string.role_defender_msg));
                break;
            case ATTACKER:
                btnNoCards.setVisibility(View.VISIBLE);
                btnTake.setVisibility(View.GONE);
                tvRoleMsg.setText(getString(R.string.role_attacker_msg));
                break;
            case SECOND_ATTACKER:
                btnNoCards.setVisibility(View.VISIBLE);
                btnTake.setVisibility(View.GONE);
                tvRoleMsg.setText(
                        getString(R.string.role_second_attacker_msg));
                break;
            case OBSERVER:
                btnNoCards.setVisibility(View.GONE);
                btnTake.setVisibility(View.GONE);
                tvRoleMsg.setText(getString(R.string.role_observer_msg));
                break;
            default:
                break;
        }
        if (btnLog.getVisibility() != View.VISIBLE) {
            btnLog.setVisibility(View.VISIBLE);
        }
        // The shown trump is 1-based into trumps: trump 2 shows trumps[1].
        if (trump <= App.MAX_TRUMP && trump >= App.MIN_TRUMP) {
            currentTrump = trump;
            trumpView.setImageResource(trumps.getResourceId(trump - 1, -1));
            trumpView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same display rule as in handleSetRole, without touching the sort trump.
     */
    public void handleSendTrump(int trump) {
        if (trump <= App.MAX_TRUMP && trump >= App.MIN_TRUMP) {
            currentTrump = trump;
            trumpView.setImageResource(trumps.getResourceId(trump - 1, -1));
            trumpView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Changes only the trump CardComparator uses; cards already in the hand are re-sorted only
     * when the next card is added.
     */
    public void handleSetTrump(int newTrump) {
        trump = newTrump;
    }

    /**
     * Each exit callback puts a state under App.RESULT_STATE_KEY for the caller; the toast uses
     * the application context, so it can still appear after finish.
     */
    public void onDeviceDisconnected() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(App.RESULT_STATE_KEY, App.DEVICE_DISCONNECTED_STATE);
        setResult(RESULT_OK, returnIntent);
        finish();
        App.getInstance().makeToast(getApplicationContext(),
                getText(R.string.device_disconnected_toast),
                Toast.LENGTH_SHORT, toast);
    }

    public void onGameExit() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(App.RESULT_STATE_KEY, App.EXIT_GAME);
        setResult(RESULT_OK, returnIntent);
        finish();
        App.getInstance().makeToast(getApplicationContext(),
                getText(R.string.game_exit_toast),
                Toast.LENGTH_SHORT, toast);
    }

    public void onWebAppSessionDisconnected() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(App.RESULT_STATE_KEY, App.WEB_APP_SESSION_DISCONNECTED_STATE);
        setResult(RESULT_OK, returnIntent);
        finish();
        App.getInstance().makeToast(getApplicationContext(),
                getText(R.string.session_disconnected_toast),
                Toast.LENGTH_SHORT, toast);
    }

    /**
     * Same result as onGameExit, without a toast.
     */
    public void onExitGameClick() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(App.RESULT_STATE_KEY, App.EXIT_GAME);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Sends the card, removes its view and value, then recomputes the spacing and animates the
     * remaining cards. cards.remove takes the position from indexOf because remove(int) would
     * treat the card value as an index; the card must be in the hand, or indexOf gives -1 and
     * remove throws.
     */
    private void throwCard(CardView card) {
        setCardSelected(false);
        MessageSender.sendCard(card.getId());
        ((ViewGroup) card.getParent()).removeView(card);
        cardViews.remove(card.getId());
        cards.remove(cards.indexOf(card.getId()));
        // calculateOffset must run before saveLastCardOffsets, which stores the new target margins
        // after the previous ones that redrawCardOffsets animates from.
        calculateOffset();
        saveLastCardOffsets();
        redrawCardOffsets();
        checkLabelSize();
    }

    /**
     * Appends value, re-sorts when the hand already had cards, and records the last card before
     * and after sorting so onPostExecute can move the last-card flag. On an empty hand nothing is
     * sorted and both fields of the result stay -1.
     */
    private AddCardResult addCard(int value) {
        AddCardResult result = new AddCardResult(-1, -1);
        if (cards.size() > 0) {
            int lastCard = cards.get(cards.size() - 1);
            cards.add(value);
            Collections.sort(cards, new CardComparator(sortMode,
                    trump));
            int newLastCard = cards.get(cards.size() - 1);
            result.setLastCard(lastCard);
            result.setNewLastCard(newLastCard);
            calculateOffset();
            saveLastCardOffsets();
        } else {
            cards.add(value);
            calculateOffset();
            saveLastCardOffsets();
        }
        return result;
    }

    /**
     * Spreads the cards so the last one's left edge lands on calculateLastCardLeftBorder, capped
     * at one card width. Example with assumed sizes: a border of 848 px and 5 cards gives 848 / 4
     * = 212, capped to a 200 px card; 9 cards give 106.
     */
    private void calculateOffset() {
        float oldOffset = offset;
        if (cards.size() == 1) {
            offset = 0;
        } else {
            offset = calculateLastCardLeftBorder() / (cards.size() - 1);
        }
        if (offset > exampleCard.getResultWidth()) {
            offset = exampleCard.getResultWidth();
        }
        if (oldOffset != offset) {
            needToRedrawOffset = true;
        }
    }

    /**
     * Builds one margin animator per card whose previous saved margin differs from its new one and
     * queues them as a REDRAW_CARDS event. finished marks unchanged or viewless cards as done up
     * front; each animator marks its own slot on end, and checkAllFinished continues the queue
     * once every slot is true.
     */
    private void redrawCardOffsets() {
        if (needToRedrawOffset) {
            int number = 0;
            List<CustomValueCardAnimator> list =
                    new ArrayList<>();
            final boolean[] finished = new boolean[cards.size()];
            for (int i : cards) {
                final int finalNumber = number;
                final CardView cv = cardViews.get(i);
                if (cv != null) {
                    params = (RelativeLayout.LayoutParams) cv
                            .getLayoutParams();
                    int newLeftMargin = (int) getCardOffset(cards.size(),
                            number);
                    // peekFirst is the older of the two margins saveLastCardOffsets keeps, that is
                    // the margin before the latest save.
                    int lastOffset = cardLastOffsets.get(i).peekFirst().intValue();
                    if (lastOffset != newLeftMargin) {
                        CustomValueCardAnimator animator =
                                CustomValueCardAnimator.ofInt(i,
                                        App.AnimationType.REDRAW_OFFSET,
                                        new int[]{lastOffset,
                                                newLeftMargin});
                        // Each frame writes the animated value into the card's leftMargin and
                        // requests layout, which moves the card.
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                ((RelativeLayout.LayoutParams) cv
                                        .getLayoutParams()).leftMargin =
                                        (Integer) valueAnimator.getAnimatedValue();
                                cv.requestLayout();
                            }
                        });
                        animator.setDuration(App.HORIZONTAL_MOVE_DURATION);
                        animator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                // Move handling is disabled on the card while it slides.
                                cv.setStartedRedrawOffsetAnimation();
                                cv.setDisableActionMove(true);
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                cv.setStoppedRedrawOffsetAnimation();
                                finished[finalNumber] = true;
                                checkAllFinished(finished);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }
                        });
                        list.add(animator);
                    } else {
                        finished[finalNumber] = true;
                    }
                } else {
                    finished[finalNumber] = true;
                }
                number++;
            }
            if (list.size() > 0) {
                // When this event is taken, callNextEvent rebuilds the animators with
                // getRedrawCardOffsetsAnimation from the margins current at that time.
                addAnimation(new Event(Event.Type.REDRAW_CARDS,
                        list));
            }
        }
    }

    /**
     * Same animators as redrawCardOffsets, but returned instead of queued: null when no redraw is
     * flagged or no card moves, so callers must handle null.
     */
    private List getRedrawCardOffsetsAnimation() {
        List list;
        if (needToRedrawOffset) {
            int number = 0;
            list = new ArrayList<>();
            final boolean[] finished = new boolean[cards.size()];
            for (int i : cards) {
                final int finalNumber = number;
                final CardView cv = cardViews.get(i);
                if (cv != null) {
                    params = (RelativeLayout.LayoutParams) cv
                            .getLayoutParams();
                    int newLeftMargin = (int) getCardOffset(cards.size(),
                            number);
                    int lastOffset = cardLastOffsets.get(i).peekFirst().intValue();
                    if (lastOffset != newLeftMargin) {
                        CustomValueCardAnimator animator =
                                CustomValueCardAnimator.ofInt(i,
                                        App.AnimationType.REDRAW_OFFSET,
                                        new int[]{lastOffset,
                                                newLeftMargin});
                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                ((RelativeLayout.LayoutParams) cv
                                        .getLayoutParams()).leftMargin =
                                        (Integer) valueAnimator.getAnimatedValue();
                                cv.requestLayout();
                            }
                        });
                        animator.setDuration(App.HORIZONTAL_MOVE_DURATION);
                        animator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                cv.setStartedRedrawOffsetAnimation();
                                cv.setDisableActionMove(true);
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                cv.setStoppedRedrawOffsetAnimation();
                                finished[finalNumber] = true;
                                checkAllFinished(finished);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }
                        });
                        list.add(animator);
                    } else {
                        finished[finalNumber] = true;
                    }
                } else {
                    finished[finalNumber] = true;
                }
                number++;
            }
            if (list.size() <= 0) {
                list = null;
            }
        } else {
            list = null;
        }
        return list;
    }

    /**
     * Brings each card's view to the front in hand order, so after the loop later cards draw above
     * earlier ones.
     */
    private void showCardsInRightOrder() {
        for (int i : cards) {
            int index = layout.indexOfChild(cardViews.get(i));
            layout.bringChildToFront(layout.getChildAt(index));
        }
    }

    /**
     * The card's view id equals its card value, and the images are 1-based into the arrays. The
     * margin uses the card's position in the already-sorted hand, so addCard must run first.
     */
    private CardView createCardView(int value) {
        int image = cardImages.getResourceId(value - 1, -1);
        final int imageLabel = cardLabelImages.getResourceId(value - 1, -1);
        int cutImage = cardCutImages.getResourceId(value - 1, -1);
        final CardView card = new CardView(this, image, cutImage,
                imageLabel, value);
        card.setId(value);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.leftMargin = (int) getCardOffset(cards.size(),
                cards.indexOf(value));
        card.setLayoutParams(params);
        cardViews.put(value, card);
        // Touches act only when no step runs and the queue is empty, so a card cannot be lifted
        // while the hand is being rearranged.
        card.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The event first goes to the card's own onTouchEvent, and true is returned so the
                // rest of the gesture keeps reaching this listener.
                v.onTouchEvent(event);
                if (!startedAnimation && events.isEmpty()) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            if (card.isCardTouched(event)) {
                                // cardIndex keeps the stacking position from before bringToFront,
                                // for the return path in throwOrBringCardBack and bringCardBack.
                                cardIndex = layout.indexOfChild(card);
                                selectedCard = card;
                                setCardSelected(true);
                                card.setDisableActionMove(false);
                                card.bringToFront();
                            }
                            break;
                        }
                        case MotionEvent.ACTION_UP: {
                            if (isCardSelected()) {
                                // animateReturnCard runs after throwOrBringCardBack, whichever
                                // branch it took.
                                throwOrBringCardBack(card);
                                card.animateReturnCard();
                                setCardSelected(false);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
                return true;
            }
        });
        return card;
    }

    /**
     * Labels are scaled only when the step is positive and narrower than the normal label width;
     * with one card (offset 0) nothing changes. Example: an 80 px label and offset 60 call
     * setScaledLabel(60) on every card.
     */
    private void checkLabelSize() {
        if (!(offset <= 0)) {
            if (exampleCard.getNormalLabelSize().getWidth() >
                    offset) {
                for (CardView c : cardViews.values()) {
                    c.setScaledLabel(offset);
                }
            }
        }
    }

    /**
     * Card area height: screen height minus the button, the trump image, the panel offset, three
     * vertical margins and two panel stroke widths.
     */
    private int calculateScreenSpace() {
        return (int) (screenHeight -
                getResources().getDimension(R.dimen.game_button_height) -
                getResources().getDimension(R.dimen.activity_vertical_margin) -
                getResources().
                        getDimension(R.dimen.panel_button_vertical_offset) -
                getResources().getDimension(R.dimen.trump_size) -
                getResources().getDimension(R.dimen.activity_vertical_margin)
                        * 2 -
                getResources().getDimension(R.dimen.panel_button_stroke_width)
                        * 2);
    }

    /**
     * Top of the card area: role text height plus two role text offsets and two panel stroke
     * widths.
     */
    private int calculateYStart() {
        return (int) (getResources().
                getDimension(R.dimen.role_text_height) +
                getResources().getDimension(R.dimen.role_text_offset) * 2 +
                getResources().getDimension(R.dimen.panel_button_stroke_width) * 2);
    }

    /**
     * When isNotOnTable is true the card is thrown; otherwise it stays, is redrawn if
     * isNeedToShowOriginal says so, and, unless it was the top child when touched, the layout's
     * children are reordered by repeated bringChildToFront calls driven by cardIndex.
     */
    private void throwOrBringCardBack(CardView card) {
        if (isCardSelected()) {
            if (card.isNotOnTable()) {
                throwCard(card);
            } else {
                if (card.isNeedToShowOriginal()) {
                    card.invalidate();
                }
                if (cardIndex != layout.getChildCount() - 1) {
                    for (int i = 0; i < layout.getChildCount() - 1; i++) {
                        if (i == cardIndex) {
                            layout.bringChildToFront(layout
                                    .getChildAt(layout.getChildCount() - i - 1));
                        }
                        layout.bringChildToFront(layout.getChildAt(0));
                    }
                }
            }
        }
    }

    /**
     * Same return branch as throwOrBringCardBack without the throw; used when a selection is
     * cancelled by the log button, onPause or a SHOW_LOG step.
     */
    private void bringCardBack(CardView card) {
        if (isCardSelected()) {
            if (card.isNeedToShowOriginal()) {
                card.invalidate();
            }
            if (cardIndex != layout.getChildCount() - 1) {
                for (int i = 0; i < layout.getChildCount() - 1; i++) {
                    if (i == cardIndex) {
                        layout.bringChildToFront(layout
                                .getChildAt(layout.getChildCount() - i - 1));
                    }
                    layout.bringChildToFront(layout.getChildAt(0));
                }
            }
        }
    }

    /**
     * Drops queued steps and unblocks the queue before animating each view away; the list and map
     * are emptied only after, since each view is reached through cardViews.
     */
    public void clearCards() {
        events.clear();
        startedAnimation = false;
        for (int c : cards) {
            cardViews.get(c).animateClearCard();
        }
        cards.clear();
        cardViews.clear();
    }

    /**
     * Same reset without animating the views.
     */
    public void clearCardsWithoutAnimation() {
        events.clear();
        startedAnimation = false;
        cards.clear();
        cardViews.clear();
    }

    public boolean isCardSelected() {
        return cardSelected;
    }

    private void setCardSelected(boolean cardSelected) {
        this.cardSelected = cardSelected;
    }

    /**
     * Appends the event and, when nothing runs, starts it at once; synchronized on this activity
     * together with callNextEvent.
     */
    public synchronized void addAnimation(Event event) {
        events.add(event);
        if (!startedAnimation) {
            callNextEvent();
        }
    }

    /**
     * Runs the head event when the queue is idle. A selected card is first released unless the
     * head is that card's own RETURN_CARD vertical animation; its return animation, if any, is
     * pushed to the head, so it runs before the event that caused it.
     */
    public synchronized void callNextEvent() {
        if (events != null && !events.isEmpty() && !startedAnimation) {
            Event event = events.peek();
            // Short-circuit evaluation reads getAnimations only when the type is
            // VERTICAL_ANIMATION.
            if (isCardSelected() && (!event.getType()
                    .equals(Event.Type.VERTICAL_ANIMATION) ||
                    !event.getAnimations().get(0)
                            .getType().equals(App.AnimationType.RETURN_CARD) ||
                    event.getAnimations().get(0)
                            .getCard() != selectedCard.getCardCode() || event.
                    getType().equals(Event.Type.SHOW_LOG))) {
                setCardSelected(false);
                if (event.getType()
                        .equals(Event.Type.SHOW_LOG)) {
                    bringCardBack(selectedCard);
                }
                List animation = selectedCard.getReturnCardAnimation();
                if (animation != null) {
                    events.addFirst(new Event(Event.Type.VERTICAL_ANIMATION, animation));
                }
            }
            Event currentEvent = events.poll();
            // Steps that set startedAnimation block the queue until their finish path clears it.
            // GAME_OVER clears the hand and empties the queue through clearCards, so events queued
            // after it are dropped; other types, SHOW_LOG included, leave the queue without
            // starting anything.
            switch (currentEvent.getType()) {
                case VERTICAL_ANIMATION:
                    startedAnimation = true;
                    startAnimation(currentEvent.getAnimations());
                    break;
                case NEW_CARD:
                    startedAnimation = true;
                    // The add goes through AsyncTask, so onPostExecute performs it on the main
                    // thread after this call has returned.
                    asyncAddCard = new AsyncAddCardTask();
                    asyncAddCard.execute(new AddCardParams(currentEvent.
                            getCard(), App.AnimationType.DRAW_CARD));
                    break;
                case REDRAW_CARDS:
                    startedAnimation = true;
                    startAnimation(getRedrawCardOffsetsAnimation());
                    break;
                case GAME_OVER:
                    clearCards();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Several animators play together through one AnimatorSet, each tied to the first; a single
     * one gets the dealing sound when its type is DRAW_CARD or REDRAW_CARD and starts alone. The
     * list must not be empty.
     */
    private void startAnimation(List<CustomValueCardAnimator> currentAnimation) {
        if (currentAnimation.size() > 1) {
            animatorSet = new AnimatorSet();
            for (int i = 1; i < currentAnimation.size(); i++) {
                animatorSet.play(currentAnimation.get(0)).with
                        (currentAnimation.get(i));
            }
            animatorSet.start();
        } else {
            switch (currentAnimation.get(0).getType()) {
                case DRAW_CARD:
                    soundPool.play(soundPoolMap.get(R.raw.dealing_card), volume,
                            volume, 1, 0, 1f);
                    break;
                case REDRAW_CARD:
                    soundPool.play(soundPoolMap.get(R.raw.dealing_card), volume,
                            volume, 1, 0, 1f);
                    break;
                default:
                    break;
            }
            currentAnimation.get(0).start();
        }
    }

    public void setStartedAnimation(boolean startedAnimation) {
        this.startedAnimation = startedAnimation;
    }

    public boolean isStartedAnimation() {
        return startedAnimation;
    }

    /**
     * Keeps each card's last two margins, oldest first. Example: a card saved at 100 then 150
     * holds [100, 150]; a save at 120 polls 100, giving [150, 120], so peekFirst yields 150, the
     * margin it moves from. A card seen for the first time holds one entry, so its old and new
     * margins match and it is not animated.
     */
    private void saveLastCardOffsets() {
        int number = 0;
        for (Integer i : cards) {
            if (cardLastOffsets.containsKey(i)) {
                LinkedList<Float> list = cardLastOffsets.get(i);
                if (list.size() > 1) {
                    list.poll();
                }
                list.offerLast(getCardOffset(cards.size(), number));
            } else {
                LinkedList<Float> list = new LinkedList<>();
                list.offerLast(getCardOffset(cards.size(), number));
                cardLastOffsets.put(i, list);
            }
            number++;
        }
    }

    /**
     * Margin of position number among size cards: offset times number, except that the last card
     * is pinned to calculateLastCardLeftBorder when the cards side by side are wider than the
     * screen. Example: 200 px cards on a 1080 px screen; with 6 cards 1200 > 1080 pins card 5,
     * with 5 cards 1000 fits and card 4 sits at 4 * offset.
     */
    private float getCardOffset(int size, int number) {
        return number == size - 1 && exampleCard.getResultWidth()
                * size > screenWidth ? calculateLastCardLeftBorder
                () : offset * number;
    }

    /**
     * Only when every slot is true is the queue unblocked and the next step started; one
     * unfinished animator keeps it waiting.
     */
    private void checkAllFinished(boolean[] finished) {
        boolean allFinished = true;
        for (boolean b : finished) {
            if (!b) {
                allFinished = false;
                break;
            }
        }
        if (allFinished) {
            startedAnimation = false;
            callNextEvent();
        }
    }

    /**
     * Rightmost left margin: screen width minus two horizontal margins and a full card width, or
     * half a card width when the hand holds more than not_a_lot_of_cards. Example with assumed
     * sizes: 1080 px, 16 px margins and a 200 px card give 848, or 948 for a large hand.
     */
    private float calculateLastCardLeftBorder() {
        return cards.size() > getResources()
                .getInteger(R.integer.not_a_lot_of_cards) ? screenWidth -
                exampleCard.getResultWidth() / 2 - getResources()
                        .getDimension(R.dimen.activity_horizontal_margin) *
                        2 : screenWidth - exampleCard.getResultWidth() -
                getResources()
                        .getDimension
                                (R.dimen.activity_horizontal_margin) *
                        2;
    }

    public void clearJoinDialogFragment() {
        joinDialogFragment = null;
    }

    public void setJoinDialogFragment(JoinDialogFragment joinDialogFragment) {
        this.joinDialogFragment = joinDialogFragment;
    }

    public JoinDialogFragment getJoinDialogFragment() {
        return joinDialogFragment;
    }

    /**
     * Returns the live queue, not a copy, so changes through it affect what callNextEvent runs.
     */
    public LinkedList<Event> getEvents() {
        return events;
    }

    /**
     * Without this reset, handleGameOver would keep skipping the dialog.
     */
    public void clearGameOverDialogFragment() {
        gameOverFragment = null;
    }

    public void take() {
        MessageSender.take();
    }

    /**
     * Shows at most one confirmation at a time; the reference stays set until
     * clearConfirmTakeDialog.
     */
    public void showGameConfirmTakeDialog() {
        if (confirmTakeDialogFragment == null) {
            confirmTakeDialogFragment = ConfirmTakeDialogFragment.newInstance();
            confirmTakeDialogFragment.show(getFragmentManager(),
                    CONFIRM_TAKE_DIALOG_TAG);
        }
    }

    public void clearConfirmTakeDialog() {
        confirmTakeDialogFragment = null;
    }

    /**
     * The dialog gets the current text when created; addToLog pushes later lines into it while it
     * is held.
     */
    public void showLogDialog() {
        if (logDialogFragment == null) {
            logDialogFragment = LogDialogFragment.newInstance(logToString());
            logDialogFragment.show(getFragmentManager(),
                    LOG_DIALOG_TAG);
        }
    }

    /**
     * Drops the oldest line once App.MAX_LOG_SIZE is reached, so the size never goes above it.
     */
    private synchronized void addToLog(String s) {
        if (log.size() >= App.MAX_LOG_SIZE) {
            log.removeFirst();
        }
        log.add(s);
        if (logDialogFragment != null) {
            logDialogFragment.updateLog(logToString());
        }
    }

    /**
     * Every line ends with a newline; an empty log gives an empty string.
     */
    private String logToString() {
        String s;
        if (log.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (String str : log) {
                sb.append(str);
                sb.append("\n");
            }
            s = sb.toString();
            sb.setLength(0);
        } else {
            s = "";
        }
        return s;
    }

    public void clearLogDialog() {
        logDialogFragment = null;
    }

    /**
     * One task per NEW_CARD step, started from callNextEvent and cancelled in onPause when
     * finishing and in onDestroy.
     */
    private class AsyncAddCardTask
            extends AsyncTask<AddCardParams, Void, AddCardParams> {

        /**
         * Only hands the params on: the hand, its offsets and views are shared with the main
         * thread, so onPostExecute changes them.
         */
        @Override
        protected AddCardParams doInBackground
                (AddCardParams... params) {
            return params[0];
        }

        /**
         * Runs on the main thread. Adds the value to cards and builds its view, which is added
         * before the draw animation is built. Both events are pushed to the head with addFirst, so
         * the resulting order is REDRAW_CARDS (when offsets changed), then the new card's draw
         * animation, then whatever was already queued.
         */
        @Override
        protected void onPostExecute(AddCardParams params) {
            super.onPostExecute(params);
            AddCardResult result = addCard(params.getValue());
            result.setCardView(createCardView(params.getValue()));
            result.setType(params.getType());
            CardView cardView = result.getCardView();
            layout.addView(cardView);
            List redrawAnimation = getRedrawCardOffsetsAnimation();
            List drawAnimation = cardView.getDrawCardAnimation(result.getType());
            events.addFirst(new Event(Event.Type.VERTICAL_ANIMATION, drawAnimation));
            if (redrawAnimation != null) {
                events.addFirst(new Event(Event.Type.REDRAW_CARDS, redrawAnimation));
            }
            int lastCard = result.getLastCard();
            int newLastCard = result.getNewLastCard();
            // Example: the last card is 7; if the new card 9 sorts after it, lastCard 7 and
            // newLastCard 9 differ, so 7 loses the flag and 9 gains it. If the new card sorts
            // earlier both are 7 and nothing changes; on an empty hand lastCard is -1 and the
            // block is skipped.
            if (lastCard != -1 && lastCard != newLastCard) {
                cardViews.get(lastCard).setLastCard(false);
                cardViews.get(newLastCard).setLastCard(true);
            }
            // The new view was appended on top, so stacking is reset to hand order.
            showCardsInRightOrder();
            checkLabelSize();
            // Clearing the flag lets callNextEvent start the pushed redraw or draw step at once.
            startedAnimation = false;
            callNextEvent();

        }
    }

    /**
     * Card value and animation type carried from callNextEvent through AsyncAddCardTask to
     * onPostExecute.
     */
    private static class AddCardParams {
        private int value;
        private App.AnimationType type;

        private AddCardParams(int value, App.AnimationType type) {
            this.value = value;
            this.type = type;
        }

        public int getValue() {
            return value;
        }

        public App.AnimationType getType() {
            return type;
        }
    }

    /**
     * lastCard and newLastCard are -1 until addCard sets them for a non-empty hand.
     */
    private static class AddCardResult {
        private CardView cardView;
        private App.AnimationType type;
        private int lastCard;
        private int newLastCard;

        private AddCardResult(int lastCard, int newLastCard) {
            this.lastCard = lastCard;
            this.newLastCard = newLastCard;
        }

        public int getLastCard() {
            return lastCard;
        }

        public void setLastCard(int lastCard) {
            this.lastCard = lastCard;
        }

        public int getNewLastCard() {
            return newLastCard;
        }

        public void setNewLastCard(int newLastCard) {
            this.newLastCard = newLastCard;
        }

        public CardView getCardView() {
            return cardView;
        }

        public void setCardView(CardView cardView) {
            this.cardView = cardView;
        }

        public App.AnimationType getType() {
            return type;
        }

        public void setType(App.AnimationType type) {
            this.type = type;
        }
    }
}
