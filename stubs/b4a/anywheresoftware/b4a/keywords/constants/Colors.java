// Stand-in for the B4A runtime's Colors constants (not served by any registry): Android's colour values.
package anywheresoftware.b4a.keywords.constants;

import android.graphics.Color;

public class Colors {
    public static final int Red = Color.RED, Green = Color.GREEN, Blue = Color.BLUE, Yellow = Color.YELLOW,
            White = Color.WHITE, Black = Color.BLACK, DarkGray = Color.DKGRAY;
}
