/*
 * Robolectric tests cover the disk list and the disk-check screen, using temporary folders
 * registered as mounted USB volumes. Tests mount their folders through mountUsb before building
 * DiskListActivity, because diskList waits for an exact row count: internal storage first, then
 * each drive. The list tests check each row's text, badge and tip, switching the storage in use,
 * and the intent that starts CheckDiskActivity. The check tests let that screen write into a
 * folder, then read the outcome from its state text, its progress bar and the log.
 */
package com.solrilio.tvalbum.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;

import com.solrilio.tvalbum.AppTest;
import com.solrilio.tvalbum.R;
import com.solrilio.tvalbum.preferences.ImageCachePref;
import com.solrilio.tvalbum.utils.StorageUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;

public class DiskTest extends AppTest {

    /**
     * TemporaryFolder creates a fresh root before each test and deletes it afterwards, so files
     * the check writes do not carry over between tests.
     */
    @Rule
    public TemporaryFolder mUsb = new TemporaryFolder();

    /**
     * The app finds USB drives through StorageManager's hidden getVolumePaths and getVolumeState,
     * which Robolectric answers from the volumes its StorageManager shadow is given.
     */
    private File mountUsb(File root) {
        StorageManager storage = (StorageManager) mApp.getSystemService(Context.STORAGE_SERVICE);
        // The volume uses the folder as its path and reports MEDIA_MOUNTED, so the app sees the
        // folder as a mounted drive.
        shadowOf(storage).addStorageVolume(new StorageVolume(root.getName(), root, root, "U盘", false, true, false, false,
                false, 0, Process.myUserHandle(), null, null, Environment.MEDIA_MOUNTED));
        return root;
    }

    private static DiskListActivity diskList(int rows) {
        DiskListActivity disks = Robolectric.buildActivity(DiskListActivity.class).setup().get();
        VerticalGridView grid = disks.findViewById(R.id.vgv_disc_list);
        // Waits for exactly rows children, one for internal storage plus one per mounted folder.
        waitFor("the disks", () -> grid.getChildCount() == rows);
        return disks;
    }

    private static View row(DiskListActivity disks, int i) {
        return ((VerticalGridView) disks.findViewById(R.id.vgv_disc_list)).getChildAt(i);
    }

