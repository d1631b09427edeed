/*
 * Lets the user pick a date between two timestamps in a bottom dialog with year, month and day
 * NumberPickers. show parses the starting date and calls updatePickers, which clamps the selection
 * to the range and sets each wheel's bounds. Every wheel change goes through onValueChange, which
 * rebuilds the date from the three wheels and calls updatePickers again. mSelected is the single
 * shared state, and the done button hands its milliseconds to the Callback. setScrollLoop takes
 * effect at the next wheel update, and setCanShowAnim at the next show.
 */
package com.brivotor.manager.ui.view.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;

import com.brivotor.manager.R;

import java.util.Calendar;

/**
 * Bottom dialog with month / day / year wheels, limited to the range given in ms. OK calls back with the chosen time in ms.
 */
public class CustomDatePicker implements NumberPicker.OnValueChangeListener {

    private final Callback mCallback;
    private final Calendar mBegin = Calendar.getInstance();
    private final Calendar mEnd = Calendar.getInstance();
    private final Calendar mSelected = Calendar.getInstance();
    private final Dialog mDialog;
    private final NumberPicker mYear, mMonth, mDay;
    private boolean mScrollLoop = true;
    private boolean mCanShowAnim = true;

    public CustomDatePicker(Context context, Callback callback, long beginTimestamp, long endTimestamp) {
        mCallback = callback;
        mBegin.setTimeInMillis(beginTimestamp);
        mEnd.setTimeInMillis(endTimestamp);
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_date_picker);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        mYear = initPicker(R.id.np_year);
        mMonth = initPicker(R.id.np_month);
        mDay = initPicker(R.id.np_day);
        mDialog.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.findViewById(R.id.tv_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // The dialog is dismissed first, then the callback gets mSelected. That is
                // midnight of the chosen day, unless it was clamped to the exact time of the
                // range's begin or end.
                mCallback.onTimeSelected(mSelected.getTimeInMillis());
            }
        });
    }

    private NumberPicker initPicker(int id) {
        NumberPicker picker = mDialog.findViewById(id);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener(this);
        return picker;
    }

    /**
     * Whether a tap outside or the back key closes the dialog.
     */
    public void setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);
    }

    /**
     * The wheels show the date alone, as every caller asks (false).
     */
    public void setCanShowPreciseTime(boolean canShowPreciseTime) {
    }

    /**
     * Whether the wheels wrap around.
     */
    public void setScrollLoop(boolean scrollLoop) {
        mScrollLoop = scrollLoop;
    }

    /**
     * Whether the dialog slides in and out.
     */
    public void setCanShowAnim(boolean canShowAnim) {
        mCanShowAnim = canShowAnim;
    }

    /**
     * Opens on date (DateFormatUtils text), kept within the range.
     */
    public void show(String date) {
        mSelected.setTimeInMillis(DateFormatUtils.str2Long(date, false));
        // Zeroing the time keeps only the day. A failed parse gives 0, which updatePickers then
        // clamps into the range.
        mSelected.set(Calendar.HOUR_OF_DAY, 0);
        mSelected.set(Calendar.MINUTE, 0);
        mSelected.set(Calendar.SECOND, 0);
        mSelected.set(Calendar.MILLISECOND, 0);
        updatePickers();
        Window window = mDialog.getWindow();
        // 0 turns the window animation off.
        if (window != null) window.setWindowAnimations(mCanShowAnim ? android.R.style.Animation_InputMethod : 0);
        mDialog.show();
    }

    public void onDestroy() {
        mDialog.dismiss();
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // the day is kept within the new month
        mSelected.set(mYear.getValue(), mMonth.getValue() - 1, 1);
        // Example: day 31 with the month wheel moved to February 2021 becomes day 28.
        mSelected.set(Calendar.DAY_OF_MONTH, Math.min(mDay.getValue(), mSelected.getActualMaximum(Calendar.DAY_OF_MONTH)));
        updatePickers();
    }

    /**
     * Clamps the selection to the range, then gives each wheel the values allowed by the ones
     * before it.
     */
    private void updatePickers() {
        // Example: the begin day at midnight is before a begin that has a later time of day, so
        // the selection takes the begin's exact time.
        if (mSelected.before(mBegin)) mSelected.setTimeInMillis(mBegin.getTimeInMillis());
        if (mSelected.after(mEnd)) mSelected.setTimeInMillis(mEnd.getTimeInMillis());
        boolean atBegin = true;
        boolean atEnd = true;
        int[] fields = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH};
        NumberPicker[] pickers = {mYear, mMonth, mDay};
        for (int i = 0; i < fields.length; i++) {
            int field = fields[i];
            // months are shown from 1
            int offset = field == Calendar.MONTH ? 1 : 0;
            int value = mSelected.get(field);
            // A wheel is bounded by the range only while every wheel before it sits on the range's
            // own value; otherwise it takes the calendar's full span. Example: range 03/15/2020 to
            // 08/10/2021 with 06/2021 chosen. The years run 2020 to 2021. The year equals the
            // end's year, so the months run 1 to 8. June is not August, so the days run 1 to 30.
            int min = atBegin ? mBegin.get(field) : mSelected.getActualMinimum(field);
            int max = atEnd ? mEnd.get(field) : mSelected.getActualMaximum(field);
            NumberPicker picker = pickers[i];
            picker.setMinValue(Math.min(min, picker.getMaxValue()) + offset);
            picker.setMaxValue(max + offset);
            picker.setMinValue(min + offset);
            // Set after the bounds, so the value, already clamped into the range, lies within
            // them.
            picker.setValue(value + offset);
            picker.setWrapSelectorWheel(mScrollLoop);
            atBegin &= value == mBegin.get(field);
            atEnd &= value == mEnd.get(field);
        }
    }

    public interface Callback {
        void onTimeSelected(long timestamp);
    }
}
