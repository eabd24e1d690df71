/*
 * Runs a full-screen display that shows either a web page with a turn-number strip or a looping
 * local video playlist, configured by a server that knows the device by an id derived from the
 * Android id. Android lifecycle callbacks pass control to the BA runtime, which calls the
 * underscore handlers below by event name: activity_create builds the views, activity_resume
 * queries the server, activity_keypress reacts to remote keys, ti_tick runs periodic checks and
 * player_error reloads videos. The resume flow retries every five seconds until the server returns
 * a page address. It then starts a timer whose ticks call _comprobar_datos, which reloads the page
 * or the videos when the downloaded data changes. Static fields keep this state across activity
 * instances, while the view wrappers live on mostCurrent, which must be set before any handler
 * runs.
 */
package bravotix.tv;

import adr.stringfunctions.stringfunctions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AActivity;
import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.Msgbox;
import anywheresoftware.b4a.agraham.reflection.Reflection;
import anywheresoftware.b4a.keywords.Bit;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.keywords.Regex;
import anywheresoftware.b4a.keywords.constants.Colors;
import anywheresoftware.b4a.keywords.constants.Gravity;
import anywheresoftware.b4a.keywords.constants.TypefaceWrapper;
import anywheresoftware.b4a.objects.ActivityWrapper;
import anywheresoftware.b4a.objects.ConcreteViewWrapper;
import anywheresoftware.b4a.objects.LabelWrapper;
import anywheresoftware.b4a.objects.MediaPlayerWrapper;
import anywheresoftware.b4a.objects.PanelWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.SimpleExoPlayerViewWrapper;
import anywheresoftware.b4a.objects.SimpleExoPlayerWrapper;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.objects.ViewWrapper;
import anywheresoftware.b4a.objects.WebViewWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.phone.Phone;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class main extends Activity implements B4AActivity {
    /**
     * Set once WaitForLayout has seen a non-zero width; onCreate resets it so each new instance
     * waits for its own layout.
     */
    static boolean afterFirstLayout;
    /**
     * True until the first activity_create of this process has been raised; it is passed to that
     * handler as its first-time flag and then cleared.
     */
    static boolean isFirst = true;
    /**
     * When set, onPause still raises activity_pause but keeps the process marked as active and
     * leaves mostCurrent in place.
     */
    public static boolean dontPause;
    /**
     * Weak reference to an instance that paused without finishing, so that a later onCreate can
     * finish it; onDestroy clears it.
     */
    public static WeakReference<Activity> previousOne;
    /**
     * The instance every static handler acts on; onCreate and onResume set it, and onPause clears
     * it unless dontPause is set.
     */
    public static main mostCurrent;
    public static final boolean fullScreen = true;
    public static final boolean includeTitle = false;
    /**
     * Process-wide runtime context, created by the first onCreate and reused by later instances;
     * all events and hooks in this class go through it.
     */
    public static BA processBA;
    /**
     * Key parts for decodeString: the package name, the version name, the low byte of the version
     * code, and a four-byte seed that is rewritten on each call.
     */
    private static byte[][] bb;
    /**
     * Text colour of the turn strip, held as a colour int in a double; key 5 cycles it.
     */
    public static double _dato_st_color;
    /**
     * The URL fields and _datos_tiempo are filled from the server reply in the resume flow;
     * _url_html stays empty until the server knows this device, and that keeps the resume flow
     * polling.
     */
    public static String _url_videos = "";
    public static String _url_html = "";
    public static String _url_datos = "";
    public static String _datos_tiempo = "";
    /**
     * Twenty decimal digits derived from the Android id in _activity_create and sent to the server
     * as the query id.
     */
    public static String _id_mac = "";
    /**
     * Decides whether _cargar_web shows the turn strip below a shortened web view; key 4 toggles
     * it and the arrow keys set it.
     */
    public static boolean _suturnovisible;
    /**
     * Turn number shown in the strip; _su_turno_valor keeps it between 0 and 99.
     */
    public static int _suturno_val;
    /**
     * Index from 1 to 5 of the asset sound loaded into _sonidosonoff.
     */
    public static int _sonido_actual;
    /**
     * "Fotos" shows the web view and "Videos" shows the player panel; any other value matches
     * neither branch in _ver_paneles or _comprobar_datos.
     */
    public static String _mode = "";
    /**
     * CR LF, built in _process_globals and used as the split pattern for the video list.
     */
    public static String _newline = "";
    /**
     * Last body downloaded by _comprobar_datos; a different body triggers a reload.
     */
    public static String _lastdata = "";
    /**
     * While this is non-empty, _activity_keypress ignores every key.
     */
    public static String _pendingcommand = "";
    /**
     * Raises "ti" tick events that call _ti_tick; its interval is set at the end of the resume
     * flow.
     */
    public static Timer _timer;
    /**
     * The one player shared by the video view and the video loader; it is created once per
     * process.
     */
    public static SimpleExoPlayerWrapper _player;
    public SimpleExoPlayerViewWrapper _simpleexoplayerview1 = null;
    public PanelWrapper _panel_videos = null;
    public WebViewWrapper _webview = null;
    public Phone.PhoneWakeState _wakestate = null;
    public TypefaceWrapper _font_digital = null;
    public PanelWrapper _suturno_panel = null;
    public LabelWrapper _suturno_label = null;
    public LabelWrapper _suturno_texto = null;
    public MediaPlayerWrapper _sonidosonoff = null;
    public starter _starter = null;
    public inicio _inicio = null;
    public httputils2service _httputils2service = null;

    /**
     * True from the time onCreate or onResume sets mostCurrent until an onPause that really pauses
     * clears it.
     */
    public static boolean isAnyActivityVisible() {
        return main.mostCurrent != null;
    }

    /**
     * Makes initializeProcessGlobals run its module initializers only once per process, even when
     * the activity is recreated.
     */
    private static boolean processGlobalsRun;
    ActivityWrapper _activity;
    BA activityBA;
    BALayout layout;
    ArrayList<B4AMenuItem> menuItems;
    /**
     * Cached results of the subExists lookups; null means not yet checked, so each lookup runs
     * once per instance.
     */
    private Boolean onKeySubExist = null, onKeyUpSubExist = null;
    public Common __c = null;

    /**
     * Runs the static global initializers of this module and three others, in a fixed order. A
     * failure is rethrown unchecked, and because the flag is already set, a later call does not
     * retry.
     */
    public static void initializeProcessGlobals() {
        if (main.processGlobalsRun == false) {
            main.processGlobalsRun = true;
            try {
                main._process_globals();
                starter._process_globals();
                inicio._process_globals();
                httputils2service._process_globals();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mostCurrent = this;
        // The first instance creates the process context and registers handler names from this
        // class. Later instances reuse that context and finish the previously paused instance if
        // it is still alive and is not this one.
        if (processBA == null) {
            processBA = new BA(this.getApplicationContext(), null, null, "bravotix.tv", "bravotix.tv.main");
            processBA.loadHtSubs(this.getClass());
            BALayout.setDeviceScale(getApplicationContext().getResources().getDisplayMetrics().density);
        } else if (previousOne != null) {
            Activity previous = previousOne.get();
            if (previous != null && previous != this) {
                BA.LogInfo("Killing previous instance (main).");
                previous.finish();
            }
        }
        // The process stays marked as paused until afterFirstLayout raises activity_resume, so no
        // events reach a half-built activity.
        processBA.setActivityPaused(true);
        processBA.runHook("oncreate", this, null);
        // Both window features must be requested before the setContentView below.
        if (!includeTitle) {
            this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        if (fullScreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Drops the activity context of any earlier instance; afterFirstLayout installs the new
        // one.
        processBA.sharedProcessBA.activityBA = null;
        layout = new BALayout(this);
        setContentView(layout);
        afterFirstLayout = false;
        // afterFirstLayout needs real view sizes, so it runs from WaitForLayout. The runnable is
        // handed to the starter helper and is posted here after 5 ms only when that call returns
        // true.
        WaitForLayout wl = new WaitForLayout();
        if (ServiceHelper.StarterHelper.startFromActivity(this, processBA, wl, false))
            BA.handler.postDelayed(wl, 5);
    }

    /**
     * Polls every 5 ms until the layout has a non-zero width, then pins the layout params to the
     * measured size and runs afterFirstLayout once. It stops if an earlier run already did this or
     * if no instance is current.
     */
    static class WaitForLayout implements Runnable {
        public void run() {
            if (afterFirstLayout)
                return;
            if (mostCurrent == null)
                return;

            if (mostCurrent.layout.getWidth() == 0) {
                BA.handler.postDelayed(this, 5);
                return;
            }
            // Fixing the params to the measured pixels keeps the later percentage-based sizes
            // stable.
            mostCurrent.layout.getLayoutParams().height = mostCurrent.layout.getHeight();
            mostCurrent.layout.getLayoutParams().width = mostCurrent.layout.getWidth();
            afterFirstLayout = true;
            mostCurrent.afterFirstLayout();
        }
    }

    /**
     * Builds the per-activity context, then raises globals, activity_create and activity_resume in
     * that order; _activity_create depends on _globals having created the view wrappers on
     * mostCurrent.
     */
    private void afterFirstLayout() {
        // A newer instance may have replaced this one while it was waiting for layout.
        if (this != mostCurrent)
            return;
        activityBA = new BA(this, layout, processBA, "bravotix.tv", "bravotix.tv.main");

        processBA.sharedProcessBA.activityBA = new WeakReference<BA>(activityBA);
        // View ids start again from 0 for each new activity layout.
        ViewWrapper.lastId = 0;
        _activity = new ActivityWrapper(activityBA, "activity");
        Msgbox.isDismissing = false;
        // In shell mode the runtime is told about the new activity before any handler runs.
        if (BA.isShellModeRuntimeCheck(processBA)) {
            if (isFirst)
                processBA.raiseEvent2(null, true, "SHELL", false);
            processBA.raiseEvent2(null, true, "CREATE", true, "bravotix.tv.main", processBA, activityBA, _activity,
                    Common.Density, mostCurrent);
            _activity.reinitializeForShell(activityBA, "activity");
        }
        initializeProcessGlobals();
        initializeGlobals();

        BA.LogInfo("** Activity (main) Create, isFirst = " + isFirst + " **");
        processBA.raiseEvent2(null, true, "activity_create", false, isFirst);
        isFirst = false;
        // activity_create may have replaced this instance, in which case resume is skipped.
        if (this != mostCurrent)
            return;
        processBA.setActivityPaused(false);
        BA.LogInfo("** Activity (main) Resume **");
        processBA.raiseEvent(null, "activity_resume");
        // Asks for the menu to be rebuilt, so that items added during create appear. The call goes
        // through reflection and only runs on API 11 and above, where invalidateOptionsMenu
        // exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                Activity.class.getMethod("invalidateOptionsMenu").invoke(this, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void initializeGlobals() {
        processBA.raiseEvent2(null, true, "globals", false, (Object[]) null);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (processBA.subExists("activity_windowfocuschanged"))
            processBA.raiseEvent2(null, true, "activity_windowfocuschanged", false, hasFocus);
    }

    /**
     * Sends clicks on menu items built from addMenuItem to the handler "<eventName>_click", with
     * the item's title as sender.
     */
    private class B4AMenuItemsClickListener implements MenuItem.OnMenuItemClickListener {
        private final String eventName;

        public B4AMenuItemsClickListener(String eventName) {
            this.eventName = eventName;
        }

        public boolean onMenuItemClick(MenuItem item) {
            processBA.raiseEventFromUI(item.getTitle(), eventName + "_click");
            return true;
        }
    }

    /**
     * Enables the action bar home button by reflection when a home-click handler exists, then adds
     * each stored item unless a hook has already handled the menu. It returns false when no items
     * were ever added, so no menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        try {
            if (processBA.subExists("activity_actionbarhomeclick")) {
                Class.forName("android.app.ActionBar").getMethod("setHomeButtonEnabled", boolean.class).invoke(
                        getClass().getMethod("getActionBar").invoke(this), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (processBA.runHook("oncreateoptionsmenu", this, new Object[] {menu}))
            return true;
        if (menuItems == null)
            return false;
        for (final B4AMenuItem bmi : menuItems) {
            MenuItem mi = menu.add(bmi.title);
            if (bmi.drawable != null)
                mi.setIcon(bmi.drawable);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                try {
                    if (bmi.addToBar) {
                        MenuItem.class.getMethod("setShowAsAction", int.class).invoke(mi,
                                MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Lowercasing the event name matches the lowercase event names raised throughout this
            // class.
            mi.setOnMenuItemClickListener(new B4AMenuItemsClickListener(bmi.eventName.toLowerCase(BA.cul)));
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            processBA.raiseEvent(null, "activity_actionbarhomeclick");
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        processBA.runHook("onprepareoptionsmenu", this, new Object[] {menu});
        return true;
    }

    protected void onStart() {
        super.onStart();
        processBA.runHook("onstart", this, null);
    }

    protected void onStop() {
        super.onStop();
        processBA.runHook("onstop", this, null);
    }

    /**
     * Raises one activity_permissionresult event per permission, carrying its name and whether it
     * was granted; the two arrays are read index by index.
     */
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            Object[] o = new Object[] {permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED};
            processBA.raiseEventFromDifferentThread(null, null, 0, "activity_permissionresult", true, o);
        }
    }

    /**
     * Items are kept in call order, and onCreateOptionsMenu adds them in that order.
     */
    @Override
    public void addMenuItem(B4AMenuItem item) {
        if (menuItems == null)
            menuItems = new ArrayList<B4AMenuItem>();
        menuItems.add(item);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent then returns the newest intent rather than the one that started the activity.
        this.setIntent(intent);
        processBA.runHook("onnewintent", this, new Object[] {intent});
    }

    /**
     * Only the current, fully created instance raises activity_pause. Unless dontPause is set, it
     * also marks the process as paused and clears mostCurrent, so the static handlers cannot reach
     * views until onResume runs.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (_activity == null)
            return;
        if (this != mostCurrent)
            return;
        // Any open dialog is closed before pausing.
        Msgbox.dismiss(true);
        if (!dontPause)
            BA.LogInfo("** Activity (main) Pause, UserClosed = " + activityBA.activity.isFinishing() + " **");
        else
            BA.LogInfo("** Activity (main) Pause event (activity is not paused). **");
        if (mostCurrent != null)
            processBA.raiseEvent2(_activity, true, "activity_pause", false, activityBA.activity.isFinishing());
        if (!dontPause) {
            processBA.setActivityPaused(true);
            mostCurrent = null;
        }

        // A paused but unfinished instance is remembered so that the next onCreate can finish it.
        if (!activityBA.activity.isFinishing())
            previousOne = new WeakReference<Activity>(this);
        Msgbox.isDismissing = false;
        processBA.runHook("onpause", this, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        previousOne = null;
        processBA.runHook("ondestroy", this, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Setting mostCurrent here lets the static handlers reach this instance's views again
        // after a pause.
        mostCurrent = this;
        Msgbox.isDismissing = false;
        if (activityBA != null) { // skipped on the first run
            // On later resumes activity_resume is posted rather than raised directly, so it runs
            // after the current message.
            ResumeMessage rm = new ResumeMessage(mostCurrent);
            BA.handler.post(rm);
        }
        processBA.runHook("onresume", this, null);
    }

    /**
     * Raises activity_resume only if the instance it was made for is still mostCurrent when the
     * message runs, so a quick pause or a replacement cancels it. The weak reference keeps a
     * finished activity from being held.
     */
    private static class ResumeMessage implements Runnable {
        private final WeakReference<Activity> activity;

        public ResumeMessage(Activity activity) {
            this.activity = new WeakReference<Activity>(activity);
        }

        public void run() {
            main current = main.mostCurrent;
            if (current == null || current != activity.get())
                return;
            processBA.setActivityPaused(false);
            BA.LogInfo("** Activity (main) Resume **");
            if (current != main.mostCurrent)
                return;
            processBA.raiseEvent(current._activity, "activity_resume", (Object[]) null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // The runtime sees the result first, then any hook gets the request and result codes.
        processBA.onActivityResult(requestCode, resultCode, data);
        processBA.runHook("onactivityresult", this, new Object[] {requestCode, resultCode});
    }

    /**
     * A hook may consume the key first. With an activity_keypress handler present, Back on API 18
     * and above is consumed at once and handled on a later message. Other keys call the handler
     * directly and fall back to default handling only when it returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (processBA.runHook("onkeydown", this, new Object[] {keyCode, event}))
            return true;
        if (onKeySubExist == null)
            onKeySubExist = processBA.subExists("activity_keypress");
        if (onKeySubExist) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                HandleKeyDelayed hke = new HandleKeyDelayed();
                hke.kc = keyCode;
                BA.handler.post(hke);
                return true;
            }
            else {
                if (new HandleKeyDelayed().runDirectly(keyCode))
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (processBA.runHook("onkeyup", this, new Object[] {keyCode, event}))
            return true;
        if (onKeyUpSubExist == null)
            onKeyUpSubExist = processBA.subExists("activity_keyup");
        if (onKeyUpSubExist) {
            // A null result counts as consumed, just like true.
            Boolean res = (Boolean) processBA.raiseEvent2(_activity, false, "activity_keyup", false, keyCode);
            if (res == null || res == true)
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Calls activity_keypress. A false result for Back finishes the activity, and a false result
     * for any other key lets the system handle it.
     */
    private class HandleKeyDelayed implements Runnable {
        int kc;

        public void run() {
            runDirectly(kc);
        }

        public boolean runDirectly(int keyCode) {
            Boolean res = (Boolean) processBA.raiseEvent2(_activity, false, "activity_keypress", false, keyCode);
            if (res == null || res == true) {
                return true;
            }
            else if (keyCode == KeyEvent.KEYCODE_BACK) {
                finish();
                return true;
            }
            return false;
        }
    }

    public static Class<?> getObject() {
        return main.class;
    }

    /**
     * Builds the screen: a full-size video panel loaded from the "video" layout with the player
     * attached and no controls, a full-size web view over it, and a hidden strip covering the
     * bottom 20% that holds two labels sized later in the resume flow. It then derives _id_mac. A
     * failure there is logged and leaves the value that _globals set.
     */
    public static String _activity_create(boolean _firsttime) throws Exception {
        mostCurrent._sonidosonoff.Initialize();
        mostCurrent._panel_videos.Initialize(mostCurrent.activityBA, "");
        mostCurrent._activity.AddView(mostCurrent._panel_videos.getObject(), 0, 0,
                Common.PerXToCurrent(100.0F, mostCurrent.activityBA),
                Common.PerYToCurrent(100.0F, mostCurrent.activityBA));
        mostCurrent._panel_videos.LoadLayout("video", mostCurrent.activityBA);
        // The "player" event prefix routes player events to _player_error and
        // _player_trackchanged.
        _player.Initialize(processBA, "player");
        mostCurrent._simpleexoplayerview1.setPlayer(_player);
        mostCurrent._simpleexoplayerview1.setUseController(false);
        mostCurrent._webview.Initialize(mostCurrent.activityBA, "");
        mostCurrent._activity.AddView(mostCurrent._webview.getObject(), 0, 0,
                Common.PerXToCurrent(100.0F, mostCurrent.activityBA),
                Common.PerYToCurrent(100.0F, mostCurrent.activityBA));
        mostCurrent._webview.setVisible(true);
        mostCurrent._suturno_panel.Initialize(mostCurrent.activityBA, "");
        mostCurrent._activity.AddView(mostCurrent._suturno_panel.getObject(), 0,
                Common.PerYToCurrent(80.0F, mostCurrent.activityBA),
                Common.PerXToCurrent(100.0F, mostCurrent.activityBA),
                Common.PerYToCurrent(20.0F, mostCurrent.activityBA));
        mostCurrent._suturno_panel.setVisible(false);
        mostCurrent._suturno_label.Initialize(mostCurrent.activityBA, "");
        // Both labels start at zero size; the resume flow lays them out once the panel has its
        // size.
        mostCurrent._suturno_panel.AddView(mostCurrent._suturno_label.getObject(), 0, 0, 0, 0);
        mostCurrent._suturno_texto.Initialize(mostCurrent.activityBA, "");
        mostCurrent._suturno_panel.AddView(mostCurrent._suturno_texto.getObject(), 0, 0, 0, 0);
        // keeps the screen on
        mostCurrent._wakestate.KeepAlive(processBA, true);
        try {
            String _id = Phone.GetSettings("android_id");
            Common.LogImpl("", _id, 0);
            stringfunctions _stringfunctions = new stringfunctions();
            _stringfunctions._initialize(processBA);
            // the rightmost 16 characters of the zero-padded id
            String _idhex = _stringfunctions._right("00000000" + _id, 16L);
            // Each group of four hex digits becomes a value from 0 to 65535, padded to five
            // decimal digits, for 20 digits in all. For example, "0000000000ff1a2b" splits into
            // 0000, 0000, 00ff and 1a2b, giving "00000", "00000", "00255" and "06699", so _id_mac
            // is "00000000000025506699".
            int _parte1 = Bit.ParseInt(_idhex.substring(0, 4), 16);
            int _parte2 = Bit.ParseInt(_idhex.substring(4, 8), 16);
            int _parte3 = Bit.ParseInt(_idhex.substring(8, 12), 16);
            int _parte4 = Bit.ParseInt(_idhex.substring(12, 16), 16);
            _id_mac = _stringfunctions._right("00000" + BA.NumberToString(_parte1), 5L)
                    + _stringfunctions._right("00000" + BA.NumberToString(_parte2), 5L)
                    + _stringfunctions._right("00000" + BA.NumberToString(_parte3), 5L)
                    + _stringfunctions._right("00000" + BA.NumberToString(_parte4), 5L);
            Common.LogImpl("", "ID_MAC " + _id_mac, 0);
        } catch (Exception e) {
            processBA.setLastException(e);
            Common.LogImpl("", BA.ObjectToString(Common.LastException(mostCurrent.activityBA)), 0);
        }
        return "";
    }

    /**
     * Handles remote keys. Left or page-up lowers the turn, center or page-down raises it and
     * plays the sound, 4 toggles the strip, 5 cycles the text colour, and 6 picks the next sound.
     * It returns true after handling or logging, so HandleKeyDelayed treats each key as consumed,
     * Back included.
     */
    public static boolean _activity_keypress(int _code) throws Exception {
        try {
            Common.LogImpl("", BA.NumberToString(_code), 0);
            if ((_pendingcommand).equals("")) {
                switch (_code) {
                    case KeyEvent.KEYCODE_PAGE_UP:
                    case KeyEvent.KEYCODE_DPAD_LEFT: {
                        _su_turno_valor(-1);
                        break;
                    }
                    case KeyEvent.KEYCODE_PAGE_DOWN:
                    case KeyEvent.KEYCODE_DPAD_CENTER: {
                        _su_turno_valor(1);
                        _playsound();
                        break;
                    }
                    case KeyEvent.KEYCODE_4: {
                        _suturnovisible = Common.Not(_suturnovisible);
                        _cargar_web();
                        break;
                    }
                    case KeyEvent.KEYCODE_5: {
                        // The colour cycles Red → Green → Blue → Yellow → Red. Any other value
                        // matches no case and stays unchanged, but the page still reloads.
                        switch (BA.switchObjectToInt(_dato_st_color, Colors.Red, Colors.Green, Colors.Blue,
                                Colors.Yellow)) {
                            case 0: {
                                _dato_st_color = Colors.Green;
                                break;
                            }
                            case 1: {
                                _dato_st_color = Colors.Blue;
                                break;
                            }
                            case 2: {
                                _dato_st_color = Colors.Yellow;
                                break;
                            }
                            case 3: {
                                _dato_st_color = Colors.Red;
                                break;
                            }
                        }
                        _cargar_web();
                        break;
                    }
                    case KeyEvent.KEYCODE_6: {
                        _sonido_actual = _sonido_actual + 1;
                        // there are 5 different sounds
                        if (_sonido_actual > 5) {
                            _sonido_actual = 1;
                        }
                        // The asset names run from "sonido_01" to "sonido_05".
                        mostCurrent._sonidosonoff.Load(File.getDirAssets(),
                                "sonido_0" + BA.NumberToString(_sonido_actual));
                        _playsound();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            processBA.setLastException(e);
            Common.LogImpl("", BA.ObjectToString(Common.LastException(mostCurrent.activityBA)), 0);
            Common.ToastMessageShow(BA.ObjectToCharSequence(Common.LastException(mostCurrent.activityBA).getObject()),
                    true);
        }
        return true;
    }

    public static String _activity_pause(boolean _userclosed) throws Exception {
        return "";
    }

    /**
     * Starts the resume flow; it runs synchronously up to its first wait and continues when later
     * events arrive.
     */
    public static void _activity_resume() throws Exception {
        ResumableSub_Activity_Resume rsub = new ResumableSub_Activity_Resume(null);
        rsub.resume(processBA, null);
    }

    /**
     * A state machine: each resume call runs cases until a WaitFor or Sleep stores the state to
     * continue in (21 or 22) and returns, and the next call brings the job or sleep result in
     * result. It queries the server by _id_mac and parses the reply. While no page address exists,
     * it shows the id, sleeps 5 s and retries; once _url_html is set, it starts the timer and
     * builds the strip.
     */
    public static class ResumableSub_Activity_Resume extends BA.ResumableSub {
        public ResumableSub_Activity_Resume(main parent) {
            this.parent = parent;
        }

        main parent;
        httpjob _j = null;
        String _url = "";
        String _res = "";
        String _res2 = "";
        int _dt = 0;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        return;

                    case 0:
                        this.state = 1;
                        break;

                    case 1:
                        // ask the server for the configuration until a page address is known
                        this.state = 14;
                        // Once _url_html is non-empty, the loop leaves for state 14.
                        if ((_url_html).equals("")) {
                            this.state = 3;
                        }
                        break;

                    case 3:
                        this.state = 4;
                        _j = new httpjob();
                        _j._initialize(processBA, "", main.getObject());
                        // A system property can override the server's base address.
                        _url = System.getProperty("bravotix.tv.admin", "https://tv-admin.example")
                                + "/ctv_admin/consulta_mac_tv.aspx?id=" + _id_mac;
                        _j._download(_url);
                        // WaitFor makes this sub resume on the job's jobdone event; state 21 then
                        // reads the finished job from result[0].
                        Common.WaitFor("jobdone", processBA, this, _j);
                        this.state = 21;
                        return;

                    case 21:
                        this.state = 4;
                        _j = (httpjob) result[0];
                        break;

                    case 4:
                        this.state = 9;
                        if (_j._success) {
                            this.state = 6;
                        } else {
                            this.state = 8;
                        }
                        break;

                    case 6:
                        this.state = 9;
                        _res = _j._getstring();
                        // Each value is the text between an opening and a closing tag in the reply
                        // body; a missing tag gives "".
                        _url_html = _cadena_trozo(_res, "<URL_HTML>", "</URL_HTML>");
                        Common.LogImpl("", _url_html, 0);
                        _url_datos = _cadena_trozo(_res, "<URL_Datos>", "</URL_Datos>");
                        Common.LogImpl("", _url_datos, 0);
                        _datos_tiempo = _cadena_trozo(_res, "<Datos_Tiempo>", "</Datos_Tiempo>");
                        Common.LogImpl("", _datos_tiempo, 0);
                        _url_videos = _cadena_trozo(_res, "<URL_Videos>", "</URL_Videos>");
                        Common.LogImpl("", _url_videos, 0);
                        _mode = _cadena_trozo(_res, "<Modo>", "</Modo>");
                        Common.LogImpl("", _mode, 0);
                        _pendingcommand = _cadena_trozo(_res, "", "");
                        Common.LogImpl("", _pendingcommand, 0);
                        break;

                    case 8:
                        this.state = 9;
                        Common.LogImpl("", _j._errormessage, 0);
                        break;

                    case 9:
                        this.state = 10;
                        // The job is released after both success and failure.
                        _j._release();
                        break;

                    case 10:
                        this.state = 13;
                        if ((_url_html).equals("")) {
                            this.state = 12;
                        }
                        break;

                    case 12:
                        // show the device id so that it can be registered
                        this.state = 13;
                        // Shows the 20 digits in groups of four; for example,
                        // "00000000000025506699" appears as "0000 . 0000 . 0000 . 2550 . 6699".
                        _res2 = _id_mac.substring(0, 4) + " . " + _id_mac.substring(4, 8) + " . "
                                + _id_mac.substring(8, 12) + " . " + _id_mac.substring(12, 16) + " . "
                                + _id_mac.substring(16, 20);
                        mostCurrent._webview.LoadHtml(_res2);
                        break;

                    case 13:
                        this.state = 1;
                        // Waits 5 s, resumes in state 22, then goes back to state 1 to query
                        // again.
                        Common.Sleep(mostCurrent.activityBA, this, 5000);
                        this.state = 22;
                        return;

                    case 22:
                        this.state = 1;
                        break;

                    case 14:
                        this.state = 15;
                        // The interval is in milliseconds and may carry a fraction, which the cast
                        // drops.
                        _dt = (int) Double.parseDouble(_datos_tiempo);
                        break;

                    case 15:
                        this.state = 20;
                        // Sets a floor of one minute: "30000" becomes 60000, while "120000" stays
                        // as it is.
                        if (_dt < 60000) {
                            this.state = 17;
                        }
                        break;

                    case 17:
                        this.state = 20;
                        _dt = 60000;
                        break;

                    case 20:
                        this.state = -1;
                        // Each tick raises ti_tick, which runs _ti_tick.
                        _timer.Initialize(processBA, "ti", _dt);
                        _timer.setEnabled(true);
                        mostCurrent._suturno_panel.setColor(Colors.Green);
                        mostCurrent._suturno_panel.BringToFront();
                        mostCurrent._suturno_texto.setText(BA.ObjectToCharSequence("TURNO:"));
                        // The caption label takes the left half of the strip and the number label
                        // the right half, both at full strip height.
                        mostCurrent._suturno_texto.setTop((int) (0 * mostCurrent._suturno_panel.getHeight() / 100.0));
                        mostCurrent._suturno_texto.setLeft((int) (0 * mostCurrent._suturno_panel.getWidth() / 100.0));
                        mostCurrent._suturno_texto.setHeight((int) (100 * mostCurrent._suturno_panel.getHeight() / 100.0));
                        mostCurrent._suturno_texto.setWidth((int) (50 * mostCurrent._suturno_panel.getWidth() / 100.0));
                        mostCurrent._suturno_texto.setTextColor((int) (_dato_st_color));
                        mostCurrent._suturno_texto.setColor(Colors.DarkGray);
                        ConcreteViewWrapper _tt = AbsObjectWrapper.ConvertToWrapper(
                                new ConcreteViewWrapper(), mostCurrent._suturno_texto.getObject());
                        _applytextshadow(_tt, 5.0F, 1.0F, 1.0F, Colors.White);
                        // The text size follows the label height: 700 × height / pixels of 1000
                        // dip, so a 200 px label at density 1 gets 140. The number label uses 900
                        // and would get 180.
                        mostCurrent._suturno_texto.setTextSize((float) (700 * mostCurrent._suturno_texto.getHeight()
                                / (double) Common.DipToCurrent(1000)));
                        mostCurrent._suturno_texto.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.TOP);
                        mostCurrent._suturno_texto.BringToFront();
                        mostCurrent._suturno_label.setText(BA.ObjectToCharSequence(_suturno_val));
                        mostCurrent._suturno_label.setTop((int) (0 * mostCurrent._suturno_panel.getHeight() / 100.0));
                        mostCurrent._suturno_label.setLeft((int) (50 * mostCurrent._suturno_panel.getWidth() / 100.0));
                        mostCurrent._suturno_label.setHeight((int) (100 * mostCurrent._suturno_panel.getHeight() / 100.0));
                        mostCurrent._suturno_label.setWidth((int) (50 * mostCurrent._suturno_panel.getWidth() / 100.0));
                        mostCurrent._suturno_label.setTextColor((int) (_dato_st_color));
                        mostCurrent._suturno_label.setColor(Colors.Black);
                        mostCurrent._suturno_label.setTextSize((float) (900 * mostCurrent._suturno_label.getHeight()
                                / (double) Common.DipToCurrent(1000)));
                        mostCurrent._suturno_label.setGravity(Gravity.CENTER);
                        mostCurrent._font_digital = AbsObjectWrapper.ConvertToWrapper(
                                new TypefaceWrapper(), TypefaceWrapper.LoadFromAssets("digital.ttf"));
                        mostCurrent._suturno_label.setTypeface(mostCurrent._font_digital.getObject());
                        _tt = AbsObjectWrapper.ConvertToWrapper(
                                new ConcreteViewWrapper(), mostCurrent._suturno_label.getObject());
                        _applytextshadow(_tt, 5.0F, 1.0F, 1.0F, Colors.White);
                        mostCurrent._suturno_label.BringToFront();
                        mostCurrent._sonidosonoff.Load(File.getDirAssets(),
                                "sonido_0" + BA.NumberToString(_sonido_actual));
                        // Plays the selected sound once the strip is ready.
                        _playsound();
                        mostCurrent._webview.setEnabled(false);
                        mostCurrent._suturno_panel.RequestFocus();
                        // _ver_paneles shows the panels for the mode and starts the first data
                        // check at once, without waiting for the first tick.
                        _ver_paneles();
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Calls setShadowLayer on the view through reflection with the radius, offsets and colour; the
     * type names pick the float, float, float, int overload. Errors are logged and shown as a
     * toast.
     */
    public static String _applytextshadow(ConcreteViewWrapper _view, float _radius, float _dx, float _dy, int _color)
            throws Exception {
        try {
            Reflection _r = new Reflection();
            _r.Target = _view.getObject();
            _r.RunMethod4("setShadowLayer", new Object[] {_radius, _dx, _dy, _color},
                    new String[] {"java.lang.float", "java.lang.float", "java.lang.float", "java.lang.int"});
        } catch (Exception e) {
            processBA.setLastException(e);
            Common.LogImpl("", BA.ObjectToString(Common.LastException(mostCurrent.activityBA)), 0);
            Common.ToastMessageShow(BA.ObjectToCharSequence(Common.LastException(mostCurrent.activityBA).getObject()),
                    true);
        }
        return "";
    }

    /**
     * Returns the text between the first start tag and the next end tag after it, matching the
     * tags without regard to case. For example, "<Modo>Videos</MODO>" with the tags "<Modo>" and
     * "</Modo>" gives "Videos". A missing start tag gives "". A missing end tag makes substring
     * throw, which is logged, and "" is returned.
     */
    public static String _cadena_trozo(String _scadena, String _strinicial, String _strfinal) throws Exception {
        String _strdevolver = "";
        String _cadenaminusculas = _scadena.toLowerCase();
        String _inicialminusculas = _strinicial.toLowerCase();
        try {
            int _iinicio = _cadenaminusculas.indexOf(_inicialminusculas);
            if (_iinicio >= 0) {
                // Skips past the start tag by its length.
                _iinicio = _iinicio + _strinicial.length();
                // the tags are matched case-insensitively, the text keeps its case
                _strdevolver = _scadena.substring(_iinicio,
                        _scadena.toLowerCase().indexOf(_strfinal.toLowerCase(), _iinicio));
            }
        } catch (Exception e) {
            processBA.setLastException(e);
            Common.LogImpl("", BA.ObjectToString(Common.LastException(mostCurrent.activityBA)), 0);
        }
        return _strdevolver;
    }

    public static void _cargar_videos() throws Exception {
        ResumableSub_Cargar_Videos rsub = new ResumableSub_Cargar_Videos(null);
        rsub.resume(processBA, null);
    }

    /**
     * Downloads listado.txt from _url_videos and splits it into file names. For each name that
     * resolves inside the internal folder, it downloads the file if missing and adds it as a
     * source, then plays all sources in an endless, muted loop. Cases 22, 9 and 23 form the loop
     * over the names: 22 tests the index, 9 checks the name, 23 moves to the next one.
     */
    public static class ResumableSub_Cargar_Videos extends BA.ResumableSub {
        public ResumableSub_Cargar_Videos(main parent) {
            this.parent = parent;
        }

        main parent;
        String[] _datos2 = null;
        httpjob _j = null;
        String _res = "";
        List _sources = null;
        Object _listsource = null;
        String _linea2 = "";
        File.OutputStreamWrapper _out = null;
        String[] group15;
        int index15;
        int groupLen15;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                switch (state) {
                    case -1:
                        return;

                    case 0:
                        this.state = 1;
                        // If the list download fails, the name list stays empty and case 20
                        // prepares an empty playlist.
                        _datos2 = new String[0];
                        _j = new httpjob();
                        _j._initialize(processBA, "", main.getObject());
                        _j._download(_url_videos + "listado.txt");
                        Common.WaitFor("jobdone", processBA, this, _j);
                        this.state = 21;
                        return;

                    case 21:
                        this.state = 1;
                        _j = (httpjob) result[0];
                        break;

                    case 1:
                        this.state = 6;
                        if (_j._success) {
                            this.state = 3;
                        } else {
                            this.state = 5;
                        }
                        break;

                    case 3:
                        this.state = 6;
                        _res = _j._getstring();
                        // The split is on CR LF, so lines separated by a bare LF stay joined as
                        // one name.
                        _datos2 = Regex.Split(_newline, _res);
                        break;

                    case 5:
                        this.state = 6;
                        Common.LogImpl("", _j._errormessage, 0);
                        break;

                    case 6:
                        this.state = 7;
                        _j._release();
                        _sources = new List();
                        _sources.Initialize();
                        break;

                    case 7:
                        // loop over the listed video files
                        this.state = 20;
                        group15 = _datos2;
                        index15 = 0;
                        groupLen15 = group15.length;
                        this.state = 22;
                        break;

                    case 9:
                        this.state = 10;
                        Common.LogImpl("", _linea2, 0);
                        // Names whose resolved path leaves the internal folder are logged and
                        // skipped, with no download and no source.
                        if (!_ruta_en_carpeta(File.getDirInternal(), _linea2)) {
                            this.state = 23;
                        }
                        break;

                    case 10:
                        this.state = 19;
                        // Files already on disk are reused as they are; only missing names are
                        // downloaded, so a changed file under the same name is not fetched again.
                        if (!File.Exists(File.getDirInternal(), _linea2)) {
                            this.state = 12;
                        }
                        break;

                    case 12:
                        this.state = 13;
                        _j = new httpjob();
                        _j._initialize(processBA, "", main.getObject());
                        _j._download(_url_videos + _linea2);
                        Common.WaitFor("jobdone", processBA, this, _j);
                        this.state = 24;
                        return;

                    case 24:
                        this.state = 13;
                        _j = (httpjob) result[0];
                        break;

                    case 13:
                        this.state = 18;
                        if (_j._success) {
                            this.state = 15;
                        } else {
                            this.state = 17;
                        }
                        break;

                    case 15:
                        this.state = 18;
                        // If the copy fails, the output is closed, the partial file is deleted and
                        // the error is logged; the break leaves the switch with state 18 already
                        // set.
                        _out = File.OpenOutput(File.getDirInternal(), _linea2, false);
                        try {
                            File.Copy2(_j._getinputstream().getObject(), _out.getObject());
                        } catch (Exception e) {
                            _out.Close();
                            File.Delete(File.getDirInternal(), _linea2);
                            processBA.setLastException(e);
                            Common.LogImpl("", BA.ObjectToString(Common.LastException(mostCurrent.activityBA)), 0);
                            break;
                        }
                        _out.Close();
                        Common.LogImpl("", "descargado " + _linea2, 0);
                        break;

                    case 17:
                        this.state = 18;
                        Common.LogImpl("", _j._errormessage, 0);
                        break;

                    case 18:
                        this.state = 19;
                        _j._release();
                        break;

                    case 19:
                        this.state = 23;
                        // A source is added for each name that passed the folder check.
                        _sources.Add(_player.CreateFileSource(File.getDirInternal(), _linea2));
                        break;

                    case 20:
                        this.state = -1;
                        _listsource = _player.CreateListSource(_sources);
                        // A loop count of -1 repeats the list without end, and volume 0 plays it
                        // silently.
                        _player.Prepare(_player.CreateLoopSource(_listsource, -1));
                        _player.setVolume(0.0F);
                        _player.Play();
                        break;

                    case 22:
                        this.state = 20;
                        if (index15 < groupLen15) {
                            this.state = 9;
                            _linea2 = group15[index15];
                        }
                        break;

                    case 23:
                        this.state = 22;
                        index15++;
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Resolves both paths canonically, which collapses ".." and follows links, and requires the
     * target to start with the base plus a separator. With base /data/x, "a.mp4" resolves to
     * /data/x/a.mp4 and passes, while "../y.mp4" resolves to /data/y.mp4 and fails.
     */
    private static boolean _ruta_en_carpeta(String _dir, String _nombre) throws java.io.IOException {
        java.io.File _base = new java.io.File(_dir).getCanonicalFile();
        java.io.File _destino = new java.io.File(_base, _nombre).getCanonicalFile();
        return _destino.getPath().startsWith(_base.getPath() + java.io.File.separator);
    }

    /**
     * The web view takes the full height without the strip, or the top 80% with it, matching the
     * strip placed at 80% in _activity_create. Showing the strip also reapplies the current colour
     * and shadow to both labels.
     */
    public static String _cargar_web() throws Exception {
        if (!_suturnovisible) {
            mostCurrent._webview.setHeight(Common.PerYToCurrent(100.0F, mostCurrent.activityBA));
            mostCurrent._suturno_panel.setVisible(false);
        } else {
            mostCurrent._webview.setHeight(Common.PerYToCurrent(80.0F, mostCurrent.activityBA));
            mostCurrent._suturno_panel.setVisible(true);
            mostCurrent._suturno_texto.setTextColor((int) (_dato_st_color));
            ConcreteViewWrapper _tt = AbsObjectWrapper.ConvertToWrapper(
                    new ConcreteViewWrapper(), mostCurrent._suturno_texto.getObject());
            _applytextshadow(_tt, 5.0F, 1.0F, 1.0F, Colors.White);
            mostCurrent._suturno_label.setTextColor((int) (_dato_st_color));
            _tt = AbsObjectWrapper.ConvertToWrapper(
                    new ConcreteViewWrapper(), mostCurrent._suturno_label.getObject());
            _applytextshadow(_tt, 5.0F, 1.0F, 1.0F, Colors.White);
        }
        // Clearing the web view cache by reflection makes the reload fetch the page again.
        Reflection _r = new Reflection();
        _r.Target = mostCurrent._webview.getObject();
        _r.RunMethod2("clearCache", "True", "java.lang.boolean");
        mostCurrent._webview.LoadUrl(_url_html);
        return "";
    }

    public static void _comprobar_datos() throws Exception {
        ResumableSub_Comprobar_Datos rsub = new ResumableSub_Comprobar_Datos(null);
        rsub.resume(processBA, null);
    }

    /**
     * Downloads _url_datos in "Fotos" mode or the video list in "Videos" mode, compares the body
     * with _lastdata and, when it differs, reloads the page or the videos. catchState 27 sends an
     * exception from the states after 1 to the logging case; state 28 ends the run.
     */
    public static class ResumableSub_Comprobar_Datos extends BA.ResumableSub {
        public ResumableSub_Comprobar_Datos(main parent) {
            this.parent = parent;
        }

        main parent;
        httpjob _j = null;

        @Override
        public void resume(BA ba, Object[] result) throws Exception {
            while (true) {
                try {
                    switch (state) {
                        case -1:
                            return;

                        case 0:
                            this.state = 1;
                            break;

                        case 1:
                            this.state = 28;
                            this.catchState = 27;
                            this.state = 3;
                            break;

                        case 3:
                            this.state = 4;
                            this.catchState = 27;
                            _j = new httpjob();
                            _j._initialize(processBA, "", main.getObject());
                            break;

                        case 4:
                            this.state = 9;
                            switch (BA.switchObjectToInt(_mode, "Fotos", "Videos")) {
                                case 0: {
                                    this.state = 6;
                                    break;
                                }
                                case 1: {
                                    this.state = 8;
                                    break;
                                }
                            }
                            break;

                        case 6:
                            this.state = 9;
                            _j._download(_url_datos);
                            break;

                        case 8:
                            this.state = 9;
                            _j._download(_url_videos + "listado.txt");
                            break;

                        case 9:
                            this.state = 10;
                            Common.WaitFor("jobdone", processBA, this, _j);
                            this.state = 29;
                            return;

                        case 29:
                            this.state = 10;
                            _j = (httpjob) result[0];
                            break;

                        case 10:
                            this.state = 25;
                            if (_j._success) {
                                this.state = 12;
                            } else {
                                this.state = 24;
                            }
                            break;

                        case 12:
                            this.state = 13;
                            break;

                        case 13:
                            // reload only when the data has changed
                            this.state = 22;
                            // _lastdata starts as "", so the first successful check reloads unless
                            // the body is empty.
                            if (!_lastdata.equals(_j._getstring())) {
                                this.state = 15;
                            }
                            break;

                        case 15:
                            this.state = 16;
                            _lastdata = _j._getstring();
                            break;

                        case 16:
                            this.state = 21;
                            switch (BA.switchObjectToInt(_mode, "Fotos", "Videos")) {
                                case 0: {
                                    this.state = 18;
                                    break;
                                }
                                case 1: {
                                    this.state = 20;
                                    break;
                                }
                            }
                            break;

                        case 18:
                            this.state = 21;
                            _cargar_web();
                            break;

                        case 20:
                            this.state = 21;
                            _cargar_videos();
                            break;

                        case 21:
                            this.state = 22;
                            break;

                        case 22:
                            this.state = 25;
                            break;

                        case 24:
                            this.state = 25;
                            break;

                        case 25:
                            this.state = 28;
                            _j._release();
                            break;

                        case 27:
                            this.state = 28;
                            this.catchState = 0;
                            Common.LogImpl("", BA.ObjectToString(Common.LastException(mostCurrent.activityBA)), 0);
                            break;

                        case 28:
                            this.state = -1;
                            this.catchState = 0;
                            break;

                        default:
                            break;
                    }
                } catch (Exception e) {
                    // catchState 0 means no handler is active, so the exception is rethrown;
                    // otherwise the run jumps to the handler state, with the exception stored for
                    // LastException.
                    if (this.catchState == 0) {
                        throw e;
                    }
                    this.state = this.catchState;
                    processBA.setLastException(e);
                }
            }
        }
    }

    /**
     * Creates new view wrappers on mostCurrent and resets the shared values each time an activity
     * is created. A recreated activity therefore starts with empty URLs, turn 1, red text and
     * sound 1, and its resume flow queries the server again.
     */
    public static String _globals() throws Exception {
        _mode = "Fotos";
        _pendingcommand = "";
        mostCurrent._simpleexoplayerview1 = new SimpleExoPlayerViewWrapper();
        mostCurrent._panel_videos = new PanelWrapper();
        _url_videos = "";
        mostCurrent._webview = new WebViewWrapper();
        _url_html = "";
        _url_datos = "";
        _datos_tiempo = "";
        _id_mac = "";
        mostCurrent._wakestate = new Phone.PhoneWakeState();
        _lastdata = "";
        _suturnovisible = false;
        _suturno_val = 1;
        _dato_st_color = Colors.Red;
        mostCurrent._font_digital = new TypefaceWrapper();
        mostCurrent._suturno_panel = new PanelWrapper();
        mostCurrent._suturno_label = new LabelWrapper();
        mostCurrent._suturno_texto = new LabelWrapper();
        mostCurrent._sonidosonoff = new MediaPlayerWrapper();
        _sonido_actual = 1;
        return "";
    }

    /**
     * Job results reach the waiting subs through WaitFor, so this handler does nothing.
     */
    public static void _jobdone(httpjob _job) throws Exception {
    }

    /**
     * Shows the error, then reruns _cargar_videos, which rebuilds the playlist from the server
     * list and downloads any missing files.
     */
    public static String _player_error(String _error) throws Exception {
        Common.LogImpl("", _error, 0);
        Common.ToastMessageShow(BA.ObjectToCharSequence(_error), true);
        _cargar_videos();
        return "";
    }

    public static String _player_trackchanged() throws Exception {
        return "";
    }

    /**
     * Raises the music stream to its maximum volume, moves the sound to position 1 and plays it;
     * errors are logged and shown as a toast.
     */
    public static String _playsound() throws Exception {
        try {
            int _streammusic = AudioManager.STREAM_MUSIC;
            int _maxvolume = Phone.GetMaxVolume(_streammusic);
            Phone.SetVolume(_streammusic, _maxvolume, false);
            mostCurrent._sonidosonoff.setPosition(1);
            mostCurrent._sonidosonoff.Play();
        } catch (Exception e) {
            processBA.setLastException(e);
            Common.LogImpl("", BA.ObjectToString(Common.LastException(mostCurrent.activityBA)), 0);
            Common.ToastMessageShow(BA.ObjectToCharSequence(Common.LastException(mostCurrent.activityBA).getObject()),
                    true);
        }
        return "";
    }

    // Decodes a string that was stored XOR-ed with the package name, version name, version code and a seed.
    public static String decodeString(byte[] _b, int i) throws Exception {
        // The work happens in the instance initializer of an anonymous Runnable whose run method
        // is empty, so building the object is what changes _b. The seed is i / 2 + 341288 split
        // into four big-endian bytes; i = 10, for example, gives 341293. Each of the four key
        // parts is applied in turn, XOR-ing every byte with part[pos mod part length], and _b is
        // changed in place.
        new Runnable() {
            {
                int seed = i / 2 + 341288;
                // The package-derived parts are read once and cached; only the seed part is
                // replaced on each call.
                if (main.bb == null) {
                    main.bb = new byte[4][];
                    main.bb[0] = BA.packageName.getBytes("UTF8");
                    main.bb[1] = BA.applicationContext.getPackageManager().getPackageInfo(BA.packageName, 0).versionName
                            .getBytes("UTF8");
                    if (main.bb[1].length == 0) {
                        main.bb[1] = "".getBytes("UTF8");
                    }
                    main.bb[2] = new byte[] {(byte) BA.applicationContext.getPackageManager()
                            .getPackageInfo(BA.packageName, 0).versionCode};
                }
                main.bb[3] = new byte[] {(byte) (seed >>> 24), (byte) (seed >>> 16), (byte) (seed >>> 8), (byte) seed};
                for (int part = 0; part < 4; part++) {
                    int pos = 0;
                    try {
                        for (; pos < _b.length; pos++) {
                            _b[pos] ^= main.bb[part][pos % main.bb[part].length];
                        }
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }

            @Override
            public void run() {
            }
        };
        return new String(_b, "UTF8");
    }

    /**
     * Runs once per process, so the newline pattern, the timer and the player are shared by all
     * activity instances.
     */
    public static String _process_globals() throws Exception {
        _newline = BA.ObjectToString(Common.Chr(13)) + BA.ObjectToString(Common.Chr(10));
        _timer = new Timer();
        _player = new SimpleExoPlayerWrapper();
        return "";
    }

    /**
     * Only sets the visibility flag; the strip appears or hides the next time _cargar_web runs.
     */
    public static String _su_turno_valor(int _delta) throws Exception {
        try {
            if (!_suturnovisible) {
                _suturnovisible = true;
            }
            // the turn number wraps around between 0 and 99
            _suturno_val += _delta;
            // At 99, a +1 gives 100, which resets to 0; at 0, a -1 gives -1, which resets to 99.
            if (_suturno_val > 99) {
                _suturno_val = 0;
            }
            if (_suturno_val < 0) {
                _suturno_val = 99;
            }
            _ver_suturno();
        } catch (Exception e) {
            processBA.setLastException(e);
            Common.LogImpl("", BA.ObjectToString(Common.LastException(mostCurrent.activityBA)), 0);
            Common.ToastMessageShow(BA.ObjectToCharSequence(Common.LastException(mostCurrent.activityBA).getObject()),
                    true);
        }
        return "";
    }

    /**
     * Logs the current time and starts a new data check on each tick.
     */
    public static String _ti_tick() throws Exception {
        Common.LogImpl("", DateTime.Time(DateTime.getNow()), 0);
        _comprobar_datos();
        return "";
    }

    /**
     * Shows the web view and the strip in "Fotos" mode, or only the video panel in "Videos" mode,
     * then starts a data check at once.
     */
    public static String _ver_paneles() throws Exception {
        switch (BA.switchObjectToInt(_mode, "Fotos", "Videos")) {
            case 0: {
                mostCurrent._panel_videos.setVisible(false);
                mostCurrent._suturno_panel.setVisible(true);
                mostCurrent._webview.setVisible(true);
                break;
            }
            case 1: {
                mostCurrent._panel_videos.setVisible(true);
                mostCurrent._suturno_panel.setVisible(false);
                mostCurrent._webview.setVisible(false);
                break;
            }
        }
        _comprobar_datos();
        return "";
    }

    /**
     * Updates only the number label; its layout and colours come from the resume flow and
     * _cargar_web.
     */
    public static String _ver_suturno() throws Exception {
        mostCurrent._suturno_label.setText(BA.ObjectToCharSequence(_suturno_val));
        return "";
    }
}
