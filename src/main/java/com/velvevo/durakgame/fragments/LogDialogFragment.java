/*
 * Shows a scrollable text log passed in at creation and lets the host replace or clear it while
 * the dialog is open. The initial text travels through the arguments bundle, is read in onCreate
 * and is set in onCreateView. updateLog and clearLog write straight to the bound TextView, so they
 * need onCreateView to have run. Dismissal tells a GameActivity host to clear its reference to
 * this dialog.
 */
package com.velvevo.durakgame.fragments;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velvevo.durakgame.App;
import com.velvevo.durakgame.R;
import com.velvevo.durakgame.activities.GameActivity;

/**
 * Implementation of the log dialog
 */
public class LogDialogFragment extends DialogFragment {

	private View v;
	private Button btnClose;
	private TextView tvLog;
	private static final String LOG_ARG = "log";
	private String log;

	public static LogDialogFragment newInstance(String log) {

		LogDialogFragment f = new LogDialogFragment();
		Bundle args = new Bundle();
		// String is Serializable, so it can be stored with putSerializable, and onCreate casts it
		// back to String.
		args.putSerializable(LOG_ARG, log);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// get a log from arguments
		log = (String) getArguments().getSerializable(LOG_ARG);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		v = inflater.inflate(R.layout.log_dialog, container, false);

		// set title
		getDialog().setTitle(getResources().getText(R.string.log_title));

		btnClose = (Button) v.findViewById(R.id.btn_close);
		btnClose.setOnClickListener(this.onBtnCloseClickListener);
		tvLog = (TextView) v.findViewById(R.id.tv_log);
		tvLog.setText(log);
    	// ScrollingMovementMethod lets the TextView scroll its own content, which updateLog relies
    	// on when it calls scrollTo.
    	tvLog.setMovementMethod(new ScrollingMovementMethod());

		return v;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (App.getInstance().getCurrentActivity().getClass()
				.equals(GameActivity.class)) {
			((GameActivity) App.getInstance().getCurrentActivity())
					.clearLogDialog();
		}
		super.onDismiss(dialog);
	}

	@Override
	public void onDetach() {
		v = null;
		btnClose = null;

		this.onBtnCloseClickListener = null;

		super.onDetach();
	}

	private OnClickListener onBtnCloseClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
	
	/**
	 * Update the log
	 * @param text a new log
	 */
	public void updateLog(String text){
		tvLog.setText(text);
		// The offset puts the last line's baseline at the bottom edge: the baseline of the final
		// line minus the view height. For example, a last baseline at 900 px in a 300 px view
		// gives 600, so the view scrolls down 600 px. Text shorter than the view gives a negative
		// value, and the view resets to the top.
		int scrollAmount = tvLog.getLayout().getLineBaseline(
				tvLog.getLineCount() - 1)
				- tvLog.getHeight();
		if (scrollAmount > 0) {
			tvLog.scrollTo(0, scrollAmount);
		} else {
			tvLog.scrollTo(0, 0);
		}
	}
	
	/**
	 * Clear all logs
	 */
	public void clearLog(){
		// Only the visible text is emptied; the log passed at creation stays in the arguments.
		tvLog.setText("");
	}
}
