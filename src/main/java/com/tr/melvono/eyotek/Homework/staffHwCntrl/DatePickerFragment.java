/*
 * Builds a DatePickerDialog from the year, month and day arguments and hands it the listener given
 * through setCallBack.
 */
package com.tr.melvono.eyotek.Homework.staffHwCntrl;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A date picker dialog opened on the date given in its arguments (year, month, day); the chosen date goes to
 * the listener given with setCallBack.
 */
public class DatePickerFragment extends DialogFragment {

    private DatePickerDialog.OnDateSetListener onDateSet;

    /**
     * Must be called before the dialog is created. The listener is a plain field and is not kept
     * in the saved state.
     */
    public void setCallBack(DatePickerDialog.OnDateSetListener onDateSet) {
        this.onDateSet = onDateSet;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The month is passed on as given, and DatePickerDialog counts months from 0.
        return new DatePickerDialog(getActivity(), onDateSet, args.getInt("year"), args.getInt("month"), args.getInt("day"));
    }
}
