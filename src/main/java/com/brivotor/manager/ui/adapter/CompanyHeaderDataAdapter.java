/*
 * Shows a company's detail rows in a swipeable list. Each FieldsBean supplies the label and a
 * fallback value, and for known ids getView replaces that value with the matching
 * CompanyDetailBean field. Tapping the phone or email text dials or composes. Taps on the contacts
 * text and the team strip go to CallBack. The team row draws as many avatars as fit on one line.
 * setList supplies the detail bean that those rows read, so it must run before the list binds.
 */
package com.brivotor.manager.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivotor.manager.R;
import com.brivotor.manager.bean.CompanyDetailBean;
import com.brivotor.manager.bean.FieldsBean;
import com.brivotor.manager.bean.TeamBean;
import com.brivotor.manager.ui.activity.company.CompanyDetailActivity;
import com.brivotor.manager.ui.view.ImageView.RoundAngleImageView;
import com.brivotor.manager.ui.view.SwipeListView.BaseSwipListAdapter;
import com.brivotor.manager.util.ContactUtil;
import com.brivotor.manager.util.DisplayUtil;
import com.brivotor.manager.util.ImageLoaderOptions;

import java.util.ArrayList;
import java.util.List;

public class CompanyHeaderDataAdapter extends BaseSwipListAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    private List<FieldsBean> list = new ArrayList<>();
    private CompanyDetailBean companyDetailBean;
    private CallBack callBack;

    public CompanyHeaderDataAdapter(Context mContext) {
        this.mContext = mContext;
        this.inflater = LayoutInflater.from(mContext);
    }

    public List<FieldsBean> getList() {
        return list;
    }

    /**
     * Keeps the detail bean and copies the rows into the adapter's own list; null or empty input
     * leaves no rows.
     */
    public void setList(CompanyDetailBean companyDetailBean, List<FieldsBean> list) {
        this.companyDetailBean = companyDetailBean;

        this.list.clear();
        if (list != null && list.size() > 0) {
            this.list.addAll(list);
        }
    }

    /**
     * Leaves the choice of which rows may swipe to BaseSwipListAdapter.
     */
    @Override
    public boolean getSwipEnableByPosition(int position) {
        return super.getSwipEnableByPosition(position);
    }



    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder viewHolder;

        // Rows are recycled through the holder kept as the view tag. So every bind first resets
        // text, visibility, the click listener and the more icon. Otherwise a row could keep a
        // team strip or a phone action from its previous id.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_company_header_data, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        FieldsBean bean = (FieldsBean) getItem(position);

        viewHolder.tv_title.setText(bean.getLable());

        viewHolder.tv_content.setText(bean.getValue());
        viewHolder.tv_content.setVisibility(View.VISIBLE);
        viewHolder.layout_team.setVisibility(View.GONE);

        viewHolder.tv_content.setOnClickListener(null);
        viewHolder.iv_item_more.setVisibility(View.INVISIBLE);

        // Switching on a String needs a non-null id. Ids not listed keep the FieldsBean value and
        // get no tap action.
        switch (bean.getId()) {
            case "address":
                viewHolder.tv_content.setText(companyDetailBean.getAddress());
                break;
            case "phone":
                viewHolder.tv_content.setText(companyDetailBean.getPhone());
                // Held in a final local so the listener dials the number read at bind time.
                final String phone= companyDetailBean.getPhone();

                viewHolder.tv_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ContactUtil.getInstance().callPhone(mContext,phone);
                    }
                });
                break;
            case "email":
                viewHolder.tv_content.setText(companyDetailBean.getEmail());
                final String email= companyDetailBean.getEmail();
                viewHolder.tv_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ContactUtil.getInstance().sendEmail(mContext,"" ,"", email);
                    }
                });


                break;
            case "contacts":
                viewHolder.tv_content.setText(companyDetailBean.getContactsSB());
                viewHolder.tv_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(callBack != null){
                            callBack.actionContact();
                        }
                    }
                });



                break;
            case "primary contact":
                viewHolder.tv_content.setText(companyDetailBean.getPrimaryContactsSB());
                break;
            // The text is hidden and the avatar strip and more icon shown instead, and the whole
            // strip is the tap target.
            case "team":

                viewHolder.layout_team.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(callBack != null){
                            callBack.actionTeam();
                        }
                    }
                });

                viewHolder.tv_content.setVisibility(View.GONE);
                viewHolder.layout_team.setVisibility(View.VISIBLE);

                List<TeamBean> teamList = companyDetailBean.getTeams();

                viewHolder.iv_item_more.setVisibility(View.VISIBLE);

                // Avatars already in a recycled layout_team are kept. When
                // CompanyDetailActivity.isRefresh is set they are removed, so the check below
                // rebuilds them from the current teams.
                if(CompanyDetailActivity.isRefresh){
                    viewHolder.layout_team.removeAllViews();
                }

                if(viewHolder.layout_team.getChildCount() == 0){
                    if(teamList != null && teamList.size()>0) {

                        int margRightPx = DisplayUtil.dp2px(86);
                        int swipeWidth = DisplayUtil.dp2px(40);

                        // Width left for avatars after the 86dp and 40dp reservations. Example: if
                        // these come to 258 and 120 px on a 1080 px screen, totalWidth is 702.
                        // With 105 px avatars and 30 px gaps, 702 / 135 gives 5 avatars.
                        int totalWidth = DisplayUtil.screenWidth - margRightPx - swipeWidth;

                        viewHolder.layout_team.removeAllViews();


                        int radius = DisplayUtil.dp2px(4);
                        int width = DisplayUtil.dp2px(35);
                        int rightSpace = DisplayUtil.dp2px(10);

                        int number = totalWidth / (width + rightSpace);

                        // The count is capped at the team size, so a team of 3 draws 3 avatars
                        // even when 5 would fit.
                        int teamSize = teamList.size();
                        if(teamSize<number){
                            number = teamSize;
                        }
                        for(int i=0; i<number ;i++){
                            TeamBean teamBean = teamList.get(i);

                            RoundAngleImageView teamView = new RoundAngleImageView(mContext);
                            teamView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            teamView.setRoundWidthHeight(radius, radius);

                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
                            // The rightSpace gap is applied as every avatar's left margin,
                            // including the first.
                            layoutParams.leftMargin = rightSpace;
                            teamView.setLayoutParams(layoutParams);

                            viewHolder.layout_team.addView(teamView);

                            // Loads the member's avatar URL into the view with the user-header
                            // display options.
                            ImageLoader.getInstance().displayImage(teamBean.getTeamUserAvatar(), teamView, ImageLoaderOptions.optionsUserHeader);

                        }

                    }else{
                        viewHolder.layout_team.removeAllViews();
                    }
                }

                break;
            case "fax":
                viewHolder.tv_content.setText(companyDetailBean.getFax());
                break;
            case "web page":
                viewHolder.tv_content.setText(companyDetailBean.getWebsite());
                break;
            case "city":
                viewHolder.tv_content.setText(companyDetailBean.getCity());
                break;
            case "state/province":
                viewHolder.tv_content.setText(companyDetailBean.getState());
                break;
            case "country/region":
                viewHolder.tv_content.setText(companyDetailBean.getCountry());
                break;
            case "zip/postal code":
                viewHolder.tv_content.setText(companyDetailBean.getZipCode());
                break;
        }

        return convertView;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Fields are filled by ButterKnife through the generated binding when the holder is built.
     */
    class ViewHolder{

        @BindView(R.id.tv_title)
        TextView tv_title;

        @BindView(R.id.tv_content)
        TextView tv_content;

        @BindView(R.id.layout_team)
        LinearLayout layout_team;

        @BindView(R.id.iv_item_more)
        ImageView iv_item_more;

        ViewHolder(View v){
            ButterKnife.bind(this, v);
        }
    }

    /**
     * Receives taps on the contacts text and on the team strip; while unset, those taps do
     * nothing.
     */
    public interface CallBack{
        void actionContact();
        void actionTeam();
    }

}
