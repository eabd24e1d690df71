// Stand-in for the B4A runtime's Gravity constants (not served by any registry): Android's gravity values.
package anywheresoftware.b4a.keywords.constants;

public class Gravity {
    public static final int CENTER = android.view.Gravity.CENTER, TOP = android.view.Gravity.TOP,
            CENTER_HORIZONTAL = android.view.Gravity.CENTER_HORIZONTAL;
}
