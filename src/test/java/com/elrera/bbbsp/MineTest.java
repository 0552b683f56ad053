/*
 * Tests MainActivity's profile tab. Offline it shows the cached nickName from userInfo with a
 * network toast; online it reloads from the server, and its shortcuts start the order list with
 * one type per shortcut, then addresses, settings and the dialer. Other tests follow the chat
 * entry from the profile, product details and order details before and after login. They also hold
 * the server's LOCK to show that a profile answer arriving after destroy is still saved, and call
 * the IM kit's profile callback directly.
 */
package com.elrera.bbbsp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.alibaba.mobileim.ChattingActivity;
import com.alibaba.mobileim.contact.IYWCrossContactProfileCallback;
import com.elrera.bbbsp.activity.AddressActivity;
import com.elrera.bbbsp.activity.DetailsActivity;
import com.elrera.bbbsp.activity.LoginActivity;
import com.elrera.bbbsp.activity.MainActivity;
import com.elrera.bbbsp.activity.OrderActivity;
import com.elrera.bbbsp.activity.OrderInfoActivity;
import com.elrera.bbbsp.activity.SettingActivity;
import com.elrera.bbbsp.aliyunIm.AliyunImHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import q.rorbin.badgeview.QBadgeView;
import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MineTest extends AppTest {

    /**
     * Launches MainActivity and switches to the profile tab; callers read the profile views from
     * the returned activity.
     */
    static MainActivity mine() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(R.id.main_tab_mine));
        return main;
    }

    /**
     * Returns the class name of the next started activity. It throws NullPointerException when
     * nothing was started, so it is only used where a start is expected.
     */
    static String started(android.app.Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void cachedUserThenServerAndShortcuts() {
        login();
        // Overwrites the cached nickname after login so the offline check can tell the cached name
        // from the server's.
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit().putString("nickName", "旧名字").commit();
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager net = shadowOf(manager);
        // Keeps the live NetworkInfo to restore later; after setting null, getActiveNetworkInfo
        // reports no connection.
        NetworkInfo online = manager.getActiveNetworkInfo();
        net.setActiveNetworkInfo(null);
        MainActivity main = mine();
        assertEquals("旧名字", text(main, R.id.user_name));
        assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
        tap(main.findViewById(R.id.to_order));
        // Offline, the to_order tap starts nothing even though the user is logged in.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Shown again online, the profile comes from the server.
        net.setActiveNetworkInfo(online);
        tap(main.findViewById(R.id.main_tab_home));
        tap(main.findViewById(R.id.main_tab_mine));
        waitFor(() -> "王小明".equals(text(main, R.id.user_name)));

        int[] shortcuts = {R.id.to_order, R.id.to_pay, R.id.to_send, R.id.sent, R.id.complete};
        // The loop index is both the shortcut's position and the expected type extra: to_order
        // gives 0, to_pay 1, and so on up to complete at 4.
        for (int type = 0; type < shortcuts.length; type++) {
            tap(main.findViewById(shortcuts[type]));
            Intent order = shadowOf(main).getNextStartedActivity();
            assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
            assertEquals(type, order.getIntExtra("type", -1));
        }
        tap(main.findViewById(R.id.to_address));
        assertEquals(AddressActivity.class.getName(), started(main));
        tap(main.findViewById(R.id.to_setting));
        assertEquals(SettingActivity.class.getName(), started(main));

        // The dialer opens with no call permission asked.
        tap(main.findViewById(R.id.call_service));
        // ACTION_DIAL only fills in the dialer, so no permission request should be recorded.
        assertNull(shadowOf(main).getLastRequestedPermission());
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400 555 0100", dial.getDataString());
    }

    /**
     * Looks only at direct children: a badge counts only when a QBadgeView was added straight into
     * target.
     */
    static boolean hasBadge(ViewGroup target) {
        for (int i = 0; i < target.getChildCount(); i++) {
            if (target.getChildAt(i) instanceof QBadgeView) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void chatAfterLoginFromProfileDetailsAndOrder() {
        MainActivity main = mine();
        tap(main.findViewById(R.id.to_notification));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), started(main));
        // The same DetailsActivity is reused after login, so its menu must reflect the login state
        // when tapped, not when it was created.
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class).setup().get();
        tap(details.findViewById(R.id.more_menu));
        assertFalse(hasBadge(ShadowDialog.getLatestDialog().findViewById(R.id.message)));

        login();
        tap(main.findViewById(R.id.to_notification));
        assertEquals(ChattingActivity.class.getName(), started(main));
        tap(details.findViewById(R.id.more_menu));
        ViewGroup message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertTrue(hasBadge(message));
        tap(message);
        assertEquals(ChattingActivity.class.getName(), started(details));
        tap(details.findViewById(R.id.to_kefu));
        assertEquals(ChattingActivity.class.getName(), started(details));
        // Order 4's details screen gives the third chat entry that is checked.
        OrderInfoActivity order = Robolectric.buildActivity(OrderInfoActivity.class, new Intent().putExtra("orderId", 4)).setup().get();
        tap(order.findViewById(R.id.to_chat));
        assertEquals(ChattingActivity.class.getName(), started(order));

        // After a logout the chat asks for a login again.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Logs out through a separate SettingActivity; the main activity's notification entry must
        // then ask for a login again.
        tap(setting.findViewById(R.id.logout_btn));
        tap(main.findViewById(R.id.to_notification));
        assertEquals(LoginActivity.class.getName(), started(main));
    }

    @Test
    public void profileAnswerAfterLeavingIsStillSaved() {
        login();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0);
        // commit writes synchronously, so the old name is stored before the activity starts.
        prefs.edit().putString("nickName", "旧名字").commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView grid = main.get().findViewById(R.id.recyclerview);
        waitFor(() -> grid.getAdapter().getItemCount() > 1);
        // The server answers the profile only after the user has left the screen.
        synchronized (ReflectionHelpers.<Object>getStaticField(ShopServer.class, "LOCK")) {
            // The profile tap sends the request inside the lock, and destroy runs before it is
            // answered. The wait below then shows the answer still reaches the nickName
            // preference.
            tap(main.get().findViewById(R.id.main_tab_mine));
            main.pause().stop().destroy();
        }
        waitFor(() -> "王小明".equals(prefs.getString("nickName", "")));
    }

    @Test
    public void serviceProfileKeepsTheAccountId() {
        login();
        // Reads the IM kit's private mProfileCallback field, set up by login, so the callback can
        // be called directly.
        IYWCrossContactProfileCallback profiles = ReflectionHelpers.getField(AliyunImHelper.getInstance().getIMKit(), "mProfileCallback");
        profiles.onFetchContactInfo(AliyunImHelper.userName, AliyunImHelper.APP_KEY);
        // Idling the main looper runs whatever the first fetch posted. The second fetch must then
        // return a profile whose user id is still the account name passed in.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AliyunImHelper.userName, profiles.onFetchContactInfo(AliyunImHelper.userName, AliyunImHelper.APP_KEY).getUserId());
    }
}
