package com.brivotor.manager.ui.activity.opportunity;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivotor.manager.AppTestBase;
import com.brivotor.manager.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;


import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ways a user acts on the opportunity screens, shared by the opportunity tests.
 */
public abstract class OpportunityTestBase extends AppTestBase {

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lays the list out on a 1080x1920 screen; answers the row at the adapter position. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Taps the middle of a list row, as RecyclerTouchListener receives taps. */
    protected static void tapRow(RecyclerView list, int position) {
        View row = row(list, position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The texts a screen shows (its list laid out first), each in brackets. */
    protected static String shown(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        if (list != null) {
            row(list, 0);
        }
        return shown(screen.getWindow().getDecorView());
    }

    /** The value a screen shows beside the label, null when it shows no such field. */
    protected static String value(Activity screen, String label) {
        String shown = shown(screen);
        int at = shown.indexOf("[" + label + "][");
        return at < 0 ? null : shown.substring(at + label.length() + 3, shown.indexOf(']', at + label.length() + 3));
    }

    protected static String shown(View v) {
        if (v.getVisibility() != View.VISIBLE || v.getHeight() == 0) {
            return "";
        }
        StringBuilder text = new StringBuilder(v instanceof TextView ? "[" + ((TextView) v).getText() + "]" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            text.append(shown(((ViewGroup) v).getChildAt(i)));
        }
        return text.toString();
    }

    /** The label/value row titled label, on a detail header page or an edit page. */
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

    /** The content of the drop-down shown last. */
    protected static View popup() {
        settle(100);
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Taps an entry of the drop-down list shown last. */
    protected static void pick(int position) {
        ((ListView) popup().findViewById(R.id.list_view)).performItemClick(null, position, position);
        settle(100);
    }

    /** Types into a picker's search bar and searches. */
    protected static void search(Activity picker, String key) {
        ((EditText) picker.findViewById(R.id.et_search)).setText(key);
        picker.findViewById(R.id.tv_search).performClick();
    }

    /** Opens the picker the screen started for a result; done() then hands its answer back. */
    protected static <T extends Activity> T openPicker(Activity screen) {
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertTrue("no picker was started", request != null);
        shadowOf(screen).getNextStartedActivity();
        return open(request.intent);
    }

    /** Taps Save on the picker and hands what it answers to the screen that opened it. */
    protected static void done(Activity screen, Activity picker) {
        picker.findViewById(R.id.tv_edit).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(screen).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle(300);
    }

}
