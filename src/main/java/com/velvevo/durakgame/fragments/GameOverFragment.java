/*
 * Shows the end-of-game dialog, whose message depends on a won flag passed in when the dialog is
 * created. newInstance stores the flag in the arguments, onCreate reads it back, and onCreateView
 * picks the won or not-won text from it. The again button reports a replay through MessageSender,
 * dismisses, and opens a join dialog in the WAITING_FOR_PLAYERS state on a GameActivity host. The
 * exit button reports a refusal and hands off to the activity's exit handler. Dismissal tells a
 * GameActivity host to clear its reference to this dialog.
 */
package com.velvevo.durakgame.fragments;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velvevo.durakgame.App;
import com.velvevo.durakgame.R;
import com.velvevo.durakgame.activities.GameActivity;
import com.velvevo.durakgame.util.MessageSender;

/**
 * Implementation of the game over dialog
 */
public class GameOverFragment extends DialogFragment {
	
	private View v;
	private TextView message;
	private Button btnAgain;
	private Button btnExit;
	
	/**
	 * Boxed so onDetach can set it to null; onCreate fills it again from the arguments.
	 */
	private Boolean isWon;
	private static final String ARG_IS_WON = "isWon";
	private static final String ARG_STATE = "state";
	
	public static GameOverFragment newInstance(boolean isWon) {
		GameOverFragment f = new GameOverFragment();

        Bundle args = new Bundle();
        // The flag goes into the arguments bundle, which the system supplies again if it recreates
        // the fragment, so the won state is not lost.
        args.putBoolean(ARG_IS_WON, isWon);
        f.setArguments(args);

        return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		isWon = getArguments().getBoolean(ARG_IS_WON);
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.game_over_dialog, container, false);
        
        message = (TextView) v.findViewById(R.id.gameOverText);
        
        // set title
        getDialog().setTitle(getResources().getText(R.string.game_over_dialog_title));
        
        // Auto-unboxed here, so it relies on onCreate having read the flag before the view is
        // created.
        if(isWon)
        	message.setText(getResources().getText(R.string.is_won_message));
        else
        	message.setText(getResources().getText(R.string.is_not_won_message));
        
        btnAgain = (Button) v.findViewById(R.id.btnAgain);
        btnAgain.setOnClickListener(this.onBtnAgainClickListener);
        
        btnExit = (Button) v.findViewById(R.id.btnExit);
        btnExit.setOnClickListener(this.onBtnExitClickListener);
        
        return v;
	}
		
	@Override
	public void onDismiss(DialogInterface dialog){
		if(App.getInstance().getCurrentActivity().getClass().equals(GameActivity.class)) {
			((GameActivity)App.getInstance().getCurrentActivity()).clearGameOverDialogFragment();
        }
		super.onDismiss(dialog);
	}

	@Override
	public void onDetach() {
		v = null;
		message = null;
		btnAgain = null;
		btnExit = null;
		isWon = null;

		this.onBtnAgainClickListener = null;
		this.onBtnExitClickListener = null;
		
		super.onDetach();
	}
	
	private OnClickListener onBtnAgainClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// send info about playing again
			MessageSender.playAgain();
			
			dismiss();
			
			// show the JoinDialogFragment when the player goes back to the wait room
			if(App.getInstance().getCurrentActivity().getClass().getSimpleName().equals(App.GAME_ACTIVITY)){
				((GameActivity) App.getInstance().getCurrentActivity()).setJoinDialogFragment(JoinDialogFragment.newInstance(JoinDialogFragment.State.WAITING_FOR_PLAYERS));
				((GameActivity) App.getInstance().getCurrentActivity()).getJoinDialogFragment().show(getFragmentManager(), "joinDialog");
			}
		}
	};
	
	private OnClickListener onBtnExitClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// The refusal is sent first, and then getActivity() is cast directly, which assumes
			// the host is a GameActivity. This handler does not dismiss the dialog itself.
			MessageSender.doNotPlayAgain();
			
			((GameActivity)getActivity()).onExitGameClick();
		}
	};

}
