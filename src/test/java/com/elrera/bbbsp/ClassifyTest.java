/*
 * Drives the category screen against ShopServer. open() starts ClassifyActivity for category 1 and
 * waits for the brand tabs from the network. page() reaches through MyViewPagerAdapter for a tab's
 * product grid, and footer() scrolls that grid until its load-more footer shows a given state. The
 * tests check the tab names, paging of the "全部" grid through a failed page and its retry, and the
 * all-brands overlay that moves the pager to a chosen brand.
 */
package com.elrera.bbbsp;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.elrera.bbbsp.activity.ClassifyActivity;
import com.elrera.bbbsp.adapter.MyViewPagerAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ClassifyTest extends AppTest {

    /**
     * The tabs fill only after the category request answers, so without the wait a test would see
     * zero tabs.
     */
    private static ClassifyActivity open() {
        Intent intent = new Intent().putExtra("categoryId", 1).putExtra("categoryName", "新鲜水果");
        ClassifyActivity classify = Robolectric.buildActivity(ClassifyActivity.class, intent).setup().get();
        TabLayout tabs = classify.findViewById(R.id.classify_tab);
        waitFor(() -> tabs.getTabCount() > 0);
        return classify;
    }

    /**
     * getView() is null for a page the pager has not created yet, so this only works for a page
     * that has been laid out.
     */
    private static RecyclerView page(ClassifyActivity classify, int index) {
        ViewPager pager = classify.findViewById(R.id.classify_viewpager);
        return ((MyViewPagerAdapter) pager.getAdapter()).getItem(index).getView().findViewById(R.id.classify_recycleview);
    }

    /** Scrolls to the end until the footer shows the given state; returns the footer. */
    private static View footer(RecyclerView grid, int state) {
        // A one-slot array lets the lambda hand out the last footer it saw, since a lambda cannot
        // assign a local variable.
        View[] footer = new View[1];
        waitFor(() -> {
            // The scroll is repeated each round because each page that arrives adds items, and the
            // footer sits at the last adapter position.
            grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
            // The holder is null until the layout has bound that position; the condition then
            // fails, and waitFor idles the looper and tries again.
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 1);
            footer[0] = holder == null ? null : holder.itemView;
            // The footer must hold the view for the asked state and show it, so its visibility
            // tells which state the footer is in.
            return footer[0] != null && footer[0].findViewById(state) != null
                    && footer[0].findViewById(state).getVisibility() == View.VISIBLE;
        });
        return footer[0];
    }

    @Test
    public void brandTabsAndPagedGrid() throws Exception {
        ClassifyActivity classify = open();
        assertEquals("新鲜水果", text(classify, R.id.classify_title));
        TabLayout tabs = classify.findViewById(R.id.classify_tab);
        String[] names = {"全部", "佳沛", "都乐", "褚橙"};
        assertEquals(names.length, tabs.getTabCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], tabs.getTabAt(i).getText().toString());
        }
        // "全部": a first page of 10, then the 3 left, then an empty page ends the list.
        RecyclerView grid = page(classify, 0);
        waitFor(() -> grid.getAdapter().getItemCount() > 1);
        // The 10 products of the first page plus one item before them and the footer after them.
        assertEquals(1 + 10 + 1, grid.getAdapter().getItemCount());
        // A failed next page shows the retry footer; a tap on it loads again.
        int port = Uri.parse(classify.getString(R.string.server_url)).getPort();
        // With the server down, the next page request fails and footer() keeps scrolling until the
        // fail view shows.
        ShopServer.stop();
        View retry = footer(grid, R.id.load_more_load_fail_view);
        // The server restarts on the port taken from server_url, so the app's base URL reaches it
        // again before the retry tap.
        ShopServer.start(port);
        retry.performClick();
        footer(grid, R.id.load_more_load_end_view);
        // 13 is the 10 of the first page plus the 3 of the second, with the same two extra items.
        assertEquals(1 + 13 + 1, grid.getAdapter().getItemCount());
    }

    @Test
    public void allBrandsOverlayPicksBrand() {
        ClassifyActivity classify = open();
        // tap() first moves the clock 1100 ms for the double-click guard; the next 400 ms lets
        // timed work posted by the tap run before visibility is read.
        tap(classify.findViewById(R.id.more_classify));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        GridView all = classify.findViewById(R.id.all_classify_grid);
        assertEquals(View.VISIBLE, all.getVisibility());
        assertEquals(View.VISIBLE, classify.findViewById(R.id.all_classify_layout).getVisibility());
        assertEquals(View.VISIBLE, classify.findViewById(R.id.gray_layout).getVisibility());
        assertEquals(View.GONE, classify.findViewById(R.id.classify_list_layout).getVisibility());
        // The overlay lists the same 4 brands as the tabs, so child 2 matches tab index 2.
        assertEquals(4, all.getCount());
        assertEquals("都乐", ((TextView) all.getChildAt(2)).getText().toString());

        // Position and id 2 pick the third brand; the asserts below expect the pager on page 2 and
        // the overlay closed.
        all.performItemClick(all.getChildAt(2), 2, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(2, ((ViewPager) classify.findViewById(R.id.classify_viewpager)).getCurrentItem());
        assertEquals(View.GONE, all.getVisibility());
        assertEquals(View.GONE, classify.findViewById(R.id.all_classify_layout).getVisibility());
        assertEquals(View.GONE, classify.findViewById(R.id.gray_layout).getVisibility());
        assertEquals(View.VISIBLE, classify.findViewById(R.id.classify_list_layout).getVisibility());
        // The brand's page holds only its 5 products.
        RecyclerView grid = page(classify, 2);
        // Waiting for the end footer means every page of this brand has loaded, so 1 + 5 + 1
        // counts its 5 products and position 5 is the last product.
        footer(grid, R.id.load_more_load_end_view);
        assertEquals(1 + 5 + 1, grid.getAdapter().getItemCount());
        TextView last = grid.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.detail_title);
        assertEquals("都乐蓝莓 125g×4盒", last.getText().toString());
    }
}
