// Stand-in for the B4A runtime's ServiceHelper (not served by any registry): the app has no starter service to
// wait for, so the activity goes on at once.
package anywheresoftware.b4a.objects;

import android.app.Activity;

import anywheresoftware.b4a.BA;

public class ServiceHelper {
    public static class StarterHelper {
        public static boolean startFromActivity(Activity activity, BA processBA, Runnable waitForLayout,
                boolean fromReceiver) {
            return true;
        }
    }
}
