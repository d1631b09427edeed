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
 * Search field with a search button, for picking users, companies and contacts.
 */
public class SearchUsersView extends LinearLayout {

    private EditText et_search;
    private EventListener eventListener;

    public SearchUsersView(Context context) {
        this(context, null);
    }

    public SearchUsersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_search_users, this);
        et_search = findViewById(R.id.et_search);
        findViewById(R.id.tv_search).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                searchMessage(v);
            }
        });
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchMessage(v);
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
                if (s.length() == 0 && eventListener != null) eventListener.onClear();
            }
        });
    }

    public void setEt_searchContent(String content) {
        et_search.setText(content);
        et_search.setSelection(et_search.length());
    }

    /**
     * Searches for the field's text; v is the view that asked.
     */
    public void searchMessage(View v) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        if (eventListener != null) eventListener.doSearch(et_search.getText().toString());
    }

    public void setOnEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public interface EventListener {
        /**
         * The field was emptied.
         */
        void onClear();

        void doSearch(String key);
    }
}
