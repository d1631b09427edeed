package com.brivotor.manager.ui.fragment.base;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brivotor.manager.ui.activity.base.BaseUIActivity;
import com.brivotor.manager.ui.view.recyclerviewenhanced.OnActivityTouchListener;
import com.brivotor.manager.ui.view.recyclerviewenhanced.RecyclerTouchListener;

/**
 * Base of the main tabs: a swipeable list (mRecyclerView, bound by BaseSwipeFragment_ViewBinding),
 * visibility flags for loading on first show, and the host's callBack for search and add.
 */
public class BaseSwipeFragment extends Fragment {

    protected final String TAG = getClass().getSimpleName();

    protected RecyclerView mRecyclerView;
    protected RecyclerTouchListener onTouchListener;
    protected CallBack callBack;

    /**
     * True between onResume and onPause.
     */
    protected boolean isOnresume = false;
    /**
     * Last value given to setUserVisibleHint.
     */
    protected boolean isVisibleToUser = false;

    /**
     * Implemented by the host; index is the tab (0 home, 1 contacts, 2 companies, 3 opportunities).
     */
    public interface CallBack {
        void actionSearch(int index);

        void actionAdd(int index);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onResume() {
        super.onResume();
        isOnresume = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isOnresume = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
    }

    /**
     * RecyclerTouchListener registers with the host activity, so a tab has nothing to keep.
     */
    public void setOnActivityTouchListener(OnActivityTouchListener listener) {
    }

    /**
     * Sets the layout manager and creates onTouchListener, which the subclasses then configure.
     */
    protected void initSwipeRecyclerView() {
        if (mRecyclerView == null) return;
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        onTouchListener = new RecyclerTouchListener(getActivity(), mRecyclerView);
        mRecyclerView.addOnItemTouchListener(onTouchListener);
    }

    protected void showProgreessDialog() {
        if (getActivity() instanceof BaseUIActivity) {
            ((BaseUIActivity) getActivity()).showProgreessDialog();
        }
    }

    protected void dismissProgressDialog() {
        if (getActivity() instanceof BaseUIActivity) {
            ((BaseUIActivity) getActivity()).dismissProgressDialog();
        }
    }

    /**
     * data must be Serializable; the target reads it with getSerializable("DATA").
     */
    protected void intent2Activity(Class<?> cls, Object data) {
        if (getActivity() instanceof BaseUIActivity) {
            ((BaseUIActivity) getActivity()).intent2Activity(cls, data);
        }
    }

    protected void hideSoftInput(View view) {
        if (getActivity() instanceof BaseUIActivity) {
            ((BaseUIActivity) getActivity()).hideSoftInput(view);
        }
    }

    protected void toggleSoftInput() {
        if (getActivity() instanceof BaseUIActivity) {
            ((BaseUIActivity) getActivity()).toggleSoftInput();
        }
    }

    protected boolean isSHowKeyboard(Context context, View view) {
        return getActivity() instanceof BaseUIActivity && ((BaseUIActivity) getActivity()).isSHowKeyboard(context, view);
    }
}
