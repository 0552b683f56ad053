/*
 * Covers the login screen, both when a guarded action in MainActivity opens it and when it is
 * opened alone. Correct PHONE and PASSWORD values finish it with RESULT_OK and fill the profile
 * and the cart, and a logout from SettingActivity clears them along with the userInfo preferences.
 * Empty or wrong credentials leave the screen open with a toast, and fill is shared as the way to
 * submit the form.
 */
package com.elrera.bbbsp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrera.bbbsp.activity.LoginActivity;
import com.elrera.bbbsp.activity.MainActivity;
import com.elrera.bbbsp.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    /**
     * Sets both fields and then taps the login button. Passing an empty string reaches the
     * missing-input path.
     */
    static void fill(LoginActivity login, String phone, String password) {
        ((TextView) login.findViewById(R.id.phone_edit)).setText(phone);
        ((TextView) login.findViewById(R.id.password_edit)).setText(password);
        tap(login.findViewById(R.id.login_btn));
    }

    @Test
    public void loginFillsProfileAndCartLogoutResetsThem() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("type", 1)).setup().get();
        // The cart list is taken from MainActivity right after setup and is counted later without
        // another lookup.
        ListView cart = main.findViewById(R.id.trolley_list);
        tap(main.findViewById(R.id.main_tab_mine));
        assertEquals("登录账号", text(main, R.id.user_name));

        // A guarded action opens the login screen; the login broadcast fills the profile and the cart.
        tap(main.findViewById(R.id.to_order));
        LoginActivity login = next(main, LoginActivity.class);
        fill(login, PHONE, PASSWORD);
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The name and the two cart rows are awaited together because both fill separately after
        // the login screen finishes.
        waitFor(() -> "王小明".equals(text(main, R.id.user_name)) && cart.getAdapter().getCount() == 2);
        assertEquals("普通会员", text(main, R.id.vip_info));

        tap(main.findViewById(R.id.to_setting));
        SettingActivity setting = next(main, SettingActivity.class);
        tap(setting.findViewById(R.id.logout_btn));
        assertTrue(setting.isFinishing());
        assertEquals("登录账号", text(main, R.id.user_name));
        assertEquals(0, cart.getAdapter().getCount());
        assertEquals(View.GONE, main.findViewById(R.id.bottom_layout).getVisibility());
        // Mode 0 is Context.MODE_PRIVATE. The default of true makes the IS_LOGIN check fail unless
        // the key is actually stored as false.
        SharedPreferences info = RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0);
        assertFalse(info.getBoolean("IS_LOGIN", true));
        assertFalse(info.contains("token"));
        // With the session gone, the to_pay shortcut opens LoginActivity again instead of the
        // orders.
        tap(main.findViewById(R.id.to_pay));
        next(main, LoginActivity.class);
    }

    @Test
    public void refusedLoginStaysOnScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The empty-password toast is checked at once, while the wrong-password toast below needs
        // a wait because it follows the server's answer.
        fill(login, PHONE, "");
        assertEquals("请输入手机号和密码", ShadowToast.getTextOfLatestToast());
        fill(login, PHONE, "654321");
        waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // Both the static MyApplication.IS_LOGIN flag and the token stay unset, so a refused login
        // leaves no partial session.
        assertFalse(MyApplication.IS_LOGIN);
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).contains("token"));

        // Logging out while logged out leaves the settings open.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(setting.findViewById(R.id.logout_btn));
        assertFalse(setting.isFinishing());
    }
}
