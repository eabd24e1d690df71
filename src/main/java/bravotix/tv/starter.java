/*
 * Empty service module: _process_globals sets nothing and returns an empty string.
 */
package bravotix.tv;

// The app's starter service module: main uses only its process globals, and it has none.
public class starter {
    public static String _process_globals() throws Exception {
        return "";
    }
}
