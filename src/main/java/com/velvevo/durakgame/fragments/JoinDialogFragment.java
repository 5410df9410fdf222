/*
 * Shows a join dialog for a game, driven by a State value that is passed in the arguments and can
 * be changed later through performState. Each state sets its own title and toggles the progress
 * bar and the players text, and WAITING_FOR_PLAYERS also shows a player count, which
 * refreshPlayers keeps current while that state holds. Cancelling while waiting for players or
 * while a game is already playing reports a departure through MessageSender. On dismissal it
 * clears the host's reference: on an IndexActivity it also turns off continuing the join, and on a
 * GameActivity it finishes the activity unless setGameStarted(true) was called first.
 */
package com.velvevo.durakgame.fragments;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvevo.durakgame.App;
import com.velvevo.durakgame.R;
import com.velvevo.durakgame.activities.GameActivity;
import com.velvevo.durakgame.activities.IndexActivity;
import com.velvevo.durakgame.util.MessageSender;

/**
 * Implementation of the join dialog
 */
public class JoinDialogFragment extends DialogFragment {
	
	private View v;
	private TextView players;
	private ProgressBar progressBar;
	
	/**
	 * Set from the arguments in onCreate and replaced by each performState call made while a
	 * dialog exists; nulled on detach.
	 */
	private State state;
	private static final String ARG_STATE = "state";
	
	/**
	 * Starts false. onDismiss reads it to decide whether a GameActivity host is finished along
	 * with the dialog.
	 */
	private boolean isGameStarted;
	
	public enum State{
		CONNECTING_TO_TV,
		WAITING_FOR_SERVER,
		WAITING_FOR_PLAYERS,
		GAME_ALREADY_PLAYING,
		MAXIMUM_OF_PLAYERS_REACHED,
		INVALID_VERSION
	}
	
	public static JoinDialogFragment newInstance(State state) {
		JoinDialogFragment f = new JoinDialogFragment();

        // Supply state input as an argument.
        Bundle args = new Bundle();
        // State is an enum, and enums are Serializable, so it can be stored with putSerializable
        // and cast back in onCreate.
        args.putSerializable(ARG_STATE, state);
        f.setArguments(args);

        return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		state = (State) getArguments().getSerializable(ARG_STATE);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
        // set title
        getDialog().setTitle(getResources().getText(R.string.join_dialog_title));
        
        v = inflater.inflate(R.layout.join_dialog, container, false);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        players = (TextView) v.findViewById(R.id.players);
        
        // Runs after progressBar and players are bound because it uses both. It replaces the
        // generic title set above with one specific to the state.
        performState(state);
        
        return v;
	}
	
	@Override
	public void onCancel(DialogInterface dialog){
	      
		// onCancel fires when the user cancels the dialog, for example with back, and not for
		// direct dismiss() calls. States other than these two send nothing.
		if(state.equals(State.WAITING_FOR_PLAYERS)||state.equals(State.GAME_ALREADY_PLAYING))
			MessageSender.playerDeparted();
		super.onCancel(dialog);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog){
		// The base dismissal runs first, and then the host is found by simple class name. The
		// switch needs App.INDEX_ACTIVITY and App.GAME_ACTIVITY to be constant strings, and any
		// other activity gets no callback.
		super.onDismiss(dialog);
		switch(App.getInstance().getCurrentActivity().getClass().getSimpleName())
		{
		case App.INDEX_ACTIVITY:
			((IndexActivity)App.getInstance().getCurrentActivity()).setContinueJoin(false);
			((IndexActivity)App.getInstance().getCurrentActivity()).clearJoinDialogFragment();
			break;
		case App.GAME_ACTIVITY:
			((GameActivity) App.getInstance().getCurrentActivity()).clearJoinDialogFragment();
			// When the game has not been marked as started, closing the join dialog also closes
			// the game screen.
			if(!isGameStarted)
				App.getInstance().getCurrentActivity().finish();
			break;
		}
	}
	
	@Override
	public void onDetach() {
		progressBar = null;
		v = null;
		players = null;
		state = null;
		
		super.onDetach();
	}
	
	/**
	 * Change the message depending on the passed state
	 * @param state a State to perform
	 */
	public void performState(State state){
		// When no dialog exists the whole call is skipped, including the state update, so
		// this.state keeps its previous value.
		if(this.getDialog()!=null){
			this.state = state;
			switch (state) {
			case CONNECTING_TO_TV:
				getDialog().setTitle(getString(R.string.connecting_to_tv_title));
				progressBar.setVisibility(View.VISIBLE);
				players.setVisibility(View.GONE);
				break;
			case WAITING_FOR_SERVER:
				getDialog().setTitle(getString(R.string.waiting_server_title));
				progressBar.setVisibility(View.VISIBLE);
				players.setVisibility(View.GONE);
				break;
			case WAITING_FOR_PLAYERS:
				getDialog().setTitle(getString(R.string.waiting_players_title));
				progressBar.setVisibility(View.VISIBLE);
				// The player count is shown only on an IndexActivity. On a GameActivity the
				// players view keeps whatever visibility it had before.
				if(App.getInstance().getCurrentActivity().getClass().equals(IndexActivity.class))
				{
					players.setVisibility(View.VISIBLE);
					// The format arguments are the current count and then the maximum, for example
					// 2 and 4.
					players.setText(String.format(getString(R.string.players_message), App.getInstance().getCurrentNumberOfPlayers(), App.getInstance().getNumberOfPlayers()));
				}
				break;
			case GAME_ALREADY_PLAYING:
				getDialog().setTitle(getString(R.string.game_already_playing_title));
				players.setVisibility(View.VISIBLE);
				players.setText(getString(R.string.game_already_playing_message));
				progressBar.setVisibility(View.GONE);
				break;
			case MAXIMUM_OF_PLAYERS_REACHED:
				getDialog().setTitle(getString(R.string.maximum_of_players_reached_title));
				players.setVisibility(View.VISIBLE);
				players.setText(getString(R.string.maximum_of_players_reached_message));
				progressBar.setVisibility(View.GONE);
				break;
			case INVALID_VERSION:
				getDialog().setTitle(getString(R.string.invalid_version_title));
				players.setVisibility(View.VISIBLE);
				players.setText(getString(R.string.invalid_version_message));
				progressBar.setVisibility(View.GONE);
				break;
			}
		}
	}
	
	/**
	 * Refresh TextView with players
	 * @param number the maximum number of players
	 * @param currentNumber the current number of players
	 */
	public void refreshPlayers(int number, int currentNumber){
		// Only WAITING_FOR_PLAYERS shows the count, and calls in other states are ignored. The
		// parameters arrive as maximum then current, but they are passed to the format as current
		// then maximum: refreshPlayers(4, 2) formats with 2 and then 4, the same order
		// performState uses.
		if(state.equals(State.WAITING_FOR_PLAYERS)){
			players.setVisibility(View.VISIBLE);	
			players.setText(String.format(getString(R.string.players_message), currentNumber, number));
		}
	}

	/**
	 * Indicate whether game has started 
	 * @return true if game has started, false otherwise
	 */
	public boolean isGameStarted() {
		return isGameStarted;
	}

	/**
	 * Change the state of game
	 * @param isGameStarted a state of game
	 */
	public void setGameStarted(boolean isGameStarted) {
		this.isGameStarted = isGameStarted;
	}

	/**
	 * Current state of the view
	 * @return the current state
	 */
	public State getState() {
		return state;
	}
}
