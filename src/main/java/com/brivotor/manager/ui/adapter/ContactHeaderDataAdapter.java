/*
 * Feeds a swipe-capable list with one row per contact field, each row showing a label and a value.
 * setList stores the contact detail record and a copy of the field list. getView takes the row's
 * field, fills the title and content, and for known field ids replaces the content with the
 * matching value from the detail record. Phone and email rows become tappable and hand off to
 * ContactUtil, while the team row swaps the text for a strip of avatar images and reports taps
 * through the CallBack. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.brivotor.manager.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivotor.manager.R;
import com.brivotor.manager.bean.ContactsDetailBean;
import com.brivotor.manager.bean.FieldsBean;
import com.brivotor.manager.bean.TeamBean;
import com.brivotor.manager.ui.activity.contact.ContactDetailActivity;
import com.brivotor.manager.ui.view.ImageView.RoundAngleImageView;
import com.brivotor.manager.ui.view.SwipeListView.BaseSwipListAdapter;
import com.brivotor.manager.util.ContactUtil;
import com.brivotor.manager.util.DisplayUtil;
import com.brivotor.manager.util.ImageLoaderOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * description ：联系人详情数据Adapter
 */
public class ContactHeaderDataAdapter extends BaseSwipListAdapter {
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * The adapter owns this list of rows. setList refills it in place, so a reference returned by
     * getList stays current.
     */
    private List<FieldsBean> list = new ArrayList<>();
    /**
     * Every getView call reads this detail record to supply field values; each setList call
     * replaces it.
     */
    private ContactsDetailBean contactsDetailBean;
    private CallBack callBack;

    /**
     * Hooks the host registers through setCallBack. actionTeam fires when the team strip is
     * tapped, and no action runs while no callback is set.
     */
    public interface CallBack {
        void actionTeam();

        void actionContact();
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public ContactHeaderDataAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    public List<FieldsBean> getList() {
        return list;
    }

    /**
     * The adapter's list is cleared and refilled rather than replaced by the caller's list, so
     * later changes to the argument do not reach the rows. A null or empty argument leaves zero
     * rows. No change notification is sent from here.
     */
    public void setList(ContactsDetailBean contactsDetailBean, List<FieldsBean> list) {

        this.contactsDetailBean = contactsDetailBean;
        this.list.clear();
        if (list != null && list.size() > 0) {
            this.list.addAll(list);
        }
    }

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
        // The row index doubles as the id, so the same id can name a different field after
        // setList.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when no recycled view is offered. Its holder is kept in the
        // tag, so reused rows skip the view lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_contact_header_data, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final FieldsBean item = (FieldsBean) getItem(position);
        // The field's own value is the default content, and it stays for any id that the switch
        // below does not match.
        viewHolder.tv_title.setText(item.getLable());
        viewHolder.tv_content.setText(item.getValue());

        // A recycled row may have been a team row or a tappable phone row. Visibility and the
        // click handler are therefore reset to the plain text state before the switch sets them
        // again.
        viewHolder.tv_content.setVisibility(View.VISIBLE);
        viewHolder.layout_team.setVisibility(View.GONE);
        viewHolder.iv_item_more.setVisibility(View.INVISIBLE);
        viewHolder.tv_content.setOnClickListener(null);

