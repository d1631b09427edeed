/*
 * Lays out a search bar from view_search_header and reports through EventListener. The keyboard's
 * search action hides the keyboard and sends the field's text to doSearch, and the field becoming
 * empty calls onClear. The cancel button empties the field, which reaches onClear through the text
 * watcher, and closes the keyboard. setTv_searchVisiable swaps the field and cancel button for a
 * label that only forwards taps. The add button's listener comes from the host.
 */
package com.brivotor.manager.ui.view.header;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivotor.manager.R;

/**
 * Search bar of the list screens: a search field (searching on the keyboard's search key), or in
 * its place a tappable search label, a cancel button that empties the field and an add button.
 */
public class SearchHeaderView extends LinearLayout {

    private EditText et_search;
    private TextView tv_search;
    private TextView tv_cancle;
    private TextView tv_add;
    private EventListener eventListener;

    public SearchHeaderView(Context context) {
        this(context, null);
    }

    public SearchHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_search_header, this);
        et_search = findViewById(R.id.et_search);
        tv_search = findViewById(R.id.tv_search);
        tv_cancle = findViewById(R.id.tv_cancle);
        tv_add = findViewById(R.id.tv_add);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions return false, so the default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    // The text is sent as typed, possibly empty.
                    if (eventListener != null) eventListener.doSearch(et_search.getText().toString());
                    return true;
                }
                return false;
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every change that leaves the field empty, including deleting the last
                // character and the cancel button's setText.
                if (s.length() == 0 && eventListener != null) eventListener.onClear();
            }
        });
        tv_cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                et_search.setText("");
                hideKeyboard();
            }
        });
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // If the manager is null, nothing happens. The field's window token names the window whose
        // keyboard is hidden.
        if (imm != null) imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
    }

    public EditText getEt_search() {
        return et_search;
    }

    public void setSearchHintText(int resId) {
        et_search.setHint(resId);
        // Both the field and the label take the hint, so either mode shows it.
        tv_search.setHint(resId);
    }

    /**
     * visible: a search label calling listener on tap replaces the field and the cancel button.
     */
    public void setTv_searchVisiable(boolean visible, OnClickListener listener) {
        tv_search.setVisibility(visible ? VISIBLE : GONE);
        // The listener is set even when the label is hidden, so it is in place once the label is
        // shown.
        tv_search.setOnClickListener(listener);
        et_search.setVisibility(visible ? GONE : VISIBLE);
        tv_cancle.setVisibility(visible ? GONE : VISIBLE);
    }

    public void setAddListener(OnClickListener listener) {
        tv_add.setOnClickListener(listener);
    }

    public void hideAddView() {
        tv_add.setVisibility(GONE);
    }

    public void hideCancleView(int flag) {
        tv_cancle.setVisibility(GONE);
    }

    public void setOnEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public interface EventListener {
        void doSearch(String key);

        /**
         * The field was emptied.
         */
        void onClear();
    }
}
