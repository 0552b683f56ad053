/*
 * Stand-in for the Android device that hosts the app: it runs the app under Robolectric.
 * It starts the shop's server stand-in, launches the app through the manifest's launcher intent,
 * does the host's part (granting the overlay permission, handing each started activity on) and
 * prints what the home screen shows.
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrera.bbbsp.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

import shopserver.ShopServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h2400dp")
public class AppHost {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShopServer.start(Uri.parse(app.getString(R.string.server_url)).getPort());
        try {
            ShadowSettings.setCanDrawOverlays(true);
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = start(intent);
            // Each screen that the app starts on its own is brought up in turn.
            long end = System.currentTimeMillis() + 20000;
            List<String> shown = new ArrayList<>();
            int stable = 0;
            while (System.currentTimeMillis() < end && stable < 10) {
                shadowOf(Looper.getMainLooper()).idle();
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    activity = start(next);
                    continue;
                }
                List<String> now = new ArrayList<>();
                texts(activity.getWindow().getDecorView(), now);
                stable = now.equals(shown) ? stable + 1 : 0;
                shown = now;
                Thread.sleep(100);
            }
            System.out.println("== " + activity.getClass().getSimpleName());
            for (String text : shown) {
                System.out.println(text);
            }
        } finally {
            ShopServer.stop();
        }
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void texts(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
