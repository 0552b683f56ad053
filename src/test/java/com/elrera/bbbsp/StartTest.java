package com.elrera.bbbsp;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.elrera.bbbsp.activity.MainActivity;
import com.elrera.bbbsp.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void launcherReachesHomeWithServerProducts() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.elrera.bbbsp");
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        waitFor(welcome::isFinishing);
        MainActivity main = next(welcome, MainActivity.class);
        RecyclerView grid = main.findViewById(R.id.recyclerview);
        // 20 products of the first page and the header with banner and categories.
        waitFor(() -> grid.getAdapter().getItemCount() > 1);
        assertTrue(grid.getAdapter().getItemCount() > 10);
    }
}
