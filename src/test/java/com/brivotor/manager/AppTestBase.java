package com.brivotor.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivotor.manager.bean.LoginBean;
import com.brivotor.manager.bean.base.BaseTaskBean;
import com.brivotor.manager.config.UrlConfig;
import com.brivotor.manager.httptask.HttpTaskUtil;
import com.brivotor.manager.ui.activity.WelcomeActivity;
import com.brivotor.manager.ui.adapter.BaseViewPagerAdapter;
import com.brivotor.manager.util.BroadCastUtil;
import com.brivotor.manager.util.OkHttpClientManager;
import com.brivotor.manager.util.SharePreferceTool;
import com.brivotor.manager.util.UserManager;
import com.squareup.okhttp.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.function.Supplier;

import crmstub.CrmServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app on Robolectric against the replacement CRM server (stubs/server), started fresh on a free loopback
 * port for each test; the app is pointed at it through its own server-address setting, LOGIN_URL.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected CrmServer server;

    @Before
    public void startServer() throws IOException {
        server = CrmServer.start(0);
        // The app's singletons outlive one test in Robolectric's class loader; start each test signed out.
        UserManager.getInstance().mToken = "";
        UserManager.getInstance().mPUid = "";
        UserManager.getInstance().userInfoBean = null;
        UserManager.getInstance().viewSettingBean = null;
        SharePreferceTool.getInstance().setCache("LOGIN_URL", "http://127.0.0.1:" + server.getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, letting the HTTP threads answer, until the condition holds (10 s at most). */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                assertTrue("timed out waiting", System.currentTimeMillis() < end);
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets pending requests finish and the main looper run for the given time. */
    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Signs in as a seeded user through the app's own login request and token store. */
    protected static void signIn(String email, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        params.put("loginUrl", SharePreferceTool.getInstance().getString("LOGIN_URL"));
        String body = answer(back -> HttpTaskUtil.getInstance().postTask(UrlConfig.getInstance().HTTP_LOGIN, params, back));
        LoginBean login = JSONObject.parseObject(JSONObject.parseObject(body, BaseTaskBean.class).getData(), LoginBean.class);
        UserManager.getInstance().setmToken(login.getToken(), login.getUid());
    }

    /** Posts JSON through the app's own client, as a screen elsewhere would, and returns the server's answer. */
    protected static String post(String url, String json) {
        return answer(back -> HttpTaskUtil.getInstance().postJsonTask(url, json, back));
    }

    /** Starts a request with a callback and waits for its answer ("" on a transport failure). */
    protected static String answer(Consumer<OkHttpClientManager.StringCallback> request) {
        String[] body = new String[1];
        request.accept(new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                body[0] = "";
            }

            @Override
            public void onResponse(String response) {
                body[0] = response;
            }
        });
        waitFor(() -> body[0] != null);
        return body[0];
    }

    protected static void signIn() {
        signIn("alex@example.com", "alex123");
    }

    /** Builds the activity the intent names and takes it to the resumed state. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The next screen the activity started, opened; fails when it started none. */
    protected static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen was started", intent != null);
        return open(intent);
    }

    /** Starts the app at its launcher, which finishes once it has started the next screen; answers that screen's intent. */
    protected static Intent startApp() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(welcome).getNextStartedActivity()) != null);
        assertTrue(welcome.isFinishing());
        return next[0];
    }

    /** The screen's fragment of that type; fails when it has none. */
    protected static <F extends Fragment> F fragment(FragmentActivity screen, Class<F> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no fragment " + type.getSimpleName());
    }

    /** The view of the screen's fragment of that type (a tab of the main screen); fails when it has none. */
    protected static View tab(FragmentActivity screen, Class<? extends Fragment> type) {
        return fragment(screen, type).getView();
    }

    /** Measures and lays the view out 1080 wide and height tall; answers it. */
    protected static <V extends View> V layOut(V view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, height);
        return view;
    }

    /** Lays the list out height tall; the names its rows show, in order. */
    protected static List<String> names(RecyclerView list, int height) {
        layOut(list, height);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    /** Taps the middle of a list row, as RecyclerTouchListener receives taps. */
    protected static void tap(RecyclerView list, View row) {
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the row showing the name (the list laid out 1920 tall); fails when no row shows it. */
    protected static void tapRow(RecyclerView list, String name) {
        layOut(list, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(R.id.tv_name);
            if (shown != null && name.equals(shown.getText().toString())) {
                tap(list, list.getChildAt(i));
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The label/value row titled label under root, on a detail header page or an edit page; null when there is none. */
    protected static View field(View root, String label) {
        TextView title = root.findViewById(R.id.tv_title);
        if (title != null && title.getParent() != null && label.equals(title.getText().toString())) {
            return (View) title.getParent();
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = field(((ViewGroup) root).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The view with the id (value or text box) in the screen's row titled label; fails when there is no such row. */
    protected static TextView field(Activity screen, String label, int id) {
        View row = field(screen.getWindow().getDecorView(), label);
        assertTrue("no field " + label, row != null);
        return row.findViewById(id);
    }

    /** The row titled label on a page of a paged form or detail header, that page shown (one the pager took off keeps its old rows); a detail's list is scrolled to its header first. */
    protected static View field(Activity screen, int page, String label) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        if (list != null) {
            list.scrollToPosition(0);
            layOut(list, 1920);
        }
        ViewPager pager = screen.findViewById(R.id.viewpager);
        pager.setCurrentItem(page, false);
        ListView rows = ((BaseViewPagerAdapter) pager.getAdapter()).getViewList().get(page).findViewById(R.id.list_view);
        layOut(rows, 1920);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (label.equals(((TextView) rows.getChildAt(i).findViewById(R.id.tv_title)).getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no field " + label);
    }

    /** The value shown in the row titled label on a page of a paged form or detail header. */
    protected static String value(Activity screen, int page, String label) {
        return ((TextView) field(screen, page, label).findViewById(R.id.tv_content)).getText().toString();
    }

    /** The content of the drop-down shown last. */
    protected static View popup() {
        settle(100);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Taps the option at position of the drop-down list shown last. */
    protected static void choose(int position) {
        ((ListView) popup().findViewById(R.id.list_view)).performItemClick(null, position, position);
        settle(100);
    }

    /** Taps the entry of the screen's More menu. */
    protected static void more(Activity screen, int entry) {
        screen.findViewById(R.id.iv_more).performClick();
        popup().findViewById(entry).performClick();
    }

    /** Types into a picker's search bar and searches. */
    protected static void search(Activity picker, String key) {
        ((EditText) picker.findViewById(R.id.et_search)).setText(key);
        picker.findViewById(R.id.tv_search).performClick();
    }

    /** Searches the picker for the key and taps the row named name once it shows. */
    protected static void searchAndTap(Activity picker, String key, String name) {
        search(picker, key);
        RecyclerView rows = picker.findViewById(R.id.recyclerView);
        waitFor(() -> names(rows, 1920).contains(name));
        tapRow(rows, name);
    }

    /** In the picker the screen just started for a result: searches the key, taps the row named name, saves and hands the answer back. */
    protected static void pick(Activity screen, String key, String name) {
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertTrue("no picker was started", request != null);
        shadowOf(screen).getNextStartedActivity();
        Activity picker = open(request.intent);
        searchAndTap(picker, key, name);
        picker.findViewById(R.id.tv_edit).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(screen).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle(300);
    }

    /** Taps the screen's picker field titled label, then picks in the picker it started as pick(screen, key, name). */
    protected static void pick(Activity screen, String label, String key, String name) {
        field(screen, label, R.id.tv_content).performClick();
        pick(screen, key, name);
    }

    /** Turns the year wheel of the date picker shown last (Robolectric cannot scroll it) and taps Done. */
    protected static void pickYear(int value) {
        NumberPicker year = ShadowDialog.getLatestDialog().findViewById(R.id.np_year);
        int old = year.getValue();
        year.setValue(value);
        shadowOf(year).getOnValueChangeListener().onValueChange(year, old, value);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_done).performClick();
        settle(100);
    }

    /** Pulls the list down by a finger and lets go; Robolectric never draws the spinner, whose end of animation starts the refresh, so it is told here as a drawn frame would. */
    protected static void pull(SwipeRefreshLayout swipe) {
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 40; y <= 400; y += 30) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 450, MotionEvent.ACTION_UP, 100, 400, 0));
        assertTrue(swipe.isRefreshing());
        settle(300);
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(swipe, "mCircleView"), "onAnimationEnd");
    }

    /** The replacement server's field groups (header and form pages) of a record type, for a test to change its field layout. */
    protected JSONArray fieldGroups(String type) {
        JSONObject seed = ReflectionHelpers.getField(ReflectionHelpers.getField(server, "store"), "seed");
        return seed.getJSONObject("fields").getJSONArray(type);
    }

    /**
     * Drags the list up to its footer twice, before the next page can come, each drag resting before it lifts so the
     * list stops at once, flinging on no further; the rows it shows a second later.
     */
    protected static int rowsAfterFooterReachedTwice(RecyclerView list) {
        for (int k = 0; k < 2; k++) {
            long t = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 540, 1800, 0));
            for (int i = 1; i <= 20; i++) {
                list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 540, 1800 - 170 * Math.min(i, 10), 0));
            }
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 420, MotionEvent.ACTION_UP, 540, 100, 0));
        }
        settle(1000);
        return names(list, 20000).size();
    }

    /** Sends the save broadcast that reloads a detail screen and waits until the screen holds a new answer. */
    protected static void reload(String action, Supplier<Object> shownAnswer) {
        Object shown = shownAnswer.get();
        BroadCastUtil.sendActionBroadCast(RuntimeEnvironment.getApplication(), action);
        waitFor(() -> shownAnswer.get() != shown);
    }

    /** Runs the steps while the replacement server holds its answers back; requests made meanwhile are answered after them. */
    protected void whileServerWaits(Runnable steps) {
        Object store = ReflectionHelpers.getField(server, "store");
        synchronized (store) {
            steps.run();
        }
    }
}
