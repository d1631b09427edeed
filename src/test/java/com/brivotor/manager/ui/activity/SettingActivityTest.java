/*
 * Drives SettingActivity and the screens around it against the test base's server: the login
 * address field and its saved preference, the prompt when leaving with a non-HTTPS address, the
 * three home-section switches and their effect on the home list, photo upload, display and delete,
 * a refused account request, and sign-out. Preferences go through the SharePreferceTool singleton
 * that the app also reads, so each test writes them before building the screen that uses them.
 * Activities are either built directly or taken from what the previous screen started.
 */
package com.brivotor.manager.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivotor.manager.App;
import com.brivotor.manager.AppTestBase;
import com.brivotor.manager.R;
import com.brivotor.manager.config.UrlDomainConfig;
import com.brivotor.manager.ui.activity.login.LoginActivity;
import com.brivotor.manager.ui.fragment.HomeFragment;
import com.brivotor.manager.ui.view.dialog.DialogInformation;
import com.brivotor.manager.ui.view.header.GoogleMapView;
import com.brivotor.manager.ui.view.header.RecentView;
import com.brivotor.manager.util.SharePreferceTool;
import com.brivotor.manager.util.UserManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import crmstub.CrmServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingActivityTest extends AppTestBase {

    /**
     * Robolectric's setup() runs create, start, resume and makes the window visible, so the screen
     * is ready to click.
     */
    private static SettingActivity settings() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static String pref(String key) {
        return SharePreferceTool.getInstance().getString(key);
    }

    /**
     * Resource id the view's drawable was created from; the tests read -1 as a drawable that did
     * not come from a resource, such as a downloaded photo.
     */
    private static int resOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void serverAddressIsShownSavedAndUsedByTheNextRequest() throws Exception {
        // With an empty saved address the field falls back to HTTP_DOMAIN_ORIGINAL, as the next
        // line checks.
        SharePreferceTool.getInstance().setCache("LOGIN_URL", "");
        assertEquals(UrlDomainConfig.HTTP_DOMAIN_ORIGINAL, settings().et_login_url.getText().toString());
        // An address that points at the test server's own port.
        String saved = "http://127.0.0.1:" + server.getPort();
        SharePreferceTool.getInstance().setCache("LOGIN_URL", saved);
        SettingActivity setting = settings();
        assertEquals(saved, setting.et_login_url.getText().toString());
        // No sign-in happens in this test, so the logout layout shows and the login, photo and
        // logout-text views stay gone.
        assertEquals(View.VISIBLE, setting.layout_logout.getVisibility());
        for (View signedIn : new View[]{setting.layout_login, setting.layout_photo, setting.tv_logout}) {
            assertEquals(View.GONE, signedIn.getVisibility());
        }
        // A second server is started and the first stopped, so the login below can only succeed if
        // it uses the newly typed address.
        CrmServer other = CrmServer.start(0);
        try {
            server.stop();
            String typed = "http://127.0.0.1:" + other.getPort();
            // Setting the text alone is enough to update LOGIN_URL; no save button is pressed.
            setting.et_login_url.setText(typed);
            assertEquals(typed, pref("LOGIN_URL"));
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((TextView) login.findViewById(R.id.et_input_email)).setText("alex@example.com");
            ((TextView) login.findViewById(R.id.et_input_psd)).setText("alex123");
            login.findViewById(R.id.tv_login).performClick();
            // The login screen finishing is taken as the sign-in having reached the second server.
            waitFor(login::isFinishing);
        } finally {
            // Stopped in finally so it does not keep running when an assertion or wait fails.
            other.stop();
        }
    }

    @Test
    public void leavingWithAnAddressThatIsNotHttpsAsksFirst() {
        SettingActivity setting = settings();
        // A plain http address, which should trigger the warning on leaving.
        setting.et_login_url.setText("http://10.0.0.2:8089");
        setting.onBackPressed();
        // Assumes the latest dialog is the DialogInformation warning.
        DialogInformation dialog = (DialogInformation) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.tv_message)).getText().toString().contains("not HTTPS"));
        // Cancel closes the dialog and keeps the settings screen open.
        dialog.findViewById(R.id.tv_cancle).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(setting.isFinishing());
        // The title's back button asks the same question; tv_done confirms and the screen
        // finishes.
        setting.findViewById(R.id.tv_back).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_done).performClick();
        assertTrue(setting.isFinishing());

        SettingActivity secure = settings();
        secure.et_login_url.setText("https://crm.example.com");
        // Captured before leaving so the check below proves that leaving with an https address
        // shows no new dialog.
        Dialog asked = ShadowDialog.getLatestDialog();
        secure.onBackPressed();
        assertTrue(secure.isFinishing());
        assertEquals(asked, ShadowDialog.getLatestDialog());
    }

    /** Lays out the whole home list; tells whether it has recent rows, upcoming rows, the recent header, a full map. */
    private static String sections(MainActivity main) {
        // A tall layout height lets every home row be bound and checked in one pass.
        RecyclerView list = layOut(tab(main, HomeFragment.class).findViewById(R.id.recyclerView), 40000);
        boolean recent = false, upcoming = false, header = false, map = false;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            int type = list.getChildViewHolder(row).getItemViewType();
            // View types 1, 2 and 4 count as recent rows and 3 as upcoming; a map shorter than 11
            // px counts as hidden.
            recent |= type == 1 || type == 2 || type == 4;
            upcoming |= type == 3;
            header |= row instanceof RecentView;
            map |= row instanceof GoogleMapView && row.getHeight() > 10;
        }
        // Example: all sections shown gives "true true true true"; only upcoming gives "false true
        // false false".
        return recent + " " + upcoming + " " + header + " " + map;
    }

    @Test
    public void homeSectionSwitchesFlipTheirFlagsAndHomeReloadsWithOnlyThem() {
        signIn();
        MainActivity main = open(new Intent(App.getInstance(), MainActivity.class));
        // By default all four home sections show.
        waitFor(() -> sections(main).equals("true true true true"));
        main.findViewById(R.id.tv_setting).performClick();
        SettingActivity setting = next(main);
        // Clicks turn recent off, upcoming off, nearby off, then upcoming on again, so upcoming
        // ends true and the other two false.
        setting.iv_recent.performClick();
        setting.iv_upcoming.performClick();
        setting.iv_nearby.performClick();
        setting.iv_upcoming.performClick();
        SharePreferceTool prefs = SharePreferceTool.getInstance();
        // Each getBoolean default is the opposite of the expected value, so a key that was never
        // written fails.
        assertFalse(prefs.getBoolean("Show_Recent", true));
        assertTrue(prefs.getBoolean("Show_Upcoming", false));
        assertFalse(prefs.getBoolean("Show_Nearby", true));
        assertEquals(R.drawable.icon_switch_close, resOf(setting.iv_recent));
        assertEquals(R.drawable.icon_switch_open, resOf(setting.iv_upcoming));
        // Leaving settings makes home reload: no recent rows or header, upcoming rows present, no
        // full map since nearby is off.
        setting.onBackPressed();
        assertTrue(setting.isFinishing());
        waitFor(() -> sections(main).equals("false true false false"));
    }

    @Test
    public void photoIsUploadedShownFromAccountInfoAndDeleted() throws Exception {
        signIn();
        SettingActivity setting = settings();
        // The email appears once the account info has loaded.
        waitFor(() -> setting.tv_email.getText().toString().equals("alex@example.com"));
        assertEquals(R.drawable.icon_default_user, resOf(setting.iv_header));
        setting.tv_upload_photo.performClick();
        // The upload tap starts a pick intent for a result.
        ShadowActivity.IntentForResult pick = shadowOf(setting).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A PNG from the source tree is used as the picked image; its bytes are compared with the
        // stored upload below.
        File image = new File("src/main/res/drawable-xxhdpi/icon_switch_open.png");
        // Hands back the file's URI as if the picker had returned it.
        shadowOf(setting).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // -1 means the header no longer shows a resource drawable, so the uploaded photo is
        // displayed.
        waitFor(() -> resOf(setting.iv_header) == -1);
        String url = pref("LOGIN_HEADER_URL");
        // The URL is passed as the failure message; the expected prefix is the server's avatar
        // path for user u-1001.
        assertTrue(url, url.startsWith("http://127.0.0.1:" + server.getPort() + "/prophet/MobileAPI/avatars/u-1001/"));
        Bitmap shown = ((BitmapDrawable) setting.iv_header.getDrawable()).getBitmap();
        assertEquals(96, shown.getWidth());
        assertEquals(48, shown.getHeight());
        // Downloads the stored avatar and compares it byte for byte with the picked file.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(image.toPath()), in.readAllBytes());
        }

        // Clearing the cached URL forces the new screen to get it again from the account info.
        SharePreferceTool.getInstance().setCache("LOGIN_HEADER_URL", "");
        SettingActivity again = settings();
        waitFor(() -> pref("LOGIN_HEADER_URL").equals(url) && resOf(again.iv_header) == -1);
        // Deleting empties the saved URL and puts the default user icon back.
        again.tv_delete_photo.performClick();
        waitFor(() -> pref("LOGIN_HEADER_URL").isEmpty());
        assertEquals(R.drawable.icon_default_user, resOf(again.iv_header));
    }

    @Test
    public void refusedAccountInfoStopsTheProgressBar() {
        // An invalid token so the account info request is refused.
        UserManager.getInstance().mToken = "expired";
        // One-element array so the lambda can hand the activity out.
        SettingActivity[] setting = new SettingActivity[1];
        // While the server holds its reply the progress bar shows; once the refusal arrives a
        // toast asks to sign in and the bar is hidden.
        whileServerWaits(() -> {
            setting[0] = settings();
            assertEquals(View.VISIBLE, setting[0].progressBar.getVisibility());
        });
        waitFor(() -> "Please sign in again.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.INVISIBLE, setting[0].progressBar.getVisibility());
    }

    @Test
    public void signOutClearsTheAccountAndReturnsToSignIn() {
        signIn();
        MainActivity main = open(new Intent(App.getInstance(), MainActivity.class));
        // The home cache file is written after the main screen has loaded.
        File home = new File(App.getInstance().getFilesDir(), "HomeData.p");
        waitFor(home::exists);
        SettingActivity setting = settings();
        // Waits for the user info so sign-out has an account to clear.
        waitFor(() -> UserManager.getInstance().userInfoBean != null);
        setting.tv_logout.performClick();
        // Sign-out opens LoginActivity and finishes both the main and settings screens.
        assertEquals(LoginActivity.class, next(setting).getClass());
        assertTrue(main.isFinishing());
        assertTrue(setting.isFinishing());
        assertEquals("", pref("LOGIN_TOKEN"));
        assertEquals("", pref("LOGIN_UID"));
        assertNull(UserManager.getInstance().getUserInfoBean());
        // All four cached list files must be deleted.
        for (String name : new String[]{"HomeData.p", "ContactData.p", "CompanyData.p", "OpportunityData.p"}) {
            assertFalse(name, new File(App.getInstance().getFilesDir(), name).exists());
        }
        // A fresh welcome screen now goes to sign-in, showing the cleared token was saved.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor(welcome::isFinishing);
        assertEquals(LoginActivity.class, next(welcome).getClass());
    }
}
