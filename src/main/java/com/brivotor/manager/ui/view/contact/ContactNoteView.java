/*
 * Note entry strip: the user picks a note type from a popup list, types text and saves. It
 * switches between two modes, a read-only tv_note that mirrors the typed text and an editable
 * et_note. Tapping tv_note enters edit mode, toggles the keyboard and then posts tvNoteClick to
 * the CallBack. Save passes the current text and the selected type, checkType, to the CallBack.
 * setTrackingTypes has to supply a non-empty list before the type label will open the popup.
 */
package com.brivotor.manager.ui.view.contact;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brivotor.manager.R;
import com.brivotor.manager.bean.TypeOfNoteBean;
import com.brivotor.manager.ui.view.popup.CustomPopupWindow;
import com.brivotor.manager.ui.view.popup.PopMoreView;

import java.util.List;

public class ContactNoteView extends LinearLayout {

    @BindView(R.id.layout_note)
    LinearLayout layout_note;
    @BindView(R.id.tv_type_of_note)
    TextView tv_type_of_note;
    @BindView(R.id.tv_save)
    TextView tv_save;
    @BindView(R.id.et_note)
    EditText et_note;
    @BindView(R.id.tv_note)
    TextView tv_note;

    /**
     * Created with the constructing thread's Looper; used to run tvNoteClick after the current
     * click has finished.
     */
    Handler handler = new Handler();

    public interface CallBack {
        void tvNoteClick();

        void save(String note, TypeOfNoteBean typeOfNoteBean);
    }

    CallBack callBack;

    List<TypeOfNoteBean> trackingTypes;

    /**
     * Selected note type; null until setTrackingTypes or a popup choice sets it, and passed to
     * save even when null.
     */
    TypeOfNoteBean checkType;

    /**
     * Built once in initPopupWindow and reused for every opening.
     */
    CustomPopupWindow mCategoryPopupWindow;

    public ContactNoteView(Context context) {
        super(context);
        initView(context);
    }

    public ContactNoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ContactNoteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    /**
     * Content of the popup; its list is filled again each time the popup opens.
     */
    PopMoreView popMoreView;

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_contact_note, this, true);
        ButterKnife.bind(this);
        tv_type_of_note.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null or empty type list leaves nothing to pick, so the tap does nothing.
                if (trackingTypes == null || trackingTypes.size() <= 0) {
                    return;
                } else {
                    // Refilling just before showing makes the popup reflect the latest
                    // trackingTypes.
                    popMoreView.setData(trackingTypes);
                    showPopupWindow(mCategoryPopupWindow, view);
                }
            }
        });
        tv_save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // An exception thrown by the callback's save is printed and does not escape the
                // click handler.
                try {
                    if (callBack != null) {
                        callBack.save(et_note.getText().toString(), checkType);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        tv_note.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setEtNoteVisiable(true);
            }
        });
        et_note.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit is copied to tv_note, so the read-only label shows the same text once
                // edit mode ends.
                tv_note.setText(editable);
            }
        });
        initPopupWindow();
    }

    /**
     * Matching is case-insensitive: for [Email, PHONE] the PHONE entry is chosen. With no Phone
     * entry, for example [Email, Visit], the first entry Email is used only if checkType is still
     * null; a type chosen earlier is kept. A null or empty list changes neither the label nor
     * checkType.
     */
    public void setTrackingTypes(List<TypeOfNoteBean> trackingTypes) {
        this.trackingTypes = trackingTypes;
        if (trackingTypes != null && trackingTypes.size() > 0) {
            // prefer the "Phone" type, otherwise fall back to the first one
            for (TypeOfNoteBean typeOfNoteBean : trackingTypes) {
                if ("Phone".equalsIgnoreCase(typeOfNoteBean.getTypeValue())) {
                    checkType = typeOfNoteBean;
                    tv_type_of_note.setText(typeOfNoteBean.getTypeValue());
                    break;
                }
            }
            if (checkType == null) {
                checkType = trackingTypes.get(0);
                tv_type_of_note.setText(checkType.getTypeValue());
            }
        }
    }

    public void clearNotes() {
        if (et_note != null) {
            // Clearing fires afterTextChanged, which also empties tv_note.
            et_note.setText("");
        }
    }

    /**
     * tv_note is hidden as INVISIBLE, not GONE, so it keeps its space and the layout does not
     * shift. The callback is posted rather than called directly, so it runs after the current
     * event. Hiding clears focus and closes the keyboard before et_note is hidden.
     */
    public void setEtNoteVisiable(boolean visiable) {
        if (visiable) {
            et_note.setVisibility(VISIBLE);
            et_note.requestFocus();
            tv_note.setVisibility(INVISIBLE);
            // This toggles the keyboard instead of forcing it open, so a keyboard that is already
            // showing gets closed.
            toggleSoftInput();
            if (callBack != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.tvNoteClick();
                    }
                });
            }
        } else {
            hideSoftInput(et_note);
            et_note.setVisibility(INVISIBLE);
            tv_note.setVisibility(VISIBLE);
        }
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Does nothing if the input method service or the view is null; focus is cleared before the
     * keyboard is hidden for the view's window.
     */
    protected void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm && view != null) {
            view.clearFocus();
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    protected void toggleSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * The selection handler casts the chosen item to TypeOfNoteBean and catches a failing cast;
     * the finally block closes the popup whether or not the selection was applied.
     */
    private void initPopupWindow() {
        popMoreView = new PopMoreView(getContext());
        popMoreView.setCallBack(new PopMoreView.CallBack() {
            @Override
            public void selectOne(Object object, int pos) {
                try {
                    TypeOfNoteBean dataModel = (TypeOfNoteBean) object;
                    if (dataModel != null) {
                        checkType = dataModel;
                        tv_type_of_note.setText(dataModel.getTypeValue());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    hidePopupWindow(mCategoryPopupWindow);
                }
            }
        });
        mCategoryPopupWindow = new CustomPopupWindow(popMoreView);
        // The back key and taps outside the popup both close it.
        mCategoryPopupWindow.enableKeyBackDismiss();
        mCategoryPopupWindow.enablOutsideClickDismiss();
    }

    /**
     * Returns true only if a showing window was dismissed.
     */
    private boolean hidePopupWindow(PopupWindow window) {
        if (null != window && window.isShowing()) {
            window.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Shows the window below the anchor only when it is not already open; returns whether it was
     * shown.
     */
    private boolean showPopupWindow(PopupWindow window, View anchor) {
        if (null != window && !window.isShowing()) {
            window.showAsDropDown(anchor);
            return true;
        }
        return false;
    }
}
