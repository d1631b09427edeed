/*
 * Binds each editable opportunity field (FieldsBean) to a row that shows either an EditText or a
 * clickable TextView, chosen by the field's element type. It mirrors values into the static
 * opportunityJsonObject of OpportunityEditActivity and, when indexPage is above 1, into its
 * opportunityFieldChangesBeanMap. Binding seeds those shared maps with the current value, and a
 * TextWatcher updates them as the user types; amount fields are displayed through getFormatPrice
 * but stored with commas removed. Taps on the TextView go to CallBack, chosen first by action type
 * and then by element type.
 */
package com.brivotor.manager.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivotor.manager.R;
import com.brivotor.manager.bean.FieldsBean;
import com.brivotor.manager.bean.OpportunityDropItemBean;
import com.brivotor.manager.bean.OpportunityFieldChangesBean;
import com.brivotor.manager.ui.activity.opportunity.OpportunityEditActivity;
import com.brivotor.manager.util.DisplayUtil;
import com.brivotor.manager.util.TextViewDrawableUtil;
import com.brivotor.manager.util.TimeFormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:     编辑机会字段适配器
 */
public class OpportunityEditFieldsAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    private List<FieldsBean> list = new ArrayList<>();
    /**
     * When true, the TextWatcher installed by getView returns at once, so nothing is reformatted,
     * stored or recorded for that change.
     */
    public boolean isScroll = false;
    private Handler handler = new Handler();
    /**
     * Page number of the edit flow; a value above 1 makes getView and the TextWatcher record each
     * field in opportunityFieldChangesBeanMap.
     */
    private int indexPage;

    public OpportunityEditFieldsAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Returns the adapter's own list, so values written by the TextWatcher through bean.setValue
     * are visible here.
     */
    public List<FieldsBean> getList() {
        return list;
    }

    /**
     * Copies the caller's elements into the internal list, so later changes to the caller's list
     * do not show here; null or empty leaves the adapter empty. No notifyDataSetChanged is issued
     * here.
     */
    public void setList(List<FieldsBean> list) {
        this.list.clear();
        if (null != list && list.size() > 0) {
            this.list.addAll(list);
        }
    }

    public int getIndexPage() {
        return indexPage;
    }

    public void setIndexPage(int indexPage) {
        this.indexPage = indexPage;
    }

    public boolean isScroll() {
        return isScroll;
    }

    public void setScroll(boolean scroll) {
        isScroll = scroll;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public FieldsBean getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call and the passed-in view is ignored, so each row gets
        // exactly one fresh TextWatcher and touch listener; reusing rows here would stack watchers
        // from earlier bindings on the same EditText.
        view = inflater.inflate(R.layout.adapter_opportunity_edit, null);
        final ViewHolder holder = new ViewHolder(view);

        final FieldsBean bean = getItem(position);
        final int elementType = bean.getElementtype();
        final String id = bean.getId();
        // Null-safe copy of the value, used below for the shared maps and for amount formatting.
        String value = bean.getValue();
        if (null == value) {
            value = "";
        }

        holder.tv_title.setText(bean.getLable());
        holder.et_content.setText(bean.getValue());
        holder.tv_content.setText(bean.getValue());

        // Every row starts single-line; only long text (type 4) switches back to multi-line in the
        // switch below.
        holder.et_content.setLines(1);
        holder.tv_content.setLines(1);
        holder.et_content.setSingleLine(true);

        holder.et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                if (isScroll) return;

                // content is what is displayed, plainContent is what is stored; they differ only
                // for amount fields.
                String content = charSequence.toString();
                String plainContent = charSequence.toString();

                //万元金额格式化
                if (("totalRevenue".equals(bean.getId()) || "otherRevenue".equals(bean.getId()) || elementType == 5) && !TextUtils.isEmpty(content)) {
                    // The watcher is detached while the formatted text is written back, otherwise
                    // setText would call onTextChanged again from inside itself. Example: the
                    // field shows "1,2345" after a keystroke, the replace gives plainContent
                    // "12345", and only the display text is reformatted.
                    holder.et_content.removeTextChangedListener(this);
                    if (content.contains(",")) plainContent = content.replace(",", "");
                    content = TimeFormatUtils.getFormatPrice(plainContent);
                    //回填
                    holder.et_content.setText(content);
                    // setText moves the cursor, so it is put back at the end to let typing
                    // continue after the last digit.
                    holder.et_content.setSelection(content.length());
                    holder.et_content.addTextChangedListener(this);
                }

                // The bean and the shared JSON object both receive the comma-free text, so display
                // formatting never reaches the stored data.
                bean.setValue(plainContent);
                String id = bean.getId();
                if (!TextUtils.isEmpty(id)) {
                    OpportunityEditActivity.opportunityJsonObject.put(id, plainContent);
                    // On pages above 1 each edit replaces the change record for this field id,
                    // carrying the element type, the comma-free value and the bean's dropdown id.
                    if (indexPage > 1) {
                        OpportunityFieldChangesBean opportunityFieldChangesBean = new OpportunityFieldChangesBean();
                        opportunityFieldChangesBean.setFieldType(elementType);
                        opportunityFieldChangesBean.setFieldID(id);
                        opportunityFieldChangesBean.setValue(plainContent);
                        opportunityFieldChangesBean.setDropDownID(bean.getValueid());
                        OpportunityEditActivity.opportunityFieldChangesBeanMap.put(id, opportunityFieldChangesBean);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        //滑动问题
        holder.et_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // For long text fields holding more than three lines, the parent is asked not to
                // intercept touches so the EditText can scroll its own content; the request is
                // released on UP or CANCEL. Returning false lets the EditText still handle the
                // event itself.
                if (bean.getElementtype() == 4) {
                    if (((EditText) v).getLineCount() > 3) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }
                return false;
            }
        });

        //字段收集
        if (indexPage > 1) {
            // On pages above 1 every bound field is recorded with its current value, so fields the
            // user never edits also appear in the change map, keyed by id.
            OpportunityFieldChangesBean opportunityFieldChangesBean = new OpportunityFieldChangesBean();
            opportunityFieldChangesBean.setFieldType(elementType);
            opportunityFieldChangesBean.setFieldID(id);
            opportunityFieldChangesBean.setValue(value);
            opportunityFieldChangesBean.setDropDownID(bean.getValueid());
            OpportunityEditActivity.opportunityFieldChangesBeanMap.put(id, opportunityFieldChangesBean);
        }

        //所有字段都要做一次处理
        TextViewDrawableUtil.drawRightTextView(mContext, holder.tv_content, -1);

        //默认文本输入
        holder.et_content.setInputType(InputType.TYPE_CLASS_TEXT);
        //万元金额字段修正
        if ("totalRevenue".equals(bean.getId()) || "otherRevenue".equals(bean.getId()) || elementType == 5) {
            //设置只能够输入数字
            holder.et_content.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            // The formatted text is set after the watcher was attached, so unless isScroll is true
            // the watcher runs on it and stores the comma-free value again.
            if (!TextUtils.isEmpty(value)) {
                //格式化字段
                String formattedValue = TimeFormatUtils.getFormatPrice(value);
                holder.et_content.setText(formattedValue);
            }
        }

        // Element types handled: 1 text, 2 picker or dropdown, 3 calendar, 4 long text, 5 amount,
        // 8 dropdown. Other types get no visibility change and store nothing in
        // opportunityJsonObject at bind time.
        switch (elementType) {
            case 1:
                //文本框
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.et_content.getLayoutParams();
                // Single-line text rows use a fixed 40dp EditText height.
                layoutParams.height = DisplayUtil.dp2px(40);
                holder.et_content.setLayoutParams(layoutParams);
                holder.et_content.setVisibility(View.VISIBLE);
                holder.tv_content.setVisibility(View.INVISIBLE);
                if (!TextUtils.isEmpty(id)) {
                    // Seeds the shared JSON with the current value, so an untouched field is still
                    // present in the data collected by the activity.
                    OpportunityEditActivity.opportunityJsonObject.put(id, value);
                }
                break;
            case 2:
                //下拉框
                holder.et_content.setVisibility(View.INVISIBLE);
                holder.tv_content.setVisibility(View.VISIBLE);
                TextViewDrawableUtil.drawRightTextView(mContext, holder.tv_content, R.drawable.icon_arrow_right);

                List<OpportunityDropItemBean> lists = bean.getLists();
                JSONArray jsonArray = new JSONArray();
                // Action type 1 only shows the arrow and stores nothing; types 2 to 4 store a JSON
                // array under the field id, which is empty when the bean has no list.
                if (bean.getActiontype() == 1) {

                } else if (bean.getActiontype() == 2) {
                    if (null != lists && lists.size() > 0) {// 受影响客户
                        // Only the first list entry is stored as the affected company, so the
                        // array holds at most one object.
                        OpportunityDropItemBean opportunityDropItemBean = lists.get(0);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("companyId", opportunityDropItemBean.getId());
                        jsonObject.put("companyName", opportunityDropItemBean.getValue());
                        jsonArray.add(jsonObject);
                    }

                    OpportunityEditActivity.opportunityJsonObject.put(id, jsonArray);
                } else if (bean.getActiontype() == 3) {
                    if (null != lists && lists.size() > 0) {// 参与人
                        // Every participant in the list becomes one contactId/contactName object.
                        for (OpportunityDropItemBean opportunityDropItemBean : lists) {
                            JSONObject jsonObject = new JSONObject();

                            jsonObject.put("contactId", opportunityDropItemBean.getId());
                            jsonObject.put("contactName", opportunityDropItemBean.getValue());

                            jsonArray.add(jsonObject);
                        }
                    }
                    OpportunityEditActivity.opportunityJsonObject.put(id, jsonArray);
                } else if (bean.getActiontype() == 4) {
                    if (null != lists && lists.size() > 0) {// 团队成员
                        // Every team member in the list becomes one teamUserId/teamUserName
                        // object.
                        for (OpportunityDropItemBean opportunityDropItemBean : lists) {
                            JSONObject jsonObject = new JSONObject();

                            jsonObject.put("teamUserId", opportunityDropItemBean.getId());
                            jsonObject.put("teamUserName", opportunityDropItemBean.getValue());

                            jsonArray.add(jsonObject);
                        }
                    }
                    OpportunityEditActivity.opportunityJsonObject.put(id, jsonArray);
                } else {
                    TextViewDrawableUtil.drawRightTextView(mContext, holder.tv_content, R.drawable.icon_dropdown);// 下拉图标
                    // A plain dropdown stores its selected valueid, or "" when it is null, instead
                    // of the display text.
                    OpportunityEditActivity.opportunityJsonObject.put(id, (null != bean.getValueid() ? bean.getValueid() : ""));
                }
                break;
            case 3:
                //时间日历
                holder.et_content.setVisibility(View.INVISIBLE);
                holder.tv_content.setVisibility(View.VISIBLE);
                break;
            case 4:
                //长文本
                holder.et_content.setVisibility(View.VISIBLE);
                holder.tv_content.setVisibility(View.INVISIBLE);
                // Long text becomes multi-line in a 110dp box, the case that the touch listener
                // above scrolls internally.
                holder.et_content.setSingleLine(false);
                RelativeLayout.LayoutParams multiLineParams = (RelativeLayout.LayoutParams) holder.et_content.getLayoutParams();
                multiLineParams.height = DisplayUtil.dp2px(110);
                holder.et_content.setLayoutParams(multiLineParams);
                if (!TextUtils.isEmpty(id)) {
                    OpportunityEditActivity.opportunityJsonObject.put(id, value);
                }
                break;
            case 5:
                //金额
                RelativeLayout.LayoutParams amountParams = (RelativeLayout.LayoutParams) holder.et_content.getLayoutParams();
                // Amount rows use the same 40dp single-line height as plain text rows.
                amountParams.height = DisplayUtil.dp2px(40);
                holder.et_content.setLayoutParams(amountParams);
                holder.et_content.setVisibility(View.VISIBLE);
                holder.tv_content.setVisibility(View.INVISIBLE);
                if (!TextUtils.isEmpty(id)) {
                    OpportunityEditActivity.opportunityJsonObject.put(id, value);
                }
                break;
            case 8:
                //下拉
                holder.et_content.setVisibility(View.INVISIBLE);
                holder.tv_content.setVisibility(View.VISIBLE);
                TextViewDrawableUtil.drawRightTextView(mContext, holder.tv_content, R.drawable.icon_dropdown);

                if (!TextUtils.isEmpty(id)) {
                    // Unlike type 2, this dropdown stores the display value rather than the
                    // valueid.
                    OpportunityEditActivity.opportunityJsonObject.put(id, value);
                }
                break;
        }

        // Action type takes precedence over element type. Types 3 and 8 without a known action
        // type open the calendar, and every other case calls clickItem with layout_content as the
        // anchor view. Taps do nothing while callBack is null.
        holder.tv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != callBack) {
                    if (bean.getActiontype() == 1) {
                        callBack.actionOpportunity();
                    } else if (bean.getActiontype() == 2) {
                        OpportunityDropItemBean opportunityDropItemBean = null;
                        try {
                            // get(0) fails on a null or empty list; the exception is caught, so
                            // actionCompany receives null in that case.
                            opportunityDropItemBean = bean.getLists().get(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        callBack.actionCompany(opportunityDropItemBean);
                    } else if (bean.getActiontype() == 3) {
                        callBack.actionContact();
                    } else if (bean.getActiontype() == 4) {
                        callBack.actionTeam();
                    } else {
                        if (bean.getElementtype() == 3 || bean.getElementtype() == 8)
                            callBack.actionCalendar(indexPage, position, bean);
                        else callBack.clickItem(indexPage, position, bean.getId(), holder.layout_content);
                    }
                }
            }
        });

        return view;
    }

    /**
     * 回调接口
     */
    public interface CallBack {
        void actionCompany(OpportunityDropItemBean opportunityDropItemBean);

        void clickItem(int indexPage, int position, String id,View layoutParent);

        void actionContact();

        void actionTeam();

        void actionOpportunity();

        void actionCalendar(int indexPage, int position, FieldsBean fieldsBean);
    }

    /**
     * Null until setCallBack is called; until then taps on the TextView are ignored.
     */
    CallBack callBack;

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    private class ViewHolder {
        TextView tv_title;
        RelativeLayout layout_content;
        EditText et_content;
        TextView tv_content;

        /**
         * Views are looked up once per inflated row.
         */
        ViewHolder(View view) {
            tv_title = view.findViewById(R.id.tv_title);
            layout_content = view.findViewById(R.id.layout_content);
            et_content = view.findViewById(R.id.et_content);
            tv_content = view.findViewById(R.id.tv_content);
        }
    }
}
