// Stand-in for B4A's ExoPlayer wrapper: the player is a renderer that no registry reached here serves, so this
// one decodes nothing. It keeps the sources as given, the prepared source, the volume and the playing state,
// and raises <eventName>_error, as a player would, when a file of the prepared source can't be read.
package anywheresoftware.b4a.objects;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;

import java.util.ArrayList;
import java.util.Collection;

public class SimpleExoPlayerWrapper {
    private BA ba;
    private String eventName;
    public Object source;
    public float volume = 1;
    public boolean playing;

    public static class LoopSource {
        public final Object source;
        public final int count;

        LoopSource(Object source, int count) {
            this.source = source;
            this.count = count;
        }

        @Override
        public String toString() {
            return "loop (" + count + ") of " + source;
        }
    }

    public void Initialize(BA ba, String eventName) {
        this.ba = ba;
        this.eventName = eventName;
    }

    public Object CreateFileSource(String dir, String fileName) {
        return new java.io.File(dir, fileName);
    }

    public Object CreateListSource(List sources) {
        return new ArrayList<Object>(sources.getObject());
    }

    public Object CreateLoopSource(Object source, int count) {
        return new LoopSource(source, count);
    }

    public void Prepare(Object source) {
        this.source = source;
        java.io.File unreadable = unreadable(source);
        if (unreadable != null)
            ba.raiseEventFromDifferentThread(this, null, 0, eventName + "_error", false,
                    new Object[] {"Source error: can't read " + unreadable});
    }

    private static java.io.File unreadable(Object source) {
        if (source instanceof LoopSource)
            return unreadable(((LoopSource) source).source);
        if (source instanceof Collection) {
            for (Object s : (Collection<?>) source) {
                java.io.File file = unreadable(s);
                if (file != null)
                    return file;
            }
            return null;
        }
        return ((java.io.File) source).canRead() ? null : (java.io.File) source;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void Play() {
        playing = true;
    }
}
