// Stand-in for the B4A runtime's ActivityWrapper (not served by any registry): the activity's own BALayout.
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.BA;

public class ActivityWrapper extends PanelWrapper {
    public ActivityWrapper(BA ba, String eventName) {
        setObject(ba.vg);
    }

    // no designer shell here
    public void reinitializeForShell(BA ba, String eventName) {
    }
}
