/*
 * Drives MainActivity's home tab under Robolectric against the in-process ShopServer. It waits for
 * the product grid to fill, then taps a category, a product, both banners and the search entry,
 * and checks each started Intent through the started helper. Other tests stop and restart the
 * server to reach the tap-to-retry error row, and remove a banner from the server's static db to
 * show that switching tabs reloads the home data. The last test holds the server's LOCK while the
 * activity is set up and destroyed, so the first answer can only arrive after destroy.
 */
package com.elrera.bbbsp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrera.bbbsp.activity.ClassifyActivity;
import com.elrera.bbbsp.activity.DetailsActivity;
import com.elrera.bbbsp.activity.MainActivity;
import com.elrera.bbbsp.activity.SearchActivity;
import com.elrera.bbbsp.activity.WebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {

    /**
     * Pops the next Intent Robolectric recorded for from and asserts that it targets type. If
     * nothing was started, the Intent is null and this throws NullPointerException instead of
     * failing an assertion, so a check that expects no start calls getNextStartedActivity
     * directly.
     */
    private static Intent started(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void homeShowsServerDataAndTapsOpenScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.recyclerview);
        // The condition is more than one item, not any item, because the header row alone already
        // counts as one.
        waitFor(() -> grid.getAdapter().getItemCount() > 1);
        // The header row and the server's 20 products.
        assertEquals(21, grid.getAdapter().getItemCount());
        // Child 0 is the header, so child 1 is the first product row.
        assertEquals("佳沛新西兰金奇异果 6个装", ((TextView) grid.getChildAt(1).findViewById(R.id.detail_title)).getText().toString());

        ViewGroup categories = main.findViewById(R.id.header_classify);
        assertEquals(4, categories.getChildCount());
        // The second category's Intent carries category id 2, so the id sent is not the child
        // index 1.
        categories.getChildAt(1).performClick();
        Intent classify = started(main, ClassifyActivity.class);
        assertEquals(2, classify.getIntExtra("categoryId", 0));
        assertEquals("时令蔬菜", classify.getStringExtra("categoryName"));

        // The second product row, past the header.
        grid.getChildAt(2).performClick();
        assertEquals(2, started(main, DetailsActivity.class).getIntExtra("goodsId", 0));

        // The first banner links a page, the second has no link.
        ViewGroup pages = (ViewGroup) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        pages.getChildAt(0).performClick();
        assertTrue(started(main, WebViewActivity.class).getStringExtra("url").endsWith("/page/sale.html"));
        pages.getChildAt(1).performClick();
        // getNextStartedActivity removes what it returns, and started already took the WebView
        // Intent, so null here proves the second tap started nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.to_search).performClick();
        started(main, SearchActivity.class);
    }

    @Test
    public void failedLoadShowsErrorViewThatRetries() throws Exception {
        // The port is read from the app's server_url resource before the stop, so the restart
        // later binds the same address the app calls.
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort();
        ShopServer.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.recyclerview);
        // With the server down, the adapter holds one item and the grid has laid out one child;
        // checking both makes sure the error row's view exists before it is read.
        waitFor(() -> grid.getAdapter().getItemCount() == 1 && grid.getChildCount() == 1);
        View error = ((ViewGroup) grid.getChildAt(0)).getChildAt(0);
        assertEquals("加载失败，点击重试", ((TextView) error).getText().toString());

        ShopServer.start(port);
        tap(error);
        // Waiting for the full 21 items shows that a single retry reloads both the header and the
        // products.
        waitFor(() -> grid.getAdapter().getItemCount() > 1);
        assertEquals(21, grid.getAdapter().getItemCount());

        // The home tab shown again reloads without a second header.
        main.findViewById(R.id.main_tab_mine).performClick();
        main.findViewById(R.id.main_tab_home).performClick();
        // Leaving for the mine tab and coming back starts a reload behind a dialog, so the counts
        // below are read only once that dialog is hidden.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(21, grid.getAdapter().getItemCount());
        // The header row still has exactly one child after the reload.
        assertEquals(1, ((ViewGroup) grid.getChildAt(0)).getChildCount());
    }

    @Test
    public void refreshShowsTheChangedBanners() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = main.findViewById(R.id.recyclerview);
        waitFor(() -> grid.getAdapter().getItemCount() > 1);
        // Edits the server's static JSON store directly; two pages after the reload means the
        // store held three banners before one was removed.
        ReflectionHelpers.<JSONObject>getStaticField(ShopServer.class, "db").getJSONArray("banners").remove(0);
        main.findViewById(R.id.main_tab_mine).performClick();
        main.findViewById(R.id.main_tab_home).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        ViewPager pages = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(2, pages.getAdapter().getCount());
    }

    @Test
    public void leavingBeforeTheFirstLoadAnswers() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class);
        // Holding the monitor of ShopServer's static LOCK through setup and teardown keeps the
        // first answer from arriving while the activity is alive. settle then lets the late answer
        // arrive, and the test passes as long as nothing throws.
        synchronized (ReflectionHelpers.<Object>getStaticField(ShopServer.class, "LOCK")) {
            main.setup();
            main.pause().stop().destroy();
        }
        settle();
    }
}
