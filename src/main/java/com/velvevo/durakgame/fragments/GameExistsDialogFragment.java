/*
 * Shows a confirmation dialog built from the game_exists_dialog layout, with a title, a fixed
 * message and two buttons. Both buttons dismiss it, and the yes button then asks an IndexActivity
 * host to open the create-game dialog in the CREATING_GAME state. Every dismissal tells an
 * IndexActivity host to drop its reference to this dialog. On detach the fragment nulls its views
 * and listeners.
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
import com.velvevo.durakgame.activities.IndexActivity;

/**
 * Implementation of the game exists dialog
 */
public class GameExistsDialogFragment extends DialogFragment {

	private View v;
	private Button btnCancel;
	private Button btnYes;
	private TextView gameExistsText;
	
	public static GameExistsDialogFragment newInstance() {		
		return new GameExistsDialogFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.game_exists_dialog, container, false);

        // set title
        getDialog().setTitle(getResources().getText(R.string.game_exists_title));
		
		
		// set button properties
        btnCancel = (Button) v.findViewById(R.id.btn_cancel);
        // The listener fields are assigned by their initializers when the fragment is constructed,
        // so they are already set when the view is built here.
        btnCancel.setOnClickListener(this.onBtnCancelClickListener);
        btnYes = (Button) v.findViewById(R.id.btn_yes);
        btnYes.setOnClickListener(this.onBtnYesClickListener);
        
        // set the game exists message
        gameExistsText = (TextView) v.findViewById(R.id.game_exists_text);
        gameExistsText.setText(getString(R.string.game_exists_message));
        
        return v;
    }
	
	@Override
	public void onDismiss(DialogInterface dialog){
		// The host comes from the App singleton's current activity rather than getActivity(). The
		// exact class comparison means only an IndexActivity itself is notified, and a subclass
		// would not be.
		if(App.getInstance().getCurrentActivity().getClass().equals(IndexActivity.class)) {
			((IndexActivity)App.getInstance().getCurrentActivity()).clearGameExistsDialogFragment();
        }
		super.onDismiss(dialog);
	}


	@Override
	public void onDetach() {
		v = null;
		btnYes = null;
		btnCancel = null;
		gameExistsText = null;
		
		this.onBtnCancelClickListener = null;
		this.onBtnYesClickListener = null;
		
		super.onDetach();
	}
	
	private OnClickListener onBtnCancelClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
	
	private OnClickListener onBtnYesClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dismiss();
			// If the current activity is not an IndexActivity, the yes press only closes the
			// dialog and no create-game dialog is requested.
			if(App.getInstance().getCurrentActivity().getClass().equals(IndexActivity.class)) {
				((IndexActivity)App.getInstance().getCurrentActivity()).showCreateGameDialog(true, CreateDialogFragment.State.CREATING_GAME);
            }
		}
	};

}
