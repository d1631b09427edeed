/*
 * Asks a yes-or-no question in a plain dialog. setData, setDoneText and setCancleText fill the
 * texts. onClick, shared by both buttons, closes the dialog and then tells the listener whether
 * done was pressed.
 */
package com.brivotor.manager.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.brivotor.manager.R;

/**
 * Message dialog with a done and a cancel button; either button closes it and reports which.
 */
public class DialogInformation extends Dialog implements View.OnClickListener {

    private TextView tv_message;
    private TextView tv_done;
    private TextView tv_cancle;
    private OnEventListener onEventListener;

    public DialogInformation(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_information);
        tv_message = findViewById(R.id.tv_message);
        tv_done = findViewById(R.id.tv_done);
        tv_cancle = findViewById(R.id.tv_cancle);
        tv_done.setOnClickListener(this);
        tv_cancle.setOnClickListener(this);
    }

    public void setData(String message) {
        tv_message.setText(message);
    }

    public void setDoneText(String text) {
        tv_done.setText(text);
    }

    public void setCancleText(String text) {
        tv_cancle.setText(text);
    }

    public void setOnEventListener(OnEventListener onEventListener) {
        this.onEventListener = onEventListener;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed even when no listener is set, and the listener runs after it has
        // closed.
        dismiss();
        if (onEventListener != null) {
            // Compares the clicked view with the done button, so cancel and any other view give
            // false.
            onEventListener.result(v == tv_done);
        }
    }

    public interface OnEventListener {
        /**
         * true for the done button.
         */
        void result(boolean isDone);
    }
}
