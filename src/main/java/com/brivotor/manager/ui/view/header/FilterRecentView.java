/*
 * A header label that opens a dropdown list of saved view settings and reports which one the user
 * picks. The popup and its content view are built once, when the view is created. Tapping the
 * label reads the current ViewSettingBean from UserManager, fills the popup with the contacts,
 * companies or opportunities list chosen by filterType, then shows it below the label. Picking an
 * item puts its view name on the label, forwards the item to the outer CallBack and always
 * dismisses the popup. Callers set filterType through setFilterType before the first tap, or the
 * popup shows whatever data it last held.
 */
package com.brivotor.manager.ui.view.header;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brivotor.manager.R;
import com.brivotor.manager.bean.ViewSettingBean;
import com.brivotor.manager.bean.ViewSettingItemBean;
import com.brivotor.manager.ui.view.popup.CustomPopupWindow;
import com.brivotor.manager.ui.view.popup.PopFilterRecentView;
import com.brivotor.manager.util.UserManager;

public class FilterRecentView extends LinearLayout {

    /**
     * filterType must equal one of these three strings for a tap to load data into the popup; any
     * other value, including the empty default, skips loading.
     */
    public static final String ContactsType = "Contacts";
    public static final String OpportunitiesType = "Opportunities";
    public static final String CompaniesType = "Companies";
    public String filterType = "";
    @BindView(R.id.tv_recent)
    TextView tv_recent;
    PopFilterRecentView popFilterRecentView;
    CustomPopupWindow mCategoryPopupWindow;
    String defFilter = "";
    private CallBack callBack;

    public FilterRecentView(Context context) {
        super(context);
        initView(context);
    }

    public FilterRecentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FilterRecentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_filter_recent, this);
        ButterKnife.bind(this, view);
        tv_recent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewSettingBean viewSettingBean = UserManager.getInstance().getViewSettingBean();
                // With no view settings stored, the tap does nothing and no popup appears.
                if (viewSettingBean == null) return;

                switch (filterType) {
                    case ContactsType:
                        popFilterRecentView.setData(viewSettingBean.getContacts());
                        break;
                    case CompaniesType:
                        popFilterRecentView.setData(viewSettingBean.getCompanies());
                        break;
                    case OpportunitiesType:
                        popFilterRecentView.setData(viewSettingBean.getOpportunities());
                        break;
                    // An unknown filterType leaves the popup's previous list in place, and the
                    // popup still opens.
                    default:
                        break;
                }

                // The show runs as a later message on the thread's Handler rather than inside the
                // click callback itself.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        showPopupWindow(mCategoryPopupWindow, tv_recent);
                    }
                });
            }

        });
        // The popup is built once per view. The click listener only reads popFilterRecentView and
        // mCategoryPopupWindow when tapped, by which time both are set.
        initPopupWindow();
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    private void initPopupWindow() {
        popFilterRecentView = new PopFilterRecentView(getContext());
        popFilterRecentView.setCallBack(new PopFilterRecentView.CallBack() {
            @Override
            public void selectOne(Object object, int pos) {
                // If the picked object is not a ViewSettingItemBean, the cast throws, the catch
                // logs it, and both the label update and the outer callback are skipped. The
                // finally block still closes the popup in that case.
                try {
                    ViewSettingItemBean bean = (ViewSettingItemBean) object;
                    tv_recent.setText(bean.getViewName());
                    if (callBack != null) {
                        callBack.filterRecent(object, pos);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    hidePopupWindow(mCategoryPopupWindow);
                }
            }
        });
        // Back-key and outside-touch dismissal are turned on so the list can be closed without
        // making a choice.
        mCategoryPopupWindow = new CustomPopupWindow(popFilterRecentView);
        mCategoryPopupWindow.enableKeyBackDismiss(); //enable key back dismiss
        mCategoryPopupWindow.enablOutsideClickDismiss(); //enable outside click dismiss
    }

    /**
     * Returns true only when it actually opened the popup; a second tap while the popup is open is
     * ignored.
     */
    private boolean showPopupWindow(CustomPopupWindow popup, View parent) {
        if (popup != null && !popup.isShowing()) {

            popup.showAsDropDown(parent);
            return true;
        }
        return false;
    }

    /**
     * Returns true only when the popup was open and has been dismissed.
     */
    private boolean hidePopupWindow(PopupWindow popup) {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            return true;
        }
        return false;
    }

    /**
     * Receives the picked item and its position exactly as the popup reported them.
     */
    public interface CallBack {
        void filterRecent(Object object, int pos);
    }

}
