/*
 * Each test starts an AdminServer on a free port over a temporary folder, points the app at it
 * through the bravotix.tv.admin property, and writes the files that server answers with. It then
 * drives main's looper by hand while httputils2service's worker threads make real requests. Timers
 * move with advance, HTTP results are awaited with until or settle, and the server's request log
 * shows what was fetched and how often. register writes the device's cfg, and configured starts
 * the registered device and waits through the delayed apply to the first data request.
 */
package bravotix.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adminserver.AdminServer;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import anywheresoftware.b4a.B4AMenuItem;
import anywheresoftware.b4a.BALayout;
import anywheresoftware.b4a.objects.SimpleExoPlayerWrapper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

// Each job of the app, started as Android starts it, against the stand-in admin server with the test's own data.
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * The id the tests expect the app to send and to name its cfg file after, both for android_id
     * "0123456789abcdef" and for the same id with its leading zero dropped.
     */
    static final String ID = "00291177673524352719";

    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    AdminServer server;
    String base;
    ActivityController<main> controller;
    main activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which the next line reads back so that every
        // URL points at this server.
        server = new AdminServer(0, data.getRoot().toPath());
        base = "http://127.0.0.1:" + server.http.getAddress().getPort();
        // Set before any activity is built, so the app's first request of each test already goes
        // to this test's server.
        System.setProperty("bravotix.tv.admin", base);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Asset descriptors become data sources keyed by their offset; chime builds the same key,
        // so comparing data sources tells which sonido asset was set.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset at " + offset);
        // each test is a new process of the app
        main.processBA = null;
        // main's private static flag is cleared by reflection along with processBA, so the next
        // buildActivity runs the process globals again, including a new worker pool.
        Field run = main.class.getDeclaredField("processGlobalsRun");
        run.setAccessible(true);
        run.setBoolean(null, false);
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.http.stop(0);
    }

    void write(String name, String text) throws Exception {
        File file = new File(data.getRoot(), name);
        // Creates subfolders, so a name such as "v/uno.mp4" is served under /v/.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    void register(String mode, String tiempo) throws Exception {
        // The tags the app reads; tiempo is the data period in milliseconds as text, and videos
        // are looked up under /v/.
        write(ID + ".cfg", "<URL_HTML>" + base + "/page.html</URL_HTML><URL_Datos>" + base + "/datos.txt</URL_Datos>"
                + "<Datos_Tiempo>" + tiempo + "</Datos_Tiempo><URL_Videos>" + base + "/v/</URL_Videos><Modo>" + mode
                + "</Modo>");
    }

    void start(String androidId) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "android_id", androidId);
        // setup takes the activity through create, start and resume, as Android does on launch,
        // and the short advance then runs what those steps posted.
        controller = Robolectric.buildActivity(main.class).setup();
        activity = controller.get();
        advance(10);
    }

    // starts the registered TV and waits for its configuration and its first data
    void configured(String dataPath) {
        start("0123456789abcdef");
        until(() -> !main._url_html.isEmpty()); // the answer is read; it is applied 5 s later
        advance(5000);
        // The first data request after the configuration is applied; idle then delivers its
        // answer.
        until(() -> requests(dataPath) == 1);
        idle();
    }

    void advance(long ms) {
        // Runs every task due within ms and moves the looper clock forward, without waiting for
        // the HTTP threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // runs the main looper until the condition holds, while the HTTP jobs run on their own threads
    void until(BooleanSupplier condition) {
        // At most 500 rounds of about 10 ms each, so about 5 s of real time, and the assertion
        // after the loop turns a timeout into a failure instead of a hang.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    void idle() {
        try {
            // The sleep gives the worker threads time to finish; idle then runs the jobdone events
            // they posted.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    // waits for the HTTP jobs that have started, and for their ends on the main looper
    void settle() {
        ThreadPoolExecutor worker = (ThreadPoolExecutor) httputils2service._worker;
        // Each job posts its jobdone inside its task, so once every submitted task has completed,
        // all of their events are queued and the idle that follows delivers them.
        until(() -> worker.getCompletedTaskCount() == worker.getTaskCount());
        idle();
    }

    long requests(String path) {
        synchronized (server.requests) {
            // Counts exact matches of path and query, so "/datos.txt" and "/datos.txt?x" are
            // counted apart.
            return server.requests.stream().filter(path::equals).count();
        }
    }

    void press(int... codes) {
        for (int code : codes) {
            // A press is a down and an up event, followed by an idle so that whatever the key
            // posted has run before the next assertion.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            idle();
        }
    }

    WebView web() {
        return activity._webview.getObject();
    }

    TextView turn() {
        return activity._suturno_label.getObject();
    }

    View turnPanel() {
        return activity._suturno_panel.getObject();
    }

    int height() {
        // The activity's full height, against which the 4/5 and 1/5 proportions of the turn panel
        // are checked.
        return activity.layout.getHeight();
    }

    String page() {
        // Only loadUrl counts here, so a page set through loadDataWithBaseURL leaves this
        // unchanged.
        return shadowOf(web()).getLastLoadedUrl();
    }

    DataSource chime(int n) throws Exception {
        // For n from 1 to 5 this opens asset "sonido_01" to "sonido_05" and keys it by start
        // offset, just as the transform in setUp does.
        try (AssetFileDescriptor fd = activity.getAssets().openFd("sonido_0" + n)) {
            return DataSource.toDataSource("asset at " + fd.getStartOffset());
        }
    }

    ShadowMediaPlayer sound() {
        return shadowOf(activity._sonidosonoff.getObject());
    }

    @Test
    public void startBuildsTheScreenKeepsItOnAndAsksWithTheDeviceId() {
        start("123456789abcdef"); // a leading zero dropped: padded back

        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertNull(activity.getActionBar());
        View video = activity._simpleexoplayerview1.getObject();
        assertEquals("simpleexoplayerview1", activity.getResources().getResourceEntryName(video.getId()));
        assertSame(activity._panel_videos.getObject(), video.getParent());
        assertSame(main._player, activity._simpleexoplayerview1.player);
        assertFalse(activity._simpleexoplayerview1.useController);
        assertEquals(height(), activity._webview.getHeight());
        assertEquals(View.GONE, turnPanel().getVisibility());
        // For a height of 800 the panel's top is 640 and its height 160; the delta of 1 allows for
        // integer rounding.
        assertEquals(height() * 4 / 5, ((BALayout.LayoutParams) turnPanel().getLayoutParams()).top, 1);
        assertEquals(height() / 5, activity._suturno_panel.getHeight(), 1);
        // A held wake lock keeps the screen on.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The query carries the padded id, even though this android_id has no leading zero.
        until(() -> requests("/ctv_admin/consulta_mac_tv.aspx?id=" + ID) == 1);
    }

    @Test
    public void anUnregisteredTvShowsItsIdAndAsksAgainEvery5Seconds() {
        start("0123456789abcdef");
        until(() -> shadowOf(web()).getLastLoadDataWithBaseURL() != null);
        // There is no cfg file for this id, so the app shows the id itself in groups of four
        // digits.
        assertEquals("0029 . 1177 . 6735 . 2435 . 2719", shadowOf(web()).getLastLoadDataWithBaseURL().data);
        // At 4900 ms no second request has been made yet; settle confirms it after every running
        // job has ended.
        advance(4900);
        settle();
        assertEquals(1, requests("/ctv_admin/consulta_mac_tv.aspx?id=" + ID));
        // The further 100 ms reach the 5000 ms retry.
        advance(100);
        until(() -> requests("/ctv_admin/consulta_mac_tv.aspx?id=" + ID) == 2);
    }

    @Test
    public void anUnreachableServerIsLoggedAndAskedAgain() throws Exception {
        // Nothing is expected to listen on port 1, so the request fails and its error is logged
        // under the B4A tag.
        System.setProperty("bravotix.tv.admin", "http://127.0.0.1:1");
        start("0123456789abcdef");
        until(() -> shadowOf(web()).getLastLoadDataWithBaseURL() != null);
        assertTrue(ShadowLog.getLogsForTag("B4A").stream().anyMatch(l -> l.msg.contains("ConnectException")));
        // Earlier requests went to port 1, so the server sees exactly one request: the next retry
        // 5000 ms later.
        System.setProperty("bravotix.tv.admin", base);
        register("Fotos", "60000");
        advance(5000);
        until(() -> requests("/ctv_admin/consulta_mac_tv.aspx?id=" + ID) == 1);
    }

    @Test
    public void theConfigurationIsReadInAnyCaseAndDressesTheTurnPanel() throws Exception {
        // Tag names in mixed case, with opening and closing tags in different cases, must still be
        // found.
        write(ID + ".cfg", "<url_html>" + base + "/Page.html</URL_html><URL_DATOS>" + base + "/datos.txt</url_datos>"
                + "<datos_tiempo>1000</datos_tiempo><Modo>Fotos</Modo>");
        write("datos.txt", "1");
        configured("/datos.txt");
        // The URL keeps its own case, Page.html.
        until(() -> (base + "/Page.html").equals(page()));

        assertEquals(Color.GREEN, ((ColorDrawable) turnPanel().getBackground()).getColor());
        TextView text = activity._suturno_texto.getObject();
        assertEquals("TURNO:", text.getText().toString());
        assertEquals(Color.DKGRAY, ((ColorDrawable) text.getBackground()).getColor());
        assertEquals(activity._suturno_panel.getWidth() / 2, activity._suturno_texto.getWidth());
        assertEquals("1", turn().getText().toString());
        assertEquals(Color.BLACK, ((ColorDrawable) turn().getBackground()).getColor());
        assertEquals(activity._suturno_panel.getWidth() / 2, ((BALayout.LayoutParams) turn().getLayoutParams()).left);
        for (TextView t : Arrays.asList(text, turn())) {
            assertEquals(Color.RED, t.getCurrentTextColor());
            assertEquals(Color.WHITE, t.getShadowColor());
        }
        assertTrue(turn().getTypeface() != null && turn().getTypeface() != text.getTypeface());
        assertEquals(chime(1), sound().getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, sound().getState());

        // 1000 ms is raised to 60000
        advance(59_000);
        // After 59 s there is still only the first data request; the remaining second reaches the
        // 60000 ms period.
        settle();
        assertEquals(1, requests("/datos.txt"));
        advance(1000);
        until(() -> requests("/datos.txt") == 2);
    }

    @Test
    public void fotosLoadsThePageOnlyWhenItsDataChanges() throws Exception {
        register("Fotos", "60000");
        write("datos.txt", "1");
        configured("/datos.txt");
        until(() -> (base + "/page.html").equals(page()));
        // The cache is cleared before the page is loaded.
        assertTrue(shadowOf(web()).wasClearCacheCalled());
        assertEquals(View.VISIBLE, web().getVisibility());
        assertEquals(View.GONE, activity._panel_videos.getObject().getVisibility());
        assertEquals(View.GONE, turnPanel().getVisibility());
        assertEquals(height(), activity._webview.getHeight());

        // A blank page marks whether a reload happens: with unchanged data it stays blank.
        web().loadUrl("about:blank");
        advance(60_000);
        until(() -> requests("/datos.txt") == 2);
        settle();
        assertEquals("about:blank", page());

        // Changed data makes the next tick load the page again.
        write("datos.txt", "2");
        advance(60_000);
        until(() -> (base + "/page.html").equals(page()));
    }

    @Test
    public void videosAreDownloadedOnceIntoTheAppAndPlayedAsAMutedLoop() throws Exception {
        register("Videos", "60000");
        // Lines end in CRLF; the entry "../x.mp4" must be neither requested nor written outside
        // the files folder.
        write("v/listado.txt", "uno.mp4\r\n../x.mp4\r\ndos.mp4\r\n");
        write("v/uno.mp4", "video 1");
        write("v/dos.mp4", "video 2");
        write("x.mp4", "outside");
        configured("/v/listado.txt");
        File dir = activity.getFilesDir();
        until(() -> main._player.playing);

        assertEquals(View.VISIBLE, activity._panel_videos.getObject().getVisibility());
        assertEquals(View.GONE, web().getVisibility());
        assertEquals("video 1", new String(Files.readAllBytes(new File(dir, "uno.mp4").toPath())));
        assertFalse(new File(dir.getParentFile(), "x.mp4").exists());
        assertEquals(0, requests("/x.mp4") + requests("/v/../x.mp4"));
        SimpleExoPlayerWrapper.LoopSource loop = (SimpleExoPlayerWrapper.LoopSource) main._player.source;
        // A count of -1, together with a volume of 0 below, is how the test checks for an endless
        // muted loop.
        assertEquals(-1, loop.count);
        // The order of the list is kept, and the rejected entry is left out.
        assertEquals(Arrays.asList(new File(dir, "uno.mp4"), new File(dir, "dos.mp4")), loop.source);
        assertEquals(0f, main._player.volume, 0);

        // The new list keeps uno.mp4 and adds tres.mp4.
        write("v/listado.txt", "uno.mp4\r\ntres.mp4\r\n");
        write("v/tres.mp4", "video 3");
        advance(60_000);
        until(() -> new File(dir, "tres.mp4").exists()
                && ((SimpleExoPlayerWrapper.LoopSource) main._player.source).source.toString().contains("tres"));
        // uno.mp4 is already on the device, so it is not fetched a second time.
        assertEquals(1, requests("/v/uno.mp4"));
    }

    @Test
    public void turnKeysStepTheNumberAndWrapBetween0And99() throws Exception {
        register("Fotos", "60000");
        configured("/datos.txt");
        // DPAD_LEFT steps down to 0, and PAGE_UP from 0 then wraps round to 99.
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("0", turn().getText().toString());
        press(KeyEvent.KEYCODE_PAGE_UP);
        assertEquals("99", turn().getText().toString());
        advance(1000); // the chime has ended
        // DPAD_CENTER from 99 wraps round to 0 and plays the chime again.
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("0", turn().getText().toString());
        assertEquals(ShadowMediaPlayer.State.STARTED, sound().getState());
        press(KeyEvent.KEYCODE_PAGE_DOWN);
        assertEquals("1", turn().getText().toString());
    }

    @Test
    public void key4ShowsAndHidesTheTurnPanelAndReloadsThePage() throws Exception {
        register("Fotos", "60000");
        configured("/datos.txt");
        web().loadUrl("about:blank");
        // Key 4 shows the panel, shrinks the page to the top 4/5 and loads the page again over the
        // blank one.
        press(KeyEvent.KEYCODE_4);
        assertEquals(View.VISIBLE, turnPanel().getVisibility());
        assertEquals(height() * 4 / 5, activity._webview.getHeight(), 1);
        assertEquals(base + "/page.html", page());
        press(KeyEvent.KEYCODE_4);
        assertEquals(View.GONE, turnPanel().getVisibility());
        assertEquals(height(), activity._webview.getHeight());
    }

    @Test
    public void key5CyclesTheTurnColour() throws Exception {
        register("Fotos", "60000");
        configured("/datos.txt");
        press(KeyEvent.KEYCODE_4);
        // The colour starts at red, as the configuration test shows, so key 5 steps through green,
        // blue, yellow and back to red, reloading the page each time.
        for (int colour : new int[] {Color.GREEN, Color.BLUE, Color.YELLOW, Color.RED}) {
            web().loadUrl("about:blank");
            press(KeyEvent.KEYCODE_5);
            assertEquals(colour, turn().getCurrentTextColor());
            assertEquals(colour, activity._suturno_texto.getObject().getCurrentTextColor());
            assertEquals(base + "/page.html", page());
        }
    }

    @Test
    public void key6PlaysTheNextChimeAndWrapsFrom5To1() throws Exception {
        register("Fotos", "60000");
        configured("/datos.txt");
        // The chime starts at 1, so key 6 plays 2 to 5 and then wraps round to 1.
        for (int n : new int[] {2, 3, 4, 5, 1}) {
            press(KeyEvent.KEYCODE_6);
            assertEquals(chime(n), sound().getDataSource());
            assertEquals(ShadowMediaPlayer.State.STARTED, sound().getState());
        }
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Chimes play on the music stream, which the app has set to its maximum volume.
        assertEquals(AudioManager.STREAM_MUSIC, sound().getTheAudioStreamType());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void aVideoThatCantBePlayedIsToastedAndTheListLoadedAgain() throws Exception {
        register("Videos", "60000");
        // falta.mp4 is not on the server, so its download fails.
        write("v/listado.txt", "falta.mp4\r\n");
        configured("/v/listado.txt");
        // Three or more requests show that the list is fetched again after the failure.
        until(() -> requests("/v/listado.txt") >= 3);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("falta.mp4"));
        assertFalse(new File(activity.getFilesDir(), "falta.mp4").exists());
    }

    @Test
    public void resumeGoesBackToTheConfigurationAndBackIsConsumed() throws Exception {
        register("Fotos", "60000");
        configured("/datos.txt");
        controller.pause();
        advance(60_000); // no tick while paused
        settle();
        assertEquals(1, requests("/datos.txt"));
        // On resume the stored configuration is applied again without asking the admin server, so
        // only the data request repeats.
        controller.resume();
        until(() -> requests("/datos.txt") == 2);
        assertEquals(1, requests("/ctv_admin/consulta_mac_tv.aspx?id=" + ID));

        // Back is consumed, so the activity does not finish.
        press(KeyEvent.KEYCODE_BACK);
        assertFalse(activity.isFinishing());

        // An item added through addMenuItem must appear in the options menu that the activity
        // builds.
        activity.addMenuItem(new B4AMenuItem("Info", null, "info", false));
        RoboMenu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertEquals("Info", menu.getItem(0).getTitle().toString());
    }
}
