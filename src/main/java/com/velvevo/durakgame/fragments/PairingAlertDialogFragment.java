/*
 * Shows a pairing alert from the pairing_alert_dialog layout, with OK and cancel buttons. OK only
 * dismisses, while cancel dismisses and then calls cancelPicker on an IndexActivity host. Every
 * dismissal tells an IndexActivity host to clear its reference through clearPairingAlertDialog.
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

import com.velvevo.durakgame.App;
import com.velvevo.durakgame.R;
import com.velvevo.durakgame.activities.IndexActivity;

/**
 * Implementation of the pairing alert dialog
 */
public class PairingAlertDialogFragment extends DialogFragment {

	private View v;
	private Button btnCancel;
	private Button btnOk;
	
	public static PairingAlertDialogFragment newInstance() {		
		return new PairingAlertDialogFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.pairing_alert_dialog, container, false);

        // set title
        getDialog().setTitle(getResources().getText(R.string.pairing_alert_title));
		        
        // set button properties
        btnCancel = (Button) v.findViewById(R.id.btn_cancel);
        // The listener fields are set by their initializers at construction, so they are ready
        // when the buttons are bound.
        btnCancel.setOnClickListener(this.onBtnCancelClickListener);
        btnOk = (Button) v.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this.onBtnOkClickListener);
        
        return v;
    }
	
	@Override
	public void onDismiss(DialogInterface dialog){
		if(App.getInstance().getCurrentActivity().getClass().equals(IndexActivity.class)) {
			((IndexActivity)App.getInstance().getCurrentActivity()).clearPairingAlertDialog();
        }
		super.onDismiss(dialog);
	}
	
	private OnClickListener onBtnCancelClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dismiss();
			// cancelPicker runs after dismiss, and only when the current activity is exactly
			// IndexActivity.
			if(App.getInstance().getCurrentActivity().getClass().equals(IndexActivity.class)) {
				((IndexActivity)App.getInstance().getCurrentActivity()).cancelPicker();
            }
		}
	};
	
	private OnClickListener onBtnOkClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// OK closes the dialog without calling cancelPicker, so only the dismissal
			// notification reaches the host.
			dismiss();
		}
	};
}
