/*
 * Tests the sign-in screen against the server and shared preferences. A good sign-in stores the
 * token and user id, remembers the account for the next screen and opens the main screen. Empty
 * fields or a wrong password show a toast and start nothing.
 */
package com.brivotor.manager.ui.activity.login;

import com.brivotor.manager.AppTestBase;
import com.brivotor.manager.ui.activity.MainActivity;
import com.brivotor.manager.ui.activity.SettingActivity;
import com.brivotor.manager.ui.activity.forgot.ForgotActivity;
import com.brivotor.manager.util.SharePreferceTool;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestBase {

    /**
     * Each call builds a fresh sign-in screen, so cases share no typed text or state.
     */
    private LoginActivity type(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.et_input_email.setText(email);
        login.et_input_psd.setText(password);
        login.tv_login.performClick();
        return login;
    }

    private static String pref(String key) {
        return SharePreferceTool.getInstance().getString(key);
    }

    @Test
    public void signInStoresTokenRemembersAccountAndOpensMainScreen() {
        SharePreferceTool.getInstance().setCache("LOGIN_ACCOUNT", "priya@example.com");
        // A remembered account pre-fills the email box of a new sign-in screen.
        assertEquals("priya@example.com", Robolectric.buildActivity(LoginActivity.class).setup().get().et_input_email.getText().toString());
        LoginActivity login = type("alex@example.com", "alex123");
        // A successful sign-in closes this screen and starts the main screen.
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class, next(login).getClass());
        assertFalse(pref("LOGIN_TOKEN").isEmpty());
        assertEquals("u-1001", pref("LOGIN_UID"));
        // The signed-in address replaces the one that was remembered before.
        assertEquals("alex@example.com", Robolectric.buildActivity(LoginActivity.class).setup().get().et_input_email.getText().toString());
    }

    @Test
    public void emptyFieldsEachShowTheirOwnMessageAndSendNothing() {
        // Each row holds the email, the password and the expected toast: both fields empty, email
        // empty, then password empty.
        String[][] cases = {{"", "", "Please enter your email and password."},
                {"", "alex123", "Please enter your email."}, {"alex@example.com", "", "Please enter your password."}};
        for (String[] c : cases) {
            LoginActivity login = type(c[0], c[1]);
            settle(300);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(login).getNextStartedActivity());
        }
        // There is one toast per case, with no dialog and no stored token, so empty fields are
        // refused before any sign-in result.
        assertEquals(3, ShadowToast.shownToastCount());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("", pref("LOGIN_TOKEN"));
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        LoginActivity login = type("alex@example.com", "wrong");
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        // The message shown in the toast is the server's own.
        assertEquals("The e-mail or password is incorrect.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        // A failed sign-in stores neither a token nor an account, and pref reads both back as
        // empty strings.
        assertEquals("", pref("LOGIN_TOKEN"));
        assertEquals("", pref("LOGIN_ACCOUNT"));
    }

    @Test
    public void forgotAndSettingLinksOpenTheirScreens() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // After each click, next gives the screen most recently started from sign-in.
        login.tv_forgot.performClick();
        assertEquals(ForgotActivity.class, next(login).getClass());
        login.tv_setting.performClick();
        assertEquals(SettingActivity.class, next(login).getClass());
    }
}
