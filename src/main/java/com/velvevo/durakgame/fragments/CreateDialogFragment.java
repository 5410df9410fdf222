/*
 * Drives the game-setup dialog through a series of states: connecting, checking for a game,
 * choosing the player count, waiting for players, and three error outcomes. For each state it sets
 * the title and shows or hides its views. The initial flag and state arrive in the arguments
 * bundle, are read in onCreate and are applied once the views exist; after that, the host advances
 * the dialog through performState and refreshPlayers. A plus/minus picker keeps the count within
 * the App limits, and the create button hands the count to the application and asks IndexActivity
 * to create the game. Cancelling while waiting reports the player's departure.
 */
package com.velvevo.durakgame.fragments;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvevo.durakgame.App;
import com.velvevo.durakgame.R;
import com.velvevo.durakgame.activities.IndexActivity;
import com.velvevo.durakgame.util.MessageSender;

public class CreateDialogFragment extends DialogFragment {

    /**
     * These bundle keys must match between newInstance and onCreate.
     */
    private static final String ARG_IS_GAME_EXISTS = "isGameExists";
    private static final String ARG_STATE = "state";

    private TextView number;
    private TextView playersTV;
    private ProgressBar progressBar;
    private View v;
    private Button btnCreate;
    private Button incBtn;
    private Button decBtn;

    private boolean isGameExists;
    /**
     * The state starts as the argument value, is replaced by each performState call made while a
     * dialog exists, and is nulled on detach.
     */
    private State state;

    public static CreateDialogFragment newInstance(boolean isGameExists, State state) {

        CreateDialogFragment f = new CreateDialogFragment();

        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_GAME_EXISTS, isGameExists);
        // State is an enum and therefore Serializable, which lets it be stored in the bundle.
        args.putSerializable(ARG_STATE, state);
        f.setArguments(args);

        return f;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // getArguments is used without a null check, so the fragment must be built through
        // newInstance.
        isGameExists = getArguments().getBoolean(ARG_IS_GAME_EXISTS);
        state = (State) getArguments().getSerializable(ARG_STATE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // set layout
        v = inflater.inflate(R.layout.create_dialog, container, false);

        // find and setup buttons
        btnCreate = (Button) v.findViewById(R.id.btn_create);
        btnCreate.setOnClickListener(onBtnCreateClickListener);

        incBtn = (Button) v.findViewById(R.id.btn_plus);
        incBtn.setOnClickListener(onIncBtnClickListener);

        decBtn = (Button) v.findViewById(R.id.btn_minus);
        decBtn.setOnClickListener(onDecBtnClickListener);

        // find the number view
        number = (TextView) v.findViewById(R.id.number);
        // The picker starts at the default count, and the plus and minus buttons are enabled to
        // suit that value before any state is applied.
        number.setText(String.valueOf(App.DEFAULT_PLAYERS));
        checkPickerButtonsEnabled();

        // find progress bar
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

        // find the textview for information
        playersTV = (TextView) v.findViewById(R.id.playersTV);

        // initially perform the state
        performState(state);

        return v;

    }

    @Override
    public void onCancel(DialogInterface dialog) {

        // This runs when the dialog is cancelled, for example by back or by an outside touch, and
        // not on a plain dismiss. Only in the waiting state is the departure sent.
        if (state.equals(State.WAITING_FOR_PLAYERS)) {

            // we are interrupting the joining procedure, so report the departure
            MessageSender.playerDeparted();

        }
        super.onCancel(dialog);

    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // clear dialog fragment in parent activity
        if (App.getInstance().getCurrentActivity().getClass().equals(IndexActivity.class)) {

            ((IndexActivity) App.getInstance().getCurrentActivity()).setContinueJoin(false);
            ((IndexActivity) App.getInstance().getCurrentActivity()).clearCreateDialogFragment();

        }
        // Every dismissal, cancellation included, stops joining in IndexActivity and clears its
        // reference to this fragment.
        super.onDismiss(dialog);

    }

