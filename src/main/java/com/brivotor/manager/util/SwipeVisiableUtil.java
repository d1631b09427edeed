/*
 * Sizes the swipe-revealed action menu of a list row for several record types. Each method hides
 * the email, phone and location buttons that the item has no data for, and sets the menu
 * container's width from how many buttons it hid. It then stores that width, less a small inset,
 * under the row position in the touch listener's per-position map. The listener must be set before
 * rows are bound for widths to be stored. Without it the views are still sized but nothing is
 * recorded.
 */
package com.brivotor.manager.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.brivotor.manager.bean.CompaniesBean;
import com.brivotor.manager.bean.ContactsBean;
import com.brivotor.manager.bean.NextBean;
import com.brivotor.manager.bean.NotesBean;
import com.brivotor.manager.bean.OpportunitiesBean;
import com.brivotor.manager.ui.view.recyclerviewenhanced.RecyclerTouchListener;

/**
 * Shows or hides the swipe menu actions of a list row and shrinks the menu
 * by one button width for every hidden action.
 */
public class SwipeVisiableUtil {
    /**
     * Receives the per-row menu widths. It may stay null, and then every method skips the
     * recording step.
     */
    protected RecyclerTouchListener onTouchListener;

    public void setOnTouchListener(RecyclerTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }

    public void swipeContactVisiable(int position, ContactsBean item, RelativeLayout lyMain, RelativeLayout lyEmail, RelativeLayout lyPhone, RelativeLayout lyLocation, RelativeLayout lyOther) {
        // All sizes are dp values converted to pixels: a 6dp inset taken off before storing, 64dp
        // per button, and 262dp for the full menu.
        int width = DisplayUtil.dp2px(6);
        int onePiece = DisplayUtil.dp2px(64);
        int maxWidth = DisplayUtil.dp2px(262);
        int count = 0;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lyEmail.getLayoutParams();
        // A null or empty email hides the email button with INVISIBLE rather than GONE, so it
        // keeps its place in the RelativeLayout. It is shifted by one button width through a
        // negative right margin instead.
        if (TextUtils.isEmpty(item.getEmail())) {
            count++;
            layoutParams.rightMargin = -onePiece;
            lyEmail.setVisibility(View.INVISIBLE);
        } else {
            // The margin is reset to 0 because the same params object keeps the -64dp value from
            // an earlier call on this view.
            layoutParams.rightMargin = 0;
            lyEmail.setVisibility(View.VISIBLE);
        }
        // Phone and location are hidden with GONE and need no margin change.
        if (TextUtils.isEmpty(item.getPhone())) {
            count++;
            lyPhone.setVisibility(View.GONE);
        } else {
            lyPhone.setVisibility(View.VISIBLE);
        }
        if (!item.isHasLocation()) {
            count++;
            lyLocation.setVisibility(View.GONE);
        } else {
            lyLocation.setVisibility(View.VISIBLE);
        }
        // The cast requires lyMain to sit in a RelativeLayout, or it throws ClassCastException.
        // Example: empty email with phone and location present gives count 1, width 262 - 64 =
        // 198dp, and 192dp stored.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lyMain.getLayoutParams();
        if (count >= 4)
            params.width = 0;
        else
            params.width = maxWidth - onePiece * count;
        // Reassigning the params is what applies the new width to the container.
        lyMain.setLayoutParams(params);
        // The stored value is the menu width less the 6dp inset, keyed by the row position passed
        // in, so each row carries its own width.
        if (onTouchListener != null)
            onTouchListener.getPositionWidth().put(position, params.width - width);
    }

