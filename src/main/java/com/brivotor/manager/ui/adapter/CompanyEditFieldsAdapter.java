/*
 * Shows a company edit form in which each row edits one FieldsBean. A row is either free text in
 * an EditText or a clickable TextView that hands off to CallBack. When getView binds a row, it
 * seeds the static CompanyEditNewActivity stores with the bean's current value. A TextWatcher then
 * keeps the bean and those stores in step as the user types. indexPage decides which store is
 * written and is read on every bind, so set it before rows are bound.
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
import com.brivotor.manager.bean.CompanyFieldChangesBean;
import com.brivotor.manager.bean.FieldsBean;
import com.brivotor.manager.bean.OpportunityDropItemBean;
import com.brivotor.manager.ui.activity.company.CompanyEditNewActivity;
import com.brivotor.manager.util.DisplayUtil;
import com.brivotor.manager.util.TextViewDrawableUtil;
import com.brivotor.manager.util.TimeFormatUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Row adapter for the company edit form. Every edit or bind writes into the static
 * CompanyEditNewActivity maps: pages with indexPage > 2 use companyFieldChangesBeanMap, lower
 * pages use companyJsonObject.
 */
public class CompanyEditFieldsAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    private List<FieldsBean> list = new ArrayList<>();
    /**
     * When true, onTextChanged returns at once, so text put into an EditText is not copied into
     * the bean or either store.
     */
    public boolean isScroll = false;
    private int indexPage;
    private Handler handler = new Handler();

    /**
     * Receives taps on the TextView rows; while null, those taps do nothing.
     */
    CallBack callBack;


    public CompanyEditFieldsAdapter(Context mContext) {
        this.mContext = mContext;
        this.inflater = LayoutInflater.from(mContext);
    }

    public List<FieldsBean> getList() {
        return list;
    }

    /**
     * Copies the given items into the adapter's own list, so adding or removing items in the
     * caller's list later does not change the rows. Null or empty input leaves the form with no
     * rows, and nothing here notifies the list view.
     */
    public void setList(List<FieldsBean> list) {
        this.list.clear();
        if (list != null && list.size() > 0) {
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
        return this.list.size();
    }

    @Override
    public FieldsBean getItem(int position) {
        return this.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // convertView is ignored and a row is inflated on every call, so each bind starts with
        // fresh views and exactly one watcher on its EditText.
        convertView = inflater.inflate(R.layout.adapter_opportunity_edit, null);
        final ViewHolder holder = new ViewHolder(convertView);

        final FieldsBean bean = getItem(position);


        final int typeNum = bean.getElementtype();
        final String id = bean.getId();
        // The null-safe copy feeds the stores and the amount formatting, while the display calls
        // below use the raw getValue.
        String value = bean.getValue();
        if (value == null) {
            value = "";
        }

        holder.tv_title.setText(bean.getLable());
        holder.et_content.setText(bean.getValue());
        holder.tv_content.setText(bean.getValue());

        // Every row starts single-line and one line tall; case 4 lifts the single-line limit for
        // multi-line text.
        holder.et_content.setLines(1);
        holder.tv_content.setLines(1);
        holder.et_content.setSingleLine(true);

        holder.et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isScroll) {
                    return;
                }
                String content = s.toString();

                String value = s.toString();

                // Amount fields are the two revenue ids or element type 5. The watcher is detached
                // while the formatted text is written back, because setText fires onTextChanged
                // again. Example: typed text "1,2345" gives value "12345". The field then shows
                // getFormatPrice("12345") with the cursor at its end.
                if (("totalRevenue".equals(bean.getId()) || "otherRevenue".equals(bean.getId()) || typeNum == 5) && !TextUtils.isEmpty(content)) {
                    //防止死循环
                    holder.et_content.removeTextChangedListener(this);

                    if (content.contains(",")) {
                        value = content.replace(",", "");
                    }

                    String resultStr = TimeFormatUtils.getFormatPrice(value);
                    holder.et_content.setText(resultStr);
                    holder.et_content.setSelection(resultStr.length());

                    holder.et_content.addTextChangedListener(this);
                }


                // The bean and the store get the comma-free value, not the formatted text, and
                // cleared text stores "". A row with an empty id updates only its bean.
                bean.setValue(value);

                String id = bean.getId();
                if (!TextUtils.isEmpty(id)) {
                    // On pages above 2, each change replaces the map entry under the id with a new
                    // bean. Its UtilityID is always the field id, even for type 2 rows whose bind
                    // used valueid.
                    if (indexPage > 2) {
                        CompanyFieldChangesBean fieldChangesBean = new CompanyFieldChangesBean();
                        fieldChangesBean.setElementType(typeNum);
                        fieldChangesBean.setUtilityID(id);
                        fieldChangesBean.setValue(value);

                        CompanyEditNewActivity.companyFieldChangesBeanMap.put(id, fieldChangesBean);
                    } else {
                        CompanyEditNewActivity.companyJsonObject.put(id, value);
                    }
                }


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // For type 4 rows holding more than three lines, the parent is asked not to intercept
        // while the finger is down, so a drag scrolls the text instead of the list. Interception
        // is handed back on UP or CANCEL. Returning false lets the EditText still handle the
        // touch.
        holder.et_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();

                if (bean.getElementtype() == 4) {
                    if (((EditText) v).getLineCount() > 3) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL)) {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }

                return false;
            }
        });


        // On pages above 2, every bound row puts its starting value into the map under its id,
        // even when the id is empty, so unedited rows are present too. For type 2 rows the
        // UtilityID is the selected valueid instead of the field id.
        if (indexPage > 2) {
            CompanyFieldChangesBean fieldChangesBean = new CompanyFieldChangesBean();
            fieldChangesBean.setElementType(typeNum);

            if (typeNum == 2) {
                fieldChangesBean.setUtilityID(bean.getValueid());
            } else {
                fieldChangesBean.setUtilityID(bean.getId());
            }

            fieldChangesBean.setValue(value);

            CompanyEditNewActivity.companyFieldChangesBeanMap.put(id, fieldChangesBean);
        }

        TextViewDrawableUtil.drawRightTextView(mContext, holder.tv_content, -1);

        //数字金额
        holder.et_content.setInputType(InputType.TYPE_CLASS_TEXT);
        // Amount rows get decimal number input; all others stay plain text. The watcher is already
        // attached, so this setText reaches onTextChanged unless isScroll is true.
        if ("totalRevenue".equals(bean.getId()) || "otherRevenue".equals(bean.getId()) || typeNum == 5) {

            holder.et_content.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

            if (!TextUtils.isEmpty(value)) {
                String resultStr = TimeFormatUtils.getFormatPrice(value);
                holder.et_content.setText(resultStr);
            }

        }

        // Element type picks the widget: 1 and 5 give a 40dp single-line edit, 4 gives a 110dp
        // multi-line edit, and 2, 3 and 8 give a clickable TextView. Other types keep both views
        // as inflated. On pages below 3, each case except 3 writes the starting value into
        // companyJsonObject.
        switch (typeNum) {
            case 1:
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.et_content.getLayoutParams();
                layoutParams.height = DisplayUtil.dp2px(40);
                holder.et_content.setLayoutParams(layoutParams);

                holder.et_content.setVisibility(View.VISIBLE);
                holder.tv_content.setVisibility(View.INVISIBLE);

                if (!TextUtils.isEmpty(id)) {
                    if (indexPage < 3) {
                        CompanyEditNewActivity.companyJsonObject.put(id, value);
                    }
                }
                break;
            // Picker rows store a JSON array built from the bean's lists, with a shape chosen by
            // actiontype; actiontype 1 stores nothing.
            case 2:
                holder.et_content.setVisibility(View.INVISIBLE);
                holder.tv_content.setVisibility(View.VISIBLE);
                TextViewDrawableUtil.drawRightTextView(mContext, holder.tv_content, R.drawable.icon_arrow_right);

                List<OpportunityDropItemBean> lists = bean.getLists();
                JSONArray array = new JSONArray();

                JSONObject object;
                if (bean.getActiontype() == 1) {

                } else if (bean.getActiontype() == 2) {
                    OpportunityDropItemBean itemBean;
                    // Only the first entry is kept, as a companyId/companyName object, and an
                    // empty or null list stores an empty array.
                    if (lists != null && lists.size() > 0) {
                        itemBean = lists.get(0);
                        object = new JSONObject();
                        object.put("companyId", itemBean.getId());
                        object.put("companyName", itemBean.getValue());
                        array.add(object);
                    }


                    if (indexPage < 3) {
                        CompanyEditNewActivity.companyJsonObject.put(id, array);
                    }
                } else if (bean.getActiontype() == 3) {

                    // Every entry becomes one contactId/contactName object, in list order.
                    if (lists != null && lists.size() > 0) {
                        for (OpportunityDropItemBean itemBean : lists) {
                            object = new JSONObject();
                            object.put("contactId", itemBean.getId());
                            object.put("contactName", itemBean.getValue());

                            array.add(object);
                        }
                    }


                    if (indexPage < 3) {
                        CompanyEditNewActivity.companyJsonObject.put(id, array);
                    }
                } else if (bean.getActiontype() == 4) {

                    // Every entry becomes one teamUserId/teamUserName object, in list order.
                    if (lists != null && lists.size() > 0) {
                        for (OpportunityDropItemBean itemBean : lists) {
                            object = new JSONObject();
                            object.put("teamUserId", itemBean.getId());
                            object.put("teamUserName", itemBean.getValue());

                            array.add(object);
                        }
                    }

                    if (indexPage < 3) {
                        CompanyEditNewActivity.companyJsonObject.put(id, array);
                    }
                } else if (bean.getActiontype() == 5) {
                    TextViewDrawableUtil.drawRightTextView(mContext, holder.tv_content, R.drawable.icon_dropdown);
                    // valueid holds comma-separated selected option ids, and each non-empty id is
                    // matched against lists for its text. Example: valueid "a,,b" where lists
                    // holds only a gives [{id:a,value:<a's text>},{id:b,value:""}]. The empty
                    // segment is skipped, and an unmatched id gets "".
                    if (!TextUtils.isEmpty(bean.getValueid())) {
                        String[] ids = bean.getValueid().split(",");
                        for (String optionId : ids) {

                            if (!TextUtils.isEmpty(optionId)) {
                                String columnValue = "";
                                Iterator<OpportunityDropItemBean> iterator = bean.getLists().iterator();
                                while (iterator.hasNext()) {
                                    OpportunityDropItemBean item = iterator.next();
                                    if (optionId.equals(item.getId())) {
                                        columnValue = item.getValue();
                                        break;
                                    }
                                }

                                JSONObject optionJson = new JSONObject();
                                optionJson.put("id", optionId);
                                optionJson.put("value", columnValue);
                                array.add(optionJson);
                            }

                        }
                    }


                    if (indexPage < 3) {
                        CompanyEditNewActivity.companyJsonObject.put(id, array);
                    }
                } else {
                    TextViewDrawableUtil.drawRightTextView(mContext, holder.tv_content, R.drawable.icon_dropdown);
                    if (indexPage < 3) {
                        // Any other actiontype stores the raw valueid string, or "" when it is
                        // null.
                        CompanyEditNewActivity.companyJsonObject.put(id, bean.getValueid() != null ? bean.getValueid() : "");
                    }
                }


                break;
            // Type 3 rows show the text only and write nothing to companyJsonObject; their tap
            // goes to actionCalendar.
            case 3:
                holder.et_content.setVisibility(View.INVISIBLE);
                holder.tv_content.setVisibility(View.VISIBLE);

                break;
            case 4:
                holder.et_content.setVisibility(View.VISIBLE);
                holder.tv_content.setVisibility(View.INVISIBLE);
                holder.et_content.setSingleLine(false);

                RelativeLayout.LayoutParams multiLineParams = (RelativeLayout.LayoutParams) holder.et_content.getLayoutParams();
                multiLineParams.height = DisplayUtil.dp2px(110);
                holder.et_content.setLayoutParams(multiLineParams);

                if (!TextUtils.isEmpty(id)) {
                    if (indexPage < 3) {
                        CompanyEditNewActivity.companyJsonObject.put(id, value);
                    }
                }
                break;
            case 5:
                RelativeLayout.LayoutParams amountParams = (RelativeLayout.LayoutParams) holder.et_content.getLayoutParams();
                amountParams.height = DisplayUtil.dp2px(40);
                holder.et_content.setLayoutParams(amountParams);

                holder.et_content.setVisibility(View.VISIBLE);
                holder.tv_content.setVisibility(View.INVISIBLE);

                if (!TextUtils.isEmpty(id)) {
                    if (indexPage < 3) {
                        CompanyEditNewActivity.companyJsonObject.put(id, value);
                    }
                }
                break;
            // Type 8 shows a dropdown icon but stores the plain value text, and its tap also goes
            // to actionCalendar.
            case 8:
                holder.et_content.setVisibility(View.INVISIBLE);
                holder.tv_content.setVisibility(View.VISIBLE);
                TextViewDrawableUtil.drawRightTextView(mContext, holder.tv_content, R.drawable.icon_dropdown);
                if (!TextUtils.isEmpty(id)) {
                    if (indexPage < 3) {
                        CompanyEditNewActivity.companyJsonObject.put(id, value);
                    }
                }
                break;
        }

        // actiontype is checked first. Element type only decides between actionCalendar and
        // clickItem when actiontype is none of 1 to 5.
        holder.tv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (callBack != null) {
                    if (bean.getActiontype() == 1) {
                        callBack.actionOpportunity();
                    } else if (bean.getActiontype() == 2) {
                        OpportunityDropItemBean itemBean = null;
                        // A null or empty list throws here; the exception is caught, so
                        // actionCompany receives null.
                        try {
                            itemBean = bean.getLists().get(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        callBack.actionCompany(itemBean);
                    } else if (bean.getActiontype() == 3) {
                        callBack.actionContact();
                    } else if (bean.getActiontype() == 4) {
                        callBack.actionTeam();
                    } else if (bean.getActiontype() == 5) {
                        // Passes page, position, field id and the row's content layout, so the
                        // receiver can tell which row was tapped.
                        callBack.actionCategories(indexPage, position, bean.getId(), holder.layout_content);
                    } else {

                        if (bean.getElementtype() == 3 || bean.getElementtype() == 8) {
                            callBack.actionCalendar(indexPage, position, bean);
                        } else {
                            callBack.clickItem(indexPage, position, bean.getId(), holder.layout_content);
                        }

                    }
                }
            }
        });

        return convertView;
    }

    /**
     * Built fresh on each bind and never stored as a tag, since rows are not reused.
     */
    private class ViewHolder {
        TextView tv_title;
        RelativeLayout layout_content;
        EditText et_content;
        TextView tv_content;

        ViewHolder(View v) {

            tv_title = v.findViewById(R.id.tv_title);
            layout_content = v.findViewById(R.id.layout_content);
            et_content = v.findViewById(R.id.et_content);
            tv_content = v.findViewById(R.id.tv_content);
        }

    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Each method matches one outcome of the TextView click dispatch in getView.
     */
    public interface CallBack {

        void actionOpportunity();

        void actionCompany(OpportunityDropItemBean itemBean);

        void actionContact();

        void actionTeam();

        void actionCategories(int indexPage, int position, String id, View view);

        void actionCalendar(int indexPage, int position, FieldsBean bean);

        void clickItem(int indexPage, int position, String id, View view);
    }
}
