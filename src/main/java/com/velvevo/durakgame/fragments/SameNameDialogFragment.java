/*
 * Shows a single-button notice from the same_name_dialog layout, and its OK button only dismisses
 * it. Each dismissal tells an IndexActivity host to clear its reference through
 * clearSameNameDialog, and onDetach releases the view, the button and the listener.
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
 * Implementation of the same name dialog
 */
public class SameNameDialogFragment extends DialogFragment {

	private View v;
	private Button btnOk;
	
	public static SameNameDialogFragment newInstance() {		
		return new SameNameDialogFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.same_name_dialog, container, false);

        // set title
        getDialog().setTitle(getResources().getText(R.string.same_name_title));
		        
        // set button properties
        btnOk = (Button) v.findViewById(R.id.btn_ok);
        // The listener field is assigned by its initializer when the fragment is built, so it is
        // set here, and onDetach nulls it later.
        btnOk.setOnClickListener(this.onBtnOkClickListener);
        
        return v;
    }
	
	@Override
	public void onDismiss(DialogInterface dialog){
		// The host is taken from the App singleton's current activity and matched by exact class,
		// so any other activity gets no callback.
		if(App.getInstance().getCurrentActivity().getClass().equals(IndexActivity.class)) {
			((IndexActivity)App.getInstance().getCurrentActivity()).clearSameNameDialog();
        }
		super.onDismiss(dialog);
	}


	@Override
	public void onDetach() {
		v = null;
		btnOk = null;

		this.onBtnOkClickListener = null;
		
		super.onDetach();
	}
	
	private OnClickListener onBtnOkClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dismiss();
		}
		
	};

}
