/*
 * Checks the settings screen. The image-quality switch decides which suffix the app appends to
 * image URLs, both for the stored head picture and for product images fetched afterwards. The
 * second test covers the cache size display and clearing, the about screen and logout. prefs reads
 * the userInfo and system preference files directly to see what the screens stored.
 */
package com.elrera.bbbsp;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Switch;

import com.elrera.bbbsp.Response.ProductListModel;
import com.elrera.bbbsp.activity.AboutUsActivity;
import com.elrera.bbbsp.activity.MainActivity;
import com.elrera.bbbsp.activity.SettingActivity;
import com.elrera.bbbsp.okHttpUtils.HttpManager;
import com.elrera.bbbsp.okHttpUtils.HttpRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingTest extends AppTest {

    /**
     * Q60 is the suffix while the switch is checked, and Q90 once it is unchecked, as the first
     * test shows.
     */
    private static final String Q60 = "quality,q_60/format,webp", Q90 = "quality,q_90/format,webp";

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void qualitySwitchChangesImageSuffix() {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_mine).performClick();
        waitFor(() -> text(main, R.id.user_name).equals("王小明"));
        // With the switch at its default, checked, the head picture saved to userInfo carries Q60.
        assertTrue(prefs("userInfo").getString("headPic", "").endsWith(Q60));

        main.findViewById(R.id.to_setting).performClick();
        SettingActivity setting = next(main, SettingActivity.class);
        Switch quality = setting.findViewById(R.id.switch_btn);
        assertTrue(quality.isChecked());
        quality.performClick();
        // Unchecking writes false under isCheck in the system file; the default true makes a
        // missing key fail the assert.
        assertFalse(prefs("system").getBoolean("isCheck", true));
        setting.findViewById(R.id.back_btn).performClick();
        assertTrue(setting.isFinishing());

        // The profile shown again reloads the user, now with the other suffix; products follow too.
        main.findViewById(R.id.main_tab_home).performClick();
        main.findViewById(R.id.main_tab_mine).performClick();
        waitFor(() -> prefs("userInfo").getString("headPic", "").endsWith(Q90));
        ProductListModel found = new ProductListModel();
        // The callback is empty because the request fills found itself; the wait below watches its
        // productList.
        HttpRequest.searchProducts("1", "0", "香蕉", found, new HttpManager.ResultCallback<ProductListModel>() {
            @Override
            public void onResponse(ProductListModel response) {
            }

            @Override
            public void onFinish() {
            }
        });
        waitFor(() -> found.productList != null && !found.productList.isEmpty());
        assertTrue(found.productList.get(0).goodsImgSmall.endsWith(Q90));
        // The second entry of the picture list carries the suffix as well as the single small
        // picture, so the rewrite reaches lists too.
        assertTrue(found.productList.get(0).goodsImgs.get(1).endsWith(Q90));
    }

    @Test
    public void cacheAboutUsAndLogout() throws Exception {
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        // 2048 zero bytes make 2048 / 1024 = 2 kilobytes, shown with two decimals as 2.00K.
        Files.write(new File(cache, "img.cache").toPath(), new byte[2048]);
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("2.00K", text(setting, R.id.cache));
        setting.findViewById(R.id.clean_cache).performClick();
        waitFor(() -> text(setting, R.id.cache).equals("0K"));
        // Clearing deletes the file itself, not only the shown size.
        assertEquals(0, cache.listFiles().length);

        setting.findViewById(R.id.to_about_us).performClick();
        assertEquals("版本 1.2", text(next(setting, AboutUsActivity.class), R.id.version));

        // Logging out needs a login; then it clears the stored login and closes the screen.
        setting.findViewById(R.id.logout_btn).performClick();
        // Without a login, the first tap leaves the screen open.
        assertFalse(setting.isFinishing());
        login();
        setting.findViewById(R.id.logout_btn).performClick();
        assertTrue(setting.isFinishing());
        assertFalse(MyApplication.IS_LOGIN);
        assertFalse(prefs("userInfo").getBoolean("IS_LOGIN", true));
        // The stored token reads as empty; the default here is also empty, so a removed key passes
        // too.
        assertEquals("", prefs("userInfo").getString("token", ""));
    }
}
