/*
 * Opens OrderInfoActivity for orders 1 to 4 of the in-process ShopServer and checks what each
 * status shows: address, times, prices, product rows and which of the two buttons are visible.
 * Tests then confirm receipt, pay with the static PayTask and WXAPIFactory PAID switches, open the
 * logistics dialog and dial, and open chat or login. They check both the screen and the server
 * state, the latter through ConfirmOrderTest.api. The After method resets both PAID flags because,
 * being static, they would carry over into the next test.
 */
package com.elrera.bbbsp;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.ChattingActivity;
import com.alipay.sdk.app.PayTask;
import com.elrera.bbbsp.activity.LoginActivity;
import com.elrera.bbbsp.activity.OrderInfoActivity;
import com.elrera.bbbsp.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import shopserver.ShopServer;

import static com.elrera.bbbsp.ConfirmOrderTest.api;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderInfoTest extends AppTest {

    @After
    public void unpaid() {
        PayTask.PAID = false;
        WXAPIFactory.PAID = false;
    }

    /** Opens an order's details as the order list does, once its status is shown. */
    private static OrderInfoActivity open(int orderId, String status) {
        // Opens the screen with an explicit component and orderId, then waits until the status
        // text matches, so fields read afterwards come from the loaded order and not from the
        // empty layout.
        OrderInfoActivity info = Robolectric.buildActivity(OrderInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderInfoActivity.class).putExtra("orderId", orderId)).setup().get();
        waitFor(() -> text(info, R.id.order_status).equals(status));
        return info;
    }

    private static int visibility(OrderInfoActivity info, int id) {
        return info.findViewById(id).getVisibility();
    }

    private static void assertTime(String label, String shown) {
        // The label, a full-width colon and a June 2024 date-time must match; the shown text
        // doubles as the failure message.
        assertTrue(shown, shown.matches(label + "：2024-06-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void shippedOrderShowsFieldsAndConfirmReceiptCompletesIt() throws Exception {
        login();
        // Order 2 is the shipped one, and its 116.6 total is both the products price and the order
        // price, so no shipping fee is added.
        OrderInfoActivity info = open(2, "已发货");
        assertEquals("收货人：王小明", text(info, R.id.user_name));
        assertEquals("北京市北京城区朝阳区建国路88号1号楼101室", text(info, R.id.user_address));
        assertEquals("订单编号：202406101415200002", text(info, R.id.order_sn));
        assertEquals("支付方式：微信支付", text(info, R.id.pay_name));
        assertEquals("配送方式：德邦物流", text(info, R.id.shipping_name));
        assertTime("下单时间", text(info, R.id.order_add_time));
        assertTime("支付时间", text(info, R.id.order_pay_time));
        assertTime("发货时间", text(info, R.id.order_shipping_time));
        // The confirmation time stays hidden until receipt is confirmed and becomes visible below.
        assertEquals(View.GONE, visibility(info, R.id.order_confirm_time));
        assertEquals("¥116.6", text(info, R.id.products_price));
        assertEquals("¥116.6", text(info, R.id.order_price));
        assertEquals(3, ((ListView) info.findViewById(R.id.order_products_list)).getAdapter().getCount());
        assertEquals(View.VISIBLE, visibility(info, R.id.order_info_main_btn));
        assertEquals(View.VISIBLE, visibility(info, R.id.order_info_second_btn));

        tap(info.findViewById(R.id.order_info_main_btn));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("是否确认收货？", ((TextView) confirm.findViewById(R.id.dialog_content)).getText().toString());
        // to_write is the dialog's confirming button; after it, the status becomes 交易成功 and both
        // buttons hide.
        tap(confirm.findViewById(R.id.to_write));
        waitFor(() -> text(info, R.id.order_status).equals("交易成功"));
        assertEquals(View.VISIBLE, visibility(info, R.id.order_confirm_time));
        assertTrue(text(info, R.id.order_confirm_time).startsWith("确认时间：20"));
        assertEquals(View.GONE, visibility(info, R.id.order_info_main_btn));
        assertEquals(View.GONE, visibility(info, R.id.order_info_second_btn));
        // The server now stores order status 4, matching the completed state shown.
        assertEquals(4, api("getOrderInfo", "orderId=2").getInt("orderStatus"));
    }

    @Test
    public void unpaidPaidAndCompletedOrdersShowTheirStatusFields() {
        // No login here, yet the unpaid order still loads and shows the 付款 button.
        OrderInfoActivity unpaid = open(4, "待付款");
        assertEquals(View.GONE, visibility(unpaid, R.id.pay_info_layout));
        // Before shipping, the shipping-time line shows the status text instead of a time.
        assertEquals("发货时间：待付款", text(unpaid, R.id.order_shipping_time));
        assertEquals("付款", text(unpaid, R.id.order_info_main_btn));
        assertEquals(View.VISIBLE, visibility(unpaid, R.id.order_info_main_btn));
        assertEquals(View.GONE, visibility(unpaid, R.id.order_info_second_btn));

        OrderInfoActivity paid = open(3, "待发货");
        assertEquals("支付方式：支付宝支付", text(paid, R.id.pay_name));
        assertTime("支付时间", text(paid, R.id.order_pay_time));
        assertEquals("发货时间：待发货", text(paid, R.id.order_shipping_time));
        assertEquals(View.GONE, visibility(paid, R.id.order_info_main_btn));
        assertEquals(View.GONE, visibility(paid, R.id.order_info_second_btn));

        OrderInfoActivity done = open(1, "交易成功");
        assertTime("确认时间", text(done, R.id.order_confirm_time));
        assertEquals(View.VISIBLE, visibility(done, R.id.order_confirm_time));
        assertEquals(View.GONE, visibility(done, R.id.order_info_main_btn));
        assertEquals(View.GONE, visibility(done, R.id.order_info_second_btn));
    }

    @Test
    public void paidAlipayAndWeChatAnswersReloadTheOrder() throws Exception {
        login();
        OrderInfoActivity info = open(4, "待付款");
        // The server's order changes meanwhile (WeChat, other address); a reload shows it.
        assertEquals(0, api("confirmOrder", "orderId=4&addressId=2&shippingId=1&payType=2").getInt("code"));
        // With PAID set, the Alipay step answers as paid, and that answer is what reloads the
        // order.
        PayTask.PAID = true;
        tap(info.findViewById(R.id.order_info_main_btn));
        waitFor(() -> text(info, R.id.user_address).startsWith("浙江省"));

        assertEquals(0, api("confirmOrder", "orderId=4&addressId=1&shippingId=1&payType=2").getInt("code"));
        WXAPIFactory.PAID = true;
        tap(info.findViewById(R.id.order_info_main_btn));
        // The WeChat path first starts WXPayEntryActivity; its paid answer reloads the screen back
        // to address 1.
        next(info, WXPayEntryActivity.class);
        waitFor(() -> text(info, R.id.user_address).startsWith("北京市"));
    }

    @Test
    public void paidOrderShowsPayInfoOnReload() throws Exception {
        login();
        OrderInfoActivity info = open(4, "待付款");
        assertEquals(View.GONE, visibility(info, R.id.pay_info_layout));
        // The server learns of the payment and marks the order paid.
        ReflectionHelpers.<JSONObject>getStaticField(ShopServer.class, "db").getJSONArray("orders").getJSONObject(3)
                .put("orderStatus", 2).put("payTime", 1718672000);
        PayTask.PAID = true;
        tap(info.findViewById(R.id.order_info_main_btn));
        // Waiting on the status is enough, because pay_info_layout becomes visible once the
        // reloaded order is paid.
        waitFor(() -> text(info, R.id.order_status).equals("待发货"));
        assertEquals(View.VISIBLE, visibility(info, R.id.pay_info_layout));
        assertEquals("支付方式：支付宝支付", text(info, R.id.pay_name));
        assertTime("支付时间", text(info, R.id.order_pay_time));
    }

    @Test
    public void logisticsDialsWithoutCallPermission() {
        login();
        OrderInfoActivity info = open(2, "已发货");
        tap(info.findViewById(R.id.order_info_second_btn));
        Dialog logistics = ShadowDialog.getLatestDialog();
        assertEquals("物流名称：德邦物流\n物流单号：DPK300012345602\n物流电话：95353",
                ((TextView) logistics.findViewById(R.id.dialog_content)).getText().toString());
        // Confirming the dialog closes it and starts the dialer with the logistics phone number.
        tap(logistics.findViewById(R.id.to_write));
        assertFalse(logistics.isShowing());
        // The dialer only shows the number, so no call permission is asked and none is needed.
        assertNull(shadowOf(info).getLastRequestedPermission());
        Intent dial = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:95353", dial.getDataString());
    }

    @Test
    public void chatOpensServiceWhenLoggedInElseLogin() {
        OrderInfoActivity guest = open(1, "交易成功");
        tap(guest.findViewById(R.id.to_chat));
        // Without a login, the chat tap finishes this screen and opens LoginActivity.
        assertTrue(guest.isFinishing());
        next(guest, LoginActivity.class);

        login();
        // A fresh screen is opened after login because the first one is already finishing.
        OrderInfoActivity info = open(1, "交易成功");
        tap(info.findViewById(R.id.to_chat));
        assertEquals(ChattingActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }
}
