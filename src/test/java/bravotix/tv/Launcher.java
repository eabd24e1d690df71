/*
 * Makes no assertions: builds main through Robolectric's full setup, then loops on 50 ms of real
 * sleep followed by 50 ms of looper time, so the real HTTP threads and the app's timers advance
 * together. After each key press and at the end it prints what the screen shows.
 */
package bravotix.tv;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;

// Starts the app as Android does, with Robolectric for the device, and runs its main looper in real time for
// -Dseconds=N; not part of the test run. The device's android_id is -Dandroid_id=HEX, the admin server
// -Dbravotix.tv.admin=URL; the remote keys -Dkeys=CODE,CODE are pressed every -Dkey_interval=MS from 8 s on,
// once the app has had time to apply its configuration.
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        // Gives every media source a 1000 ms duration and no preparation delay, so the shadow
        // players have media information for any file or asset.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "android_id",
                System.getProperty("android_id"));
        main activity = Robolectric.buildActivity(main.class).setup().get();
        String[] keys = System.getProperty("keys", "").split(",");
        long interval = Long.getLong("key_interval", 2000);
        long start = System.currentTimeMillis();
        // The defaults are 20 s of run and 2000 ms between keys.
        long end = start + 1000 * Long.getLong("seconds", 20);
        int pressed = 0;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // With keys "21,22" and the default interval, 21 is pressed once 8000 ms have passed
            // and 22 at 10000 ms. When keys is unset, split gives one empty entry, which this
            // check skips, so nothing is pressed.
            if (pressed < keys.length && !keys[pressed].isEmpty()
                    && System.currentTimeMillis() - start >= 8000 + interval * pressed) {
                // trim allows spaces after the commas, and a non-numeric code ends the run with
                // NumberFormatException.
                int code = Integer.parseInt(keys[pressed++].trim());
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                // Runs what the key posted before the screen is printed.
                shadowOf(Looper.getMainLooper()).idle();
                screen(activity);
            }
        }
        screen(activity);
    }

    // what the TV shows
    private static void screen(main activity) {
        ShadowWebView web = shadowOf(activity._webview.getObject());
        // Prefers the last loadUrl, then the data of the last loadDataWithBaseURL, and otherwise
        // "none".
        String page = web.getLastLoadedUrl() != null ? web.getLastLoadedUrl()
                : web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data : "none";
        System.out.println("screen: page " + page + ", turn panel "
                + (activity._suturno_panel.getObject().isShown() ? "shown" : "hidden") + ", turn "
                + activity._suturno_label.getObject().getText() + " in colour "
                + String.format("#%06X", 0xFFFFFF & activity._suturno_label.getObject().getCurrentTextColor())
                + ", videos playing " + (main._player.playing ? main._player.source : "none"));
    }
}
