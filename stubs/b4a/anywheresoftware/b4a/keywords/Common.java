// Stand-in for the B4A runtime's Common keywords (not served by any registry): log, toast, sizes, Wait For
// and Sleep, as the generated activity calls them.
package anywheresoftware.b4a.keywords;

import android.util.Log;
import android.widget.Toast;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

public class Common {
    /**
     * Fixed at 1 here, so DipToCurrent does not scale; in B4A, Density is the device's screen
     * scale.
     */
    public static float Density = 1;

    public static class ExceptionWrapper extends AbsObjectWrapper<Exception> {
    }

    public static void LogImpl(String id, String message, int color) {
        Log.i("B4A", message);
    }

    public static ExceptionWrapper LastException(BA ba) {
        return AbsObjectWrapper.ConvertToWrapper(new ExceptionWrapper(), ba.sharedProcessBA.lastException);
    }

    public static void ToastMessageShow(CharSequence message, boolean longDuration) {
        Toast.makeText(BA.applicationContext, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static boolean Not(boolean value) {
        return !value;
    }

    public static char Chr(int code) {
        return (char) code;
    }

    public static int DipToCurrent(int length) {
        return (int) (length * Density);
    }

    public static int PerXToCurrent(float percent, BA ba) {
        return (int) (percent / 100 * ba.vg.getWidth());
    }

    public static int PerYToCurrent(float percent, BA ba) {
        return (int) (percent / 100 * ba.vg.getHeight());
    }

    // resumes the sub with the event's arguments when the sender next raises the event
    public static void WaitFor(String event, BA ba, BA.ResumableSub sub, Object sender) {
        ba.waitFor(event, sub, sender);
    }

    // resumes the sub after that many ms, unless the activity is paused then
    public static void Sleep(final BA ba, final BA.ResumableSub sub, long ms) {
        Object sender = new Object();
        ba.waitFor("sleep", sub, sender);
        BA.handler.postDelayed(() -> ba.raiseEvent(sender, "sleep"), ms);
    }
}
