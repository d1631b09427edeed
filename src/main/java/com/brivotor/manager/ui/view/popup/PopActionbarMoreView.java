/*
 * A menu view with four text actions. It inflates its layout and has ButterKnife fill in the four
 * text views. Each tap on one of them becomes a call on a single CallBack. The add-contact item
 * starts hidden and is shown only while a non-null CompaniesBean is set. Taps do nothing until
 * setCallBack has supplied a listener.
 */
package com.brivotor.manager.ui.view.popup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brivotor.manager.R;
import com.brivotor.manager.bean.CompaniesBean;

/***
 * 标题栏更多操作弹窗
 */
public class PopActionbarMoreView extends RelativeLayout implements View.OnClickListener {

    /**
     * Receives the menu actions. It stays null until setCallBack is called, and onClick drops
     * every tap while it is null.
     */
    CallBack callBack;
    /**
     * These four views are package-private so the binding class in the same package can assign
     * them during ButterKnife.bind.
     */
    TextView tv_edit;
    TextView tv_view_opportunities;
    TextView tv_add_opportunity;
    TextView tv_add_contact;

    /**
     * Only whether it is null is read here, to decide if the add-contact item is visible.
     */
    CompaniesBean companiesBean;

    public PopActionbarMoreView(Context context) {
        super(context);
        initView(context);
    }

    public PopActionbarMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PopActionbarMoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_pop_actionbar_more, this);
        // Fills the four TextView fields, which are null before this call, so the listener setup
        // below must come after it.
        ButterKnife.bind(this, view);
        tv_edit.setOnClickListener(this);
        tv_view_opportunities.setOnClickListener(this);
        tv_add_opportunity.setOnClickListener(this);
        tv_add_contact.setOnClickListener(this);

        // Stays hidden until setCompaniesBean receives a non-null bean.
        tv_add_contact.setVisibility(GONE);
    }

    /**
     * A null bean hides the add-contact item again, so calling this with null undoes an earlier
     * non-null call.
     */
    public void setCompaniesBean(CompaniesBean companiesBean) {
        this.companiesBean = companiesBean;
        if (companiesBean != null) {
            tv_add_contact.setVisibility(VISIBLE);
        } else {
            tv_add_contact.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (null == callBack) return;
        // Dispatches on view id, so these ids must match the ones the binding looked up. Taps from
        // any other view fall through with no call.
        switch (v.getId()) {
            case R.id.tv_edit:
                callBack.actionEdit();
                break;
            case R.id.tv_view_opportunities:
                callBack.actionViewOpportunities();
                break;
            case R.id.tv_add_opportunity:
                callBack.actionAddOpportunity();
                break;
            case R.id.tv_add_contact:
                callBack.actionAddContact();
                break;
        }
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public interface CallBack {

        /**
         * 编辑
         */
        void actionEdit();

        /**
         * 商机
         */
        void actionViewOpportunities();

        /**
         * 添加商机
         */
        void actionAddOpportunity();

        /**
         * 添加联系人
         */
        void actionAddContact();
    }

}
