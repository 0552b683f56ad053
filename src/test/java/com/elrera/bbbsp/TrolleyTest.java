/*
 * Exercises the shopping cart against the server's seeded rows. cart starts MainActivity with the
 * type extra set to 1 and waits until the ListView both counts and lays out the expected rows; row
 * reads a laid-out row by index. The tests check row subtotals, the checked total and item count,
 * select-all, the count dialog's limits, edit-mode deletion with a confirm dialog, that changes
 * persist on the server, a stale token, and the cart fragment loading inside a plain ViewPager.
 * State carries over within a test, so later steps start from the counts earlier steps left.
 */
package com.elrera.bbbsp;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.elrera.bbbsp.Response.ProductBean;
import com.elrera.bbbsp.activity.ConfirmOrderActivity;
import com.elrera.bbbsp.activity.MainActivity;
import com.elrera.bbbsp.activity.TrolleyFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TrolleyTest extends AppTest {

    /** The cart tab with the server's rows (seed: goods 2 x 2 at 49.9, goods 15 x 1 at 16.9). */
    static MainActivity cart(int rows) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("type", 1)).setup().get();
        ListView list = main.findViewById(R.id.trolley_list);
        // Waiting on the child count as well as the adapter count matters because row reads
        // getChildAt, which returns null until the rows are laid out.
        waitFor(() -> list.getAdapter().getCount() == rows && list.getChildCount() == rows);
        return main;
    }

    static View row(MainActivity main, int index) {
        return ((ListView) main.findViewById(R.id.trolley_list)).getChildAt(index);
    }

    @Test
    public void checkedRowsTotalAndCheckout() {
        login();
        MainActivity main = cart(2);
        assertEquals("佳沛新西兰绿奇异果 10个装", text(row(main, 0), R.id.trolley_detail_title));
        // Row 0's price is its subtotal: 2 x 49.9 = 99.8.
        assertEquals("¥ 99.8", text(row(main, 0), R.id.goods_price));
        assertEquals("2", text(row(main, 0), R.id.edit_count));
        assertEquals("¥ 16.9", text(row(main, 1), R.id.goods_price));
        // Nothing is checked yet, so the total is 0.0 and checkout is disabled.
        assertEquals("¥0.0", text(main, R.id.trolley_price));
        assertFalse(main.findViewById(R.id.trolley_to_pay).isEnabled());

        tap(row(main, 1).findViewById(R.id.add_porduct));
        waitFor(() -> "2".equals(text(row(main, 1), R.id.edit_count)));
        // The add button raises goods 15 to 2, so its subtotal becomes 2 x 16.9 = 33.8.
        assertEquals("¥ 33.8", text(row(main, 1), R.id.goods_price));

        tap(row(main, 0).findViewById(R.id.trolley_choose_detail));
        assertEquals("¥99.8", text(main, R.id.trolley_price));
        // With only row 0 checked, the total is 99.8 and the count is 2, the quantity rather than
        // the number of rows. Select-all stays unchecked because one row is not checked.
        assertEquals("共计：2件", text(main, R.id.trolley_count));
        assertTrue(main.findViewById(R.id.trolley_to_pay).isEnabled());
        assertFalse(((CheckBox) main.findViewById(R.id.trolley_choose_all)).isChecked());
        tap(row(main, 1).findViewById(R.id.trolley_choose_detail));
        // With both rows checked, the total is 99.8 + 33.8 = 133.6 and the count is 2 + 2 = 4
        // items, and select-all turns on by itself.
        assertEquals("¥133.6", text(main, R.id.trolley_price));
        assertEquals("共计：4件", text(main, R.id.trolley_count));
        assertTrue(((CheckBox) main.findViewById(R.id.trolley_choose_all)).isChecked());

        tap(main.findViewById(R.id.trolley_to_pay));
        Intent confirm = shadowOf(main).getNextStartedActivity();
        assertEquals(ConfirmOrderActivity.class.getName(), confirm.getComponent().getClassName());
        // The order total travels as a double extra and is compared with zero tolerance.
        assertEquals(133.6, confirm.getDoubleExtra("totalPrice", 0), 0);
        List<ProductBean> goods = (List<ProductBean>) confirm.getSerializableExtra("goodsList");
        assertEquals(2, goods.size());
        // goodsList keeps the row order, so index 1 is goods 15 with its raised count of 2.
        assertEquals(15, goods.get(1).goodsId);
        assertEquals(2, goods.get(1).count);
    }

    @Test
    public void selectAllCountDialogAndDeleteWithConfirm() {
        login();
        MainActivity main = cart(2);
        CheckBox all = main.findViewById(R.id.trolley_choose_all);
        tap(all);
        assertTrue(((CheckBox) row(main, 1).findViewById(R.id.trolley_choose_detail)).isChecked());
        // This test starts from the seed counts, so select-all gives 99.8 + 16.9 = 116.7 for 2 + 1
        // = 3 items.
        assertEquals("¥116.7", text(main, R.id.trolley_price));
        assertEquals("共计：3件", text(main, R.id.trolley_count));
        tap(all);
        assertFalse(((CheckBox) row(main, 0).findViewById(R.id.trolley_choose_detail)).isChecked());
        assertEquals("¥0.0", text(main, R.id.trolley_price));
        assertFalse(main.findViewById(R.id.trolley_to_pay).isEnabled());

        // The count dialog refuses an empty field and 0.
        tap(row(main, 1).findViewById(R.id.edit_count));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(R.id.edit);
        for (String refused : new String[]{"", "0"}) {
            // Resetting toasts before each try makes the latest toast the one from this tap.
            ShadowToast.reset();
            edit.setText(refused);
            tap(dialog.findViewById(R.id.to_write));
            assertEquals("数量错误", ShadowToast.getTextOfLatestToast());
            // A refused value keeps the dialog open.
            assertTrue(dialog.isShowing());
        }
        edit.setText("5");
        tap(dialog.findViewById(R.id.to_write));
        assertFalse(dialog.isShowing());
        waitFor(() -> "5".equals(text(row(main, 1), R.id.edit_count)));
        // 5 x 16.9 = 84.5; one reduce tap then gives 4 x 16.9 = 67.6.
        assertEquals("¥ 84.5", text(row(main, 1), R.id.goods_price));
        tap(row(main, 1).findViewById(R.id.reduce_porduct));
        waitFor(() -> "4".equals(text(row(main, 1), R.id.edit_count)));
        assertEquals("¥ 67.6", text(row(main, 1), R.id.goods_price));

        // Edit mode deletes the checked rows after a confirm.
        tap(main.findViewById(R.id.to_edit));
        // In edit mode the pay button becomes the delete button, and each row shows its edit
        // layout.
        assertEquals("删除所选", text(main, R.id.trolley_to_pay));
        assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.edit_layout).getVisibility());
        tap(row(main, 0).findViewById(R.id.trolley_choose_detail));
        tap(main.findViewById(R.id.trolley_to_pay));
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定删除所选商品？", DetailsTest.text(dialog, R.id.dialog_content));
        // Cancelling the confirm closes it and leaves both rows in place.
        tap(dialog.findViewById(R.id.cancel));
        assertFalse(dialog.isShowing());
        ListView list = main.findViewById(R.id.trolley_list);
        assertEquals(2, list.getChildCount());
        tap(main.findViewById(R.id.trolley_to_pay));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.to_write));
        waitFor(() -> list.getChildCount() == 1);
        // Deleting the checked row 0 leaves goods 15 as the only row.
        assertEquals("本来生活 樱桃小番茄 1kg", text(row(main, 0), R.id.trolley_detail_title));

        // The server holds the change and the deletion.
        MainActivity again = cart(1);
        assertEquals("4", text(row(again, 0), R.id.edit_count));
        tap(again.findViewById(R.id.to_edit));
        tap(again.findViewById(R.id.trolley_choose_all));
        tap(again.findViewById(R.id.trolley_to_pay));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.to_write));
        waitFor(() -> ((ListView) again.findViewById(R.id.trolley_list)).getChildCount() == 0);
        // An empty cart hides the bottom bar and the edit button, and the button's label is reset
        // from edit mode.
        assertEquals(View.GONE, again.findViewById(R.id.bottom_layout).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.to_edit).getVisibility());
        assertEquals("编辑", text(again, R.id.to_edit));

        // A refused answer (stale token) reaches onError when the tab is shown again.
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit().putString("token", "stale").commit();
        tap(again.findViewById(R.id.main_tab_home));
        tap(again.findViewById(R.id.main_tab_trolley));
        waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void countDialogRefusesEmptyOrTooLargeField() {
        login();
        MainActivity main = cart(2);
        tap(row(main, 0).findViewById(R.id.edit_count));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(R.id.edit);
        // 99999999999 is larger than Integer.MAX_VALUE (2147483647), so, like the empty field, it
        // fails as an int. Add, reduce and confirm must each show the error toast and leave the
        // text unchanged.
        for (String text : new String[]{"", "99999999999"}) {
            for (int button : new int[]{R.id.add, R.id.reduce, R.id.to_write}) {
                ShadowToast.reset();
                edit.setText(text);
                tap(dialog.findViewById(button));
                assertEquals("数量错误", ShadowToast.getTextOfLatestToast());
                assertEquals(text, edit.getText().toString());
            }
        }
        edit.setText("3");
        tap(dialog.findViewById(R.id.add));
        // add steps a valid field up by one: 3 + 1 = 4.
        assertEquals("4", edit.getText().toString());
    }

    @Test
    public void cartInPagerLoadsWhenShownWhileLoggedIn() {
        login();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(host);
        // The pager needs a view id because FragmentPagerAdapter adds its fragment to the
        // container by that id.
        pager.setId(R.id.main_tab_container);
        pager.setAdapter(new FragmentPagerAdapter(host.getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return new TrolleyFragment();
            }

            @Override
            public int getCount() {
                return 1;
            }
        });
        host.setContentView(pager);
        // The list is looked up inside the wait, because the fragment's view exists only after the
        // pager has attached the page.
        waitFor(() -> {
            ListView list = host.findViewById(R.id.trolley_list);
            return list != null && list.getAdapter().getCount() == 2;
        });
    }
}
