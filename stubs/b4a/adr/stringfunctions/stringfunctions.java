// Stand-in for the stringfunctions add-on library of B4A (not served by any registry): the one text function
// that the app calls.
package adr.stringfunctions;

import anywheresoftware.b4a.BA;

public class stringfunctions {
    public String _initialize(BA ba) {
        return "";
    }

    // the rightmost count characters of text
    public String _right(String text, long count) {
        return text.substring(Math.max(0, text.length() - (int) count));
    }
}
