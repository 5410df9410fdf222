/*
 * Collects a text message and passes it to the host InfoActivity to be sent by email. Send first
 * checks that the host is an InfoActivity. It then asks the host for an alert toast when the text
 * is empty, or hands the text to sendEmail and dismisses. Cancel only dismisses, and every
 * dismissal tells an InfoActivity host to clear its dialog reference.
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
import android.widget.EditText;

import com.velvevo.durakgame.App;
import com.velvevo.durakgame.R;
import com.velvevo.durakgame.activities.InfoActivity;

/**
 * Implementation of the reply dialog
 */
public class ReplyDialogFragment extends DialogFragment {

	private View v;
	private Button btnCancel;
	private Button btnSend;
	private EditText etMessage;
	
	public static ReplyDialogFragment newInstance() {		
		return new ReplyDialogFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.reply_dialog, container, false);

        // set title
        getDialog().setTitle(getResources().getText(R.string.reply_dialog_title));
		        
        // set button properties
        btnCancel = (Button) v.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this.onBtnCancelClickListener);
        btnSend = (Button) v.findViewById(R.id.btn_send);
        btnSend.setOnClickListener(this.onBtnSendClickListener);
        
        // This field is read only when send is pressed.
        etMessage = (EditText) v.findViewById(R.id.et_message);
        
        return v;
    }
	
	@Override
	public void onDismiss(DialogInterface dialog){
		if(App.getInstance().getCurrentActivity().getClass().equals(InfoActivity.class)) {
			((InfoActivity)App.getInstance().getCurrentActivity()).clearDialog();
        }
		super.onDismiss(dialog);
	}


	@Override
	public void onDetach() {
		v = null;
		btnSend = null;
		btnCancel = null;

		this.onBtnCancelClickListener = null;
		this.onBtnSendClickListener = null;
		
		super.onDetach();
	}
	
	private OnClickListener onBtnCancelClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
	
	private OnClickListener onBtnSendClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(App.getInstance().getCurrentActivity().getClass().equals(InfoActivity.class)) {
				// Only null text or exactly "" counts as empty. A message of only spaces, such as
				// "   ", is not equal to "" and goes on to sendEmail.
				if(etMessage.getText() == null || etMessage.getText().toString().equals(""))
				{
					if(App.getInstance().getCurrentActivity().getClass().equals(InfoActivity.class)) {
						((InfoActivity)App.getInstance().getCurrentActivity()).makeAlertToast();
		            }
				} else {
					((InfoActivity)App.getInstance().getCurrentActivity()).sendEmail(etMessage.getText().toString());
					// The dialog stays open on empty input so the user can type a message, and it
					// closes only after sendEmail has been called.
					dismiss();
				}
            }
			
		}
	};

}
