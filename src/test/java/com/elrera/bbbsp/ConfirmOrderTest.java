/*
 * Walks the order confirmation flow against ShopServer. buyNow() opens product 1's details, buys
 * one through the purchase dialog and waits for ConfirmOrderActivity to show its totals, while
 * api() queries the server directly with the saved userId and token to check what the app sent.
 * pay() and assertPayReenabled() bracket each payment attempt, checking that the button turns to
 * the disabled "支付中" and back to "确认支付". Payment outcomes follow the PAID flags on PayTask and
 * WXAPIFactory, which unpaid() clears after each test so that a paid result does not carry into
 * the next one. The tests read the order that buyNow() creates as order 5.
 */
package com.elrera.bbbsp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.elrera.bbbsp.Response.ProductBean;
import com.elrera.bbbsp.activity.ChooseAddressActivity;
import com.elrera.bbbsp.activity.ConfirmOrderActivity;
import com.elrera.bbbsp.activity.DetailsActivity;
import com.elrera.bbbsp.activity.OrderInfoActivity;
import com.elrera.bbbsp.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConfirmOrderTest extends AppTest {

    @After
    public void unpaid() {
        PayTask.PAID = false;
        WXAPIFactory.PAID = false;
    }

    /** Calls the server directly as the logged-in user (query "k=v&..."). */
    static JSONObject api(String call, String query) throws Exception {
        // The userId and token are the ones login() saved in the "userInfo" preferences.
        SharedPreferences info = RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // server_url is joined to "api/" with no separator, so it must end in a slash; the query
        // follows the credentials after an "&", e.g. "orderId=5" becomes ...&token=...&orderId=5.
        String url = RuntimeEnvironment.getApplication().getString(R.string.server_url) + "api/" + call + "?userId="
                + info.getString("userId", "") + "&token=" + info.getString("token", "") + "&" + query;
        // The stream is closed by try-with-resources, and the whole body is read as UTF-8 and
        // parsed as one JSON object, so a body that is not a JSON object throws.
        try (InputStream in = new URL(url).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Buys product 1 now from its details screen, which opens the order confirmation. */
    private static ConfirmOrderActivity buyNow() {
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class).putExtra("goodsId", 1)).setup().get();
        // The title stays empty until the product request answers, and the buy dialog needs the
        // loaded product.
        waitFor(() -> !text(details, R.id.title).isEmpty());
        tap(details.findViewById(R.id.to_buy));
        // The purchase dialog is the latest one shown; its confirm keeps the default count of 1.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn));
        // The confirmation starts only after the order request answers, so peek without taking it
        // and let next() take it.
        waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
        ConfirmOrderActivity confirm = next(details, ConfirmOrderActivity.class);
        // The totals line starts with "共" once the order has loaded; before that the checks would
        // read empty text.
        waitFor(() -> text(confirm, R.id.total_num).startsWith("共"));
        return confirm;
    }

    /** Taps "确认支付" (a plain listener) and checks it turned to the disabled "支付中". */
    private static void pay(Activity confirm) {
        TextView button = confirm.findViewById(R.id.confirm_to_pay);
        // The disabled state is read right after the click, before the looper runs the payment
        // answer.
        button.performClick();
        assertFalse(button.isEnabled());
        assertEquals("支付中", button.getText().toString());
    }

    private static void assertPayReenabled(Activity confirm) {
        TextView button = confirm.findViewById(R.id.confirm_to_pay);
        // Waits until the answer to the payment attempt has put the button back.
        waitFor(button::isEnabled);
        assertEquals("确认支付", button.getText().toString());
    }

    @Test
    public void buyNowShowsDefaultAddressAndUnpaidAlipayReenablesPay() throws Exception {
        login();
        ConfirmOrderActivity confirm = buyNow();
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.write_address_layout).getVisibility());
        assertEquals(View.GONE, confirm.findViewById(R.id.not_write_address_layout).getVisibility());
        assertEquals("王小明", text(confirm, R.id.name));
        assertEquals("北京市北京城区朝阳区建国路88号1号楼101室", text(confirm, R.id.address));
        assertEquals("共1件", text(confirm, R.id.total_num));
        // The total matches product 1's price of 39.9 for a count of 1.
        assertEquals("¥39.9", text(confirm, R.id.order_price));
        assertEquals("支付宝支付", text(confirm, R.id.pay_type));
        assertEquals("德邦物流", text(confirm, R.id.carry_type));
        assertEquals("物流配送，3-5天送达", text(confirm, R.id.carry_desc));
        assertEquals(1, ((ListView) confirm.findViewById(R.id.confirm_list)).getAdapter().getCount());
        // The server holds the new unpaid order 5.
        JSONObject order = api("getOrderInfo", "orderId=5");
        // The order already exists on the server before any payment is tried.
        assertEquals(1, order.getInt("orderStatus"));

        pay(confirm);
        assertPayReenabled(confirm);
        // With PAID false the payment fails with a toast and no next screen opens.
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(confirm).getNextStartedActivity());

        // With PayTask.PAID set, the next attempt succeeds: the confirmation finishes and opens
        // OrderInfoActivity, whose order number must be the one the server holds for order 5.
        PayTask.PAID = true;
        pay(confirm);
        waitFor(confirm::isFinishing);
        OrderInfoActivity info = next(confirm, OrderInfoActivity.class);
        String sn = "订单编号：" + order.getString("orderSn");
        waitFor(() -> text(info, R.id.order_sn).equals(sn));
    }

    @Test
    public void weChatChosenInDialogsCancelReenablesPayAndPaidOpensOrder() throws Exception {
        login();
        ConfirmOrderActivity confirm = buyNow();
        // tap() moves the clock past the double-click guard before each dialog button, so taps in
        // a row each count.
        tap(confirm.findViewById(R.id.choose_pay_btn));
        Dialog payDialog = ShadowDialog.getLatestDialog();
        assertEquals("支付宝支付", ((TextView) payDialog.findViewById(R.id.ali_name)).getText().toString());
        assertEquals("微信支付", ((TextView) payDialog.findViewById(R.id.wechat_name)).getText().toString());
        assertTrue(((RadioButton) payDialog.findViewById(R.id.alipay_radio)).isChecked());
        tap(payDialog.findViewById(R.id.wechatpay_btn));
        assertEquals("微信支付", text(confirm, R.id.pay_type));

        tap(confirm.findViewById(R.id.choose_carry_btn));
        Dialog carryDialog = ShadowDialog.getLatestDialog();
        // The courier row is hidden and the logistics row is preselected, so only one carrier can
        // be picked.
        assertEquals(View.GONE, carryDialog.findViewById(R.id.kuaidi_btn).getVisibility());
        assertTrue(((RadioButton) carryDialog.findViewById(R.id.wuliu_radio)).isChecked());
        tap(carryDialog.findViewById(R.id.wuliu_btn));
        assertEquals("德邦物流", text(confirm, R.id.carry_type));

        // WeChat answers through WXPayEntryActivity: the user left the payment.
        pay(confirm);
        waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        // next() starts WXPayEntryActivity as the host would; with WXAPIFactory.PAID false its
        // answer counts as a cancel.
        next(confirm, WXPayEntryActivity.class);
        assertPayReenabled(confirm);
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
        // The server already holds the chosen pay name for order 5, although the payment was
        // cancelled.
        assertEquals("微信支付", api("getOrderInfo", "orderId=5").getString("payName"));

        WXAPIFactory.PAID = true;
        pay(confirm);
        waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        next(confirm, WXPayEntryActivity.class);
        // After a paid answer the confirmation finishes and then opens the order screen.
        waitFor(confirm::isFinishing);
        OrderInfoActivity info = next(confirm, OrderInfoActivity.class);
        waitFor(() -> text(info, R.id.order_status).equals("待付款"));
    }

    @Test
    public void chosenAddressIsSentAndRefusedConfirmReenablesPay() throws Exception {
        login();
        ConfirmOrderActivity confirm = buyNow();
        tap(confirm.findViewById(R.id.choose_address_layout));
        ChooseAddressActivity choose = next(confirm, ChooseAddressActivity.class);
        ListView list = choose.findViewById(R.id.address_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Row 1 is the second address; getView builds the row view to pass to the click, and the
        // chooser finishes at once with that address as its result.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(choose.isFinishing());
        // The chooser's result is handed back by hand, as returnResult() does, so the confirmation
        // shows the chosen phone and address.
        shadowOf(confirm).receiveResult(choose.getIntent(), shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertEquals("13800138001", text(confirm, R.id.phone));
        assertEquals("浙江省杭州市西湖区文三路100号2单元502室", text(confirm, R.id.address));

        // PAID is false, so this attempt fails, but the chosen address has already reached order 5
        // on the server.
        pay(confirm);
        assertPayReenabled(confirm);
        assertEquals("浙江省杭州市西湖区文三路100号2单元502室", api("getOrderInfo", "orderId=5").getString("address"));

        // The chosen address is gone from the server: the confirm is refused.
        assertEquals(0, api("deleteAddress", "addressId=2").getInt("code"));
        // The button still returns to "确认支付" after the refusal.
        pay(confirm);
        assertPayReenabled(confirm);
        assertEquals("创建订单失败，请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAddressPayPromptsAndChooserBackKeepsPrompt() throws Exception {
        login();
        // Both addresses are removed before the screen opens, so it shows the no-address layout.
        assertEquals(0, api("deleteAddress", "addressId=1").getInt("code"));
        assertEquals(0, api("deleteAddress", "addressId=2").getInt("code"));
        ConfirmOrderActivity confirm = buyNow();
        assertEquals(View.GONE, confirm.findViewById(R.id.write_address_layout).getVisibility());
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.not_write_address_layout).getVisibility());
        // The order is still created, without an address.
        assertEquals(1, api("getOrderInfo", "orderId=5").getInt("orderStatus"));

        TextView button = confirm.findViewById(R.id.confirm_to_pay);
        // Without an address the click opens a prompt instead of paying, so the button stays
        // enabled.
        button.performClick();
        assertTrue(button.isEnabled());
        assertEquals("确认支付", button.getText().toString());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // to_write closes the prompt and opens the address chooser.
        tap(prompt.findViewById(R.id.to_write));
        assertFalse(prompt.isShowing());
        ChooseAddressActivity choose = next(confirm, ChooseAddressActivity.class);
        tap(choose.findViewById(R.id.back_btn));
        // The back button leaves result code -100, which is passed on with no data; the no-address
        // layout stays.
        assertEquals(-100, shadowOf(choose).getResultCode());
        shadowOf(confirm).receiveResult(choose.getIntent(), -100, null);
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.not_write_address_layout).getVisibility());
        button.performClick();
        // A second click shows a new prompt rather than the closed one.
        assertTrue(ShadowDialog.getLatestDialog() != prompt && ShadowDialog.getLatestDialog().isShowing());
    }

    /** Opens the confirmation of product 1 while the server is down, so no order is created. */
    private static ConfirmOrderActivity offline() {
        // The server stops after login, so the token is saved but the order request fails; the
        // intent carries the same extras DetailsActivity sends, totalPrice and a one-item
        // goodsList.
        login();
        ShopServer.stop();
        ProductBean goods = new ProductBean();
        goods.goodsId = 1;
        goods.count = 1;
        ArrayList<ProductBean> list = new ArrayList<>();
        list.add(goods);
        return Robolectric.buildActivity(ConfirmOrderActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ConfirmOrderActivity.class).putExtra("totalPrice", 39.9).putExtra("goodsList", list)).setup().get();
    }

    @Test
    public void payAndCarryChoicesBeforeOrderIsCreatedOpenNothing() {
        ConfirmOrderActivity confirm = offline();
        Dialog before = ShadowDialog.getLatestDialog();
        // Neither chooser opens a dialog while no order exists, so the latest dialog stays the one
        // from before the taps.
        for (int button : new int[]{R.id.choose_pay_btn, R.id.choose_carry_btn}) {
            tap(confirm.findViewById(button));
            assertSame(before, ShadowDialog.getLatestDialog());
        }
    }
}
