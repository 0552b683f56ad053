/*
 * Exercises the product details screen. open() starts DetailsActivity for a goodsId and waits
 * until the price arrives from ShopServer, and the Dialog overload of text() reads fields of the
 * purchase and menu dialogs. The tests cover the add-to-cart dialog and its count buttons, the
 * cart row it leads to, buy-now with a typed count and the login guard, a count too large for an
 * int, and the menu's routes to home, search and login. MineTest.started() reads which activity a
 * screen started last.
 */
package com.elrera.bbbsp;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elrera.bbbsp.Response.ProductBean;
import com.elrera.bbbsp.activity.ConfirmOrderActivity;
import com.elrera.bbbsp.activity.DetailsActivity;
import com.elrera.bbbsp.activity.LoginActivity;
import com.elrera.bbbsp.activity.MainActivity;
import com.elrera.bbbsp.activity.SearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DetailsTest extends AppTest {

    static DetailsActivity open(int goodsId) {
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class,
                new Intent().putExtra("goodsId", goodsId)).setup().get();
        // The price stays empty until the product request answers, and an unknown product never
        // fills it, so open() suits only known ids.
        waitFor(() -> !text(details, R.id.price).isEmpty());
        return details;
    }

    /**
     * Overloads AppTest's text() for a Dialog, which is neither an Activity nor a View.
     */
    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void productShownAndAddedRowReachesCart() {
        login();
        DetailsActivity details = open(3);
        assertEquals("预售商品 佳沛阳光金果礼盒 12个装", text(details, R.id.title));
        assertEquals("¥ 99.0", text(details, R.id.price));
        assertEquals("1500g/件", text(details, R.id.weight));
        assertEquals(2, ((ViewGroup) details.findViewById(R.id.detail_content)).getChildCount());
        ViewGroup banner = details.findViewById(R.id.detail_banner);
        // The banner's first child is its ViewPager, with 3 pages for this product.
        assertEquals(3, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());

        tap(details.findViewById(R.id.add_trolley));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("预售商品 佳沛阳光金果礼盒 12个装", text(dialog, R.id.detail_name));
        // At a count of 1 reduce is disabled; two taps on add raise the count to 3 and enable it.
        assertFalse(dialog.findViewById(R.id.reduce).isEnabled());
        tap(dialog.findViewById(R.id.add));
        tap(dialog.findViewById(R.id.add));
        assertTrue(dialog.findViewById(R.id.reduce).isEnabled());
        tap(dialog.findViewById(R.id.confirm_btn));
        // The toast shows only once the server has answered the add request.
        waitFor(() -> "已添加至购物车".equals(ShadowToast.getTextOfLatestToast()));

        tap(details.findViewById(R.id.to_trolley));
        assertTrue(details.isFinishing());
        MainActivity main = next(details, MainActivity.class);
        ListView list = main.findViewById(R.id.trolley_list);
        // The cart already held two rows, so this product is row 2 of 3; both counts must reach 3
        // before that row's view exists.
        waitFor(() -> list.getAdapter().getCount() == 3 && list.getChildCount() == 3);
        View row = list.getChildAt(2);
        assertEquals("佳沛阳光金果礼盒 12个装", text(row, R.id.trolley_detail_title));
        // 297.0 is 99.0 x 3, the row price for the count of 3.
        assertEquals("¥ 297.0", text(row, R.id.goods_price));
        tap(row.findViewById(R.id.trolley_choose_detail));
        // Checking the row's box counts it in the total: ¥297.0 for 3 pieces.
        assertEquals("¥297.0", text(main, R.id.trolley_price));
        assertEquals("共计：3件", text(main, R.id.trolley_count));
    }

    @Test
    public void buyNowTakesTypedCountAndGuardsLogin() {
        // A product the server does not know leaves the placeholder: no purchase dialog.
        DetailsActivity missing = Robolectric.buildActivity(DetailsActivity.class,
                new Intent().putExtra("goodsId", 999)).setup().get();
        // For id 999 the server answers with this toast, and the screen keeps its placeholder.
        waitFor(() -> "商品不存在".equals(ShadowToast.getTextOfLatestToast()));
        tap(missing.findViewById(R.id.to_buy));
        // The buy button shows no dialog at all for the missing product.
        assertNull(ShadowDialog.getLatestDialog());

        DetailsActivity details = open(10);
        tap(details.findViewById(R.id.to_buy));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Logged out, confirm closes the dialog and opens LoginActivity instead of ordering.
        tap(dialog.findViewById(R.id.confirm_btn));
        assertFalse(dialog.isShowing());
        assertEquals(LoginActivity.class.getName(), MineTest.started(details));
        // The customer-service button checks login too, and also shows a toast.
        tap(details.findViewById(R.id.to_kefu));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), MineTest.started(details));

        login();
        tap(details.findViewById(R.id.to_buy));
        dialog = ShadowDialog.getLatestDialog();
        EditText count = dialog.findViewById(R.id.edit_count);
        // Clearing the field sets it back to 1; typing 3 then enables reduce.
        count.setText("");
        assertEquals("1", count.getText().toString());
        count.setText("3");
        assertTrue(dialog.findViewById(R.id.reduce).isEnabled());
        tap(dialog.findViewById(R.id.confirm_btn));
        waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
        // getNextStartedActivity takes the intent, unlike the peek used while waiting.
        Intent confirm = shadowOf(details).getNextStartedActivity();
        assertEquals(ConfirmOrderActivity.class.getName(), confirm.getComponent().getClassName());
        // 9.9 x 3 in decimal, not 29.700000000000003.
        assertEquals(29.7, confirm.getDoubleExtra("totalPrice", 0), 0);
        List<ProductBean> goods = (List<ProductBean>) confirm.getSerializableExtra("goodsList");
        assertEquals(1, goods.size());
        assertEquals(10, goods.get(0).goodsId);
        assertEquals(3, goods.get(0).count);
        // The dialog reopens with the last count.
        tap(details.findViewById(R.id.add_trolley));
        assertEquals("3", text(ShadowDialog.getLatestDialog(), R.id.edit_count));
    }

    @Test
    public void countTooLargeForIntResetsToOne() {
        DetailsActivity details = open(10);
        tap(details.findViewById(R.id.to_buy));
        EditText count = ShadowDialog.getLatestDialog().findViewById(R.id.edit_count);
        // The value is larger than Integer.MAX_VALUE (2147483647), and the field resets to 1.
        count.setText("99999999999");
        assertEquals("1", count.getText().toString());
    }

    @Test
    public void menuOpensHomeSearchAndLoginForMessages() {
        DetailsActivity details = open(1);
        tap(details.findViewById(R.id.more_menu));
        // The home entry starts MainActivity with type 0 and FLAG_ACTIVITY_REORDER_TO_FRONT, so a
        // home screen already in the task is brought forward, and details finishes.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.main));
        Intent home = shadowOf(details).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(0, home.getIntExtra("type", -1));
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        assertTrue(details.isFinishing());

        details = open(1);
        // The round menu button also opens a dialog with a search entry, which starts
        // SearchActivity and finishes details.
        tap(details.findViewById(R.id.more_menu_round));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.search));
        assertEquals(SearchActivity.class.getName(), MineTest.started(details));
        assertTrue(details.isFinishing());

        // Logged out, messages ask for a login.
        details = open(1);
        tap(details.findViewById(R.id.more_menu));
        // The message entry is a row layout; tapped while logged out it opens LoginActivity and
        // finishes details.
        ViewGroup message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        tap(message);
        assertEquals(LoginActivity.class.getName(), MineTest.started(details));
        assertTrue(details.isFinishing());
    }
}
