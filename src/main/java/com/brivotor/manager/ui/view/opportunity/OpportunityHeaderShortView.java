/*
 * Compact opportunity header showing name, description, update date, deal size, status and up to
 * two team member photos. initView inflates and binds the layout, fixes the header width to the
 * screen width minus a side margin on each edge, and routes taps on the team area to
 * callBack.jumpTeam; setData fills the texts and photos. Unlike the other headers it reports no
 * height to a listener: its window hooks only cache the header height in viewHeight.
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

public class OpportunityHeaderShortView extends LinearLayout {

    LinearLayout layout_header;
    TextView tv_name;
    TextView tv_desc;
    TextView tv_updated;
    TextView tv_contacts;
    TextView tv_deal_size;
    TextView tv_status;
    LinearLayout layout_team;
    RoundAngleImageView iv_member_1;
    RoundAngleImageView iv_member_2;

    /**
     * Only jumpTeam is invoked, from the team area's click listener.
     */
    CallBack callBack;
    //高度
    int viewHeight = 0;
    /**
     * Last value passed to setData, possibly null; the click listener reads it to decide whether
     * any team member exists.
     */
    OpportunityDetailBean bean;

    public OpportunityHeaderShortView(Context context) {
        super(context);
        initView(context);
    }

    public OpportunityHeaderShortView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public OpportunityHeaderShortView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_opportunity_header_short, this);
        ButterKnife.bind(this,view);
        // With screenWidth 1080 and dp2px(10) returning 30, the header is 1080 - 60 = 1020 pixels
        // wide; this runs before the first layout pass, which then uses the new width.
        layout_header.getLayoutParams().width = DisplayUtil.screenWidth - DisplayUtil.dp2px(10) * 2;
        layout_team.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before setData gave a bean, or with no team members, are ignored.
                if(callBack != null && bean != null && bean.getTeams() != null && bean.getTeams().size() > 0) {
                    callBack.jumpTeam();
                }
            }
        });
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Because getlayout_headerHeight returns the cached value once positive, these three hooks
        // change viewHeight only until the first positive measurement.
        viewHeight =  getlayout_headerHeight();
    }
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        viewHeight =  getlayout_headerHeight();
    }
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        viewHeight =  getlayout_headerHeight();
    }
    public int getlayout_headerHeight(){
        // Once a positive height is cached it is returned from then on: if the first positive
        // measure is 240 and the header later measures 300, this still returns 240.
        if(viewHeight > 0){
            return viewHeight;
        }
        if(layout_header != null){
            return layout_header.getMeasuredHeight();
        }else{
            return 0;
        }
    }

    public void setData(OpportunityDetailBean _bean){
        bean = _bean;
        if(bean == null){
            return;
        }
        tv_name.setText(bean.getOpportunityName());
        tv_desc.setText(bean.getDescription());
        tv_updated.setText(bean.getUpdatedDate());
        tv_deal_size.setText(bean.getDealSize());
        tv_status.setText(bean.getStatus());
        // Photo URIs come from ContactUtil using the member's phone and email, then load
        // asynchronously through ImageLoader with the user-header display options.
        List<TeamBean> teams = bean.getTeams();
        // Each icon is shown only while its member exists.
        iv_member_1.setVisibility(GONE);
        iv_member_2.setVisibility(GONE);
        if(teams != null && teams.size() > 0){
            iv_member_1.setVisibility(VISIBLE);
            TeamBean teamBean = teams.get(0);
            String uri = ContactUtil.getInstance().getContactPhotoUri(getContext(),teamBean.getPhone(),teamBean.getEmail());
            ImageLoader.getInstance().displayImage(uri,iv_member_1, ImageLoaderOptions.optionsUserHeader);
            // Members past the second are not shown, so three members give two icons.
            if(teams.size() > 1){
                iv_member_2.setVisibility(VISIBLE);
                teamBean = teams.get(1);
                uri = ContactUtil.getInstance().getContactPhotoUri(getContext(),teamBean.getPhone(),teamBean.getEmail());
                ImageLoader.getInstance().displayImage(uri,iv_member_2, ImageLoaderOptions.optionsUserHeader);
            }
        }
    }

    public void setCallBack(CallBack value) {
        callBack = value;
    }

    public interface CallBack{
        void jumpTeam();
    }
}