    private static int badge(DiskListActivity disks, int i) {
        return row(disks, i).findViewById(R.id.iv_badge).getVisibility();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theDiskListShowsEachVolumeAndSwitchesAndChecksAUsbDrive() throws IOException {
        // Two folders are mounted, so the list has three rows. Row 1 is the first folder, named
        // U盘1.
        File usb = mountUsb(mUsb.getRoot());
        mountUsb(mUsb.newFolder("usb2"));
        DiskListActivity disks = diskList(3);
        // The bar counts MiB, so a drive of any size fits it; three rows share the grid's width.
        ProgressBar bar = row(disks, 1).findViewById(R.id.progress_bar);
        // The bar's maximum is the drive's total bytes shifted right by 20, which gives whole MiB.
        // For example, 3 GiB gives 3072, which fits the bar's int where the byte count would not.
        assertEquals(usb.getTotalSpace() >> 20, bar.getMax());
        Rect mark = new Rect();
        row(disks, 1).findViewById(R.id.iv_badge).getGlobalVisibleRect(mark);
        // The badge must be fully visible at 40 pixels wide within its row.
        assertEquals(40, mark.width());
        assertTrue(text(row(disks, 0), R.id.tv_disk_name).startsWith("内部存储（"));
        // Used space is total minus free, formatted by StorageUtils.formatByteSize and placed with
        // the total in full-width parentheses after the name.
        assertEquals("U盘1（" + StorageUtils.formatByteSize(usb.getTotalSpace() - usb.getFreeSpace()) + "/"
                + StorageUtils.formatByteSize(usb.getTotalSpace()) + "）", text(row(disks, 1), R.id.tv_disk_name));
        // The first USB drive starts out as the storage in use, as both the tip and row 1's badge
        // show.
        waitFor("the tip", () -> "您选择的存储位置是 U盘1".equals(text(disks.getWindow().getDecorView(), R.id.tv_tips)));
        assertEquals(View.GONE, badge(disks, 0));
        assertEquals(View.VISIBLE, badge(disks, 1));

        VerticalGridView grid = disks.findViewById(R.id.vgv_disc_list);
        // Selecting internal storage only offers the switch. Only the tv_change click moves the
        // badge to row 0.
        grid.setSelectedPosition(0);
        waitFor("the offer to switch", () -> disks.findViewById(R.id.tv_change).getVisibility() == View.VISIBLE);
        assertEquals("是否切换到 内部存储", text(disks.getWindow().getDecorView(), R.id.tv_tips));
        disks.findViewById(R.id.tv_change).performClick();
        waitFor("the marks", () -> badge(disks, 0) == View.VISIBLE && badge(disks, 1) == View.GONE);

        row(disks, 0).performClick();
        // Clicking internal storage starts no activity.
        assertNull(shadowOf(disks).getNextStartedActivity());
        row(disks, 1).performClick();
        Intent check = shadowOf(disks).getNextStartedActivity();
        assertEquals(CheckDiskActivity.class.getName(), check.getComponent().getClassName());
        // The check is given the cache folder's path on that drive, made by joining the drive root
        // and ImageCachePref's cache directory.
        assertEquals(new File(usb, ImageCachePref.getFrescoCacheDir(mApp)).getPath(), check.getStringExtra("path"));
        assertEquals("U盘1", check.getStringExtra("name"));
    }

    @Test
    public void withoutAUsbDriveInternalStorageIsTheOneInUse() {
        // With no mounted folders there is only the internal row.
        DiskListActivity disks = diskList(1);
        assertEquals(View.VISIBLE, badge(disks, 0));
        waitFor("the tip", () -> "您选择的存储位置是 内部存储".equals(text(disks.getWindow().getDecorView(), R.id.tv_tips)));
        assertEquals(View.GONE, disks.findViewById(R.id.tv_change).getVisibility());
    }

    @Test
    public void theDiskCheckWrites64MiBToTheDriveAndShowsTheSpeedForThem() throws InterruptedException {
        mountUsb(mUsb.getRoot());
        DiskListActivity disks = diskList(2);
        row(disks, 1).performClick();
        CheckDiskActivity check = nextActivity(disks, CheckDiskActivity.class).get();
        TextView state = check.findViewById(R.id.tv_state);
        // Writing 64 MiB in 64-byte pieces can take longer than waitFor waits on a busy machine.
        File written = new File(check.getIntent().getStringExtra("path"), "test.bin");
        // Polls the file's length at most 600 times at 100 ms intervals, about a minute, and stops
        // as soon as it reaches 64 MiB (64L << 20 = 67108864 bytes).
        for (int i = 0; i < 600 && written.length() < 64L << 20; i++) {
            Thread.sleep(100);
        }
        waitFor("the write speed", () -> state.getText().toString().endsWith("M/s"));
        assertEquals(64L << 20, written.length());
        assertEquals(View.GONE, check.findViewById(R.id.progress_bar).getVisibility());
        // The app logs "speed|milliseconds" for the write.
        String logged = ShadowLog.getLogs().stream().filter(l -> l.tag.startsWith("写入时长"))
                .reduce((a, b) -> b).get().msg;
        long millis = Long.parseLong(logged.substring(logged.indexOf('|') + 1));
        // The expected text recomputes the speed in float, so a 2000 ms log gives 64 / 2.0 = 32.0,
        // shown as 32.0M/s, and 1500 ms gives 42.666668M/s.
        assertEquals(64 / (millis / 1000f) + "M/s", state.getText().toString());
    }

    @Test
    public void aDriveThatCannotBeWrittenShowsTheFailure() {
        // The path names a folder that was never created inside the temporary root, so the write
        // there fails, the screen shows 写入失败, and the progress bar is hidden.
        Intent intent = new Intent(mApp, CheckDiskActivity.class).putExtra("path", new File(mUsb.getRoot(), "removed").getPath());
        CheckDiskActivity check = Robolectric.buildActivity(CheckDiskActivity.class, intent).setup().get();
        waitFor("the failure", () -> "写入失败".equals(text(check.getWindow().getDecorView(), R.id.tv_state)));
        assertEquals(View.GONE, check.findViewById(R.id.progress_bar).getVisibility());
    }
}
