/*
 * Covers the password reset screen reached from sign-in. submit types an address, taps submit and
 * returns the text of the toast that results, whether that is the server's answer or a refusal
 * made on the screen itself.
 */
package com.brivotor.manager.ui.activity.forgot;

import android.widget.EditText;

import com.brivotor.manager.AppTestBase;
import com.brivotor.manager.R;
import com.brivotor.manager.ui.activity.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ForgotActivityTest extends AppTestBase {

    private String submit(ForgotActivity forgot, String email) {
        forgot.et_input_email.setText(email);
        // The toast count is read before the click, so the wait ends only on a toast from this
        // submit and not on an earlier one.
        int shown = ShadowToast.shownToastCount();
        forgot.tv_submit.performClick();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void resetIsPrefilledFromSignInAndShowsServerAnswer() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_input_email)).setText("alex@example.com");
        login.findViewById(R.id.tv_forgot).performClick();
        ForgotActivity forgot = next(login);
        // The reset screen starts with the address typed on the sign-in screen.
        assertEquals("alex@example.com", forgot.et_input_email.getText().toString());
        assertEquals("A password reset e-mail has been sent to alex@example.com.", submit(forgot, "alex@example.com"));
        assertEquals("No account uses the e-mail address nobody@example.com.", submit(forgot, "nobody@example.com"));
    }

    @Test
    public void emptyEmailIsRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forgot).performClick();
        assertEquals("Please enter your email address", submit(next(login), ""));
        settle(300);
        // Exactly one toast and no dialog: an empty address is refused with nothing else shown.
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
