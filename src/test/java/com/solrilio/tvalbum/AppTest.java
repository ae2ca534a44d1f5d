package com.solrilio.tvalbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewRootImpl;

import com.solrilio.tvalbum.app.YmtApplication;
import com.solrilio.tvalbum.home.TvHomeActivity;
import com.solrilio.tvalbum.launch.LoginActivity;
import com.solrilio.tvalbum.playback.PlaybackService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.Permission;
import java.time.Duration;
import java.util.concurrent.Callable;

import albumstub.AlbumServer;

/**
 * Base of the app's tests: the album stand-in runs on a free loopback port and the app is pointed
 * at it through the tvalbum.server setting before any test touches the API. Exits are refused at
 * the JVM and remembered, so a test can check that the app asked to quit.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    public static final int COMPANY_ID = 80;
    public static final AlbumServer SERVER = startServer();
    public static volatile Integer sExitStatus;

    public YmtApplication mApp;

    private static AlbumServer startServer() {
        // Android's VM name: Retrofit and OkHttp take it to mean Android, where Retrofit hands its
        // answers to the main thread, as the data sources expect.
        System.setProperty("java.vm.name", "Dalvik");
        try {
            AlbumServer server = new AlbumServer(0);
            server.start();
            System.setProperty("tvalbum.server", server.baseUrl());
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(Permission perm) {
                }

                @Override
                public void checkExit(int status) {
                    // Only the app's own exits are refused; the test JVM still ends as usual.
                    for (StackTraceElement frame : new Throwable().getStackTrace()) {
                        if (frame.getClassName().startsWith(YmtApplication.class.getName())) {
                            sExitStatus = status;
                            throw new SecurityException("exit(" + status + ") refused by the test host");
                        }
                    }
                }
            });
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void setUpHost() throws IOException {
        SERVER.reset();
        sExitStatus = null;
        mApp = (YmtApplication) RuntimeEnvironment.getApplication();
        // MediaPlayer is the host's: every track is three minutes long and prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
    }

    /**
     * Runs the main looper until the condition holds, while network answers come in; the looper's
     * clock moves on as the real one does.
     */
    public static void waitFor(String what, Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 400; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
                if (condition.call()) {
                    return;
                }
                Thread.sleep(25);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what + "; the server was asked " + SERVER.mRequests);
    }

    /** A key on the remote, through the window as the device delivers it. */
    public static void press(Activity activity, int keyCode) {
        ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the action, then the looper, until the app asks to quit. */
    public static void assertQuits(Runnable action) {
        try {
            action.run();
            waitFor("the app to quit", () -> false);
        } catch (SecurityException refused) {
            assertEquals(Integer.valueOf(0), sExitStatus);
        }
    }

    /** What a phone does after scanning LoginActivity's QR code. */
    public void bindDevice(int companyId) throws IOException {
        URL url = new URL(SERVER.baseUrl() + "tvscan/index.html?device_id="
                + URLEncoder.encode(mApp.deviceId(), "UTF-8") + "&company_id=" + companyId);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try (InputStream in = connection.getInputStream()) {
            while (in.read() != -1) {
                // the answer is a line of text
            }
        }
    }

    /** Android would create the bound service; Robolectric is handed its real binder. */
    public PlaybackService handPlaybackBinder() {
        PlaybackService service = Robolectric.buildService(PlaybackService.class).create().get();
        IBinder binder = service.onBind(new Intent(mApp, PlaybackService.class));
        shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName(mApp, PlaybackService.class), binder);
        return service;
    }

    /** Waits until the activity starts another one of the given class, and builds it. */
    public static <T extends Activity> ActivityController<T> nextActivity(final Activity from, Class<T> type) {
        final Intent[] next = new Intent[1];
        waitFor(type.getSimpleName() + " to start", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup();
    }

    /** Binds this device to the company and starts the app from its launcher, up to the home screen. */
    public ActivityController<TvHomeActivity> login(int companyId) throws IOException {
        bindDevice(companyId);
        handPlaybackBinder();
        Intent launch = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        ActivityController<TvHomeActivity> home = nextActivity(login, TvHomeActivity.class);
        assertNotNull(home.get());
        return home;
    }
}
