/*
 * Covers app start. The launcher intent leads to the welcome screen, which compares the installed
 * version code with the server's versions. It then either goes straight to the main screen or
 * shows an update dialog. updateDialog fakes the installed version through Robolectric's package
 * manager shadow and hands back the welcome activity through a one-element array, since it also
 * returns the dialog. A forced update offers only the download, which opens the apk link. An
 * optional one can be put off, or accepted, which passes the link on to MainActivity as the apkUrl
 * extra.
 */
package com.elrera.bbbsp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elrera.bbbsp.activity.MainActivity;
import com.elrera.bbbsp.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void launcherReachesHomeWithServerProducts() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.elrera.bbbsp");
        // The package's launch intent must name WelcomeActivity, so the start path tested is the
        // one the launcher uses.
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        // The welcome screen finishes itself once the version check is done and the main screen is
        // started.
        waitFor(welcome::isFinishing);
        // The app's version equals the server's newest: no update dialog.
        assertNull(ShadowDialog.getLatestDialog());
        MainActivity main = next(welcome, MainActivity.class);
        RecyclerView grid = main.findViewById(R.id.recyclerview);
        // 20 products of the first page and the header with banner and categories.
        waitFor(() -> grid.getAdapter().getItemCount() > 1);
        // More than 10 rows only shows that server products arrived; the exact count is not
        // asserted.
        assertTrue(grid.getAdapter().getItemCount() > 10);
    }

    /** Starts the welcome screen as an installed older version and waits for the update dialog. */
    private static Dialog updateDialog(WelcomeActivity[] welcome, int versionCode) {
        // The welcome screen then reads the versionCode set on the shadow's package info as the
        // installed version.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.elrera.bbbsp").versionCode = versionCode;
        welcome[0] = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // All three checks are needed: the dialog must exist, be on screen and contain the confirm
        // button to_write.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.to_write) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void forcedUpdateHidesCancelAndOpensApk() {
        // Version 2 on the server is forced, so version 1 must update.
        WelcomeActivity[] welcome = new WelcomeActivity[1];
        Dialog dialog = updateDialog(welcome, 1);
        // With version 1 installed, the update is forced: the cancel row is hidden, and the
        // message opens with the forced-update notice.
        assertEquals(View.GONE, dialog.findViewById(R.id.cancel_layout).getVisibility());
        assertTrue(((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString().startsWith("此版本为强制更新版本！"));
        tap(dialog.findViewById(R.id.to_write));
        Intent view = shadowOf(welcome[0]).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().endsWith("apk/bbbsp-1.2.apk"));
        // After starting the download, the welcome screen also finishes.
        assertTrue(welcome[0].isFinishing());
    }

    @Test
    public void optionalUpdateLetsUserChoose() {
        // Version 2 only misses the optional version 3.
        WelcomeActivity[] welcome = new WelcomeActivity[1];
        Dialog dialog = updateDialog(welcome, 2);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.cancel_layout).getVisibility());
        assertEquals("下次再说", ((TextView) dialog.findViewById(R.id.cancel)).getText().toString());
        tap(dialog.findViewById(R.id.cancel));
        assertTrue(welcome[0].isFinishing());
        // Putting the update off still opens MainActivity, but with no apkUrl extra.
        assertNull(next(welcome[0], MainActivity.class).getIntent().getStringExtra("apkUrl"));

        // A fresh welcome screen with the same version shows the dialog again for the accept path.
        dialog = updateDialog(welcome, 2);
        tap(dialog.findViewById(R.id.to_write));
        MainActivity main = next(welcome[0], MainActivity.class);
        String apkUrl = main.getIntent().getStringExtra("apkUrl");
        assertTrue(apkUrl.endsWith("apk/bbbsp-1.2.apk"));
        // MainActivity opens the download.
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The URL opened is exactly the one handed over in the extra.
        assertEquals(apkUrl, view.getDataString());
    }
}
