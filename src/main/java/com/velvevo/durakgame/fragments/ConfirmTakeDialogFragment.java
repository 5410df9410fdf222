/*
 * Asks the player to confirm taking the cards and, on yes, calls take on the current GameActivity.
 * Both buttons dismiss the dialog. On any dismissal, the GameActivity is told to drop its
 * reference to this dialog, and on detach the fragment nulls its views and listeners. Each call
 * into the activity is made only after an exact class check on the application's current activity.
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
import com.velvevo.durakgame.activities.GameActivity;

public class ConfirmTakeDialogFragment extends DialogFragment{

    public static ConfirmTakeDialogFragment newInstance() {

        return new ConfirmTakeDialogFragment();

    }

    private View v;
    private Button btnCancel;
    private Button btnYes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // set layout
        v = inflater.inflate(R.layout.confirm_take_dialog, container, false);

        // set title
        getDialog().setTitle(getResources().getText(R.string.confirm_take_dialog_title));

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
        if (App.getInstance().getCurrentActivity().getClass().equals(GameActivity.class))
            ((GameActivity) App.getInstance().getCurrentActivity()).clearConfirmTakeDialog();
        // The activity's reference to this dialog is cleared before the base class handles the
        // dismissal.
        super.onDismiss(dialog);

    }

    @Override
    public void onDetach() {

        // The listeners come from field initialisers, so once they are nulled they are not
        // recreated for this instance.
        v = null;
        btnYes = null;
        btnCancel = null;
        onBtnCancelClickListener = null;
        onBtnYesClickListener = null;
        super.onDetach();

    }

    /**
     * Cancel closes the dialog and does not take the cards.
     */
    private View.OnClickListener onBtnCancelClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            ConfirmTakeDialogFragment.this.dismiss();
        }

    };

    private View.OnClickListener onBtnYesClickListener = new View.OnClickListener() {

        public void onClick(View v) {

            // The dialog is dismissed first and on every path; take is called only when the
            // current activity's class is exactly GameActivity.
            ConfirmTakeDialogFragment.this.dismiss();
            // take all cards in parent activity
            if (App.getInstance().getCurrentActivity().getClass().equals(GameActivity.class))
                ((GameActivity) App.getInstance().getCurrentActivity()).take();

        }

    };

}
