// Stand-in for the B4A runtime's PanelWrapper (not served by any registry): a BALayout that places views and
// loads a layout of the app, binding each view that has an id to the activity's field _<id name>.
package anywheresoftware.b4a.objects;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;

import java.lang.reflect.Field;

public class PanelWrapper extends ViewWrapper<BALayout> {
    public void Initialize(BA ba, String eventName) {
        setObject(new BALayout(ba.context));
    }

    public void AddView(View view, int left, int top, int width, int height) {
        getObject().addView(view, new BALayout.LayoutParams(left, top, width, height));
    }

    public void LoadLayout(String layoutFile, BA ba) throws Exception {
        // Looks up an Android layout resource by name; B4A's LoadLayout reads a designer .bal file
        // instead.
        int id = ba.context.getResources().getIdentifier(layoutFile, "layout", BA.packageName);
        View root = LayoutInflater.from(ba.context).inflate(id, null);
        AddView(root, 0, 0, getWidth(), getHeight());
        bind(root, ba);
    }

    private static void bind(View view, BA ba) throws Exception {
        if (view.getId() != View.NO_ID) {
            String name = "_" + ba.context.getResources().getResourceEntryName(view.getId()).toLowerCase(BA.cul);
            Field field = ba.activity.getClass().getField(name);
            AbsObjectWrapper<?> wrapper = (AbsObjectWrapper<?>) field.get(ba.activity);
            if (wrapper == null)
                wrapper = (AbsObjectWrapper<?>) field.getType().getDeclaredConstructor().newInstance();
            wrapper.setObject(view);
            field.set(ba.activity, wrapper);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                bind(((ViewGroup) view).getChildAt(i), ba);
        }
    }
}
