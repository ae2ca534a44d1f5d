/*
 * Robolectric tests of the settings strip on the 全部商品 screen and of the screens it leads to: About
 * with its device details, QR code and debug switch, the log screen, the crash handler and the
 * network check. The strip is opened with an UP key from a top button. About and the network check
 * are also built directly, so each can be tested alone. Logging is checked through the text that
 * the log screen shows or through the log file itself, and the network check through the requests
 * that the stub server recorded.
 */
package com.solrilio.tvalbum.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.network.connectionclass.ConnectionClassManager;
import com.solrilio.tvalbum.AppTest;
import com.solrilio.tvalbum.R;
import com.solrilio.tvalbum.app.CrashHandler;
import com.solrilio.tvalbum.diagnosis.LogSystem;
import com.solrilio.tvalbum.diagnosis.LogsActivity;
import com.solrilio.tvalbum.home.DiskListActivity;
import com.solrilio.tvalbum.home.TagProductsActivity;
import com.solrilio.tvalbum.home.TvHomeActivity;
import com.solrilio.tvalbum.utils.ZxingUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class SettingsTest extends AppTest {

    /** Logs in, opens 全部商品 and presses up on its first top button, which opens the strip. */
    private TagProductsActivity openStrip() throws Exception {
        TvHomeActivity home = login(COMPANY_ID).get();
        ((ViewGroup) home.findViewById(R.id.ll_entries)).getChildAt(0).performClick();
        TagProductsActivity tags = nextActivity(home, TagProductsActivity.class).get();
        // The strip starts hidden, and tv_fav must take focus so that UP comes from a top button.
        assertTrue(tags.mSettingFragment.isHidden());
        assertTrue(tags.findViewById(R.id.tv_fav).requestFocus());
        // onKeyDown is called on the activity directly, and that handler is what opens the strip.
        tags.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        waitFor("the settings strip", () -> !tags.mSettingFragment.isHidden()
                && tags.mSettingFragment.mHorizontalGridView.getChildCount() == 3);
        return tags;
    }

    private static View button(TagProductsActivity tags, int name) {
        ViewGroup row = tags.mSettingFragment.mHorizontalGridView;
        for (int i = 0; i < row.getChildCount(); i++) {
            View child = row.getChildAt(i);
            // Buttons are matched by their label, so the test does not depend on their order in
            // the row.
            if (tags.getString(name).equals(((TextView) child.findViewById(R.id.tv_name)).getText().toString())) {
                return child;
            }
        }
        // A missing label fails the test and names the label.
        throw new AssertionError("no button " + tags.getString(name));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theStripOpensAboutAndTheNetworkCheckWhichHidesIt() throws Exception {
        TagProductsActivity tags = openStrip();
        button(tags, R.string.about).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(tags).getNextStartedActivity().getComponent().getClassName());
        // About opens on top and leaves the strip shown; the network check, below, hides it.
        assertFalse(tags.mSettingFragment.isHidden());

        button(tags, R.string.check_env).performClick();
        assertEquals(CheckNetworkActivity.class.getName(), shadowOf(tags).getNextStartedActivity().getComponent().getClassName());
        waitFor("the strip to hide", () -> tags.mSettingFragment.isHidden());
    }

    @Test
    public void logoutFromTheStripRemovesTheTokenAndQuits() throws Exception {
        TagProductsActivity tags = openStrip();
        assertTrue(mApp.user().getToken() != null);
        // The click runs inside assertQuits; afterwards the logout request has gone out with the
        // device id, the token is cleared and the screen is finishing.
        assertQuits(() -> button(tags, R.string.logout).performClick());
        assertTrue(SERVER.mRequests.stream().anyMatch(r -> r.contains("app/applogout?device_id=")));
        assertNull(mApp.user().getToken());
        assertTrue(tags.isFinishing());
    }

    @Test
    public void aboutShowsTheDeviceAndItsQrCodeAndOpensTheLog() throws Exception {
        // The company id and push token are stored first, so the QR content can carry them.
        mApp.user().saveCompanyId(COMPANY_ID);
        mApp.user().saveUPushToken("push-1");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("版本：1.0(1)", text(about, R.id.tv_version));
        // The system line ends with the device model and the Android release.
        assertTrue(text(about, R.id.tv_system_version).endsWith(Build.MODEL + " Android " + Build.VERSION.RELEASE));
        // Memory reads as two sizes, each with a unit of GB, MB or kB.
        assertTrue(text(about, R.id.tv_memory).matches("内存：[0-9.]+ [GMk]B/[0-9.]+ [GMk]B"));
        assertTrue(text(about, R.id.tv_device_info).startsWith("设备：" + mApp.deviceId() + "/"));

        ImageView qrCode = about.findViewById(R.id.iv_qr_code);
        waitFor("the QR code", () -> qrCode.getDrawable() != null);
        JSONObject content = new JSONObject().put("company_id", COMPANY_ID).put("push_token", "push-1")
                .put("device_id", mApp.deviceId());
        // The expected code is drawn from the same JSON with the same arguments; sameAs compares
        // pixels, so any change in content or drawing fails.
        Bitmap expected = ZxingUtils.createQRCode(content.toString(), 550, 550, 2);
        assertTrue(expected.sameAs(((BitmapDrawable) qrCode.getDrawable()).getBitmap()));

        // Ticking the box turns debug on for the app.
        about.findViewById(R.id.cb_debug).performClick();
        assertTrue(mApp.isDebug());
        about.findViewById(R.id.bt_feedback).performClick();
        assertEquals(LogsActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLogScreenShowsWhatTheAppRecordedOnceDebugIsOn() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        waitFor("the QR code", () -> ((ImageView) about.findViewById(R.id.iv_qr_code)).getDrawable() != null);
        // The first screen made its QR code before debug was on, so that code is not in the log.
        about.findViewById(R.id.cb_debug).performClick();
        // A second About screen records its QR code, now that debug is on.
        AboutActivity again = Robolectric.buildActivity(AboutActivity.class).setup().get();
        waitFor("the QR code", () -> ((ImageView) again.findViewById(R.id.iv_qr_code)).getDrawable() != null);
        again.findViewById(R.id.bt_feedback).performClick();
        LogsActivity logs = nextActivity(again, LogsActivity.class).get();
        String shown = text(logs, R.id.tv_text);
        assertTrue(shown, shown.contains("/AboutActivity]: 生成二维码 >. {\"company_id\""));
        assertTrue(shown, shown.contains("/AboutActivity]: 展示二维码"));
        // Splitting on the phrase counts how often it appears: exactly once, from the second
        // screen.
        assertEquals(1, shown.split("生成二维码").length - 1);
    }

    @Test
    public void anUncaughtExceptionIsRecordedBeforeThePreviousHandlerRuns() throws Exception {
        mApp.setDebug(true);
        final String[] logged = new String[1];
        CrashHandler handler = CrashHandler.getInstance();
        Thread.UncaughtExceptionHandler previous = handler.mDefaultHandler;
        // The handler's next handler is replaced by one that reads the log file at the moment it
        // runs, so the assertions see only what was written before it was called.
        handler.mDefaultHandler = (thread, e) -> {
            try {
                logged[0] = new String(Files.readAllBytes(new File(mApp.getFilesDir(), LogSystem.FILE_NAME).toPath()),
                        StandardCharsets.UTF_8);
            } catch (Exception io) {
                // A log that cannot be read fails the test.
                throw new AssertionError(io);
            }
        };
        try {
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("boom");
            }, "crashing");
            crashing.start();
            // join waits for the thread to end, so the handler has run before logged is read.
            crashing.join();
        } finally {
            // Restored in finally, so later tests get the original next handler.
            handler.mDefaultHandler = previous;
        }
        // The record holds user, app and device details, then the thread's name with its
        // exception.
        assertTrue(logged[0], logged[0].contains("/CrashHandler]: user: {") && logged[0].contains("company_id="));
        assertTrue(logged[0], logged[0].contains("/CrashHandler]: app: {") && logged[0].contains("version_code=1"));
        assertTrue(logged[0], logged[0].contains("/CrashHandler]: device: {") && logged[0].contains("model=" + Build.BRAND));
        assertTrue(logged[0], logged[0].contains("/CrashHandler]: thread crashing: java.lang.IllegalStateException: boom"));
    }

    @Test
    public void theNetworkCheckTimesBothFilesAndOpensTheDiskList() throws Exception {
        CheckNetworkActivity check = Robolectric.buildActivity(CheckNetworkActivity.class).setup().get();
        assertEquals("网络检测", text(check, R.id.tv_title));
        waitFor("both downloads", () -> SERVER.mRequests.stream().anyMatch(r -> r.endsWith("/app_hd.apk"))
                && check.mProgressBar.getVisibility() == View.GONE);
        // Exactly two .apk downloads, with app.apk fetched before app_hd.apk.
        assertEquals(2, SERVER.mRequests.stream().filter(r -> r.endsWith(".apk")).count());
        assertTrue(SERVER.mRequests.indexOf("/app.apk") < SERVER.mRequests.indexOf("/app_hd.apk"));
        assertTrue(text(check, R.id.tv_state), text(check, R.id.tv_state).matches("[0-9.]+M/s"));
        // The sampler's average shows in the same unit: 1 MiB in 100 ms is 10.0M/s.
        ConnectionClassManager.getInstance().reset();
        for (int i = 0; i < 6; i++) {
            ConnectionClassManager.getInstance().addBandwidth(1 << 20, 100);
        }
        assertEquals("10.0M/s", text(check, R.id.tv_state));

        // bt_check opens the disk list.
        check.findViewById(R.id.bt_check).performClick();
        assertEquals(DiskListActivity.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedNetworkCheckStopsAndSaysSo() throws Exception {
        // The stub has no app.apk to serve, so the first download fails; the bar hides and 检测失败
        // shows.
        SERVER.mData.files.remove("app.apk");
        CheckNetworkActivity check = Robolectric.buildActivity(CheckNetworkActivity.class).setup().get();
        waitFor("the failure", () -> check.mProgressBar.getVisibility() == View.GONE);
        assertEquals("检测失败", text(check, R.id.tv_state));
    }

    @Test
    public void aQrCodeWithRoomToSpareIsDrawnWithinItsMatrix() {
        // 21 modules and two of margin each side scale four times into 120 px, and come out 110.
        assertEquals(110, ZxingUtils.createQRCode("1005", 120, 120, 2).getWidth());
    }
}
