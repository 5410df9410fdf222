/*
 * Shows a yes/cancel confirmation and, on yes, asks the current activity to clear its statistics.
 * Both buttons dismiss the dialog. On any dismissal, a StatisticsActivity is told to drop its
 * reference to the dialog, and on detach the fragment nulls its views and listeners. The activity
 * is reached through the application's current-activity accessor and is cast only after an exact
 * class check, so any other activity, including a subclass, is left alone.
 */
package com.velvevo.durakgame.fragments;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.velvevo.durakgame.App;
import com.velvevo.durakgame.R;
import com.velvevo.durakgame.activities.StatisticsActivity;

public class ClearStatisticsDialogFragment extends DialogFragment {

    public static ClearStatisticsDialogFragment newInstance() {

        return new ClearStatisticsDialogFragment();

    }

    private View v;
    private Button btnCancel;
    private Button btnYes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // set layout
        v = inflater.inflate(R.layout.clear_statistics_dialog, container, false);

        // set title
        getDialog().setTitle(getResources().getText(R.string.clear_statistics_title));

        // setup buttons
        btnCancel = (Button) v.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(onBtnCancelClickListener);

        btnYes = (Button) v.findViewById(R.id.btn_yes);
        btnYes.setOnClickListener(onBtnYesClickListener);

        return v;

    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // clear the dialog in parent activity
        if (App.getInstance().getCurrentActivity().getClass().equals(StatisticsActivity.class))
            ((StatisticsActivity) App.getInstance().getCurrentActivity()).clearDialog();
        // The parent is told before the base class finishes the dismissal.
        super.onDismiss(dialog);
    }

    @Override
    public void onDetach() {

        // The listeners are field initialisers and are set once per instance, so after they are
        // nulled here they are not restored for this instance.
        v = null;
        btnYes = null;
        btnCancel = null;
        onBtnCancelClickListener = null;
        onBtnYesClickListener = null;
        super.onDetach();

    }

    /**
     * Cancel only closes the dialog and leaves the statistics untouched.
     */
    private View.OnClickListener onBtnCancelClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            ClearStatisticsDialogFragment.this.dismiss();
        }
    };

    private View.OnClickListener onBtnYesClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            // Dismissal happens on every path; clearStatistics is called only when the current
            // activity's class is exactly StatisticsActivity.
            ClearStatisticsDialogFragment.this.dismiss();
            // clear statistics in parent activity
            if (App.getInstance().getCurrentActivity().getClass().equals(StatisticsActivity.class)) {
                ((StatisticsActivity) App.getInstance().getCurrentActivity()).clearStatistics();
            }

        }
    };

}
