/*
 * Fills a company summary card with name, description, address, sub-category, priority, update
 * date, contact text and up to two team avatars. initView inflates and binds the layout, narrows
 * the card to the screen width less 10dp on each side, and wires the team row so a click reaches
 * CallBack.jumpTeam only when a callback is set and the stored company has at least one team
 * member. setData stores the company that this click check reads, so the order of setCallBack and
 * setData does not matter.
 */
package com.brivotor.manager.ui.view.company;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivotor.manager.R;
import com.brivotor.manager.bean.CompanyDetailBean;
import com.brivotor.manager.bean.TeamBean;
import com.brivotor.manager.ui.view.ImageView.RoundAngleImageView;
import com.brivotor.manager.util.ContactUtil;
import com.brivotor.manager.util.DisplayUtil;
import com.brivotor.manager.util.ImageLoaderOptions;

import java.util.List;

public class CompanyHeaderView extends LinearLayout {

    LinearLayout layout_header;

    TextView tv_name;
    TextView tv_desc;
    TextView tv_address;

    TextView tv_sub_category;
    TextView tv_prioriry;

    TextView tv_updated;
    TextView tv_contacts;
    LinearLayout layout_team;
    RoundAngleImageView iv_member_1;
    RoundAngleImageView iv_member_2;
    public CompanyHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public CompanyHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CompanyHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater mInflate = LayoutInflater.from(context);
        View view = mInflate.inflate(R.layout.view_company_header, this);
        ButterKnife.bind(this, view);
        // Example: with screenWidth 1080 and dp2px(10) returning 30, the width becomes 1080 - 60 =
        // 1020; the params are changed in place before the first layout.
        layout_header.getLayoutParams().width = DisplayUtil.screenWidth - DisplayUtil.dp2px(10) * 2;

        layout_team.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each condition is checked before the next, so a null company or null team list
                // never reaches size().
                if(null != callBack && null != bean && bean.getTeams() != null && bean.getTeams().size() > 0) {
                    callBack.jumpTeam();
                }
            }
        });
    }

    CompanyDetailBean bean;
    public void setData(CompanyDetailBean bean) {
        this.bean = bean;
        // A null company clears the stored one, so team clicks stop, but the views keep whatever
        // they last showed.
        if(null == bean){
            return;
        }

        tv_name.setText(bean.getCompanyName());
        tv_desc.setText(bean.getDescription());
        tv_address.setText(bean.getAddress());

        tv_sub_category.setText(bean.getSubCategory());
        tv_prioriry.setText(bean.getPrioriry());

        tv_updated.setText(bean.getUpdateDate());
        tv_contacts.setText(bean.getContactsSB());
        List<TeamBean> teams = bean.getTeams();
        // Both avatars are hidden first so that a shorter team list than the previous call's does
        // not leave an old avatar visible.
        iv_member_1.setVisibility(GONE);
        iv_member_2.setVisibility(GONE);
        if(null != teams && teams.size() > 0) {
            iv_member_1.setVisibility(VISIBLE);
            TeamBean teamBean = teams.get(0);
            // The avatar URI is looked up from the member's phone and email, then loaded with the
            // user-header image options; members past the second are not shown.
            String photoUri = ContactUtil.getInstance()
                    .getContactPhotoUri(getContext(), teamBean.getPhone(), teamBean.getEmail());
            ImageLoader.getInstance().displayImage(photoUri
                    , iv_member_1, ImageLoaderOptions.optionsUserHeader);
            // A second avatar appears only when the team has two or more members.
            if(teams.size() > 1) {
                iv_member_2.setVisibility(VISIBLE);
                TeamBean secondTeamBean = teams.get(1);
                photoUri = ContactUtil.getInstance()
                        .getContactPhotoUri(getContext(), secondTeamBean.getPhone(), secondTeamBean.getEmail());
                ImageLoader.getInstance().displayImage(photoUri
                        , iv_member_2, ImageLoaderOptions.optionsUserHeader);
            }
        }
    }

    CallBack callBack;
    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public interface CallBack {
        void jumpTeam();
    }
}
