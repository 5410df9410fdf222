/*
 * Offers three ways out of a running game: cancel just dismisses, exit reports playerExited, and
 * depart reports playerDeparted. Exit and depart both dismiss first, and then, only when the
 * current activity is a GameActivity, send their message and finish that activity. Dismissal
 * notifies an IndexActivity host through clearGameExistsDialogFragment, the same call
 * GameExistsDialogFragment makes, and a GameActivity host is not notified.
 */
package com.velvevo.durakgame.fragments;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velvevo.durakgame.App;
import com.velvevo.durakgame.R;
import com.velvevo.durakgame.activities.GameActivity;
import com.velvevo.durakgame.activities.IndexActivity;
import com.velvevo.durakgame.util.MessageSender;

/**
 * Implementation of the leave game dialog
 */
public class LeaveGameDialogFragment extends DialogFragment {

	private View v;
	private Button btnCancel;
	private Button btnExit;
	private Button btnDepart;
	private TextView leaveMessage;
	
	public static LeaveGameDialogFragment newInstance() {		
		return new LeaveGameDialogFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.leave_game_dialog, container, false);

        // set title
        getDialog().setTitle(getResources().getText(R.string.leave_game_title));
		        
        // set the text of the message
        leaveMessage = (TextView) v.findViewById(R.id.leave_text);
		// The message resource is parsed as HTML, so markup in the string is shown as styled text.
		leaveMessage.setText(Html.fromHtml(this.getString(R.string.leave_game_message)));
        
		// set button properties
        btnCancel = (Button) v.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this.onBtnCancelClickListener);
        btnExit = (Button) v.findViewById(R.id.btn_exit);
        btnExit.setOnClickListener(this.onBtnExitClickListener);
        btnDepart = (Button) v.findViewById(R.id.btn_depart);
        btnDepart.setOnClickListener(this.onBtnDepartClickListener);
        
        return v;
    }
	
	@Override
	public void onDetach() {
		v = null;
		btnCancel = null;
		btnDepart = null;
		btnExit = null;
		leaveMessage = null;
		
		// The listeners are released along with the views so that the fragment holds no
		// view-related references after detach.
		this.onBtnCancelClickListener = null;
		this.onBtnDepartClickListener = null;
		this.onBtnExitClickListener = null;
		
		super.onDetach();
	}
	
	@Override
	public void onDismiss(DialogInterface dialog){
		if(App.getInstance().getCurrentActivity().getClass().equals(IndexActivity.class)) {
			((IndexActivity)App.getInstance().getCurrentActivity()).clearGameExistsDialogFragment();
        }
		super.onDismiss(dialog);
	}
	
	private OnClickListener onBtnCancelClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
	
	private OnClickListener onBtnExitClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dismiss();
			// If the current activity is of any other class, the press only closes the dialog and
			// nothing is sent.
			if(App.getInstance().getCurrentActivity().getClass().equals(GameActivity.class)) {
				// send exit info
				MessageSender.playerExited();
				// The exit message is sent before finish is requested on the activity.
				App.getInstance().getCurrentActivity().finish();
            }
		}
	};
	
	private OnClickListener onBtnDepartClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dismiss();
			if(App.getInstance().getCurrentActivity().getClass().equals(GameActivity.class)) {
				// send a playerDeparted request
				MessageSender.playerDeparted();
				App.getInstance().getCurrentActivity().finish();
            }
		}
	};

}
