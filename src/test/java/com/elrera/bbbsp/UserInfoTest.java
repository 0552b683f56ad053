/*
 * Tests the profile flow after login. openProfile opens the main screen's profile tab and waits
 * for the server's user name; openUserInfo goes on to the user info screen and waits for the same
 * name. The tests change the nickname through ChangeNameActivity and check its input rules. They
 * also run the avatar path from the storage permission prompt through the gallery and the crop
 * screen to the upload. The file the server then serves is compared byte for byte with the local
 * one.
 */
package com.elrera.bbbsp;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.elrera.bbbsp.activity.ChangeNameActivity;
import com.elrera.bbbsp.activity.MainActivity;
import com.elrera.bbbsp.activity.UserInfoActivity;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserInfoTest extends AppTest {

    /** The profile tab of the main screen, filled from the server. */
    private static MainActivity openProfile() {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main.findViewById(R.id.main_tab_mine));
        // The name shown must match the server's seeded user before any test goes on.
        waitFor(() -> text(main, R.id.user_name).equals("王小明"));
        return main;
    }

    private static UserInfoActivity openUserInfo(MainActivity main) {
        tap(main.findViewById(R.id.to_userinfo));
        UserInfoActivity info = next(main, UserInfoActivity.class);
        waitFor(() -> text(info, R.id.user_name).equals("王小明"));
        return info;
    }

    @Test
    public void nameChangeReachesProfile() {
        MainActivity main = openProfile();
        UserInfoActivity info = openUserInfo(main);
        tap(info.findViewById(R.id.to_change_name));
        ChangeNameActivity change = next(info, ChangeNameActivity.class);
        assertEquals("王小明", text(change, R.id.name_edit));
        ((TextView) change.findViewById(R.id.name_edit)).setText("李雷");
        tap(change.findViewById(R.id.submit));
        waitFor(change::isFinishing);
        // returnResult is called only after change has finished, so its result is set by then.
        returnResult(info, change);
        assertEquals("李雷", text(info, R.id.user_name));
        // The profile hears the broadcast and reloads the user from the server.
        waitFor(() -> text(main, R.id.user_name).equals("李雷"));
    }

    @Test
    public void nameRulesRefuseEmptyAndNonLetterStart() {
        login();
        // The extras the screen needs are built here directly, with the token login() stored, so
        // the screen runs without going through the info screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeNameActivity.class)
                .putExtra("userId", "1").putExtra("nickName", "王小明").putExtra("userHeader", "")
                .putExtra("token", RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).getString("token", ""));
        ChangeNameActivity change = Robolectric.buildActivity(ChangeNameActivity.class, intent).setup().get();
        TextView edit = change.findViewById(R.id.name_edit);

        edit.setText("");
        tap(change.findViewById(R.id.submit));
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        // A digit first is refused with its own message, separate from the empty check.
        edit.setText("1号");
        tap(change.findViewById(R.id.submit));
        assertEquals("只能以汉字或英文字母开头", ShadowToast.getTextOfLatestToast());
        // Neither refusal closes the screen.
        assertFalse(change.isFinishing());

        // A letter first is allowed; the name returned is the server's.
        edit.setText("Tom");
        tap(change.findViewById(R.id.submit));
        waitFor(change::isFinishing);
        // The result intent carries the accepted name back under nickName.
        assertEquals("Tom", shadowOf(change).getResultIntent().getStringExtra("nickName"));
    }

    @Test
    public void avatarPickedCroppedUploadedAndSaved() throws Exception {
        MainActivity main = openProfile();
        UserInfoActivity info = openUserInfo(main);

        // The storage permission prompt, answered yes by the host, opens the gallery.
        tap(info.findViewById(R.id.change_user_header));
        // The permission request the screen made is captured, so its code and permissions can be
        // answered below.
        ShadowActivity.PermissionsRequest request = shadowOf(info).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The permission is granted in the shadow application and the callback is called by hand
        // with PERMISSION_GRANTED, as if the user had said yes.
        info.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent gallery = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());

        // The host returns a picked 400x200 image.
        File picked = new File(info.getCacheDir(), "picked.png");
        // A real PNG file is written, so the crop screen has an image to decode.
        Bitmap image = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        UCropActivity crop = next(info, UCropActivity.class);
        ArrayList<View> confirm = new ArrayList<>();
        // The crop screen's confirm view is found by its text, 确定, and clicked.
        crop.getWindow().getDecorView().findViewsWithText(confirm, "确定", View.FIND_VIEWS_WITH_TEXT);
        confirm.get(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The crop's own intent is the request being answered, and its result intent carries the
        // cropped image back to info.
        shadowOf(info).receiveResult(crop.getIntent(), Activity.RESULT_OK, shadowOf(crop).getResultIntent());

        // After the upload the server holds the new head picture; the profile reloads it.
        String before = RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).getString("headPic", "");
        waitFor(() -> !RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).getString("headPic", "").equals(before));
        // The query part after ? is cut off before the path is checked.
        String headPic = RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).getString("headPic", "").split("\\?")[0];
        // The stored name is 32 hex characters under /bbbsp/avatar/ with a .jpg ending.
        assertTrue(headPic, headPic.matches(".*/bbbsp/avatar/[0-9a-fA-F]{32}\\.jpg"));
        try (InputStream in = new URL(headPic).openStream()) {
            // The bytes served at that URL must equal the local user_head.jpg in the cache
            // directory.
            assertArrayEquals(Files.readAllBytes(new File(info.getCacheDir(), "user_head.jpg").toPath()), in.readAllBytes());
        }
    }
}
