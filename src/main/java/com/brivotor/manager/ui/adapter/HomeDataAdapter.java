/*
 * Drives the home screen's RecyclerView with a mixed list of contacts, opportunities, next items
 * and companies, each drawn with its own layout. Callers append typed pages through the addXList
 * methods, which add each page to the shared mixed list and to a per-type list. getItemViewType
 * maps each entry's class to a layout, and the holder's bindData fills the text views.
 * Swipe-action buttons are sized and hidden by a SwipeVisiableUtil created in setOnTouchListener,
 * so that method must run before the first bind. The per-type list of next items decides which
 * next row carries the section heading.
 */
package com.brivotor.manager.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivotor.manager.R;
import com.brivotor.manager.bean.CompaniesBean;
import com.brivotor.manager.bean.ContactsBean;
import com.brivotor.manager.bean.NextBean;
import com.brivotor.manager.bean.OpportunitiesBean;
import com.brivotor.manager.ui.view.ImageView.RoundAngleImageView;
import com.brivotor.manager.ui.view.recyclerviewenhanced.RecyclerTouchListener;
import com.brivotor.manager.util.ContactUtil;
import com.brivotor.manager.util.DisplayUtil;
import com.brivotor.manager.util.SwipeVisiableUtil;
import com.brivotor.manager.util.TimeFormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * description ：首页线索列表Adapter
 */
public class HomeDataAdapter extends RecyclerView.Adapter<HomeDataAdapter.MyViewHolder> {

    /**
     * Holds the mixed rows in display order; this is the only list the RecyclerView reads.
     */
    private List<Object> list = new ArrayList<>();
    /**
     * The per-type lists are filled only by the matching addXList call and emptied only by
     * clearData. setList and addList leave them untouched.
     */
    private List<ContactsBean> listC = new ArrayList<>();
    private List<CompaniesBean> listCompany = new ArrayList<>();
    private List<OpportunitiesBean> listO = new ArrayList<>();
    /**
     * bindData treats the next row that is the same object as this list's first entry as the start
     * of the next-items section.
     */
    private List<NextBean> listN = new ArrayList<>();
    private Context mContext;
    private SwipeVisiableUtil swipeVisiableUtil;
    private LayoutInflater inflater;

    protected RecyclerTouchListener onTouchListener;

    public HomeDataAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    /**
     * The util is built only on the first call, with that call's listener. Later calls replace the
     * adapter's field but not the util's listener.
     */
    public void setOnTouchListener(RecyclerTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
        if (swipeVisiableUtil == null) {
            swipeVisiableUtil = new SwipeVisiableUtil();
            swipeVisiableUtil.setOnTouchListener(onTouchListener);
        }
    }

    public List<Object> getList() {
        return list;
    }

    /**
     * Replaces only the mixed list; no change notification is sent here.
     */
    public void setList(List<Object> newdata) {
        list.clear();
        if (newdata != null && newdata.size() > 0) {
            list.addAll(newdata);
        }
    }

    public void addList(List<Object> newdata) {
        if (newdata != null && newdata.size() > 0) {
            list.addAll(newdata);
        }
    }

    /**
     * Null or empty pages are ignored. Otherwise the page is appended to both the mixed list and
     * the contacts list, and both keep the page's order.
     */
    public void addCList(List<ContactsBean> newdata) {
        if (newdata != null && newdata.size() > 0) {
            list.addAll(newdata);
            listC.addAll(newdata);
        }
    }

    public void addCompanyList(List<CompaniesBean> newdata) {
        if (newdata != null && newdata.size() > 0) {
            list.addAll(newdata);
            listCompany.addAll(newdata);
        }
    }

    public void addOList(List<OpportunitiesBean> newdata) {
        if (newdata != null && newdata.size() > 0) {
            list.addAll(newdata);
            listO.addAll(newdata);
        }
    }

    public void addNList(List<NextBean> newdata) {
        if (newdata != null && newdata.size() > 0) {
            list.addAll(newdata);
            listN.addAll(newdata);
        }
    }

