/*
 * Exercises the contacts tab's phone features under Robolectric: each row's swipe menu (mail, map,
 * calendar, call), the note saved after a call placed from a row, and avatars taken from the
 * device's contacts. PhoneBook is registered under the contacts authority, so the app's contact
 * queries read its in-memory table. Calls are played out by broadcasting the outgoing-call and
 * phone-state intents while setting the shadow telephony state. ContactUtil and ScreenLockReceiver
 * keep static state, so setUp resets it before each test.
 */
package com.brivotor.manager.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivotor.manager.AppTestBase;
import com.brivotor.manager.R;
import com.brivotor.manager.broadcast.ScreenLockReceiver;
import com.brivotor.manager.config.UrlConfig;
import com.brivotor.manager.ui.activity.MainActivity;
import com.brivotor.manager.util.ContactUtil;
import com.brivotor.manager.util.SharePreferceTool;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PhoneTest extends AppTestBase {
    /**
     * The three permissions a call needs, granted or denied together and expected in this order in
     * the app's request.
     */
    private static final String[] PHONE = {Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_PHONE_NUMBERS};
    private Application app;
    private PhoneBook phoneBook;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // ContactUtil is a singleton and its photo map is static, so a pending call or cached
        // photo from an earlier test in the same JVM would carry into this one.
        ContactUtil.getInstance().isCalling = false;
        ContactUtil.getInstance().callPhoneBean = null;
        ContactUtil.getInstance().callingTime = 0;
        ContactUtil.contactPhotoMap.clear();
        // The screen-change flag is static as well.
        ScreenLockReceiver.setmScreenChange(false);
        // Every contacts-URI query or insert, whether made by the app or by person(), goes to this
        // provider's table.
        phoneBook = Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        signIn();
        // as the sign-in screen saves it
        SharePreferceTool.getInstance().setCache("LOGIN_ACCOUNT", "alex@example.com");
    }

    @Test
    public void rowMenuShowsOnlyTheRowsActionsAndOpensMailMapAndCalendar() {
        // This contact has only a mail address, so its row must offer mail but neither call nor
        // location.
        addContact("{\"firstName\":\"Aaron\",\"lastName\":\"Abbot\",\"email\":\"aaron@example.com\"}");
        MainActivity main = main();
        RecyclerView list = contacts(main);
        View aaron = row(list, 1);
        assertEquals("Aaron Abbot", ((TextView) aaron.findViewById(R.id.tv_name)).getText().toString());
        assertFalse(aaron.findViewById(R.id.call).isShown());
        assertFalse(aaron.findViewById(R.id.location).isShown());
        tapOption(list, 1, R.id.email);
        // The mail intent arrives wrapped in a chooser, so the mailto intent is read from its
        // EXTRA_INTENT.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:aaron@example.com", mail.getDataString());
        // The second row is a seeded contact with a phone number and an address, so call and
        // location are offered.
        assertTrue(row(list, 2).findViewById(R.id.call).isShown());
        tapOption(list, 2, R.id.location);
        // The map intent queries geo:0,0 with the contact's address, URI-encoded.
        assertEquals("geo:0,0?q=" + Uri.encode("500 Howard St, San Francisco, California, 94105, USA"),
                shadowOf(main).getNextStartedActivity().getDataString());
        tapOption(list, 2, R.id.calender);
        assertEquals("content://com.android.calendar/", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void callFromRowIsNotedOnceWhenItEnds() {
        shadowOf(app).grantPermissions(PHONE);
        MainActivity main = main();
        RecyclerView list = contacts(main);
        tapOption(list, 1, R.id.call);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:415-555-1001", call.getDataString());
        // The pending call is recorded in ContactUtil as soon as the call starts, before the phone
        // reports any state.
        assertEquals("Anna Bell", ContactUtil.getInstance().callPhoneBean.getCallName());
        String notes = notesAfterCall(main, list, Build.VERSION.SDK_INT);
        // The note holds the signed-in account, the contact, the number, and start and end times
        // written as two two-digit fields, a four-digit year and a 12-hour time with AM or PM.
        assertTrue(notes, notes.matches("(?s).*alex@example\\.com called Anna Bell at 415-555-1001 from "
                + "\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d [AP]M to \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d [AP]M.*"));
        // The first and last occurrences coincide only if the call was noted exactly once.
        assertEquals(notes.indexOf("called Anna Bell"), notes.lastIndexOf("called Anna Bell"));
    }

    @Test
    public void callOnAndroid11OrOlderIsNotedFromItsStart() {
        shadowOf(app).grantPermissions(PHONE);
        MainActivity main = main();
        RecyclerView list = contacts(main);
        tapOption(list, 1, R.id.call);
        // Android 11 and older report call states to a PhoneStateListener
        String notes = notesAfterCall(main, list, 30);
        // Requiring the current year after the start date rules out a start time still at the zero
        // that setUp assigns.
        assertTrue(notes, notes.matches("(?s).*called Anna Bell at 415-555-1001 from \\d\\d/\\d\\d/"
                + Calendar.getInstance().get(Calendar.YEAR) + " .*"));
    }

    /**
     * The phone, on the given Android version, dials Anna Bell's number, goes off-hook and back to idle; once the app
     * says "Call OK", her row opens her detail, whose notes are returned when they show the call.
     */
    private String notesAfterCall(MainActivity main, RecyclerView list, int sdk) {
        // SDK_INT is swapped by reflection so the app takes the given version's path while the
        // phone events arrive. The finally block restores it even if a broadcast throws, so later
        // code and tests see the real value.
        int real = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        try {
            dial("415-555-1001");
            // Off-hook then idle with no ringing is an outgoing call that connected and ended.
            phone(TelephonyManager.CALL_STATE_OFFHOOK);
            phone(TelephonyManager.CALL_STATE_IDLE);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", real);
        }
        // The toast shows the note was saved; the detail screen is opened only afterwards so its
        // notes can include the call.
        waitFor(() -> "Call OK".equals(ShadowToast.getTextOfLatestToast()));
        tap(list, row(list, 1));
        Activity detail = next(main);
        waitFor(() -> texts(detail).contains("called Anna Bell"));
        return texts(detail);
    }

    @Test
    public void callWithoutPhonePermissionAsksForItAndDoesNotCall() {
        shadowOf(app).denyPermissions(PHONE);
        MainActivity main = main();
        tapOption(contacts(main), 1, R.id.call);
        // The request code and the three permissions are checked exactly as the app passes them.
        assertEquals(1013, shadowOf(main).getLastRequestedPermission().requestCode);
        assertArrayEquals(PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // Robolectric records the permission request as a started activity. Nothing is started
        // after it, so no call intent went out.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        assertNull(shadowOf(main).getNextStartedActivity());
        // No pending call is recorded while permission is missing.
        assertNull(ContactUtil.getInstance().callPhoneBean);
    }

    @Test
    public void incomingCallDropsThePendingNote() {
        shadowOf(app).grantPermissions(PHONE);
        MainActivity main = main();
        tapOption(contacts(main), 1, R.id.call);
        dial("415-555-1001");
        // Ringing after the outgoing broadcast marks an incoming call. The off-hook and idle that
        // follow must not note the pending outgoing call.
        phone(TelephonyManager.CALL_STATE_RINGING);
        phone(TelephonyManager.CALL_STATE_OFFHOOK);
        phone(TelephonyManager.CALL_STATE_IDLE);
        // The 1500 ms wait covers delayed handling before the checks that nothing was noted.
        settle(1500);
        assertNull(ContactUtil.getInstance().callPhoneBean);
        assertFalse(ShadowToast.showedToast("Call OK"));
    }

    @Test
    public void phoneBookPhotoIsTheAvatarOfMatchingContacts() {
        // Photo sizes 3 and 5 make each picture identifiable by the avatar's width. This number is
        // written with spaces, while the app's record of the contact uses hyphens, so the match
        // has to bridge the formats.
        person(1, "Anna", "415 555 1001", null, photo(3));
        person(2, "Brian", null, "brian.cole@northwind.example.com", photo(5));
        person(3, "Carla", null, "carla.diaz@bayside.example.com", null);
        // The activity is built only after the phone-book rows exist, so the photos are there when
        // the list first loads.
        RecyclerView list = contacts(Robolectric.buildActivity(MainActivity.class, startApp()).setup().get());
        assertEquals(3, avatarWidth(row(list, 1)));
        assertEquals(5, avatarWidth(row(list, 2)));
        // Both a phone-book entry without a photo and a row with no phone-book match get the
        // default avatar resource.
        assertEquals(R.drawable.icon_default_user, shadowOf(avatar(row(list, 3)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.icon_default_user, shadowOf(avatar(row(list, 4)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void phoneBookPhotoIsFoundByTheContactOfItsRawContact() {
        // Raw and contact ids are crossed (raw 1 in contact 2, raw 2 in contact 1), so each photo
        // can be found only through contact_id.
        person(1, 2, "Anna", "415 555 1001", null, photo(3));
        person(2, 1, "Brian", null, "brian.cole@northwind.example.com", photo(5));
        RecyclerView list = contacts(Robolectric.buildActivity(MainActivity.class, startApp()).setup().get());
        assertEquals(3, avatarWidth(row(list, 1)));
        assertEquals(5, avatarWidth(row(list, 2)));
    }

    @Test
    public void phoneBookLookupsCloseTheirCursors() {
        person(1, "Anna", "415 555 1001", "anna.bell@northwind.example.com", photo(3));
        ContactUtil contacts = ContactUtil.getInstance();
        // The URI is built from contact_id 1.
        assertEquals("content://com.android.contacts/contacts/1",
                contacts.getContactPhotoUri(app, "415 555 1001", "anna.bell@northwind.example.com"));
        assertEquals("content://com.android.contacts/contacts/1", contacts.getPhoto4PhoneStr(app, "415 555 1001"));
        assertEquals(3, contacts.getPhoto4PhoneBitmap(app, "415 555 1001").getWidth());
        assertEquals(3, contacts.getPhoto4EmailBitmap(app, "anna.bell@northwind.example.com").getWidth());
        // Each of the four lookups runs at least one query, and every cursor the provider returned
        // must be closed.
        assertTrue(phoneBook.cursors.size() >= 4);
        for (Cursor cursor : phoneBook.cursors) {
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void phoneBookPhotosAreReloadedAfterTheScreenChanges() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, startApp()).setup();
        // This person is added after the list has loaded.
        person(1, "Carla", null, "carla.diaz@bayside.example.com", photo(4));
        // A plain pause and resume does not reload photos, so the new address stays out of the
        // map.
        main.pause().resume();
        settle(300);
        assertFalse(ContactUtil.contactPhotoMap.containsKey("carla.diaz@bayside.example.com"));
        // Screen off, then on, then unlock, with the activity paused across them, makes the next
        // resume reload the photos and then clear the flag.
        screen(Intent.ACTION_SCREEN_OFF);
        main.pause();
        screen(Intent.ACTION_SCREEN_ON);
        screen(Intent.ACTION_USER_PRESENT);
        main.resume();
        waitFor(() -> ContactUtil.contactPhotoMap.containsKey("carla.diaz@bayside.example.com"));
        waitFor(() -> !ScreenLockReceiver.ismScreenChange());
    }

    // ---- helpers

    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void addContact(String json) {
        // A failed save stops the test here rather than later at a missing row.
        assertTrue(post(UrlConfig.getInstance().HTTP_CONTACT_SaveContacts, json).contains("\"code\":200"));
    }

    /** The phone's side of a call: the outgoing-call broadcast, then each state change. */
    private void dial(String number) {
        // settle lets the app's receivers handle the broadcast before the next step.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
        settle(100);
    }

    private void phone(int state) {
        // The state is set both on the TelephonyManager shadow, for code that reads or listens to
        // it, and in the broadcast extra, for receivers.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        // Indexed by the state constant: CALL_STATE_IDLE, RINGING and OFFHOOK are 0, 1 and 2, in
        // the order of these extras.
        String[] names = {TelephonyManager.EXTRA_STATE_IDLE, TelephonyManager.EXTRA_STATE_RINGING,
                TelephonyManager.EXTRA_STATE_OFFHOOK};
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, names[state]));
        settle(100);
    }

    private void screen(String action) {
        app.sendBroadcast(new Intent(action));
        // Idling the main looper runs the receivers right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void person(int id, String name, String phone, String email, Bitmap photo) {
        person(id, id, name, phone, email, photo);
    }

    /** A raw contact of the phone book, joined into the contact of the given id; its photo row comes first. */
    private void person(int raw, int id, String name, String phone, String email, Bitmap photo) {
        if (photo != null) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // PNG is lossless, so the size survives and comes back as the avatar width.
            photo.compress(Bitmap.CompressFormat.PNG, 100, png);
            row(raw, id, CommonDataKinds.Photo.CONTENT_ITEM_TYPE, null, 0, png.toByteArray());
        }
        row(raw, id, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name, 0, null);
        if (phone != null) row(raw, id, CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phone, CommonDataKinds.Phone.TYPE_MOBILE, null);
        if (email != null) row(raw, id, CommonDataKinds.Email.CONTENT_ITEM_TYPE, email, CommonDataKinds.Email.TYPE_WORK, null);
    }

    private void row(int raw, int id, String mimeType, String data1, int type, byte[] photo) {
        ContentValues v = new ContentValues();
        v.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
        v.put(ContactsContract.Data.CONTACT_ID, id);
        v.put(ContactsContract.Data.MIMETYPE, mimeType);
        // data1 holds the name, number or address and data2 its type; Photo.PHOTO is the data15
        // column, which matches the BLOB column of PhoneBook's table.
        v.put("data1", data1);
        v.put("data2", type);
        v.put(CommonDataKinds.Photo.PHOTO, photo);
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v);
    }

    private static Bitmap photo(int size) {
        return Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
    }

    private static ImageView avatar(View row) {
        return (ImageView) row.findViewById(R.id.iv_contact);
    }

    private static int avatarWidth(View row) {
        return ((BitmapDrawable) avatar(row).getDrawable()).getBitmap().getWidth();
    }

    private static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        // The whole window is laid out first, then the text of every TextView is joined, one per
        // line.
        collect(layOut(activity.getWindow().getDecorView(), 1920), out);
        return out.toString();
    }

    /**
     * Depth first, in child order, so the text follows the screen's view order.
     */
    private static void collect(View v, StringBuilder out) {
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private RecyclerView contacts(MainActivity main) {
        // layout_2 opens the contacts tab; a count above two is taken as the list having loaded.
        main.findViewById(R.id.layout_2).performClick();
        RecyclerView list = tab(main, ContactsFragment.class).findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() > 2);
        settle(100);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position with no view, so the list
        // is laid out 1920 tall first.
        return layOut(list, 1920).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Swipes the row open from right to left, then taps the given option of its menu. */
    private static void tapOption(RecyclerView list, int position, int optionId) {
        View row = row(list, position);
        // The row's vertical middle in list coordinates; the swipe runs along it.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        touch(list, t, MotionEvent.ACTION_DOWN, 1000, y);
        // Ten moves of 80 px, 50 ms apart, carry the finger from x 1000 to x 200: an 800 px
        // leftward swipe over 550 ms.
        for (int i = 1; i <= 10; i++) {
            touch(list, t + i * 50, MotionEvent.ACTION_MOVE, 1000 - i * 80, y);
        }
        touch(list, t + 550, MotionEvent.ACTION_UP, 200, y);
        // Lets the menu finish opening before its option is looked up.
        settle(400);
        View option = row.findViewById(optionId);
        assertTrue("option not shown", option.isShown());
        float x = option.getWidth() / 2f;
        y = option.getHeight() / 2f;
        // The option's centre is converted to list coordinates by adding each ancestor's offset up
        // to the list. Translation is included because the swiped row is moved by it.
        for (View v = option; v != list; v = (View) v.getParent()) {
            x += v.getLeft() + v.getTranslationX();
            y += v.getTop() + v.getTranslationY();
        }
        t = SystemClock.uptimeMillis();
        touch(list, t, MotionEvent.ACTION_DOWN, x, y);
        touch(list, t + 50, MotionEvent.ACTION_UP, x, y);
        settle(400);
    }

    private static void touch(RecyclerView list, long time, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(time, time, action, x, y, 0);
        list.dispatchTouchEvent(e);
        // MotionEvent.obtain takes the event from a pool, so each one goes back after dispatch.
        e.recycle();
    }

    /** The phone's contacts provider: data rows in an in-memory table. */
    public static class PhoneBook extends ContentProvider {
        private SQLiteDatabase db;
        /** Every cursor handed out, to see that the app closes them. */
        final List<Cursor> cursors = new ArrayList<>();

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so each test starts with an empty phone
            // book.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE data (raw_contact_id INTEGER, contact_id INTEGER, mimetype TEXT, data1 TEXT,"
                    + " data2 INTEGER, data15 BLOB, photo_uri TEXT, photo_thumb_uri TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The uri is ignored: every query reads the data table with the caller's projection,
            // selection and order.
            Cursor cursor = db.query("data", projection, selection, args, null, null, sortOrder);
            cursors.add(cursor);
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new rowid is appended to the given URI.
            return ContentUris.withAppendedId(uri, db.insert("data", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
