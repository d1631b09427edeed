/*
 * Shows read-only opportunity header fields in a swipeable list, reusing rows through the view
 * tag. Revenue and amount values go through getFormatPrice before display. When an
 * OpportunityDetailBean has been set, the "contacts" row forwards taps to CallBack, and the
 * "teams" row replaces its text with a strip of avatars sized to fit the screen width. Because
 * rows are reused, each bind first resets visibility and listeners.
 */
package com.brivotor.manager.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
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
import com.brivotor.manager.bean.FieldsBean;
import com.brivotor.manager.bean.OpportunityDetailBean;
import com.brivotor.manager.bean.TeamBean;
import com.brivotor.manager.ui.activity.company.CompanyDetailNewActivity;
import com.brivotor.manager.ui.activity.contact.ContactDetailNewActivity;
import com.brivotor.manager.ui.activity.opportunity.OpportunityDetailActivity;
import com.brivotor.manager.ui.view.ImageView.RoundAngleImageView;
import com.brivotor.manager.ui.view.SwipeListView.BaseSwipListAdapter;
import com.brivotor.manager.util.DisplayUtil;
import com.brivotor.manager.util.ImageLoaderOptions;
import com.brivotor.manager.util.TimeFormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:     头部基本信息适配器
 */
public class OpportunityHeaderDataAdapter extends BaseSwipListAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    private List<FieldsBean> list = new ArrayList<>();
    private OpportunityDetailBean opportunityDetailBean;

    public OpportunityHeaderDataAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
    }

    public List<FieldsBean> getList() {
        return list;
    }

    /**
     * Copies the caller's elements into the internal list; null or empty leaves it empty.
     */
    public void setList(List<FieldsBean> list) {
        this.list.clear();
        if (null != list && list.size() > 0) {
            this.list.addAll(list);
        }
    }

    /**
     * Without this bean, no row gets the contacts and teams handling, and all rows show plain
     * text.
     */
    public void setOpportunityDetailBean(OpportunityDetailBean opportunityDetailBean) {
        this.opportunityDetailBean = opportunityDetailBean;
    }

    @Override
    public int getCount() {
        // The list is never reassigned after construction, so this is list.size() in practice.
        return null == list ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Swipe enabling is left entirely to BaseSwipListAdapter.
     */
    @Override
    public boolean getSwipEnableByPosition(int position) {
        return super.getSwipEnableByPosition(position);
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Rows are recycled: a new row stores its holder in the tag, and a reused row reads it
        // back.
        if (view == null) {
            view = inflater.inflate(R.layout.adapter_opportunity_header_data, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final FieldsBean bean = (FieldsBean) getItem(i);
        holder.tv_title.setText(bean.getLable());

        //数字字段三位逗号格式化
        String value = bean.getValue();
        // Ids containing "revenue" in any case (e.g. "totalRevenue") and type 5 fields are shown
        // through getFormatPrice.
        if ((!TextUtils.isEmpty(bean.getId()) && bean.getId().toLowerCase().contains("revenue")) || bean.getElementtype() == 5) {
            //格式化后台返回数据
            value = TimeFormatUtils.getFormatPrice(value);
        }
        // Example: an id "otherRevenue" contains "revenue" after lowercasing, so its value is
        // shown formatted even when its element type is not 5.
        holder.tv_content.setText(value);
        holder.tv_content.setVisibility(View.VISIBLE);

        // Resets state a recycled row may carry from a "teams" or "contacts" binding: the team
        // strip hidden, the text click removed and the more icon hidden.
        holder.layout_team.setVisibility(View.GONE);
        holder.tv_content.setOnClickListener(null);
        holder.iv_item_more.setVisibility(View.INVISIBLE);

        if (null != opportunityDetailBean) {
            // Only the ids "contacts" and "teams" get extra behaviour; other ids keep the plain
            // text set above.
            switch (bean.getId()) {
                case "contacts":// 参与人
                    holder.tv_content.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (callBack != null) {
                                callBack.actionContact();
                            }
                        }
                    });
                    break;
                case "teams":// 团队成员
                    holder.layout_team.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (callBack != null) {
                                callBack.actionTeam();
                            }
                        }
                    });

                    // The team row shows avatars in place of text, plus the more icon.
                    holder.tv_content.setVisibility(View.GONE);
                    holder.layout_team.setVisibility(View.VISIBLE);
                    final List<TeamBean> teams = opportunityDetailBean.getTeams();
                    holder.iv_item_more.setVisibility(View.VISIBLE);

                    // While the isRefresh of the screen showing it is true the avatars are rebuilt;
                    // otherwise existing children are kept and images are not reloaded on every
                    // bind.
                    if (mContext instanceof ContactDetailNewActivity ? ContactDetailNewActivity.isRefresh
                            : mContext instanceof CompanyDetailNewActivity ? CompanyDetailNewActivity.isRefresh : OpportunityDetailActivity.isRefresh) {
                        holder.layout_team.removeAllViews();
                    }

                    // Avatars are built only when the strip is empty, that is on first bind or
                    // after the refresh clear above.
                    if (holder.layout_team.getChildCount() == 0) {
                        if (null != teams && teams.size() > 0) {
                            // Width left for avatars is the screen width minus 86dp and 40dp; each
                            // avatar takes 35dp plus a 10dp left margin. Example with dp2px
                            // multiplying by 3 on a 1080px screen: 1080 - 258 - 120 = 702, and 702
                            // / 135 = 5 avatars.
                            int residueWidth = DisplayUtil.screenWidth - DisplayUtil.dp2px(86) - DisplayUtil.dp2px(40);
                            holder.layout_team.removeAllViews();
                            int headerViewWidth = DisplayUtil.dp2px(35);
                            int headerViewLeftMargin = DisplayUtil.dp2px(10);
                            int radiusWidthHeight = DisplayUtil.dp2px(4);
                            int displayHeaderCount = residueWidth / (headerViewWidth + headerViewLeftMargin);

                            int teamSize = teams.size();
                            // Caps the count at the team size, so a short team shows everyone and
                            // a long one shows only what fits.
                            displayHeaderCount = teamSize < displayHeaderCount ? teamSize : displayHeaderCount;
                            for (int index = 0; index < displayHeaderCount; index++) {
                                TeamBean teamBean = teams.get(index);

                                RoundAngleImageView imageView = new RoundAngleImageView(mContext);
                                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                imageView.setRoundWidthHeight(radiusWidthHeight, radiusWidthHeight);
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(headerViewWidth, headerViewWidth);
                                layoutParams.leftMargin = headerViewLeftMargin;
                                imageView.setLayoutParams(layoutParams);
                                holder.layout_team.addView(imageView);

                                // Images load asynchronously through Universal Image Loader with
                                // the user-avatar options.
                                ImageLoader.getInstance().displayImage(teamBean.getTeamUserAvatar(), imageView, ImageLoaderOptions.optionsUserHeader);
                            }
                        } else {
                            // An empty or missing team list leaves the strip empty.
                            holder.layout_team.removeAllViews();
                        }
                    }

                    break;
            }
        }

        return view;
    }

    /**
     * 回调接口
     */
    public interface CallBack {

        void actionContact();

        void actionTeam();

    }

    /**
     * Null until setCallBack is called; both click handlers check it before calling.
     */
    private CallBack callBack;

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * ButterKnife fills these package-private fields through the matching ViewBinding class when
     * bind is called.
     */
    class ViewHolder {
        @BindView(R.id.tv_title)
        TextView tv_title;
        @BindView(R.id.tv_content)
        TextView tv_content;
        @BindView(R.id.layout_team)
        LinearLayout layout_team;
        @BindView(R.id.iv_item_more)
        ImageView iv_item_more;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
