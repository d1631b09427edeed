/*
 * A top action bar built as a LinearLayout: it inflates the actionbar_common layout into itself,
 * binds the title, back, edit, more and status-placeholder views through ButterKnife, and can give
 * the placeholder the height of the system status bar. Every constructor ends in initView, which
 * inflates, then binds, then sizes the placeholder; sizing has to come after binding because
 * viewStatus is only assigned by the bind. Once attached, the bar sets its own height to a fixed
 * dimension plus whatever status height was stored, so the two steps share the statusHeight field.
 * The public setters and toggles each do nothing when their bound view is null.
 */
package com.brivotor.manager.ui.view.actionbar;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brivotor.manager.R;
import com.brivotor.manager.ui.activity.company.CompanyEditActivity;
import com.brivotor.manager.ui.activity.company.CompanyEditNewActivity;
import com.brivotor.manager.ui.activity.contact.ContactEditActivity;
import com.brivotor.manager.ui.activity.opportunity.OpportunityEditActivity;
import com.brivotor.manager.util.DisplayUtil;

public class CommonActionBar extends LinearLayout {

    View viewStatus;
    TextView tv_title;
    TextView tv_back;
    TextView tv_edit;
    ImageView iv_more;

    /**
     * Cached status bar height in pixels; 0 means not yet fetched, and it stays 0 whenever the
     * placeholder is not sized, so the bar then adds nothing for it.
     */
    private int statusHeight = 0;
    /**
     * Defaults to true; only the boolean constructor can turn it off.
     */
    private boolean fillStatusBar = true;
    public CommonActionBar(Context context) {
        super(context);
        initView(context);
    }

    public CommonActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CommonActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public CommonActionBar(Context context, boolean fillStatusBar) {
        super(context);
        // Assigned before initView so the sizing check in setStatusHeight already sees the
        // caller's choice.
        this.fillStatusBar = fillStatusBar;
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater mInflate = LayoutInflater.from(context);
        View view = mInflate.inflate(R.layout.actionbar_common, this);
        ButterKnife.bind(this, view);

        // The value passed here is always 0 at this point; setStatusHeight reads and writes the
        // field, not its parameter.
        setStatusHeight(statusHeight);
    }

    private void setStatusHeight(int statusHeight){
        // The placeholder is sized only on API 19 or later, with fillStatusBar set, and when the
        // hosting Context's class simple name differs from all four edit activities; the match is
        // by simple name, so a subclass with a different name is not excluded, and any other
        // Context type is treated as not excluded.
        if (Build.VERSION.SDK_INT >= 19 && fillStatusBar
                && !getContext().getClass().getSimpleName().equals(ContactEditActivity.class.getSimpleName())
                && !getContext().getClass().getSimpleName().equals(CompanyEditActivity.class.getSimpleName())
                && !getContext().getClass().getSimpleName().equals(CompanyEditNewActivity.class.getSimpleName())
                && !getContext().getClass().getSimpleName().equals(OpportunityEditActivity.class.getSimpleName())) {
            // Fetched once; later calls reuse the cached value.
            if (this.statusHeight == 0 ) {
                this.statusHeight = DisplayUtil.getStatusViewBarHeight(getContext());
            }
            // 视图需要设置的高度值
            LayoutParams lp = (LayoutParams) viewStatus.getLayoutParams();
            // Inside a LinearLayout subclass, LayoutParams is LinearLayout.LayoutParams, so the
            // cast above expects the placeholder's parent params to be of that type.
            lp.height = this.statusHeight;
            // 设置statusbar占位视图的高度
            viewStatus.setLayoutParams(lp);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Params are null until a parent has supplied them, and then the size is left untouched.
        ViewGroup.LayoutParams params = this.getLayoutParams();
        if (null != params) {
            // Example: if margin_45dp resolves to 135.0f px and statusHeight is 72, the height
            // becomes 207; the cast truncates any fraction of the dimension before the addition.
            params.height = (int) getContext().getResources()
                    .getDimension(R.dimen.margin_45dp) + statusHeight;
            params.width = LayoutParams.MATCH_PARENT;
        }
    }

    public void hideEditView(){
        if (null != tv_edit) {
            tv_edit.setVisibility(GONE);
        }
    }

    /**
     * Shows the more icon in place of the edit text; this class has no call that reverses the
     * swap.
     */
    public void showMoreView(OnClickListener listener){
        if (null != tv_edit) {
            tv_edit.setVisibility(GONE);
        }
        if (null != iv_more) {
            iv_more.setVisibility(VISIBLE);
            iv_more.setOnClickListener(listener);
        }
    }

    public void hideBackView(){
        if (null != tv_back) {
            tv_back.setVisibility(GONE);
        }
    }

    public void setTitle(String title){
        if (null != tv_title) {
            tv_title.setText(title);
        }
    }

    public void setBackText(String backText){
        if (null != tv_back) {
            tv_back.setText(backText);
        }
    }

    public void setEditText(String editText){
        if (null != tv_edit) {
            tv_edit.setText(editText);
        }
    }

    public void setBackListener(OnClickListener listener){
        if (null != tv_back) {
            tv_back.setOnClickListener(listener);
        }
    }

    public void setEditListener(OnClickListener listener){
        if (null != tv_edit) {
            tv_edit.setOnClickListener(listener);
        }
    }

    // 隐藏软键盘
    protected void hideSoftInput(View v){
        // Does nothing when the input service or the view is null; focus is cleared first so the
        // view is no longer the focused input when the keyboard is dismissed with no flags.
        InputMethodManager imm = (InputMethodManager)getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm && null != v) {
            v.clearFocus();
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
