/*
 * Opens OrderActivity with a tab type after login and reads each ViewPager page's order list
 * through the OrderPagerAdapter's fragments. Rows are bound with getView instead of taken from
 * laid-out children. Tests check status, buttons and fields per row, confirming receipt, logistics
 * and dialing, chat and details taps, and reloads after Alipay and WeChat payments and after a
 * page's view is rebuilt. Another checks that a recycled row drops the previous order's shipping
 * fee. Server state is changed and read through ConfirmOrderTest.api, and the After method resets
 * the static PAID flags.
 */
package com.elrera.bbbsp;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.ChattingActivity;
import com.alipay.sdk.app.PayTask;
import com.elrera.bbbsp.activity.OrderActivity;
import com.elrera.bbbsp.activity.OrderInfoActivity;
import com.elrera.bbbsp.adapter.OrderPagerAdapter;
import com.elrera.bbbsp.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;

import static com.elrera.bbbsp.ConfirmOrderTest.api;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class OrderTest extends AppTest {

    @After
    public void unpaid() {
        PayTask.PAID = false;
        WXAPIFactory.PAID = false;
    }

    /** Opens the orders as the profile's shortcuts do, with the tab type. */
    private static OrderActivity open(int type) {
        // open always logs in first, so every caller gets a logged-in order list.
        login();
        return Robolectric.buildActivity(OrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class).putExtra("type", type)).setup().get();
    }

    /** The order list of one tab, once it holds the given number of rows. */
    private static ListView list(OrderActivity orders, int tab, int rows) {
        ViewPager pager = orders.findViewById(R.id.order_viewpager);
        // getView stays null until the fragment's view is created, so a tab can only be read once
        // the pager has built it, as after setCurrentItem.
        View page = ((OrderPagerAdapter) pager.getAdapter()).getItem(tab).getView();
        ListView list = page.findViewById(R.id.order_content_list);
        // The row count is the only signal that the page's load has answered; a target of 0 waits
        // for the list to empty.
        waitFor(() -> list.getAdapter().getCount() == rows);
        return list;
    }

    /** Row i as the list binds it. */
    private static View row(ListView list, int i) {
        // Binding with a null convertView builds a fresh row on each call, so each call reflects
        // the adapter's current data.
        return list.getAdapter().getView(i, null, list);
    }

    private static Dialog dialogAfterTap(View view) {
        tap(view);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void allTabListsEveryStatusAndConfirmReceiptMovesOrderToCompleted() throws Exception {
        OrderActivity orders = open(0);
        ListView list = list(orders, 0, 4);
        // Rows come in this status order, and only the shipped row, index 2, shows the secondary
        // logistics button.
        String[] status = {"待付款", "待发货", "已发货", "已完成"};
        String[] main = {"付款", "在线客服", "确认收货", "查看订单"};
        for (int i = 0; i < 4; i++) {
            assertEquals(status[i], text(row(list, i), R.id.order_status));
            assertEquals(main[i], text(row(list, i), R.id.main_btn));
            assertEquals(i == 2 ? View.VISIBLE : View.GONE, row(list, i).findViewById(R.id.secondary_btn).getVisibility());
        }
        assertEquals("订单编号：202406101415200002", text(row(list, 2), R.id.order_sn));
        assertEquals("共3种货品", text(row(list, 2), R.id.product_count));
        // Order 2 holds three kinds of goods totalling 116.6, the same figures as on its details
        // screen.
        assertEquals("¥116.6", text(row(list, 2), R.id.total_price));

        Dialog confirm = dialogAfterTap(row(list, 2).findViewById(R.id.main_btn));
        assertEquals("是否确认收货？", ((TextView) confirm.findViewById(R.id.dialog_content)).getText().toString());
        tap(confirm.findViewById(R.id.to_write));
        // row binds again on every call, so polling it picks up the new status once the adapter
        // updates.
        waitFor(() -> text(row(list, 2), R.id.order_status).equals("已完成"));
        assertEquals(4, api("getOrderInfo", "orderId=2").getInt("orderStatus"));

        // The 已完成 tab loads it again from the server.
        ((ViewPager) orders.findViewById(R.id.order_viewpager)).setCurrentItem(4);
        ListView done = list(orders, 4, 2);
        assertEquals("订单编号：202406101415200002", text(row(done, 0), R.id.order_sn));
        assertEquals("已完成", text(row(done, 0), R.id.order_status));
    }

    @Test
    public void typeSelectsTabAndShippedRowShowsLogisticsAndDials() {
        OrderActivity orders = open(3);
        // Type 3 selects both the pager page and the tab.
        assertEquals(3, ((ViewPager) orders.findViewById(R.id.order_viewpager)).getCurrentItem());
        assertEquals(3, ((TabLayout) orders.findViewById(R.id.order_tab)).getSelectedTabPosition());
        ListView list = list(orders, 3, 1);
        assertEquals("已发货", text(row(list, 0), R.id.order_status));

        Dialog logistics = dialogAfterTap(row(list, 0).findViewById(R.id.secondary_btn));
        assertEquals("物流名称：德邦物流\n物流单号：DPK300012345602\n物流电话：95353",
                ((TextView) logistics.findViewById(R.id.dialog_content)).getText().toString());
        tap(logistics.findViewById(R.id.to_write));
        assertFalse(logistics.isShowing());
        Intent dial = shadowOf(orders).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:95353", dial.getDataString());
    }

    @Test
    public void chatAndDetailsOpenFromRows() {
        OrderActivity orders = open(0);
        ListView list = list(orders, 0, 4);
        // Row 1 awaits shipment, so its main button is online service, which opens chat.
        tap(row(list, 1).findViewById(R.id.main_btn));
        assertEquals(ChattingActivity.class.getName(), shadowOf(orders).getNextStartedActivity().getComponent().getClassName());
        // 查看订单, the row and a thumbnail of an order open it.
        tap(row(list, 3).findViewById(R.id.main_btn));
        // Row 3 is order 1 and row 1 is order 3, so the list runs from the highest order id down.
        assertEquals(1, next(orders, OrderInfoActivity.class).getIntent().getIntExtra("orderId", 0));
        // Position 1 with id 1 stands in for a tap on row 1.
        list.performItemClick(row(list, 1), 1, 1);
        assertEquals(3, next(orders, OrderInfoActivity.class).getIntent().getIntExtra("orderId", 0));
        GridView thumbs = row(list, 2).findViewById(R.id.more_list);
        assertEquals(3, thumbs.getAdapter().getCount());
        // Tapping the last of the three thumbnails opens the same order as its row, order 2.
        tap(thumbs.getAdapter().getView(2, null, thumbs));
        assertEquals(2, next(orders, OrderInfoActivity.class).getIntent().getIntExtra("orderId", 0));
    }

    @Test
    public void paidAnswersOfAlipayAndWeChatReloadTheList() throws Exception {
        // goodsList is URL-encoded JSON for one unit of goods 1, reused for each new order.
        String goods = "goodsList=" + URLEncoder.encode("[{\"goodsId\":1,\"goodsNum\":1}]", "UTF-8");
        login();
        // Order 5: unpaid, to be paid by WeChat.
        api("createOrder", goods + "&addressId=1");
        // The order just created is order 5, after orders 1 to 4, and this sets it to pay by
        // WeChat.
        assertEquals(0, api("confirmOrder", "orderId=5&addressId=1&shippingId=1&payType=2").getInt("code"));
        OrderActivity orders = open(0);
        ListView list = list(orders, 0, 5);

        // Each paid answer reloads the list: it shows the order 6 and then the receipt of order 2 made meanwhile.
        api("createOrder", goods + "&addressId=1");
        PayTask.PAID = true;
        // Before this tap, row 1 is order 4, paid through Alipay. Once the reload adds order 6,
        // row 1 becomes order 5, which pays through WeChat.
        tap(row(list, 1).findViewById(R.id.main_btn));
        waitFor(() -> list.getAdapter().getCount() == 6);
        assertEquals(0, api("completeOrder", "orderId=2").getInt("code"));
        WXAPIFactory.PAID = true;
        tap(row(list, 1).findViewById(R.id.main_btn));
        next(orders, WXPayEntryActivity.class);
        // The rows now run from order 6 down to order 1, so row 4 is order 2, completed through
        // the api above.
        waitFor(() -> text(row(list, 4), R.id.order_status).equals("已完成"));
    }

    @Test
    public void confirmingTheOnlyShippedOrderEmptiesTheShippedTab() {
        OrderActivity orders = open(3);
        ListView list = list(orders, 3, 1);
        // Taps the only shipped row's main button and confirms in the dialog it opens.
        tap(dialogAfterTap(row(list, 0).findViewById(R.id.main_btn)).findViewById(R.id.to_write));
        list(orders, 3, 0);
    }

    @Test
    public void recycledRowShowsNoShippingFeeOfTheOrderBefore() throws Exception {
        login();
        // Order 4 goes by express, which costs 12.
        assertEquals(0, api("confirmOrder", "orderId=4&addressId=1&shippingId=2&payType=1").getInt("code"));
        OrderActivity orders = open(0);
        ListView list = list(orders, 0, 4);
        View row = row(list, 0);
        assertEquals("（含运费¥12.0）", text(row, R.id.shipping_price));
        // Binding row 1 into row 0's recycled view must clear the fee text because that order has
        // none. The adapter therefore has to reset the field, not leave the old 12.0 text in
        // place.
        assertEquals("", text(list.getAdapter().getView(1, row, list), R.id.shipping_price));
    }

    @Test
    public void weChatPaymentReloadsTheListAfterItsViewIsRebuilt() throws Exception {
        login();
        assertEquals(0, api("confirmOrder", "orderId=4&addressId=1&shippingId=1&payType=2").getInt("code"));
        OrderActivity orders = open(0);
        list(orders, 0, 4);
        // The page's view is destroyed and built again while the fragment lives on.
        Fragment page = ((OrderPagerAdapter) ((ViewPager) orders.findViewById(R.id.order_viewpager)).getAdapter()).getItem(0);
        // Detach and attach with commitNow run immediately, destroying and recreating the
        // fragment's view while the fragment itself stays.
        orders.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        orders.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        // The list is looked up again because the old ListView belonged to the destroyed view.
        ListView list = list(orders, 0, 4);
        api("createOrder", "goodsList=" + URLEncoder.encode("[{\"goodsId\":1,\"goodsNum\":1}]", "UTF-8") + "&addressId=1");
        WXAPIFactory.PAID = true;
        tap(row(list, 0).findViewById(R.id.main_btn));
        next(orders, WXPayEntryActivity.class);
        // A count of 5 means the WeChat answer reloaded the new view's list, picking up the order
        // created just before.
        waitFor(() -> list.getAdapter().getCount() == 5);
    }
}
