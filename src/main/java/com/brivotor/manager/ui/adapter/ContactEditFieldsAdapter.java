/*
 * Builds one row per FieldsBean for a contact edit form and copies each field's value into two
 * static collections on ContactEditNewActivity: contactJsonObject for default fields (indexPage
 * below 2) and contactFieldChangesBeanMap for custom fields (indexPage 2 or more). getView chooses
 * an editable EditText or a tappable TextView by element type, and records the current value while
 * the row is built. Later typing flows through a TextWatcher back into the bean and the same
 * collections. Taps on the TextView are routed to a CallBack by action type. indexPage and the
 * callback should be set before rows are drawn, and isScroll can be raised to stop edits from
 * being recorded.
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
import com.brivotor.manager.ui.activity.contact.ContactEditNewActivity;
import com.brivotor.manager.util.DisplayUtil;
import com.brivotor.manager.util.Logger;
import com.brivotor.manager.util.TextViewDrawableUtil;
import com.brivotor.manager.util.TimeFormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户编辑的adapter
 */

public class ContactEditFieldsAdapter extends BaseAdapter {

    /**
     * The adapter's own list; setList replaces its contents and getList hands out this same
     * object, so changes made through it alter the rows.
     */
    private List<FieldsBean> list = new ArrayList<>();
    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Null until setCallBack runs; the click handler checks for null, so taps do nothing before
     * then.
     */
    CallBack callBack;
    /**
     * Decides where values are recorded, both when a row is built and on every edit: 2 or more
     * goes to the custom-field map, anything lower goes to the default JSON object.
     */
    private int indexPage;
    /**
     * While true, onTextChanged returns at once, so text set on rows changes neither the bean nor
     * the shared collections.
     */
    public boolean isScroll = false;

    private Handler handler = new Handler();

    public ContactEditFieldsAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    public List<FieldsBean> getList() {
        return list;
    }

