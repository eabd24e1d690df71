/*
 * Empty module: its _process_globals only returns an empty string.
 */
package bravotix.tv;

// The app's module inicio: main uses only its process globals, and it has none.
public class inicio {
    public static String _process_globals() throws Exception {
        return "";
    }
}
