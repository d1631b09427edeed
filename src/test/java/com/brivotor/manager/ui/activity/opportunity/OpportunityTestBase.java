package com.brivotor.manager.ui.activity.opportunity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivotor.manager.AppTestBase;
import com.brivotor.manager.R;
import com.brivotor.manager.bean.OpportunitiesBean;

import org.robolectric.RuntimeEnvironment;

/**
 * Ways a user acts on the opportunity screens, shared by the opportunity tests.
 */
public abstract class OpportunityTestBase extends AppTestBase {

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lays the list out on a 1080x1920 screen; answers the row at the adapter position. */
    protected static View row(RecyclerView list, int position) {
        return layOut(list, 1920).getLayoutManager().findViewByPosition(position);
    }

    /** Taps the middle of the list row at the adapter position. */
    protected static void tapRow(RecyclerView list, int position) {
        tap(list, row(list, position));
    }

    /** Opens the opportunity as a list row does and waits until it shows the text (its notes, say). */
    protected static OpportunityDetailActivity openDetail(String id, String text) {
        OpportunitiesBean row = new OpportunitiesBean();
        row.setOpportunityId(id);
        OpportunityDetailActivity detail = open(new Intent(app(), OpportunityDetailActivity.class).putExtra("DATA", row));
        waitFor(() -> shown(detail).contains(text));
        return detail;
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
}
