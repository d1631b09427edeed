/*
 * Shows one row per field definition of a contact form and keeps each row, the contact bean and
 * the shared JSON object ContactEditActivity.contactJsonObject in step. Each getView call inflates
 * a row and attaches a watcher that copies typed text into the bean and the JSON. It then picks
 * the visible widget from the element type, fills the row from the bean and writes the row's
 * current value into the JSON under a property name mapped from the field id. setContactsBean must
 * be called before any row is drawn. Setting isScroll makes the watchers ignore text changes.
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

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivotor.manager.R;
import com.brivotor.manager.bean.ContactsDetailBean;
import com.brivotor.manager.bean.FieldsBean;
import com.brivotor.manager.bean.TeamBean;
import com.brivotor.manager.ui.activity.contact.ContactEditActivity;
import com.brivotor.manager.util.DisplayUtil;
import com.brivotor.manager.util.TextViewDrawableUtil;

import java.util.ArrayList;
import java.util.List;

public class ContactEditAdapter extends BaseAdapter {
	/**
	 * Used by getView to draw the right-side icons on rows that show a TextView.
	 */
	private Context mContext;
	private LayoutInflater inflater;
	private List<FieldsBean> list = new ArrayList<FieldsBean>();
	// 记录滑动状态，若是滑动则不记录数据
	public boolean isScroll = false;

	/**
	 * Read and written by getView and its watchers with no null check, so it must be set before
	 * the list asks for rows.
	 */
	ContactsDetailBean contactsBean;

	public ContactEditAdapter(Context context) {
		this.mContext = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Returns the adapter's own list, so changes to it change what the adapter shows.
	 */
	public List<FieldsBean> getList() {
		return list;
	}

	/**
	 * Copies the given elements into the adapter's list; null or empty input leaves it empty. It
	 * does not call notifyDataSetChanged, so the list redraws only when the caller triggers that.
	 */
	public void setList(List<FieldsBean> list) {
		this.list.clear();
		if (list != null && list.size() > 0) {
			this.list.addAll(list);
		}
	}

	public void setContactsBean(ContactsDetailBean contactsBean) {
		this.contactsBean = contactsBean;
	}

	public boolean isScroll() {
		return isScroll;
	}

	public void setScroll(boolean isScroll) {
		this.isScroll = isScroll;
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
		// The position doubles as the id, so ids follow list order rather than the fields
		// themselves.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		// A new row is inflated on every call, so the watcher added below is the only one on this
		// EditText.
		view = inflater.inflate(R.layout.adapter_opportunity_edit, null);
		holder = new ViewHolder(view);
		view.setTag(holder);
		FieldsBean item = getItem(position);
		holder.tv_title.setText(item.getLable());
		// Defaults first: element types the switch below does not list keep a visible one-line
		// EditText.
		holder.et_content.setVisibility(View.VISIBLE);
		holder.tv_content.setVisibility(View.INVISIBLE);
		holder.et_content.setLines(1);
		holder.tv_content.setLines(1);
		// Attached before the row is filled, so the setText calls further down also run this
		// watcher. Unless isScroll is set, it writes the loaded value back to the bean and the
		// JSON.
		holder.et_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before,
					int count) {
				if (isScroll) {
					return;
				}
				String value;
				// The field is looked up by the captured position on each change, so it reflects
				// the list at the time of typing.
				FieldsBean fieldsBean = getItem(position);
				String propertyName = "";
				String contentStr = charSequence.toString();

				switch (fieldsBean.getId()) {
				case "firstname":
					value = contentStr;
					propertyName = "firstName";
					// Rebuilds the text by splitting on single spaces with limit -1, which keeps
					// empty pieces. Each empty piece adds one space, each word goes through
					// DisplayUtil.toUpperCaseFirstOne and adds a space, and the last space is then
					// dropped. For example, "ann  lee " splits into "ann", "", "lee", "", so both
					// gaps and the trailing space come back in place.
					StringBuffer firstName = new StringBuffer();
					String[] sFirstNames = value.split(" ", -1);
					for (String aSName : sFirstNames) {
						if (TextUtils.isEmpty(aSName)) {
							firstName.append(" ");
							continue;
						}
						firstName.append(DisplayUtil.toUpperCaseFirstOne(aSName));
						firstName.append(" ");
					}
					if (firstName.length() > 0) {
						firstName.setLength(firstName.length() - 1);
					}
					contactsBean.setFirstName(firstName.toString());
					// The watcher is removed around setText because setText fires onTextChanged
					// again, which would rebuild and set the text over and over.
					holder.et_content.removeTextChangedListener(this);
					holder.et_content.setText(firstName.toString());
					holder.et_content.addTextChangedListener(this);
					// setText moves the cursor to the start, so it is put back where the edit left
					// it (start plus count); the rebuilt text has the same length as the typed one.
					holder.et_content.setSelection(start + count);
					break;
				case "middlename":
					value = contentStr;
					propertyName = "middleName";
					StringBuffer middleName = new StringBuffer();
					// Same rebuild as the first name: the pieces are split with empty ones kept,
					// words are capitalized, and the final extra space is removed.
					String[] sMiddleNames = value.split(" ", -1);
					for (String aSName : sMiddleNames) {
						if (TextUtils.isEmpty(aSName)) {
							middleName.append(" ");
							continue;
						}
						middleName.append(DisplayUtil.toUpperCaseFirstOne(aSName));
						middleName.append(" ");
					}
					if (middleName.length() > 0) {
						middleName.setLength(middleName.length() - 1);
					}
					contactsBean.setMiddleName(middleName.toString());
					holder.et_content.removeTextChangedListener(this);
					holder.et_content.setText(middleName.toString());
					holder.et_content.addTextChangedListener(this);
					holder.et_content.setSelection(start + count);
					break;
				case "lastname":
					value = contentStr;
					propertyName = "lastName";
					StringBuffer lastName = new StringBuffer();
					// Same rebuild again, written to the bean's last name.
					String[] aLastNames = value.split(" ", -1);
					for (String aSName : aLastNames) {
						if (TextUtils.isEmpty(aSName)) {
							lastName.append(" ");
							continue;
						}
						lastName.append(DisplayUtil.toUpperCaseFirstOne(aSName));
						lastName.append(" ");
					}
					if (lastName.length() > 0) {
						lastName.setLength(lastName.length() - 1);
					}
					contactsBean.setLastName(lastName.toString());
					holder.et_content.removeTextChangedListener(this);
					holder.et_content.setText(lastName.toString());
					holder.et_content.addTextChangedListener(this);
					holder.et_content.setSelection(start + count);
					break;
				// The remaining text fields are stored as typed, with no reformatting and no
				// cursor reset.
				case "name":
					value = contentStr;
					propertyName = "contactName";
					contactsBean.setContactName(value);
					break;
				case "email":
					value = contentStr;
					propertyName = "email";
					contactsBean.setEmail(value);
					break;
				case "mobile":
					value = contentStr;
					propertyName = "mobilePhone";
					contactsBean.setMobilePhone(value);
					break;
				case "company":
					value = contentStr;
					propertyName = "companyName";
					contactsBean.setCompanyName(value);
					break;
				case "department":
					value = contentStr;
					propertyName = "department";
					contactsBean.setDepartment(value);
					break;
				case "job title":
					value = contentStr;
					propertyName = "jobTitle";
					contactsBean.setJobTitle(value);
					break;
				case "business phone":
					value = contentStr;
					propertyName = "businessPhone";
					contactsBean.setBusinessPhone(value);
					break;
				case "home phone":
					value = contentStr;
					propertyName = "homePhone";
					contactsBean.setHomePhone(value);
					break;
				case "title":
					value = contentStr;
					propertyName = "title";
					contactsBean.setTitle(value);
					break;
				case "suffix":
					value = contentStr;
					propertyName = "suffix";
					contactsBean.setSuffix(value);
					break;
				case "business address":
					value = contentStr;
					propertyName = "businessAddress";
					contactsBean.setBusinessAddress(value);
					break;
				case "city":
					value = contentStr;
					propertyName = "businessCity";
					contactsBean.setBusinessCity(value);
					break;
				case "state province":
					value = contentStr;
					propertyName = "businessState";
					contactsBean.setBusinessState(value);
					break;
				case "country/region":
					value = contentStr;
					propertyName = "businessCountry";
					contactsBean.setBusinessCountry(value);
					break;
				case "zip/postal code":
					value = contentStr;
					propertyName = "businessZipCode";
					contactsBean.setBusinessZipCode(value);
					break;
				case "business fax":
					value = contentStr;
					propertyName = "businessFax";
					contactsBean.setBusinessFax(value);
					break;
				case "web page":
					value = contentStr;
					propertyName = "website";
					contactsBean.setWebsite(value);
					break;
				case "categories":
					value = contentStr;
					propertyName = "categories";
					contactsBean.setCategories(value);
					break;
				// For field ids with no case, propertyName stays empty, so typing in such a row
				// changes neither the bean nor the JSON.
				default:
					value = "";
					break;
				}
				// Every listed id writes its value to the JSON on each change, so the JSON always
				// holds the latest text of every edited row.
				if (!TextUtils.isEmpty(propertyName)) {
					ContactEditActivity.contactJsonObject.put(propertyName, value);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
		// Types 1 and 4 edit in place, and 4 gets five lines. Types 2, 3 and 101 show a read-only
		// TextView: 2 with a dropdown icon, 101 with a right arrow and 3 with no icon. INVISIBLE
		// keeps the hidden widget's space, so rows keep the same height.
		switch (item.getElementtype()) {
		case 1:
			holder.et_content.setVisibility(View.VISIBLE);
			holder.tv_content.setVisibility(View.INVISIBLE);
			break;
		case 2:
			holder.et_content.setVisibility(View.INVISIBLE);
			holder.tv_content.setVisibility(View.VISIBLE);
			TextViewDrawableUtil.drawRightTextView(mContext, holder.tv_content,
					R.drawable.icon_dropdown);
			break;
		case 3:
			holder.et_content.setVisibility(View.INVISIBLE);
			holder.tv_content.setVisibility(View.VISIBLE);
			break;
		case 4:
			holder.et_content.setVisibility(View.VISIBLE);
			holder.tv_content.setVisibility(View.INVISIBLE);
			holder.et_content.setLines(5);
			break;
		case 101:
			holder.et_content.setVisibility(View.INVISIBLE);
			holder.tv_content.setVisibility(View.VISIBLE);
			TextViewDrawableUtil.drawRightTextView(mContext, holder.tv_content,
					R.drawable.icon_arrow_right);
			break;
		}

		String value;
		// Starts as the raw field id. The listed cases replace it with the JSON property name; any
		// other id stays as it is and is stored with an empty value below.
		String propertyName = item.getId();
		// 存入参数
		switch (item.getId()) {
		case "firstname":
			value = contactsBean.getFirstName();
			// Loading text here runs the watcher above, which for the name fields also applies the
			// capitalization to what was loaded.
			holder.et_content.setText(contactsBean.getFirstName());
			propertyName = "firstName";
			break;
		case "middlename":
			value = contactsBean.getMiddleName();
			holder.et_content.setText(contactsBean.getMiddleName());
			propertyName = "middleName";
			break;
		case "lastname":
			value = contactsBean.getLastName();
			holder.et_content.setText(contactsBean.getLastName());
			propertyName = "lastName";
			break;
		case "name":
			value = contactsBean.getContactName();
			holder.et_content.setText(contactsBean.getContactName());
			propertyName = "contactName";
			break;
		case "email":
			value = contactsBean.getEmail();
			holder.et_content.setText(contactsBean.getEmail());
			propertyName = "email";
			break;
		case "mobile":
			value = contactsBean.getMobilePhone();
			holder.et_content.setText(contactsBean.getMobilePhone());
			propertyName = "mobilePhone";
			break;
		case "company":
			value = contactsBean.getCompanyName();
			holder.et_content.setText(contactsBean.getCompanyName());
			propertyName = "companyName";
			break;
		case "department":
			value = contactsBean.getDepartment();
			holder.et_content.setText(contactsBean.getDepartment());
			propertyName = "department";
			break;
		case "job title":
			value = contactsBean.getJobTitle();
			holder.et_content.setText(contactsBean.getJobTitle());
			propertyName = "jobTitle";
			break;
		case "business phone":
			value = contactsBean.getBusinessPhone();
			holder.et_content.setText(contactsBean.getBusinessPhone());
			propertyName = "businessPhone";
			break;
		case "home phone":
			value = contactsBean.getHomePhone();
			holder.et_content.setText(contactsBean.getHomePhone());
			propertyName = "homePhone";
			break;
		case "title":
			value = contactsBean.getTitle();
			holder.et_content.setText(contactsBean.getTitle());
			propertyName = "title";
			break;
		case "suffix":
			value = contactsBean.getSuffix();
			holder.et_content.setText(contactsBean.getSuffix());
			propertyName = "suffix";
			break;
		case "business address":
			value = contactsBean.getBusinessAddress();
			holder.et_content.setText(contactsBean.getBusinessAddress());
			propertyName = "businessAddress";
			break;
		case "city":
			value = contactsBean.getBusinessCity();
			holder.et_content.setText(contactsBean.getBusinessCity());
			propertyName = "businessCity";
			break;
		case "state province":
			value = contactsBean.getBusinessState();
			holder.et_content.setText(contactsBean.getBusinessState());
			propertyName = "businessState";
			break;
		case "country/region":
			value = contactsBean.getBusinessCountry();
			holder.et_content.setText(contactsBean.getBusinessCountry());
			propertyName = "businessCountry";
			break;
		case "zip/postal code":
			value = contactsBean.getBusinessZipCode();
			holder.et_content.setText(contactsBean.getBusinessZipCode());
			propertyName = "businessZipCode";
			break;
		case "business fax":
			value = contactsBean.getBusinessFax();
			holder.et_content.setText(contactsBean.getBusinessFax());
			propertyName = "businessFax";
			break;
		case "web page":
			value = contactsBean.getWebsite();
			holder.et_content.setText(contactsBean.getWebsite());
			propertyName = "website";
			break;
		case "categories":
			value = contactsBean.getCategories();
			holder.et_content.setText(contactsBean.getCategories());
			propertyName = "categories";
			break;
		// Builds the team names for display and a JSON array of id and name pairs from the bean's
		// team list. If the list is null, nothing is stored and the row shows empty text.
		case "team":
			List<TeamBean> teams = contactsBean.getTeams();
			StringBuffer teamName = new StringBuffer();
			JSONArray jsonArray = new JSONArray();
			if (teams != null) {
				for (TeamBean bean : teams) {
					teamName.append(bean.getTeamUserName());
					teamName.append(", ");
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("teamUserId", bean.getTeamUserId());
					jsonObject.put("teamUserName", bean.getTeamUserName());
					jsonArray.add(jsonObject);
				}
				// Removes the final ", ". For example, teams "A" and "B" build "A, B, ", which
				// becomes "A, B". An empty list leaves length 0, so nothing is cut and "teams" is
				// set to an empty array.
				if (teamName.length() > 1) {
					teamName.setLength(teamName.length() - 2);
				}
				ContactEditActivity.contactJsonObject.put("teams", jsonArray);
			}
			// The team row fills the TextView, not the EditText, so it is shown but not typed
			// into.
			holder.tv_content.setText(teamName.toString());
		default:
			value = "";
			break;
		}
		// Writes the row's current value at bind time, so the JSON has every shown field even if
		// the user never edits it.
		if (!TextUtils.isEmpty(propertyName)) {
			ContactEditActivity.contactJsonObject.put(propertyName, value);
		}
		return view;
	}

	/**
	 * Looks up the three row views once when the row is inflated; getView uses these references
	 * for both display and the watcher.
	 */
	private class ViewHolder {
		TextView tv_title, tv_content;
		EditText et_content;

		ViewHolder(View view) {
			tv_title = view.findViewById(R.id.tv_title);
			et_content = view.findViewById(R.id.et_content);
			tv_content = view.findViewById(R.id.tv_content);
		}
	}

	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

}