    @Override
    public void onDetach() {

        // clear
        number = null;
        incBtn = null;
        decBtn = null;
        playersTV = null;
        progressBar = null;
        v = null;
        state = null;
        btnCreate = null;
        onBtnCreateClickListener = null;
        onDecBtnClickListener = null;
        onIncBtnClickListener = null;
        super.onDetach();

    }

    private View.OnClickListener onBtnCreateClickListener = new View.OnClickListener() {

        public void onClick(View v) {

            // The displayed text is the only place the chosen count is kept, so it is parsed back
            // here to get the value to send.
            int num = Integer.parseInt(number.getText().toString());

            // set chosen number of players in parent activity
            if (App.getInstance().getCurrentActivity().getClass().equals(IndexActivity.class)) {

                // set number of players
                App.getInstance().setNumberOfPlayers(num);

                // isGameExists decides the path. If it is true, createGame is called. If it is
                // false, createNewGame is called and the create button is swapped for the progress
                // bar.
                if (isGameExists) {

                    ((IndexActivity) App.getInstance().getCurrentActivity()).createGame();

                } else {

                    // create a new game
                    ((IndexActivity) App.getInstance().getCurrentActivity()).createNewGame();

                    // show progress bar to indicate that we are creating a game
                    btnCreate.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);

                    // change title to creating game
                    getDialog().setTitle(getString(R.string.creating_game_title));

                }

                // hide the picker and numbers
                incBtn.setVisibility(Button.GONE);
                decBtn.setVisibility(Button.GONE);
                number.setVisibility(View.GONE);

            }

        }

    };

    private View.OnClickListener onIncBtnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            int num = Integer.parseInt(number.getText().toString());
            // No bound is checked here; checkPickerButtonsEnabled disables plus at the limit. For
            // example, if MAX_PLAYERS were 6, a press at 5 shows 6 and plus is then disabled.
            number.setText(String.valueOf(++num));
            checkPickerButtonsEnabled();

        }

    };

    private View.OnClickListener onDecBtnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            int num = Integer.parseInt(number.getText().toString());
            // This mirrors plus: once the count reaches MIN_PLAYERS, checkPickerButtonsEnabled
            // disables minus, so the count cannot drop below the minimum this way.
            number.setText(String.valueOf(--num));
            checkPickerButtonsEnabled();

        }

    };

    public void performState(State state) {

        // A call made while no dialog exists is ignored entirely, and the state field keeps its
        // old value.
        if (getDialog() == null)
            return;

        this.state = state;

        // Each case sets only the views it names; any other view keeps the visibility or enabled
        // flag left by the previous state.
        switch (state) {

            case CONNECTING_TO_TV:

                getDialog().setTitle(getString(R.string.connecting_to_tv_title));
                progressBar.setVisibility(View.VISIBLE);

                playersTV.setVisibility(View.GONE);
                number.setVisibility(View.GONE);
                decBtn.setVisibility(Button.GONE);
                incBtn.setVisibility(Button.GONE);
                btnCreate.setVisibility(View.GONE);
                break;

            // Every view is hidden, the progress bar included, so only the title remains visible.
            case CHECK_IF_GAME_EXISTS:

                getDialog().setTitle(getString(R.string.creating_game_title));
                progressBar.setVisibility(View.GONE);
                playersTV.setVisibility(View.GONE);
                number.setVisibility(View.GONE);
                decBtn.setVisibility(Button.GONE);
                incBtn.setVisibility(Button.GONE);
                btnCreate.setVisibility(View.GONE);
                break;

            case CREATING_GAME:

                // setup layout
                getDialog().setTitle(getString(R.string.select_number_of_players_title));
                progressBar.setVisibility(View.GONE);
                playersTV.setVisibility(View.GONE);
                // This re-enables create, which WAITING_FOR_PLAYERS disables.
                btnCreate.setEnabled(true);
                decBtn.setVisibility(Button.VISIBLE);
                incBtn.setVisibility(Button.VISIBLE);
                number.setVisibility(View.VISIBLE);
                btnCreate.setVisibility(View.VISIBLE);
                break;

            case WAITING_FOR_PLAYERS:

                // show progressbar
                progressBar.setVisibility(View.VISIBLE);

                // The title and the player count are set only when IndexActivity is current; the
                // progress bar, the disabled create button and the hidden number apply either way.
                // The message is filled with the current count first and then the chosen total.
                if (App.getInstance().getCurrentActivity().getClass().equals(IndexActivity.class)) {
                    getDialog().setTitle(getString(R.string.waiting_players_title));
                    playersTV.setVisibility(View.VISIBLE);
                    playersTV.setText(String.format(getString(R.string.players_message),
                            App.getInstance().getCurrentNumberOfPlayers(),
                            App.getInstance().getNumberOfPlayers()));
                }

                btnCreate.setEnabled(false);
                number.setVisibility(View.GONE);
                break;

            // GAME_ALREADY_PLAYING, MAXIMUM_OF_PLAYERS_REACHED and INVALD_VERSION replace the text
            // and hide the progress bar, but they leave the picker and the create button as they
            // were.
            case GAME_ALREADY_PLAYING:

                getDialog().setTitle(getString(R.string.game_already_playing_title));
                playersTV.setVisibility(View.VISIBLE);
                playersTV.setText(getString(R.string.game_already_playing_message));
                progressBar.setVisibility(View.GONE);
                break;

            case MAXIMUM_OF_PLAYERS_REACHED:

                getDialog().setTitle(getString(R.string.maximum_of_players_reached_title));
                playersTV.setVisibility(View.VISIBLE);
                playersTV.setText(getString(R.string.maximum_of_players_reached_message));
                progressBar.setVisibility(View.GONE);
                break;

            case INVALD_VERSION:

                getDialog().setTitle(getString(R.string.invalid_version_title));
                playersTV.setVisibility(View.VISIBLE);
                playersTV.setText(getString(R.string.invalid_version_message));
                progressBar.setVisibility(View.GONE);
                break;

        }

    }

    /**
     * The shown count is compared with the App limits, and the maximum test runs first. At or
     * above the maximum only minus works, at or below the minimum only plus works, and otherwise
     * both work. For example, with limits 2 and 6, a count of 2 disables minus, 4 enables both,
     * and 6 disables plus.
     */
    private void checkPickerButtonsEnabled() {

        int num = Integer.parseInt(number.getText().toString());
        if (num >= App.MAX_PLAYERS) {

            // maximum reached, disable the plus button
            incBtn.setEnabled(false);
            decBtn.setEnabled(true);

        } else {

            if (num <= App.MIN_PLAYERS) {

                // minimum reached, disable the minus button
                decBtn.setEnabled(false);
                incBtn.setEnabled(true);

            } else {

                // if total number is strictly between 2 and 6,
                // enable both buttons
                decBtn.setEnabled(true);
                incBtn.setEnabled(true);

            }

        }

    }

    /**
     * The parameters arrive as total then current, but the message takes current first; inside
     * this method the int number shadows the TextView field. Updates are ignored unless a dialog
     * exists and the state is WAITING_FOR_PLAYERS.
     */
    public void refreshPlayers(int number, int currentNumber) {

        if (getDialog() == null)
            return;

        if (!state.equals(State.WAITING_FOR_PLAYERS))
            return;

        playersTV.setVisibility(View.VISIBLE);
        playersTV.setText(String.format(getString(R.string.players_message),
                currentNumber, number));

    }

    public State getState() {

        return state;

    }

    /**
     * Being an enum, State is Serializable, which the arguments bundle relies on; the constant
     * names are used as they stand.
     */
    public static enum State {

        CONNECTING_TO_TV,
        CHECK_IF_GAME_EXISTS,
        CREATING_GAME,
        WAITING_FOR_PLAYERS,
        GAME_ALREADY_PLAYING,
        MAXIMUM_OF_PLAYERS_REACHED,
        INVALD_VERSION;

    }

}
