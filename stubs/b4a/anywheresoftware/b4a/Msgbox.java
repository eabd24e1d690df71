// Stand-in for the B4A runtime's Msgbox (not served by any registry): the app opens no dialog, so none is dismissed.
package anywheresoftware.b4a;

public class Msgbox {
    public static boolean isDismissing;

    public static void dismiss(boolean onlyIfActivityIsFinishing) {
    }
}
