/*
 * Robolectric tests that drive the address screens against server answers in which the logged-in
 * user has two addresses. They cover adding an address through the three-step province, city and
 * area picker, editing, moving the default mark, and deleting behind a confirm dialog. They also
 * check that a half-picked region is refused, that the chooser drops addresses deleted in the
 * manager, that a chosen address is returned to the order screen, and that a bad token shows the
 * server's message. Each step that waits on a request polls with waitFor until the list or text
 * reflects the answer.
 */
package com.elrera.bbbsp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.elrera.bbbsp.Response.ProductBean;
import com.elrera.bbbsp.activity.AddAddressActivity;
import com.elrera.bbbsp.activity.AddressActivity;
import com.elrera.bbbsp.activity.ChooseAddressActivity;
import com.elrera.bbbsp.activity.ConfirmOrderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.util.Collections;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddressTest extends AppTest {

    /**
     * The list is filled only after the request answers, so this waits until the adapter exists
     * and holds exactly rows entries.
     */
    private static AddressActivity openList(int rows) {
        AddressActivity activity = Robolectric.buildActivity(AddressActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.address_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return activity;
    }

    /** The row view the list's adapter shows at this position. */
    private static View row(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.address_list);
        // Passing null as convertView makes the adapter build a fresh row, whose buttons run the
        // same listeners as the rows on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowText(Activity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.address_content)).getText().toString();
    }

    /** Waits for the region picker shown after the given one, once the lookup has answered. */
    private static Dialog pickerAfter(Dialog before) {
        // before is compared by identity, so the picker just closed does not count; null accepts
        // the first picker that appears.
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.picker) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Turns the region picker to the value (clamped to its range) and taps "complete". */
    private static Dialog pick(Dialog picker, int value) {
        ((NumberPickerView) picker.findViewById(R.id.picker)).setValue(value);
        picker.findViewById(R.id.complete).performClick();
        return picker;
    }

    /** Hands the finished screen's result back to the screen that started it. */
    @Test
    public void addedAddressWithPickedRegionShowsInList() {
        login();
        AddressActivity addresses = openList(2);
        tap(addresses.findViewById(R.id.to_add_address));
        AddAddressActivity add = next(addresses, AddAddressActivity.class);
        assertEquals("添加收货地址", text(add, R.id.title));
        ((TextView) add.findViewById(R.id.user_name)).setText("张三");
        ((TextView) add.findViewById(R.id.user_phone)).setText("13700137000");
        ((TextView) add.findViewById(R.id.address_content)).setText("科技园1号");

        tap(add.findViewById(R.id.choose_area));
        // The last province offered is 广东省: 台湾省 (710000) and 澳门 (820000) are left out.
        Dialog provinces = pick(pickerAfter(null), 99);
        // The area text updates as soon as the province is picked, before any city is chosen.
        assertEquals("广东省", text(add, R.id.area_text));
        // Value 1 in the city and then the area picker must land on 深圳市 and 南山区 as the lookup
        // answers list them.
        Dialog cities = pick(pickerAfter(provinces), 1);
        pick(pickerAfter(cities), 1);
        assertEquals("广东省深圳市南山区", text(add, R.id.area_text));

        tap(add.findViewById(R.id.commit_btn));
        waitFor(add::isFinishing);
        // The list reloads only after the result is handed back, and the new address is expected
        // as the third row, at index 2.
        returnResult(addresses, add);
        ListView list = addresses.findViewById(R.id.address_list);
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("广东省深圳市南山区科技园1号", rowText(addresses, 2));
        assertEquals("张三", ((TextView) row(addresses, 2).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void editSetDefaultAndDeleteWithConfirm() {
        login();
        AddressActivity addresses = openList(2);
        // The first row joins the region names and the street into one string.
        assertEquals("北京市北京城区朝阳区建国路88号1号楼101室", rowText(addresses, 0));

        // Edit: the form holds the row; cancelling the picker restores the region.
        row(addresses, 0).findViewById(R.id.edit_address).performClick();
        AddAddressActivity edit = next(addresses, AddAddressActivity.class);
        assertEquals("修改收货地址", text(edit, R.id.title));
        assertEquals("北京市北京城区朝阳区", text(edit, R.id.area_text));
        tap(edit.findViewById(R.id.choose_area));
        Dialog provinces = pick(pickerAfter(null), 1);
        assertEquals("上海市", text(edit, R.id.area_text));
        // Cancelling the city picker puts back the region the form held before the province was
        // changed.
        pickerAfter(provinces).findViewById(R.id.cancel).performClick();
        assertEquals("北京市北京城区朝阳区", text(edit, R.id.area_text));
        ((TextView) edit.findViewById(R.id.address_content)).setText("建国路99号");
        tap(edit.findViewById(R.id.commit_btn));
        waitFor(edit::isFinishing);
        returnResult(addresses, edit);
        // The edit is saved by a request, so the row text is polled until it reflects the new
        // street.
        waitFor(() -> rowText(addresses, 0).equals("北京市北京城区朝阳区建国路99号"));

        // Set default: the second row takes the mark, and the server lists it first.
        row(addresses, 1).findViewById(R.id.set_default_address).performClick();
        // Moving the mark unchecks the first row once the answer arrives.
        waitFor(() -> !((CompoundButton) row(addresses, 0).findViewById(R.id.set_default_address)).isChecked());
        assertTrue(((CompoundButton) row(addresses, 1).findViewById(R.id.set_default_address)).isChecked());
        // A new list screen checks the order coming from the server, not the local state.
        AddressActivity reopened = openList(2);
        assertEquals("浙江省杭州市西湖区文三路100号2单元502室", rowText(reopened, 0));

        // Delete: "取消" keeps the row, "确定" removes it once the server has.
        tap(row(reopened, 1).findViewById(R.id.delete_address));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定删除收货地址？", ((TextView) confirm.findViewById(R.id.dialog_content)).getText().toString());
        // Cancel closes the dialog and keeps both rows.
        tap(confirm.findViewById(R.id.cancel));
        assertFalse(confirm.isShowing());
        tap(row(reopened, 1).findViewById(R.id.delete_address));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.to_write));
        ListView list = reopened.findViewById(R.id.address_list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // A fresh screen showing one row confirms that the server kept the deletion.
        openList(1);
    }

    @Test
    public void regionLeftAtNewProvinceIsRefused() {
        login();
        AddressActivity addresses = openList(2);
        row(addresses, 0).findViewById(R.id.edit_address).performClick();
        AddAddressActivity edit = next(addresses, AddAddressActivity.class);
        tap(edit.findViewById(R.id.choose_area));
        Dialog provinces = pick(pickerAfter(null), 1);
        // The back key closes the city picker: 上海市 must not go out with 北京's city and area.
        Dialog cities = pickerAfter(provinces);
        // Dismissing the city picker leaves the form with a new province but no matching city or
        // area.
        cities.onBackPressed();
        tap(edit.findViewById(R.id.commit_btn));
        // The refusal comes as a toast, and the screen stays open.
        assertEquals("请选择行政区域", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        tap(edit.findViewById(R.id.choose_area));
        // The new province picker comes after the dismissed city picker, so that picker is the
        // reference here.
        Dialog again = pick(pickerAfter(cities), 1);
        // Reads inside out: province 1 is picked, then city 0, then area 2, giving 上海城区 and 浦东新区.
        pick(pickerAfter(pick(pickerAfter(again), 0)), 2);
        assertEquals("上海市上海城区浦东新区", text(edit, R.id.area_text));
        tap(edit.findViewById(R.id.commit_btn));
        waitFor(edit::isFinishing);
    }

    @Test
    public void chooserDropsAddressesDeletedInManager() {
        login();
        ChooseAddressActivity chooser = Robolectric.buildActivity(ChooseAddressActivity.class).setup().get();
        ListView list = chooser.findViewById(R.id.address_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        tap(chooser.findViewById(R.id.manager));
        AddressActivity manager = next(chooser, AddressActivity.class);
        ListView rows = manager.findViewById(R.id.address_list);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        // Row 0 is deleted twice; count copies left because the lambda can only capture an
        // effectively final variable.
        for (int left = 1; left >= 0; left--) {
            tap(row(manager, 0).findViewById(R.id.delete_address));
            tap(ShadowDialog.getLatestDialog().findViewById(R.id.to_write));
            int count = left;
            waitFor(() -> rows.getAdapter().getCount() == count);
        }
        returnResult(chooser, manager);
        // Once the manager's result is back, the chooser reloads and ends up with no rows.
        waitFor(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void chooserReturnsPickedAddressToOrder() {
        login();
        ProductBean goods = new ProductBean();
        goods.goodsId = 1;
        goods.count = 1;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity.class)
                .putExtra("totalPrice", 39.9).putExtra("goodsList", (Serializable) Collections.singletonList(goods));
        ConfirmOrderActivity order = Robolectric.buildActivity(ConfirmOrderActivity.class, intent).setup().get();
        // The order screen loads the first address on its own; here that is the default one.
        waitFor(() -> text(order, R.id.address).equals("北京市北京城区朝阳区建国路88号1号楼101室"));

        tap(order.findViewById(R.id.choose_address_layout));
        ChooseAddressActivity chooser = next(order, ChooseAddressActivity.class);
        ListView list = chooser.findViewById(R.id.address_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Clicking position 1 with id 1 chooses the second address.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // The chooser finishes on the click itself, so no wait is needed before this check.
        assertTrue(chooser.isFinishing());
        returnResult(order, chooser);
        assertEquals("浙江省杭州市西湖区文三路100号2单元502室", text(order, R.id.address));
        // The phone shown is the one stored with the chosen address.
        assertEquals("13800138001", text(order, R.id.phone));
    }

    @Test
    public void wrongTokenLeavesListEmptyAndShowsServerMessage() {
        // Mode 0 is MODE_PRIVATE; the stored token is deliberately one the server rejects.
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit()
                .putString("userId", "1").putString("token", "wrong").putBoolean("IS_LOGIN", true).commit();
        AddressActivity addresses = Robolectric.buildActivity(AddressActivity.class).setup().get();
        waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // The adapter is set only on success, so after the error it stays null.
        assertNull(((ListView) addresses.findViewById(R.id.address_list)).getAdapter());
    }
}
