/*
 * Shows a contact's summary card: photo, name, company with job title, email and phone. The views
 * are inflated and bound in every constructor, and setData fills them from a ContactsBean.
 */
package com.brivotor.manager.ui.view.contact;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivotor.manager.R;
import com.brivotor.manager.bean.ContactsBean;
import com.brivotor.manager.ui.view.ImageView.RoundAngleImageView;
import com.brivotor.manager.util.ContactUtil;
import com.brivotor.manager.util.ImageLoaderOptions;

public class ContactHeaderView extends LinearLayout {

    @BindView(R.id.iv_contact)
    RoundAngleImageView iv_contact;
    @BindView(R.id.tv_name)
    TextView tv_name;
    @BindView(R.id.tv_desc)
    TextView tv_desc;
    @BindView(R.id.tv_email)
    TextView tv_email;
    @BindView(R.id.tv_call)
    TextView tv_call;

    public ContactHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public ContactHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ContactHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public ContactHeaderView(Context context, boolean z) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_contact_header, this, true);
        ButterKnife.bind(this);
    }

    /**
     * bean must not be null. The photo URI is looked up from the phone and email, and Universal
     * Image Loader loads it into iv_contact using the header display options.
     */
    public void setData(ContactsBean bean) {
        //图片
        String uri = ContactUtil.getInstance().getContactPhotoUri(getContext(),bean.getPhone(),bean.getEmail());
        ImageLoader.getInstance().displayImage(uri, iv_contact, ImageLoaderOptions.optionsUserHeader);
        tv_name.setText(bean.getContactName());
        // String concatenation turns a null part into the text "null", so a missing job title
        // shows as "Acme null".
        tv_desc.setText(bean.getMainCompany() + " " + bean.getJobTitle());
        tv_email.setText(bean.getEmail());
        tv_call.setText(bean.getPhone());
    }
}