        // Values come from the detail record, not the field bean. For example, a field with id
        // "mobile" shows getMobilePhone() and, when tapped, passes that number to
        // ContactUtil.callPhone.
        final ContactsDetailBean bean = contactsDetailBean;
        switch (item.getId()) {
            case "categories":
                viewHolder.tv_content.setText(bean.getCategories());
                break;
            case "business address":
                viewHolder.tv_content.setText(bean.getBusinessAddress());
                break;
            case "business fax":
                viewHolder.tv_content.setText(bean.getBusinessFax());
                break;
            case "company":
                viewHolder.tv_content.setText(bean.getCompanyName());
                break;
            case "city":
                viewHolder.tv_content.setText(bean.getBusinessCity());
                break;
            case "state province":
                viewHolder.tv_content.setText(bean.getBusinessState());
                break;
            case "country/region":
                viewHolder.tv_content.setText(bean.getBusinessCountry());
                break;
            case "department":
                viewHolder.tv_content.setText(bean.getDepartment());
                break;
            case "job title":
                viewHolder.tv_content.setText(bean.getJobTitle());
                break;
            case "firstname":
                viewHolder.tv_content.setText(bean.getFirstName());
                break;
            case "lastname":
                viewHolder.tv_content.setText(bean.getLastName());
                break;
            case "middlename":
                viewHolder.tv_content.setText(bean.getMiddleName());
                break;
            case "name":
                viewHolder.tv_content.setText(bean.getContactName());
                break;
            case "zip/postal code":
                viewHolder.tv_content.setText(bean.getBusinessZipCode());
                break;
            case "email":
                // The address is captured in a final local, so the click handler sends to the
                // value shown at bind time.
                final String email = bean.getEmail();
                viewHolder.tv_content.setText(bean.getEmail());
                viewHolder.tv_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ContactUtil.getInstance().sendEmail(mContext, "", "", email);
                    }
                });
                break;
            case "suffix":
                viewHolder.tv_content.setText(bean.getSuffix());
                break;
            case "title":
                viewHolder.tv_content.setText(bean.getTitle());
                break;
            case "business phone":
                viewHolder.tv_content.setText(bean.getBusinessPhone());
                final String businessPhone = bean.getBusinessPhone();
                viewHolder.tv_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ContactUtil.getInstance().callPhone(mContext, businessPhone);
                    }
                });
                break;
            case "mobile":
                viewHolder.tv_content.setText(bean.getMobilePhone());
                final String phone = bean.getMobilePhone();
                viewHolder.tv_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ContactUtil.getInstance().callPhone(mContext, phone);
                    }
                });
                break;
            case "home phone":
                viewHolder.tv_content.setText(bean.getHomePhone());
                final String homePhone = bean.getHomePhone();
                viewHolder.tv_content.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ContactUtil.getInstance().callPhone(mContext, homePhone);
                    }
                });
                break;
            case "web page":
                viewHolder.tv_content.setText(bean.getWebsite());
                break;
            // The team row hides the text and shows the avatar strip and the arrow. Taps on the
            // strip go to the host's callback when one is set.
            case "team":
                viewHolder.layout_team.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callBack != null) {
                            callBack.actionTeam();
                        }
                    }
                });
                viewHolder.tv_content.setVisibility(View.GONE);
                viewHolder.layout_team.setVisibility(View.VISIBLE);
                List<TeamBean> teamsList = contactsDetailBean.getTeams();
                viewHolder.iv_item_more.setVisibility(View.VISIBLE);

                // Avatars stay cached in a recycled strip across binds. They are rebuilt only when
                // ContactDetailActivity.isRefresh is set or the strip is empty.
                if (ContactDetailActivity.isRefresh) {
                    viewHolder.layout_team.removeAllViews();
                }
                if (viewHolder.layout_team.getChildCount() == 0) {
                    if (teamsList == null || teamsList.size() <= 0) {
                        viewHolder.layout_team.removeAllViews();
                    } else {
                        // This is the width left for avatars after 86dp and 40dp are reserved;
                        // each avatar takes 35dp plus a 10dp left margin. For example, on a 1080
                        // px screen with dp2px scaling by 3, w = 1080 - 258 - 120 = 702, and 702 /
                        // (105 + 30) = 5 avatars fit.
                        int w = DisplayUtil.screenWidth - DisplayUtil.dp2px(86) - DisplayUtil.dp2px(40);
                        viewHolder.layout_team.removeAllViews();
                        int dpSize = DisplayUtil.dp2px(35);
                        int dpMargin = DisplayUtil.dp2px(10);
                        int dpRound = DisplayUtil.dp2px(4);
                        int canDisPlay = w / (dpSize + dpMargin);//可显示的总数
                        int allSize = teamsList.size();
                        // The count is capped at the team size. A team of 3 shows 3 avatars, while
                        // a team of 8 shows only as many as fit, and the remaining members are not
                        // shown.
                        canDisPlay = allSize < canDisPlay ? allSize : canDisPlay;
                        for (int i = 0; i < canDisPlay; i++) {
                            TeamBean teamBean = teamsList.get(i);
                            RoundAngleImageView teamImgView = new RoundAngleImageView(mContext);
                            teamImgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            teamImgView.setRoundWidthHeight(dpRound, dpRound);
                            LinearLayout.LayoutParams para;
                            para = new LinearLayout.LayoutParams(dpSize, dpSize);
                            para.leftMargin = dpMargin;
                            teamImgView.setLayoutParams(para);
                            // Each image view is added to the strip before its image is requested,
                            // so ImageLoader fills a view that is already in place.
                            viewHolder.layout_team.addView(teamImgView);
                            //加载网络图片对象
                            ImageLoader.getInstance().displayImage(teamBean.getTeamUserAvatar(), teamImgView, ImageLoaderOptions.optionsUserHeader);
                        }
                    }
                }
                break;
        }

        return convertView;
    }

    /**
     * Holds the row's four views, which ButterKnife fills through the generated binding class when
     * the holder is created.
     */
    class ViewHolder {
        TextView tv_title;
        TextView tv_content;
        LinearLayout layout_team;
        ImageView iv_item_more;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }


}
