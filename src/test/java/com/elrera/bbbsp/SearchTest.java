/*
 * Drives the search screen under Robolectric against the app's server. The search helper types a
 * term, presses the button and waits. The records helper reads the stored history back from the
 * SQLite records table, and chips reads it from the history grid's children. The first test checks
 * the results and that a repeated term is stored once. The second fills the history past its
 * limit, searches from a chip and clears everything through the confirm dialog.
 */
package com.elrera.bbbsp;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrera.bbbsp.activity.SearchActivity;
import com.elrera.bbbsp.untils.BbbDBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SearchTest extends AppTest {

    /** Searches the term with the search button and waits for the server's answer. */
    private static void search(SearchActivity activity, String term) {
        RecyclerView list = activity.findViewById(R.id.search_recycleview);
        // Both counts are taken before the click, so the wait below ends on either a new toast (an
        // error answer) or any change in the adapter's row count.
        int toasts = ShadowToast.shownToastCount(), rows = list.getAdapter().getItemCount();
        ((TextView) activity.findViewById(R.id.search_box)).setText(term);
        activity.findViewById(R.id.search_btn).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts || list.getAdapter().getItemCount() != rows);
    }

    /** The stored history, as the app's database holds it. */
    private static List<String> records(SearchActivity activity) {
        List<String> records = new ArrayList<>();
        // Each call opens the database through a new helper, and try-with-resources closes the
        // cursor. The query has no ORDER BY, so rows come back in whatever order it returns them,
        // which the later index checks take as stored order.
        try (Cursor c = new BbbDBHelper(activity).getReadableDatabase().rawQuery("select content from records", null)) {
            while (c.moveToNext()) {
                records.add(c.getString(0));
            }
        }
        return records;
    }

    /**
     * Reads the history grid's labels in child order; every child must be a TextView, or the cast
     * throws ClassCastException.
     */
    private static List<String> chips(SearchActivity activity) {
        ViewGroup grid = activity.findViewById(R.id.search_history_grid);
        List<String> chips = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            chips.add(((TextView) grid.getChildAt(i)).getText().toString());
        }
        return chips;
    }

    @Test
    public void searchShowsResultsAndStoresTermOnce() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.search_recycleview);
        search(activity, "奇异果");
        assertEquals(View.VISIBLE, list.getVisibility());
        // The spacing header and the three kiwi products.
        assertEquals(4, list.getAdapter().getItemCount());
        // Child 1 is the first product row, because child 0 is the spacing header.
        assertEquals("佳沛新西兰金奇异果 6个装", ((TextView) list.getChildAt(1).findViewById(R.id.detail_title)).getText().toString());
        search(activity, "香蕉");
        search(activity, "奇异果");
        // Searching the first term again adds no row: the records hold two entries, in the order
        // they were first stored.
        assertEquals(List.of("奇异果", "香蕉"), records(activity));
        // The newest chip first.
        assertEquals(List.of("香蕉", "奇异果"), chips(activity));
        // An empty box searches nothing and stores nothing.
        ((TextView) activity.findViewById(R.id.search_box)).setText("");
        activity.findViewById(R.id.search_btn).performClick();
        // The empty click starts no request, so the count is read at once without waiting.
        assertEquals(2, records(activity).size());
    }

    @Test
    public void historyKeepsLast20AndChipsSearchAndClear() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.search_recycleview);
        // The 19 terms 词0 to 词18 plus the two below make 21 distinct searches, one more than the
        // 20 kept. Only the oldest, 词0, drops out, and the newest sits last at index 19.
        for (int i = 0; i < 19; i++) {
            search(activity, "词" + i);
        }
        search(activity, "奇异果");
        search(activity, "香蕉");
        List<String> records = records(activity);
        assertEquals(20, records.size());
        assertFalse(records.contains("词0"));
        assertEquals("香蕉", records.get(19));
        assertEquals(20, chips(activity).size());

        // A chip searches its term without storing it again.
        ViewGroup grid = activity.findViewById(R.id.search_history_grid);
        // indexOf gives the chip's position among the grid children, which matches getChildAt
        // because chips reads them in the same order.
        View chip = grid.getChildAt(chips(activity).indexOf("奇异果"));
        tap(chip);
        // The wait ends when the list again holds the header and the three rows this term gave in
        // the first test.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("奇异果", text(activity, R.id.search_box));
        // Comparing with the list taken before the tap shows the chip search stored nothing and
        // reordered nothing.
        assertEquals(records, records(activity));

        tap(activity.findViewById(R.id.clear_history));
        // to_write is the dialog's confirm button; confirming empties the table and the grid and
        // hides the whole history block.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.to_write));
        assertTrue(records(activity).isEmpty());
        assertEquals(0, grid.getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.search_history_layout).getVisibility());
    }
}
