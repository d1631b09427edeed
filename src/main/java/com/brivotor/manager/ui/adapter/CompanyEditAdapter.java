/*
 * Renders a list of company fields as editable rows and keeps both a CompanyDetailBean and the
 * static companyJsonObject on CompanyEditActivity in step with what the rows show. Each row's
 * field id picks the bean property it displays and the JSON key it writes. Binding a row writes
 * the bean's current value under that key. Typing in the row's EditText then updates the bean and
 * the JSON together. The public isScroll flag mutes those typing writes. getView reads the bean
 * for every row, so setCompanyDetailBean must be called before the list is first laid out.
 */
package com.brivotor.manager.ui.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivotor.manager.R;
import com.brivotor.manager.bean.CompanyDetailBean;
import com.brivotor.manager.bean.ContactsBean;
import com.brivotor.manager.bean.FieldsBean;
import com.brivotor.manager.bean.TeamBean;
import com.brivotor.manager.ui.activity.company.CompanyEditActivity;
import com.brivotor.manager.util.TextViewDrawableUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：编辑
 */

public class CompanyEditAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    /**
     * The adapter owns this list: setList copies entries into it, so later changes to the caller's
     * list do not reach the rows.
     */
    private List<FieldsBean> list = new ArrayList<>();
    CompanyDetailBean companyDetailBean;
    /**
     * Read by every row's text watcher at the moment text changes, not when the row is built.
     * Flipping it affects all rows already on screen.
     */
    public boolean isScroll = false;


    public List<FieldsBean> getList() {
        return list;
    }

    /**
     * A null or empty argument just clears the rows. No notifyDataSetChanged is issued here, so
     * the caller must trigger a redraw.
     */
    public void setList(List<FieldsBean> list) {
        this.list.clear();
        if (list != null && list.size() > 0){
            this.list.addAll(list);
        }
    }

    public void setCompanyDetailBean(CompanyDetailBean companyDetailBean) {
        this.companyDetailBean = companyDetailBean;
    }

    public CompanyDetailBean getCompanyDetailBean() {
        return companyDetailBean;
    }

    public boolean isScroll() {
        return isScroll;
    }

    public void setScroll(boolean scroll) {
        isScroll = scroll;
    }

    public CompanyEditAdapter(Context context) {
        super();
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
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
        // Ids are positions, so they shift when setList replaces the rows.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row every time, so no text watcher is carried over from a recycled view
        convertView = inflater.inflate(R.layout.adapter_opportunity_edit, null);
        ViewHolder viewHolder = new ViewHolder(convertView);
        final FieldsBean fieldsBean = getItem(position);
        viewHolder.tv_title.setText(fieldsBean.getLable());
        // Defaults are an editable single-line row; the elementtype checks below override them. A
        // type outside 1, 2, 3, 4 and 101 keeps these defaults.
        viewHolder.et_content.setVisibility(View.VISIBLE);
        viewHolder.tv_content.setVisibility(View.INVISIBLE);
        viewHolder.et_content.setLines(1);
        viewHolder.tv_content.setLines(1);

        // The watcher is attached before the setText calls further down. Filling the row therefore
        // fires onTextChanged as well, rewriting the same value, unless isScroll is true at that
        // moment.
        viewHolder.et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(isScroll)
                    return;
                // Reads the item again through the captured position rather than the outer
                // fieldsBean.
                FieldsBean fieldsBean = getItem(position);
                String current = s.toString();
                String key = "";
                // The ids and keys here mirror the plain-text cases of the binding switch below.
                // Any other id, such as a contacts or team row, leaves key empty, so nothing is
                // written to the JSON.
                switch (fieldsBean.getId()){
                    case "company name":
                        companyDetailBean.setCompanyName(current);
                        key = "companyName";
                        break;
                    case "phone":
                        companyDetailBean.setPhone(current);
                        key = "phone";
                        break;
                    case "email":
                        companyDetailBean.setEmail(current);
                        key = "email";
                        break;
                    case "address":
                        companyDetailBean.setAddress(current);
                        key = "address";
                        break;
                    case "fax":
                        companyDetailBean.setFax(current);
                        key = "fax";
                        break;
                    case "city":
                        companyDetailBean.setCity(current);
                        key = "city";
                        break;
                    case "state/province":
                        companyDetailBean.setState(current);
                        key = "state";
                        break;
                    case "country/region":
                        companyDetailBean.setCountry(current);
                        key = "country";
                        break;
                    case "zip/postal code":
                        companyDetailBean.setZipCode(current);
                        key = "zipCode";
                        break;
                    case "web page":
                        companyDetailBean.setWebsite(current);
                        key = "website";
                        break;
                }
                if(!TextUtils.isEmpty(key)){
                    CompanyEditActivity.companyJsonObject.put(key, current);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        // 1 is single-line entry. 2 is read-only text with a dropdown icon. 3 is plain read-only
        // text. 4 is entry widened to five lines. 101 is read-only text with a right arrow.
        int elementtype = fieldsBean.getElementtype();
        if (elementtype == 1) {
            viewHolder.et_content.setVisibility(View.VISIBLE);
            viewHolder.tv_content.setVisibility(View.INVISIBLE);
        } else if (elementtype == 2) {
            viewHolder.et_content.setVisibility(View.INVISIBLE);
            viewHolder.tv_content.setVisibility(View.VISIBLE);
            TextViewDrawableUtil.drawRightTextView(mContext, viewHolder.tv_content, R.drawable.icon_dropdown);
        } else if(elementtype == 3){
            viewHolder.et_content.setVisibility(View.INVISIBLE);
            viewHolder.tv_content.setVisibility(View.VISIBLE);
        } else if(elementtype == 4){
            viewHolder.et_content.setVisibility(View.VISIBLE);
            viewHolder.tv_content.setVisibility(View.INVISIBLE);
            viewHolder.et_content.setLines(5);
        } else if(elementtype == 101){
            viewHolder.et_content.setVisibility(View.INVISIBLE);
            viewHolder.tv_content.setVisibility(View.VISIBLE);
            TextViewDrawableUtil.drawRightTextView(mContext, viewHolder.tv_content, R.drawable.icon_arrow_right);
        }

        // For text fields this switch sets both the EditText and the value written to the JSON
        // under the bean-style key. For example, "zip/postal code" yields key "zipCode" with the
        // bean's zip code.
        CompanyDetailBean detailBean = companyDetailBean;
        // Unknown fields are stored under their own id with an empty value
        String key = fieldsBean.getId();
        String value = "";
        switch (fieldsBean.getId()){
            case "company name":
                {
                    value = detailBean.getCompanyName();
                    key = "companyName";
                    viewHolder.et_content.setText(detailBean.getCompanyName());
                }
                break;
            case "phone":{
                value = detailBean.getPhone();
                key = "phone";
                viewHolder.et_content.setText(detailBean.getPhone());
            }
                break;
            case "email":{
                value = detailBean.getEmail();
                key = "email";
                viewHolder.et_content.setText(detailBean.getEmail());
            }
                break;
            case "address":{
                value = detailBean.getAddress();
                key = "address";
                viewHolder.et_content.setText(detailBean.getAddress());
            }
                break;
            case "fax":{
                value = detailBean.getFax();
                key = "fax";
                viewHolder.et_content.setText(detailBean.getFax());
            }
                break;
            // The whole contact beans are serialised through fastjson, so every property of each
            // bean lands in primaryContacts. A null list leaves any existing primaryContacts entry
            // in the JSON as it was.
            case "primary contact":{
                viewHolder.tv_content.setText(detailBean.getPrimaryContactsSB());
                List<ContactsBean> primaryContactsBeanList =  detailBean.getPrimaryContacts();
                JSONArray primaryContactsArray = new JSONArray();
                if(primaryContactsBeanList != null){
                    primaryContactsArray = JSONArray.parseArray(JSON.toJSONString(primaryContactsBeanList));
                    CompanyEditActivity.companyJsonObject.put("primaryContacts", primaryContactsArray);
                }
            }
            break;
            // Unlike primary contacts, each entry here keeps only contactId and contactName.
            case "contacts":{
                viewHolder.tv_content.setText(detailBean.getContactsSB());
                List<ContactsBean> contactsBeanList =  detailBean.getContacts();
                JSONArray contactsArray = new JSONArray();
                if(contactsBeanList != null){
                    for(ContactsBean contactsBean : contactsBeanList){
                        JSONObject jSONObject = new JSONObject();
                        jSONObject.put("contactId", contactsBean.getContactId());
                        jSONObject.put("contactName", contactsBean.getContactName());
                        contactsArray.add(jSONObject);
                    }
                    CompanyEditActivity.companyJsonObject.put("contacts", contactsArray);
                }
            }
            break;
            // Builds the display text and the teams array in one pass over the same list. A null
            // list shows empty text and leaves the JSON's teams entry untouched.
            case"team":
            {
                List<TeamBean> colleague = detailBean.getTeams();
                StringBuffer sb = new StringBuffer();
                JSONArray jsonArray = new JSONArray();
                if(colleague != null){
                    for(TeamBean userBean : colleague){
                        sb.append(userBean.getTeamUserName());
                        sb.append(", ");
                        JSONObject jSONObject = new JSONObject();
                        jSONObject.put("teamUserId", userBean.getTeamUserId());
                        jSONObject.put("teamUserName", userBean.getTeamUserName());
                        jsonArray.add(jSONObject);
                    }
                    // Drops the trailing separator. For names A and B the buffer is "A, B, "
                    // (length 6) and becomes "A, B". An empty list leaves length 0, so nothing is
                    // cut and teams becomes an empty array.
                    if(sb.length() > 1){
                        sb.setLength(sb.length() - 2);
                    }
                    CompanyEditActivity.companyJsonObject.put("teams", jsonArray);
                }
                viewHolder.tv_content.setText(sb.toString());
            }
            break;
            case "city":{
                value = detailBean.getCity();
                key = "city";
                viewHolder.et_content.setText(detailBean.getCity());
            }
            break;
            case "state/province":{
                value = detailBean.getState();
                key = "state";
                viewHolder.et_content.setText(detailBean.getState());
            }
            break;
            case "country/region":{
                value = detailBean.getCountry();
                key = "country";
                viewHolder.et_content.setText(detailBean.getCountry());
            }
            break;
            case "zip/postal code":{
                value = detailBean.getZipCode();
                key = "zipCode";
                viewHolder.et_content.setText(detailBean.getZipCode());
            }
            break;
            case "web page":{
                value = detailBean.getWebsite();
                key = "website";
                viewHolder.et_content.setText(detailBean.getWebsite());
            }
            break;
        }
        // These three rows leave value empty and key as the raw id. Without this skip, "contacts"
        // would overwrite the array put above with an empty string. "team" and "primary contact"
        // would each add an extra empty entry beside teams and primaryContacts.
        if(!TextUtils.isEmpty(key) && !key.equalsIgnoreCase("contacts") && !key.equalsIgnoreCase("team") && !key.equalsIgnoreCase("primary contact")){
            CompanyEditActivity.companyJsonObject.put(key, value);
        }
        return convertView;
    }

    /**
     * Looks up the three child views once for each inflated row; it is not stored on the view,
     * since every call inflates a new one.
     */
    private class ViewHolder {
        TextView tv_title;
        EditText et_content;
        TextView tv_content;

        ViewHolder(View convertView) {
            tv_title = convertView.findViewById(R.id.tv_title);
            et_content = convertView.findViewById(R.id.et_content);
            tv_content = convertView.findViewById(R.id.tv_content);
        }
    }


}
