// Stand-in for B4A's ExoPlayer view wrapper: the player is a renderer that no registry reached here serves, so
// this view shows nothing; it keeps the player it is given and whether it shows the controller.
package anywheresoftware.b4a.objects;

import android.view.View;

public class SimpleExoPlayerViewWrapper extends ViewWrapper<View> {
    public SimpleExoPlayerWrapper player;
    public boolean useController = true;

    public void setPlayer(SimpleExoPlayerWrapper player) {
        this.player = player;
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
    }
}