    /**
     * Empties all five lists together, so the mixed list and the typed lists start over in step.
     */
    public void clearData() {
        list.clear();
        listC.clear();
        listCompany.clear();
        listO.clear();
        listN.clear();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Type codes by class are 1 for contact, 2 for opportunity, 3 for next and 4 for company.
     * onCreateViewHolder and the holder constructor use the same codes, so all three must change
     * together.
     */
    @Override
    public int getItemViewType(int position) {
        if (list.get(position) instanceof ContactsBean) {
            return 1;

        } else if (list.get(position) instanceof OpportunitiesBean) {
            return 2;

        } else if (list.get(position) instanceof NextBean) {
            return 3;

        } else if (list.get(position) instanceof CompaniesBean) {
            return 4;
        }
        return super.getItemViewType(position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        /**
         * 根据viewType加载不同的布局
         */
        View view = null;
        // The view is inflated against the parent to get its layout params but is not attached,
        // because RecyclerView attaches it itself.
        if (viewType == 1) {
            view = inflater.inflate(R.layout.adapter_recycler_contacts, parent,
                    false);
        } else if (viewType == 2) {
            view = inflater.inflate(R.layout.adapter_recycler_opportunities, parent,
                    false);
        } else if (viewType == 3) {
            view = inflater.inflate(R.layout.adapter_recycler_next, parent,
                    false);
        } else if (viewType == 4) {
            view = inflater.inflate(R.layout.adapter_recycler_companies, parent,
                    false);
        }
        return new MyViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // getAdapterPosition is passed instead of the position argument, and the swipe code keys
        // its widths off that value.
        holder.bindData(list.get(position), holder.getAdapterPosition());
    }

    /**
     * Sizes the swipe background for a contact row. It starts at 262dp for four 64dp buttons and
     * loses 64dp for each hidden one. Location is always hidden, and the calendar button is never
     * counted as hidden. For example, a row with no email but a phone gives hiddenCount 1,
     * hiddenTotal 2 and a width of 262 - 128 = 134dp.
     */
    public void swipeContactVisiable(int position, ContactsBean bean, RelativeLayout rowBG, RelativeLayout email,
            RelativeLayout call, RelativeLayout location, RelativeLayout calender) {
        int padding = DisplayUtil.dp2px(6);
        int itemWidth = DisplayUtil.dp2px(64);
        int maxWidth = DisplayUtil.dp2px(262);
        RelativeLayout.LayoutParams params_email = (RelativeLayout.LayoutParams) email.getLayoutParams();
        int hiddenCount;
        // A missing email button is hidden with a negative right margin of one button width, which
        // pulls its neighbours over its slot. The call button is simply set to GONE.
        if (TextUtils.isEmpty(bean.getEmail())) {
            params_email.rightMargin = -itemWidth;
            email.setVisibility(View.INVISIBLE);
            hiddenCount = 1;
        } else {
            params_email.rightMargin = 0;
            email.setVisibility(View.VISIBLE);
            hiddenCount = 0;
        }
        if (TextUtils.isEmpty(bean.getPhone())) {
            call.setVisibility(View.GONE);
            hiddenCount++;
        } else {
            call.setVisibility(View.VISIBLE);
        }
        location.setVisibility(View.GONE);
        // The extra one counts the location button, which is always hidden.
        int hiddenTotal = hiddenCount + 1;
        // 隐藏的按钮越多，前景可滑动的宽度越小
        RelativeLayout.LayoutParams params_rowBG = (RelativeLayout.LayoutParams) rowBG.getLayoutParams();
        if (hiddenTotal >= 4) {
            params_rowBG.width = 0;
        } else {
            params_rowBG.width = maxWidth - itemWidth * hiddenTotal;
        }
        rowBG.setLayoutParams(params_rowBG);
        if (onTouchListener != null) {
            // The swipe limit is stored under position + 2 and reduced by 6dp of padding, so 134dp
            // becomes 128dp.
            onTouchListener.getPositionWidth().put(position + 2, params_rowBG.width - padding);
        }
    }

    /**
     * Applies the same sizing to an opportunity row. Email and call are always hidden, and
     * location is shown only when the bean has one, so hiddenTotal is 2 or 3 and the width is
     * 134dp or 70dp.
     */
    public void swipeOpportunityVisiable(int position, OpportunitiesBean bean, RelativeLayout rowBG,
            RelativeLayout email, RelativeLayout call, RelativeLayout location, RelativeLayout calender) {
        int padding = DisplayUtil.dp2px(6);
        int itemWidth = DisplayUtil.dp2px(64);
        int maxWidth = DisplayUtil.dp2px(262);
        ((RelativeLayout.LayoutParams) email.getLayoutParams()).rightMargin = -itemWidth;
        email.setVisibility(View.INVISIBLE);
        call.setVisibility(View.GONE);
        int hiddenTotal;
        if (TextUtils.isEmpty(bean.getLoction())) {
            location.setVisibility(View.GONE);
            hiddenTotal = 3;
        } else {
            location.setVisibility(View.VISIBLE);
            hiddenTotal = 2;
        }
        RelativeLayout.LayoutParams params_rowBG = (RelativeLayout.LayoutParams) rowBG.getLayoutParams();
        if (hiddenTotal >= 4) {
            params_rowBG.width = 0;
        } else {
            params_rowBG.width = maxWidth - itemWidth * hiddenTotal;
        }
        rowBG.setLayoutParams(params_rowBG);
        if (onTouchListener != null) {
            onTouchListener.getPositionWidth().put(position + 2, params_rowBG.width - padding);
        }
    }

    /**
     * Holds the views for all four row layouts. Fields that belong to other types stay null, so
     * bindData touches only the fields its item type sets.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rowBG;
        RelativeLayout email;
        RelativeLayout call;
        RelativeLayout location;
        RelativeLayout calender;
        LinearLayout rowFG;
        TextView tv_next;

        //Contacts
        TextView tv_name;
        TextView tv_desc;
        TextView tv_email;
        TextView tv_call;
        RoundAngleImageView iv_contact;
        TextView tv_update;

        //Opportunities
        TextView tv_name_o;
        TextView tv_desc_o;
        TextView tv_note;
        TextView tv_deal_size;

        TextView tv_title;
        TextView tv_time;

        //Companies
        TextView tv_contact;
        TextView tv_opportunities;


        /**
         * The swipe views are looked up for every type, and the per-type fields by viewType.
         * Opportunity rows read the tv_name and tv_desc ids into their own separate fields.
         */
        public MyViewHolder(View itemView, int viewType) {
            super(itemView);
            rowBG = itemView.findViewById(R.id.rowBG);
            email = itemView.findViewById(R.id.email);
            call = itemView.findViewById(R.id.call);
            location = itemView.findViewById(R.id.location);
            calender = itemView.findViewById(R.id.calender);
            rowFG = itemView.findViewById(R.id.rowFG);
            tv_next = itemView.findViewById(R.id.tv_next);

            if (viewType == 1) {
                tv_name = itemView.findViewById(R.id.tv_name);
                tv_desc = itemView.findViewById(R.id.tv_desc);
                tv_email = itemView.findViewById(R.id.tv_email);
                tv_call = itemView.findViewById(R.id.tv_call);
                iv_contact = itemView.findViewById(R.id.iv_contact);
                tv_update = itemView.findViewById(R.id.tv_update);
                // Each text is limited to one line, so long values do not make the row taller.
                tv_name.setSingleLine(true);
                tv_desc.setSingleLine(true);
                tv_email.setSingleLine(true);
                tv_call.setSingleLine(true);
                tv_update.setSingleLine(true);

            } else if (viewType == 2) {
                tv_name_o = itemView.findViewById(R.id.tv_name);
                tv_desc_o = itemView.findViewById(R.id.tv_desc);
                tv_note = itemView.findViewById(R.id.tv_note);
                tv_deal_size = itemView.findViewById(R.id.tv_deal_size);
                tv_update = itemView.findViewById(R.id.tv_update);
                tv_name_o.setSingleLine(true);
                tv_desc_o.setSingleLine(true);
                tv_note.setSingleLine(true);
                tv_deal_size.setSingleLine(true);
                tv_update.setSingleLine(true);

            } else if (viewType == 3) {
                tv_title = itemView.findViewById(R.id.tv_title);
                tv_time = itemView.findViewById(R.id.tv_time);

            } else if (viewType == 4) {
                tv_name = itemView.findViewById(R.id.tv_name);
                tv_contact = itemView.findViewById(R.id.tv_contact);
                tv_opportunities = itemView.findViewById(R.id.tv_opportunities);
                tv_deal_size = itemView.findViewById(R.id.tv_deal_size);
                tv_update = itemView.findViewById(R.id.tv_update);
                tv_name.setSingleLine(true);
                tv_contact.setSingleLine(true);
                tv_opportunities.setSingleLine(true);
                tv_deal_size.setSingleLine(true);
                tv_update.setSingleLine(true);
            }
        }

        /**
         * position is the row's position in the shown list, headers included, as the swipe util needs.
         */
        public void bindData(Object item, final int position) {
            // The first next row gets 51dp of top padding to make room for the heading. Every
            // other next row gets only the 11dp bottom padding.
            int bottomPadding = DisplayUtil.dp2px(11);
            final int headingTopPadding = DisplayUtil.dp2px(51);
            if (item instanceof ContactsBean) {
                final ContactsBean bean = (ContactsBean) item;
                ContactUtil.getInstance().setImageHeader(mContext, iv_contact, bean.getMatchPhone(), bean.getEmail());
                tv_name.setText(bean.getContactName());
                tv_desc.setText(bean.getJobTitle());
                tv_email.setText(bean.getEmail());
                tv_call.setText(bean.getPhone());
                tv_update.setText(TimeFormatUtils.getFormatServerDate(bean.getUpdatedDate()));

                swipeVisiableUtil.swipeContactVisiable(position, bean, rowBG, email, call, location, calender);

            } else if (item instanceof OpportunitiesBean) {
                final OpportunitiesBean bean = (OpportunitiesBean) item;
                tv_name_o.setText(bean.getOpportunityName());
                tv_desc_o.setText(bean.getCompanyName());
                tv_note.setText(bean.getNote());
                tv_deal_size.setText(bean.getDealSize());
                tv_update.setText(TimeFormatUtils.getFormatServerDate(bean.getUpdatedDate()));

                swipeVisiableUtil.swipeOpportunityVisiable(position, bean, rowBG, email, call, location, calender);

            } else if (item instanceof NextBean) {
                final NextBean bean = (NextBean) item;
                // The comparison is by identity, so only the object that came first from addNList
                // marks the section start, even if an equal item appears later.
                if (bean == listN.get(0)) {
                    tv_next.setVisibility(View.VISIBLE);
                    rowBG.setPadding(0, headingTopPadding, 0, bottomPadding);
                } else {
                    tv_next.setVisibility(View.GONE);
                    rowBG.setPadding(0, 0, 0, bottomPadding);
                }
                tv_title.setText(bean.getTitle());
                tv_time.setText(bean.getDate());

                //解决fg bg高度不一致问题
                tv_title.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Runs after layout and copies the foreground's measured height to the
                        // background, so both layers of a next row are equally tall. The listener
                        // then removes itself, so it fires once per bind.
                        int height = rowFG.getMeasuredHeight();
                        rowBG.getLayoutParams().height = height;
                        tv_title.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });

                swipeVisiableUtil.swipeNextVisiable(position, bean, rowBG, email, call, location, calender);

            } else if (item instanceof CompaniesBean) {
                final CompaniesBean bean = (CompaniesBean) item;
                tv_name.setText(bean.getCompanyName());
                tv_contact.setText(bean.getPrimaryContact());
                tv_opportunities.setText(bean.getAcvitieOpportunities());
                tv_deal_size.setText(bean.getActiveDealSize());
                tv_update.setText(TimeFormatUtils.getFormatServerDate(bean.getUpdateDate()));

                swipeVisiableUtil.swipeCompanyItemVisiable(position, bean, rowBG, email, call, location, calender);
            }
        }
    }
}