    /**
     * Clears first, so a null or empty argument leaves the adapter empty; the caller must still
     * notify the ListView for the rows to redraw.
     */
    public void setList(List<FieldsBean> newList) {
        list.clear();
        if (null != newList && newList.size() > 0) {
            list.addAll(newList);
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
    public FieldsBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable across setList calls.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so each row gets its
        // own watcher and listeners bound to its own bean.
        convertView = inflater.inflate(R.layout.adapter_opportunity_edit, null);
        final ContactEditFieldsAdapter.ViewHolder viewHolder =
                new ContactEditFieldsAdapter.ViewHolder(convertView);

        final FieldsBean bean = getItem(position);
        final int elementtype = bean.getElementtype();
        final String id = bean.getId();
        // result is the bean value with null turned into "", used for the build-time recording and
        // the initial amount formatting.
        String text = bean.getValue();
        if (text == null) {
            text = "";
        }
        final String result = text;
        viewHolder.tv_title.setText(bean.getLable());
        // Runs before the watcher is attached, so this setText does not trigger it.
        viewHolder.et_content.setText(bean.getValue());
        viewHolder.tv_content.setText(bean.getValue());

        // Single line by default; element type 4 turns this off further down.
        viewHolder.et_content.setLines(1);
        viewHolder.tv_content.setLines(1);
        viewHolder.et_content.setSingleLine(true);

        viewHolder.et_content.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isScroll) {
                    return;
                }
                String content = s.toString();
                String plainContent = s.toString();
                // 金额字段：去掉千分位后重新格式化
                if (("totalRevenue".equals(bean.getId()) || "otherRevenue".equals(bean.getId())
                        || elementtype == 5) && !TextUtils.isEmpty(content)) {
                    // The watcher detaches itself around its own setText; otherwise that setText
                    // would re-enter onTextChanged and format again endlessly.
                    viewHolder.et_content.removeTextChangedListener(this);
                    if (content.contains(",")) {
                        plainContent = content.replace(",", "");
                    }
                    // getFormatPrice always receives the comma-free text, e.g. "1,234" is passed
                    // as "1234".
                    String formattedValue = TimeFormatUtils.getFormatPrice(plainContent);
                    viewHolder.et_content.setText(formattedValue);
                    // setText moves the cursor, so it is put back at the end of the formatted text
                    // to keep typing in order.
                    viewHolder.et_content.setSelection(formattedValue.length());
                    viewHolder.et_content.addTextChangedListener(this);
                }
                // The bean and both maps always get the comma-free text. For example, "1,234" is
                // stored as "1234", while the field shows the output of getFormatPrice.
                bean.setValue(plainContent);
                String id = bean.getId();
                // Fields without an id are kept only in the bean and never reach either
                // collection.
                if (!TextUtils.isEmpty(id)) {
                    if (indexPage >= 2) {// 自定义字段 记录 传参
                        CompanyFieldChangesBean changesBean = new CompanyFieldChangesBean();
                        changesBean.setElementType(elementtype);
                        changesBean.setUtilityID(id);
                        changesBean.setValue(plainContent);
                        Logger.e("VVVVVV", bean.getLable() + "  " + plainContent);
                        // Keyed by field id, so each edit replaces the entry that was recorded
                        // when the row was built.
                        ContactEditNewActivity.contactFieldChangesBeanMap.put(id, changesBean);
                    } else {// 默认字段：
                        ContactEditNewActivity.contactJsonObject.put(id, plainContent);
                    }
                }
            }
        });

        viewHolder.et_content.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();

                // For multi-line fields holding more than three lines, the parent is asked not to
                // steal the gesture so the EditText can scroll its own text; the request is
                // released on ACTION_UP or ACTION_CANCEL.
                if (bean.getElementtype() == 4) {
                    EditText editText = (EditText) v;
                    if (editText.getLineCount() > 3) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        switch (action) {
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                                break;
                        }
                    }
                }
                // Returning false leaves the event to the EditText, so typing, cursor placement
                // and scrolling still work.
                return false;
            }
        });

        // 自定义字段：记录当前值
        if (indexPage >= 2) {
            // Custom fields are recorded at build time, so the map holds every custom field that
            // has been shown, even one the user never edits.
            CompanyFieldChangesBean changesBean = new CompanyFieldChangesBean();
            changesBean.setElementType(elementtype);
            String utilityId = "";
            if (!TextUtils.isEmpty(bean.getId())) {
                utilityId = bean.getId();
            }
            changesBean.setUtilityID(utilityId);
            // 赋值
            String value = "";
            // Element type 2 stores the selected id(s) from valueid rather than the shown text; an
            // empty valueid stores "".
            if (elementtype == 2) {
                if (!TextUtils.isEmpty(bean.getValueid())) {
                    value = bean.getValueid();
                }
            } else {
                value = result;
            }
            changesBean.setValue(value);
            Logger.e("VVVVVV2", bean.getLable() + "  " + result);
            // Keyed by the bean id, the same key the watcher uses, so a later edit overwrites this
            // entry.
            ContactEditNewActivity.contactFieldChangesBeanMap.put(id, changesBean);
        }

        // Sets a base right drawable on tv_content; element types 2 and 8 redraw it below.
        TextViewDrawableUtil.drawRightTextView(mContext, viewHolder.tv_content, -1);

        // Reset to text first; amount fields then switch to a decimal number keyboard.
        viewHolder.et_content.setInputType(InputType.TYPE_CLASS_TEXT);
        // 设置只能输入数字
        if ("totalRevenue".equals(bean.getId()) || "otherRevenue".equals(bean.getId())
                || elementtype == 5) {
            viewHolder.et_content.setInputType(
                    InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
            if (!TextUtils.isEmpty(result)) {
                String formattedValue = TimeFormatUtils.getFormatPrice(result);
                // The watcher is already attached, so this setText runs onTextChanged (unless
                // isScroll is set), which strips the commas and writes the plain number to the
                // bean and the collections.
                viewHolder.et_content.setText(formattedValue);
            }
        }

        switch (elementtype) {
            case 1:// 输入框
                // Single-line input, 40dp high.
                RelativeLayout.LayoutParams layoutParams =
                        (RelativeLayout.LayoutParams) viewHolder.et_content.getLayoutParams();
                layoutParams.height = DisplayUtil.dp2px(40);
                viewHolder.et_content.setLayoutParams(layoutParams);

                viewHolder.et_content.setVisibility(View.VISIBLE);
                viewHolder.tv_content.setVisibility(View.INVISIBLE);
                // Default fields only; custom fields were recorded above.
                if (!TextUtils.isEmpty(id) && !(indexPage >= 2)) {// 默认字段：
                    ContactEditNewActivity.contactJsonObject.put(id, result);
                }
                break;
            case 2:
                viewHolder.et_content.setVisibility(View.INVISIBLE);
                viewHolder.tv_content.setVisibility(View.VISIBLE);
                // Action types 1 to 4 show a right arrow; action type 5 and the single-choice case
                // replace it with a dropdown icon.
                TextViewDrawableUtil.drawRightTextView(mContext, viewHolder.tv_content,
                        R.drawable.icon_arrow_right);
                List<OpportunityDropItemBean> lists = bean.getLists();
                JSONArray jsonArray = new JSONArray();
                // Action type 1 records nothing in the JSON object.
                if (bean.getActiontype() == 1) {// 机会
                } else if (bean.getActiontype() == 2) {// 公司
                    if (null != lists && lists.size() > 0) {
                        // Only the first list item is used as the company, stored as a one-element
                        // array of companyId and companyName.
                        OpportunityDropItemBean companyItem = lists.get(0);
                        JSONObject comJsonObject = new JSONObject();
                        comJsonObject.put("companyId", companyItem.getId());
                        comJsonObject.put("companyName", companyItem.getValue());
                        jsonArray.add(comJsonObject);
                    }
                    // The array is written even when empty, and the id is not checked for
                    // emptiness here, unlike types 1, 4, 5 and 8.
                    if (!(indexPage >= 2)) {// /默认字段：
                        ContactEditNewActivity.contactJsonObject.put(id, jsonArray);
                    }
                } else if (bean.getActiontype() == 3) {// 联系人
                    if (null != lists && lists.size() > 0) {
                        // Every selected contact becomes one contactId/contactName object.
                        for (OpportunityDropItemBean contactItem : lists) {
                            JSONObject conJsonObject = new JSONObject();
                            conJsonObject.put("contactId", contactItem.getId());
                            conJsonObject.put("contactName", contactItem.getValue());
                            jsonArray.add(conJsonObject);
                        }
                    }
                    if (!(indexPage >= 2)) {// /默认字段：
                        ContactEditNewActivity.contactJsonObject.put(id, jsonArray);
                    }
                } else if (bean.getActiontype() == 4) {// 团队成员
                    if (null != lists && lists.size() > 0) {
                        // Each team member becomes one teamUserId/teamUserName object.
                        for (OpportunityDropItemBean userItem : lists) {
                            JSONObject teamJsonObject = new JSONObject();
                            teamJsonObject.put("teamUserId", userItem.getId());
                            teamJsonObject.put("teamUserName", userItem.getValue());
                            jsonArray.add(teamJsonObject);
                        }
                    }
                    if (!(indexPage >= 2)) {// /默认字段：
                        ContactEditNewActivity.contactJsonObject.put(id, jsonArray);
                    }
                } else if (bean.getActiontype() == 5) {// 多个选择 下拉
                    TextViewDrawableUtil.drawRightTextView(mContext, viewHolder.tv_content,
                            R.drawable.icon_dropdown);

                    if (!TextUtils.isEmpty(bean.getValueid())) {
                        String valueId = bean.getValueid();
                        // valueid holds comma-separated option ids; "3,,7" splits into "3", "" and
                        // "7", the empty piece is skipped, and two objects are added.
                        String[] valueIds = valueId.split(",");
                        for (String optionId : valueIds) {
                            if (!TextUtils.isEmpty(optionId)) {
                                String columnValue = "";
                                List<OpportunityDropItemBean> options = bean.getLists();
                                // Linear search for the option's label; an id with no match is
                                // still added, with value "".
                                for (OpportunityDropItemBean item : options) {
                                    if (optionId.equals(item.getId())) {
                                        columnValue = item.getValue();
                                        break;
                                    }
                                }
                                JSONObject optionJson = new JSONObject();
                                optionJson.put("id", optionId);
                                optionJson.put("value", columnValue);
                                jsonArray.add(optionJson);
                            }
                        }
                    }
                    if (!(indexPage >= 2)) {// /默认字段：
                        ContactEditNewActivity.contactJsonObject.put(id, jsonArray);
                    }
                } else {// 单选下拉
                    TextViewDrawableUtil.drawRightTextView(mContext, viewHolder.tv_content,
                            R.drawable.icon_dropdown);
                    if (!(indexPage >= 2)) {
                        // A single-choice dropdown stores just its valueid, or "" when none is
                        // set.
                        ContactEditNewActivity.contactJsonObject.put(id,
                                bean.getValueid() == null ? "" : bean.getValueid());
                    }
                }
                break;
            case 3:// 日期各式框
                // Date fields are read-only text and nothing is written to the JSON object at
                // build time.
                viewHolder.et_content.setVisibility(View.INVISIBLE);
                viewHolder.tv_content.setVisibility(View.VISIBLE);
                break;
            case 4:// 多行输入框
                viewHolder.et_content.setVisibility(View.VISIBLE);
                viewHolder.tv_content.setVisibility(View.INVISIBLE);
                viewHolder.et_content.setSingleLine(false);
                RelativeLayout.LayoutParams multiLineParams =
                        (RelativeLayout.LayoutParams) viewHolder.et_content.getLayoutParams();
                // Multi-line input gets a fixed 110dp height; the touch listener above handles its
                // scrolling inside a list.
                multiLineParams.height = DisplayUtil.dp2px(110);
                viewHolder.et_content.setLayoutParams(multiLineParams);

                if (!TextUtils.isEmpty(id) && !(indexPage >= 2)) {// 默认字段：
                    ContactEditNewActivity.contactJsonObject.put(id, result);
                }
                break;
            case 5:// +数字
                RelativeLayout.LayoutParams amountParams = (RelativeLayout.LayoutParams) viewHolder.et_content
                        .getLayoutParams();
                amountParams.height = DisplayUtil.dp2px(40);
                viewHolder.et_content.setLayoutParams(amountParams);

                viewHolder.et_content.setVisibility(View.VISIBLE);
                viewHolder.tv_content.setVisibility(View.INVISIBLE);
                if (!TextUtils.isEmpty(id) && !(indexPage >= 2)) {// 默认字段：
                    // This runs after the setText above, so for default fields the entry ends up
                    // as result, the value read from the bean before formatting.
                    ContactEditNewActivity.contactJsonObject.put(id, result);
                }
                break;
            case 8:// 下拉菜单
                viewHolder.et_content.setVisibility(View.INVISIBLE);
                viewHolder.tv_content.setVisibility(View.VISIBLE);

                TextViewDrawableUtil.drawRightTextView(mContext, viewHolder.tv_content,
                        R.drawable.icon_dropdown);
                if (!TextUtils.isEmpty(id) && !(indexPage >= 2)) {
                    // The shown text itself is stored for element type 8.
                    ContactEditNewActivity.contactJsonObject.put(id, result);
                }
                break;
        }

        // Action type is checked first; only rows with none of types 1 to 5 fall through to the
        // element-type check.
        viewHolder.tv_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    if (bean.getActiontype() == 1) {// 机会
                        callBack.actionOpportunity();
                    } else if (bean.getActiontype() == 2) {// 公司
                        OpportunityDropItemBean companyBean =
                                null;
                        // bean.getLists().get(0) throws when the list is null or empty; the
                        // exception is caught, so actionCompany receives null in that case.
                        try {
                            companyBean =
                                    bean.getLists().get(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        callBack.actionCompany(companyBean);

                    } else if (bean.getActiontype() == 3) {// 联系人
                        callBack.actionContact();
                    } else if (bean.getActiontype() == 4) {// 团队成员
                        callBack.actionTeam();
                    } else if (bean.getActiontype() == 5) {// 多个选择
                        // indexPage and position let the host find the field again, and
                        // layout_content is the row's content view passed along with it.
                        callBack.actionCategories(indexPage, position, bean.getId(),
                                viewHolder.layout_content);
                    } else {
                        // Element types 3 and 8 open the calendar; any other element type goes to
                        // clickItem.
                        if (bean.getElementtype() == 3 || bean.getElementtype() == 8) {// 时间
                            callBack.actionCalendar(indexPage, position, bean);
                        } else {// 其他下拉
                            callBack.clickItem(indexPage, position, bean.getId(),
                                    viewHolder.layout_content);
                        }
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Looks up the row's four views once, right after inflation.
     */
    private class ViewHolder {
        public TextView tv_title;
        public RelativeLayout layout_content;
        public EditText et_content;
        public TextView tv_content;

        public ViewHolder(View v) {
            tv_title = v.findViewById(R.id.tv_title);
            layout_content = v.findViewById(R.id.layout_content);
            et_content = v.findViewById(R.id.et_content);
            tv_content = v.findViewById(R.id.tv_content);
        }
    }

    /**
     * Implemented by the host screen to open the picker or selector that matches the field's
     * action or element type.
     */
    public interface CallBack {
        void actionOpportunity();

        void actionCompany(OpportunityDropItemBean companyBean);

        void actionContact();

        void actionTeam();

        void actionCategories(int indexPage, int position, String id, View view);

        void clickItem(int indexPage, int position, String id, View view);

        void actionCalendar(int indexPage, int position, FieldsBean bean);
    }

    /**
     * Without a callback, taps on tv_content do nothing.
     */
    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }


}
