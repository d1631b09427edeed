/*
 * Full opportunity header showing the opportunity's text fields, stage, probability, client type
 * and up to two team member photos. initView inflates and binds the layout, fixes the header width
 * and sends team-area taps to callBack.jumpTeam; setData fills the views from an
 * OpportunityDetailBean. Each window hook re-measures layout_header and passes the height to
 * callBack.getViewHeight when positive, so the listener can receive repeated values and must
 * tolerate them.
 */
package com.brivotor.manager.ui.view.opportunity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivotor.manager.R;
import com.brivotor.manager.bean.OpportunityDetailBean;
import com.brivotor.manager.bean.TeamBean;
import com.brivotor.manager.ui.view.ImageView.RoundAngleImageView;
import com.brivotor.manager.util.ContactUtil;
import com.brivotor.manager.util.DisplayUtil;
import com.brivotor.manager.util.ImageLoaderOptions;

import java.util.List;

public class OpportunityHeaderView extends LinearLayout {

    LinearLayout layout_header;
    TextView tv_name;
    TextView tv_desc;
    TextView tv_sub_category;
    TextView tv_priority;
    TextView tv_updated;
    TextView tv_contacts;
    TextView tv_deal_size;
    RoundAngleImageView iv_member_1;
    RoundAngleImageView iv_member_2;
    TextView tv_status;
    LinearLayout layout_team;

    TextView tv_stage;
    TextView tv_probability;
    TextView tv_client_type;
    //高度
    int viewHeight = 0;
    /**
     * Receives both the header height and team taps; while null, neither is delivered.
     */
    CallBack callBack;
    /**
     * Set by setData and read by the team click listener; null means taps do nothing.
     */
    OpportunityDetailBean bean;

    public OpportunityHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public OpportunityHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public OpportunityHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_opportunity_header, this);
        ButterKnife.bind(this, view);
        // Header width is screen width minus twice dp2px(10), e.g. 1080 - 2 * 30 = 1020 when
        // dp2px(10) returns 30.
        layout_header.getLayoutParams().width = DisplayUtil.screenWidth - DisplayUtil.dp2px(10) * 2;
        layout_team.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before setData gave a bean, or with an empty or null team list, are ignored.
                if (callBack != null && bean != null && bean.getTeams() != null && bean.getTeams().size() > 0) {
                    callBack.jumpTeam();
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Unlike OpportunityHeaderShortView, no value is cached: every hook takes a fresh measured
        // height, so a header that grows after new data is reported at its new size on the next
        // hook.
        viewHeight = getlayout_headerHeight();
        if(callBack != null && viewHeight > 0){
            callBack.getViewHeight(viewHeight);
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        viewHeight = getlayout_headerHeight();
        if(callBack != null && viewHeight > 0){
            callBack.getViewHeight(viewHeight);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        viewHeight = getlayout_headerHeight();
        if(callBack != null && viewHeight > 0){
            callBack.getViewHeight(viewHeight);
        }
    }

    public int getlayout_headerHeight() {
        if (layout_header != null) {
            // Returns 0 both before measurement and after unbind clears layout_header, and the
            // hooks treat 0 as nothing to report.
            return layout_header.getMeasuredHeight();
        } else {
            return 0;
        }
    }

    public void setData(OpportunityDetailBean _bean) {
        bean = _bean;
        // A null bean is stored, so team taps stop working, but the views keep whatever the
        // previous call set.
        if (bean == null) {
            return;
        }
        tv_name.setText(bean.getOpportunityName());
        tv_desc.setText(bean.getDescription());
        tv_sub_category.setText(bean.getSubCategory());
        tv_priority.setText(bean.getPriority());
        tv_updated.setText(bean.getUpdatedDate());
        tv_deal_size.setText(bean.getDealSize());
        tv_status.setText(bean.getStatus());
        tv_stage.setText(bean.getStage());
        tv_probability.setText(bean.getProbability());
        tv_client_type.setText(bean.getClientType());
        List<TeamBean> teams = bean.getTeams();
        // Each icon is shown only while its member exists. Only the first two members are shown,
        // each looked up by phone and email.
        iv_member_1.setVisibility(GONE);
        iv_member_2.setVisibility(GONE);
        if (teams != null && teams.size() > 0) {
            iv_member_1.setVisibility(VISIBLE);
            TeamBean teamBean = teams.get(0);
            String uri = ContactUtil.getInstance().getContactPhotoUri(getContext(), teamBean.getPhone(), teamBean.getEmail());
            ImageLoader.getInstance().displayImage(uri, iv_member_1, ImageLoaderOptions.optionsUserHeader);
            // Exactly two member icons exist; with one member only the first icon shows, and with
            // five the first two members appear and the rest are left out.
            if (teams.size() > 1) {
                iv_member_2.setVisibility(VISIBLE);
                teamBean = teams.get(1);
                uri = ContactUtil.getInstance().getContactPhotoUri(getContext(), teamBean.getPhone(), teamBean.getEmail());
                ImageLoader.getInstance().displayImage(uri, iv_member_2, ImageLoaderOptions.optionsUserHeader);
            }
        }
    }
    /**
     * May be set before or after attachment; a height measured before it is set is reported on the
     * next window hook.
     */
    public void setCallBack(CallBack value) {
        callBack = value;
    }

    public interface CallBack{
        void getViewHeight(int height);
        void jumpTeam();
    }
}
