package com.brivotor.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.brivotor.manager.bean.LoginBean;
import com.brivotor.manager.bean.base.BaseTaskBean;
import com.brivotor.manager.config.UrlConfig;
import com.brivotor.manager.httptask.HttpTaskUtil;
import com.brivotor.manager.util.OkHttpClientManager;
import com.brivotor.manager.util.SharePreferceTool;
import com.brivotor.manager.util.UserManager;
import com.squareup.okhttp.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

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
}
