/*
 * Covers app start. The application registers itself in a static field, the launcher intent opens
 * LoginActivity, and that screen shows the device id and a QR code drawn in the background. A
 * second test checks that FrescoEngine's disk cache, pointed at a directory, takes the size it is
 * given.
 */
package com.solrilio.tvalbum.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrilio.tvalbum.AppTest;
import com.solrilio.tvalbum.R;
import com.solrilio.tvalbum.app.YmtApplication;
import com.solrilio.tvalbum.app.image.engine.FrescoEngine;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;

public class LaunchTest extends AppTest {

    @Test
    public void appStartsAndLauncherShowsDeviceIdAndQrCode() throws InterruptedException {
        YmtApplication app = (YmtApplication) RuntimeEnvironment.getApplication();
        // sSelf must be the very application object Robolectric created.
        assertTrue(YmtApplication.sSelf == app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        String deviceId = app.deviceId();
        assertTrue(((TextView) activity.findViewById(R.id.tv_device_id)).getText().toString().contains(deviceId));
        ImageView qrCode = activity.findViewById(R.id.iv_qr_code);
        // The code is drawn off the main thread and shown from it.
        for (int i = 0; i < 100 && qrCode.getDrawable() == null; i++) {
            // Up to 100 rounds of 50 ms, about five seconds: sleeping lets the background drawing
            // run, and idling the main looper runs the step that sets the drawable.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If five seconds were not enough the drawable is still null and this line throws.
        assertNotNull(((BitmapDrawable) qrCode.getDrawable()).getBitmap());
    }

    @Test
    public void theImageCacheOnADriveTakesTheSizeItIsGiven() throws Exception {
        FrescoEngine engine = new FrescoEngine();
        // 1L << 30 is 1 GiB; the minimum limit, which Fresco uses when disk space runs low, must
        // equal the default so the cache keeps the given size.
        engine.setCache(Files.createTempDirectory("usb").toString(), 1L << 30);
        assertEquals(1L << 30, engine.mConfig.getMainDiskCacheConfig().getDefaultSizeLimit());
        assertEquals(1L << 30, engine.mConfig.getMainDiskCacheConfig().getMinimumSizeLimit());
    }
}
