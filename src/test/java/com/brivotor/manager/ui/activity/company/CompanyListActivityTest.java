/*
 * Checks paged loading of the company list against the server. Seventeen companies are posted and
 * the first page must reach 21 rows. Two scrolls made while the server holds its reply must then
 * fetch the next page only once, and paging must stop after that.
 */
package com.brivotor.manager.ui.activity.company;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.brivotor.manager.App;
import com.brivotor.manager.AppTestBase;
import com.brivotor.manager.R;
import com.brivotor.manager.config.UrlConfig;

import org.junit.Test;

import static com.brivotor.manager.ui.fragment.SearchFragmentTest.footerSpins;
import static com.brivotor.manager.ui.fragment.SearchFragmentTest.scroll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class CompanyListActivityTest extends AppTestBase {

    @Test
    public void eachPageIsAskedForOnceAndPagingStopsAfterAShortPage() {
        signIn();
        for (int i = 10; i < 27; i++) {
            post(UrlConfig.getInstance().HTTP_COMPANY_SaveCompanies, "{\"companyName\":\"Zeta " + i + "\"}");
        }
        CompanyListActivity screen = open(new Intent(App.getInstance(), CompanyListActivity.class));
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        // Both scrolls reach the list's end before the page request is answered. A second request
        // here would add duplicate rows and push the count past 26.
        whileServerWaits(() -> {
            scroll(list);
            settle(300);
            scroll(list);
            settle(300);
        });
        waitFor(() -> list.getAdapter().getItemCount() >= 26);
        settle(300);
        assertFalse(footerSpins(layOut(list, 20000)));
        scroll(list);
        settle(500);
        // The count must be exactly 26. The short last page ends paging and the footer no longer
        // spins, so this further scroll must add no rows.
        assertEquals(26, list.getAdapter().getItemCount());
    }
}