    /**
     * Same steps and sizes as swipeContactVisiable, applied to a CompaniesBean.
     */
    public void swipeCompanyItemVisiable(int position, CompaniesBean item, RelativeLayout lyMain, RelativeLayout lyEmail, RelativeLayout lyPhone, RelativeLayout lyLocation, RelativeLayout lyOther) {
        int width = DisplayUtil.dp2px(6);
        int onePiece = DisplayUtil.dp2px(64);
        int maxWidth = DisplayUtil.dp2px(262);
        int count = 0;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lyEmail.getLayoutParams();
        if (TextUtils.isEmpty(item.getEmail())) {
            count++;
            layoutParams.rightMargin = -onePiece;
            lyEmail.setVisibility(View.INVISIBLE);
        } else {
            layoutParams.rightMargin = 0;
            lyEmail.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(item.getPhone())) {
            count++;
            lyPhone.setVisibility(View.GONE);
        } else {
            lyPhone.setVisibility(View.VISIBLE);
        }
        if (!item.isHasLocation()) {
            count++;
            lyLocation.setVisibility(View.GONE);
        } else {
            lyLocation.setVisibility(View.VISIBLE);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lyMain.getLayoutParams();
        if (count >= 4)
            params.width = 0;
        else
            params.width = maxWidth - onePiece * count;
        lyMain.setLayoutParams(params);
        if (onTouchListener != null)
            onTouchListener.getPositionWidth().put(position, params.width - width);
    }

    /**
     * All three buttons are hidden whatever the item holds. The menu is therefore always 262 - 3 *
     * 64 = 70dp wide, and 64dp is stored for the position. The email margin is set to -64dp on
     * every call.
     */
    public void swipeCompanyVisiable(int position, CompaniesBean item, RelativeLayout lyMain, RelativeLayout lyEmail, RelativeLayout lyPhone, RelativeLayout lyLocation, RelativeLayout lyOther) {
        int width = DisplayUtil.dp2px(6);
        int onePiece = DisplayUtil.dp2px(64);
        int maxWidth = DisplayUtil.dp2px(262);
        int count = 0;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lyEmail.getLayoutParams();
        count++;
        layoutParams.rightMargin = -onePiece;
        lyEmail.setVisibility(View.INVISIBLE);
        count++;
        lyPhone.setVisibility(View.GONE);
        count++;
        lyLocation.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lyMain.getLayoutParams();
        params.width = maxWidth - onePiece * count;
        lyMain.setLayoutParams(params);
        if (onTouchListener != null)
            onTouchListener.getPositionWidth().put(position, params.width - width);
    }

    /**
     * Same steps and sizes as swipeContactVisiable, applied to an OpportunitiesBean.
     */
    public void swipeOpportunityVisiable(int position, OpportunitiesBean item, RelativeLayout lyMain, RelativeLayout lyEmail, RelativeLayout lyPhone, RelativeLayout lyLocation, RelativeLayout lyOther) {
        int width = DisplayUtil.dp2px(6);
        int onePiece = DisplayUtil.dp2px(64);
        int maxWidth = DisplayUtil.dp2px(262);
        int count = 0;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lyEmail.getLayoutParams();
        if (TextUtils.isEmpty(item.getEmail())) {
            count++;
            layoutParams.rightMargin = -onePiece;
            lyEmail.setVisibility(View.INVISIBLE);
        } else {
            layoutParams.rightMargin = 0;
            lyEmail.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(item.getPhone())) {
            count++;
            lyPhone.setVisibility(View.GONE);
        } else {
            lyPhone.setVisibility(View.VISIBLE);
        }
        if (!item.isHasLocation()) {
            count++;
            lyLocation.setVisibility(View.GONE);
        } else {
            lyLocation.setVisibility(View.VISIBLE);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lyMain.getLayoutParams();
        if (count >= 4)
            params.width = 0;
        else
            params.width = maxWidth - onePiece * count;
        lyMain.setLayoutParams(params);
        if (onTouchListener != null)
            onTouchListener.getPositionWidth().put(position, params.width - width);
    }

    /**
     * Location is always hidden here, so count is at least 1. With email and phone both empty,
     * count reaches 3 and the menu is 70dp.
     */
    public void swipeNotesVisiable(int position, NotesBean item, RelativeLayout lyMain, RelativeLayout lyEmail, RelativeLayout lyPhone, RelativeLayout lyLocation, RelativeLayout lyOther) {
        int width = DisplayUtil.dp2px(6);
        int onePiece = DisplayUtil.dp2px(64);
        int maxWidth = DisplayUtil.dp2px(262);
        int count = 0;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lyEmail.getLayoutParams();
        if (TextUtils.isEmpty(item.getEmail())) {
            count++;
            layoutParams.rightMargin = -onePiece;
            lyEmail.setVisibility(View.INVISIBLE);
        } else {
            layoutParams.rightMargin = 0;
            lyEmail.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(item.getPhone())) {
            count++;
            lyPhone.setVisibility(View.GONE);
        } else {
            lyPhone.setVisibility(View.VISIBLE);
        }
        count++;
        lyLocation.setVisibility(View.GONE);
        // Unlike the other methods, this one requires lyMain's parent to be a FrameLayout, since
        // its params are cast to FrameLayout.LayoutParams.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) lyMain.getLayoutParams();
        if (count >= 4)
            params.width = 0;
        else
            params.width = maxWidth - onePiece * count;
        lyMain.setLayoutParams(params);
        if (onTouchListener != null)
            onTouchListener.getPositionWidth().put(position, params.width - width);
    }

    /**
     * Same steps as swipeContactVisiable for a NextBean. With all three buttons shown, the menu
     * keeps its full 262dp and 256dp is stored.
     */
    public void swipeNextVisiable(int position, NextBean item, RelativeLayout lyMain, RelativeLayout lyEmail, RelativeLayout lyPhone, RelativeLayout lyLocation, RelativeLayout lyOther) {
        int width = DisplayUtil.dp2px(6);
        int onePiece = DisplayUtil.dp2px(64);
        int maxWidth = DisplayUtil.dp2px(262);
        int count = 0;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lyEmail.getLayoutParams();
        if (TextUtils.isEmpty(item.getEmail())) {
            count++;
            layoutParams.rightMargin = -onePiece;
            lyEmail.setVisibility(View.INVISIBLE);
        } else {
            layoutParams.rightMargin = 0;
            lyEmail.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(item.getPhone())) {
            count++;
            lyPhone.setVisibility(View.GONE);
        } else {
            lyPhone.setVisibility(View.VISIBLE);
        }
        if (!item.isHasLocation()) {
            count++;
            lyLocation.setVisibility(View.GONE);
        } else {
            lyLocation.setVisibility(View.VISIBLE);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lyMain.getLayoutParams();
        if (count >= 4)
            params.width = 0;
        else
            params.width = maxWidth - onePiece * count;
        lyMain.setLayoutParams(params);
        if (onTouchListener != null)
            onTouchListener.getPositionWidth().put(position, params.width - width);
    }

}
