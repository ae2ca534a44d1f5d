/*
 * Tests updates started by push messages. An install message dispatched through PushAgent starts
 * DownloadActivity when it names this company or a version range holding this build. The download
 * screen then fetches the APK into the public Download folder, shows progress and starts a
 * FileProvider install intent. push builds each message around a custom JSON body, downloaded()
 * names the expected file, and assertInstalls checks the install intent. Setup points external
 * storage at target/sdcard and deletes any earlier APK.
 */
package com.solrilio.tvalbum.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solrilio.tvalbum.AppTest;
import com.solrilio.tvalbum.R;
import com.solrilio.tvalbum.api.download.DownloadCenter;
import com.sun.net.httpserver.HttpServer;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class PushUpdateTest extends AppTest {

    /**
     * Path under SERVER's base URL; its file name is the one downloaded() and the provider URI
     * expect.
     */
    private static final String APK = "update/tvalbum-2.0.apk";

    @Before
    public void downloadsInExternalStorage() throws IOException {
        // As on a device, the public Download folder lies in external storage, where FileProvider's
        // external-path looks. FileProvider keeps the roots it found first, so all tests share them.
        Path sdcard = Files.createDirectories(Paths.get("target", "sdcard").toAbsolutePath());
        // Both the storage root and the public directories map to one folder, so the Download
        // directory resolves under it.
        ShadowEnvironment.setExternalStorageDirectory(sdcard);
        ShadowEnvironment.setExternalStoragePublicDirectory(sdcard);
        // Deleting the APK keeps one test's download from making the next test install at once.
        Files.deleteIfExists(downloaded().toPath());
    }

    /** Hands the push stand-in an install message, as the push service delivers it. */
    private Intent push(JSONObject custom) throws Exception {
        // Every message gets the install action, the APK's URL on SERVER and 2.0 as its extra
        // text; callers add the company and version fields.
        custom.put("action", "install").put("url", SERVER.baseUrl() + APK).put("extra", "2.0");
        // The custom JSON is nested as a string inside body, so the receiver parses it a second
        // time.
        PushAgent.getInstance(mApp).dispatchMessage(
                new UMessage(new JSONObject().put("body", new JSONObject().put("custom", custom.toString()))));
        // Null here means the message was ignored and nothing was started.
        return shadowOf(mApp).getNextStartedActivity();
    }

    private static File downloaded() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "tvalbum-2.0.apk");
    }

    private static void assertInstalls(DownloadActivity download) {
        Intent install = shadowOf(download).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The URI uses the provider's download path name rather than a file path, so the installer
        // reads it through the granted read permission.
        assertEquals("content://com.solrilio.tvalbum.fileprovider/download/tvalbum-2.0.apk", install.getData().toString());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void anInstallMessageDownloadsTheUpdateWithItsProgressAndInstallsIt() throws Exception {
        mApp.user().saveCompanyId(COMPANY_ID);
        // An earlier screen, the network check, built the shared download service first.
        DownloadCenter.create((progress, max, message) -> { });
        Intent start = push(new JSONObject().put("company_id", COMPANY_ID).put("title", "发现新版本"));
        assertEquals(DownloadActivity.class.getName(), start.getComponent().getClassName());
        DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, start).setup().get();
        assertEquals("发现新版本", ((TextView) download.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("2.0", ((TextView) download.findViewById(R.id.tv_update_desc)).getText().toString());

        waitFor("the install", () -> shadowOf(download).peekNextStartedActivity() != null);
        assertInstalls(download);
        // 1 << 20 bytes is 1 MiB, the full APK that SERVER serves.
        assertEquals(1 << 20, downloaded().length());
        // The write's log names its thread: the download's own, so the screen stays live.
        String written = ShadowLog.getLogs().stream().filter(log -> log.msg.startsWith("下载完成")).findFirst().get().tag;
        assertFalse(written, written.contains(Thread.currentThread().getName()));
        ProgressBar progress = download.findViewById(R.id.loading);
        // The text reaches 100% after the last bytes arrive, when max and progress both equal the
        // byte count.
        waitFor("the progress", () -> "100%".equals(((TextView) download.findViewById(R.id.tv_percent)).getText().toString()));
        assertEquals(1 << 20, progress.getMax());
        assertEquals(1 << 20, progress.getProgress());
    }

    @Test
    public void anInterruptedDownloadIsReportedAndFetchedWholeNextTime() throws Exception {
        mApp.user().saveCompanyId(COMPANY_ID);
        // A host that drops the connection after the first bytes of the update.
        HttpServer cut = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cut.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 1 << 20);
            exchange.getResponseBody().write(new byte[1000]);
            exchange.getResponseBody().flush();
            exchange.close();
        });
        cut.start();
        try {
            // The URL extra is overwritten so this download goes to the cutting host instead of
            // SERVER.
            Intent start = push(new JSONObject().put("company_id", COMPANY_ID))
                    .putExtra(DownloadActivity.KEY_URL, "http://127.0.0.1:" + cut.getAddress().getPort() + "/" + APK);
            Robolectric.buildActivity(DownloadActivity.class, start).setup();
            waitFor("the failure", () -> "更新失败，请检测网络！".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Stopped in finally so a failed wait does not leave the port open.
            cut.stop(0);
        }
        // Neither the final file nor a .part file may remain, so the next attempt starts from
        // nothing.
        assertFalse(downloaded().exists());
        assertFalse(new File(downloaded().getPath() + ".part").exists());

        // A new push without the override fetches from SERVER and must write all 1 << 20 bytes.
        DownloadActivity again = Robolectric.buildActivity(DownloadActivity.class, push(new JSONObject().put("company_id", COMPANY_ID))).setup().get();
        waitFor("the install", () -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(1 << 20, downloaded().length());
    }

    @Test
    public void aMessageForAnotherCompanyIsActedOnOnlyWithinItsVersions() throws Exception {
        mApp.user().saveCompanyId(COMPANY_ID);
        // This build is version 1.
        assertNull(push(new JSONObject().put("company_id", 7).put("min_ver", 2)));
        assertNull(push(new JSONObject().put("company_id", 7)));
        Intent start = push(new JSONObject().put("company_id", 7).put("min_ver", 1).put("max_ver", 3));
        assertEquals(SERVER.baseUrl() + APK, start.getStringExtra(DownloadActivity.KEY_URL));
        // The message had no title, so no title extra is passed on.
        assertFalse(start.hasExtra(DownloadActivity.KEY_TITLE));
    }

    @Test
    public void anUpdateAlreadyDownloadedIsInstalledAtOnce() throws Exception {
        mApp.user().saveCompanyId(COMPANY_ID);
        downloaded().getParentFile().mkdirs();
        // A 10-byte file at the target path counts as already downloaded; no size check against
        // SERVER happens before installing.
        Files.write(downloaded().toPath(), new byte[10]);
        Intent start = push(new JSONObject().put("company_id", COMPANY_ID));
        DownloadActivity download = Robolectric.buildActivity(DownloadActivity.class, start).setup().get();
        assertInstalls(download);
        assertEquals("新版已下载", ((TextView) download.findViewById(R.id.tv_percent)).getText().toString());
        // SERVER recorded no request for the APK path.
        assertFalse(SERVER.mRequests.contains("/" + APK));
    }
}
