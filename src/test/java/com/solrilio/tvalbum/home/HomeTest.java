/*
 * Drives the home screen after a login with a company id, covering the employee avatar and QR
 * code, the employee picker, logout, the expired-company and quit dialogs, the entry row and the
 * music pause in fullscreen. Each test starts from login(...).get(). Results that arrive off the
 * main thread are awaited with waitFor, given a label and a condition, rather than asserted at
 * once. Two tests run with native graphics because their checks depend on real bitmap decoding and
 * text metrics.
 */
package com.solrilio.tvalbum.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.HorizontalGridView;

import com.solrilio.tvalbum.AppTest;
import com.solrilio.tvalbum.R;
import com.solrilio.tvalbum.brand.BrandActivity;
import com.solrilio.tvalbum.brand.BrandingActivity;
import com.solrilio.tvalbum.brand.GlobalBrandsActivity;
import com.solrilio.tvalbum.launch.LoginActivity;
import com.solrilio.tvalbum.playback.PlaybackService;
import com.solrilio.tvalbum.search.Search3Activity;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

public class HomeTest extends AppTest {

    /**
     * Returns the bitmap the QR view draws, or null while it has no drawable yet; the cast assumes
     * the code is set as a BitmapDrawable, so any other drawable type throws ClassCastException.
     */
    private static Bitmap qrBitmap(ImageView qrCode) {
        return qrCode.getDrawable() == null ? null : ((BitmapDrawable) qrCode.getDrawable()).getBitmap();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // Fresco's decoder reuses bitmaps, as only native graphics do
    public void theAvatarIsDrawnFromTheStandIn() throws Exception {
        // Employee 12 is stored before login, so the home screen starts with that employee's
        // avatar.
        mApp.user().setEmployeeId(12);
        TvHomeActivity home = login(COMPANY_ID).get();
        // The window is shown as a device's window manager shows it; the app's own pipeline then
        // fetches the stand-in's picture and draws it.
        home.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        SimpleDraweeView avatar = home.findViewById(R.id.sdv_employee_avatar);
        // Polls until the drawee hierarchy holds an image, which is only true once a fetched
        // picture has been set on the view.
        waitFor("the avatar's picture", () -> avatar.getHierarchy().hasImage());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the device's fonts and text heights
    public void bothRowsOfEntriesShowWhole() throws Exception {
        TvHomeActivity home = login(COMPANY_ID).get();
        ViewGroup entries = home.findViewById(R.id.ll_entries);
        // Both rows show whole on the 1920x1080 screen.
        int[] last = new int[2];
        // Child 9 is the last entry, the fullscreen one in the entries test below; its top in the
        // window plus its height must not pass the decor view's bottom.
        entries.getChildAt(9).getLocationInWindow(last);
        assertTrue(last[1] + entries.getChildAt(9).getHeight() <= home.getWindow().getDecorView().getHeight());
    }

    @Test
    public void employeePickerChangesTheCurrentEmployeeAndTheQrCode() throws Exception {
        mApp.user().setEmployeeId(12);
        TvHomeActivity home = login(COMPANY_ID).get();
        HorizontalGridView picker = home.findViewById(R.id.hgv_buttons);
        // The picker's adapter is filled asynchronously; three employees are expected, the first
        // row setting id 11 and the third id 13 as the clicks below show.
        waitFor("the employees", () -> picker.getAdapter() != null && picker.getAdapter().getItemCount() == 3);
        // The stored employee is the current one: its avatar shows.
        View avatar = home.findViewById(R.id.sdv_employee_avatar);
        // The check relies on the controller's string form naming the URI it loads, so
        // avatar/12.png ties the header to the stored id.
        assertTrue(String.valueOf(((SimpleDraweeView) avatar).getController()).contains("avatar/12.png"));
        final ImageView qrCode = home.findViewById(R.id.iv_qr_code);
        waitFor("the QR code", () -> qrBitmap(qrCode) != null);
        // Kept for comparison after the switch; sameAs compares size, config and pixels, not
        // identity.
        Bitmap before = qrBitmap(qrCode);

        // The first click opens the picker; back must then close just the picker and must not
        // raise the quit dialog that back shows otherwise.
        qrCode.performClick();
        assertEquals(View.VISIBLE, picker.getVisibility());
        home.onBackPressed();
        assertEquals(View.GONE, picker.getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        qrCode.performClick();
        waitFor("the employee rows", () -> picker.getChildCount() > 0);
        View first = picker.getChildAt(0);
        assertEquals("王小明", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        // After this click the stored id, the avatar URI, the hidden picker and the focus on the
        // QR code are all asserted at once, with no wait, so the click handles them synchronously.
        first.performClick();
        assertEquals(11, mApp.user().getEmployeeId());
        assertTrue(String.valueOf(((SimpleDraweeView) avatar).getController()).contains("avatar/11.png"));
        assertEquals(View.GONE, picker.getVisibility());
        assertTrue(qrCode.hasFocus());
        // The stored employee's code may be drawn twice; only another employee's code differs.
        waitFor("the redrawn QR code", () -> !before.sameAs(qrBitmap(qrCode)));
        // 张强 has no picture: the header must not keep 王小明's face.
        qrCode.performClick();
        // Waits until all three rows are laid out again so that child 2 exists.
        waitFor("the employee rows", () -> picker.getChildCount() == 3);
        picker.getChildAt(2).performClick();
        assertEquals(13, mApp.user().getEmployeeId());
        // Only the absence of 11's URI is asserted, so the header may show a placeholder or
        // nothing for an employee without a picture.
        assertFalse(String.valueOf(((SimpleDraweeView) avatar).getController()).contains("avatar/11.png"));
    }

    @Test
    public void logoutUnbindsAndWaitsForANewBinding() throws Exception {
        TvHomeActivity home = login(COMPANY_ID).get();
        // The fourth top button logs out.
        home.findViewById(R.id.tv_top_button_4).performClick();
        Intent[] started = new Intent[1];
        // The assignment inside the lambda keeps the intent that ended the wait, because
        // getNextStartedActivity removes it from the queue and a second call would not return it.
        waitFor("the login screen", () -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
        Intent next = started[0];
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The default is true, so this passes only when the extra is present and false, making the
        // login screen wait for a new binding.
        assertFalse(next.getBooleanExtra(LoginActivity.KEY_AUTO_LOGIN, true));
        assertNull(mApp.user().getToken());
        // An empty device list on SERVER shows the unbinding reached the server, not just the
        // cleared local token.
        assertTrue(SERVER.mData.devices.isEmpty());
        assertTrue(home.isFinishing());
        // The playback service connection must be the first one unbound, tying logout to releasing
        // playback.
        assertSame(mApp.mPlaybackConnect, shadowOf(mApp).getUnboundServiceConnections().get(0));
    }

    @Test
    public void anExpiredCompanyCanOnlyQuit() throws Exception {
        // Logging in as company 90 brings up the expiry dialog with no click.
        TvHomeActivity home = login(90).get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("账号已过期，请联系续费", shadowOf(dialog).getTitle().toString());
        // Back does not dismiss the dialog; its negative button then quits the app, which
        // assertQuits checks.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertQuits(() -> dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick());
        assertTrue(home.isFinishing());
    }

    @Test
    public void backAsksBeforeQuitting() throws Exception {
        TvHomeActivity home = login(COMPANY_ID).get();
        home.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否退出", shadowOf(dialog).getTitle().toString());
        // The positive button closes the dialog and keeps the app; its dismissal is awaited
        // because it is not immediate.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the dialog to close", () -> !dialog.isShowing());
        assertFalse(home.isFinishing());

        // The second back press is expected to reuse the same dialog object, so its buttons are
        // clicked without fetching the latest dialog again.
        home.onBackPressed();
        assertQuits(() -> dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick());
    }

    @Test
    public void entriesOpenTheirScreensAndFullscreenPausesMusic() throws Exception {
        TvHomeActivity home = login(COMPANY_ID).get();
        ViewGroup entries = home.findViewById(R.id.ll_entries);
        // Expected screens for children 0 to 8 in order; the first two both open
        // TagProductsActivity and differ only by the tag level extra checked below.
        Class<?>[] screens = {TagProductsActivity.class, TagProductsActivity.class, AllinHouseActivity.class,
                GlobalBrandsActivity.class, BrandActivity.class, BrandingActivity.class,
                ActivityZoneActivity.class, LiveZoneActivity.class, Search3Activity.class};
        for (int i = 0; i < screens.length; i++) {
            entries.getChildAt(i).performClick();
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            if (i < 2) {
                // Entry 0 carries no tag level and entry 1 carries 爆品.
                assertEquals(i == 0 ? null : "爆品", started.getStringExtra(TagProductsActivity.KEY_TAG_LEVEL));
            }
        }

        // The label reading 播放音乐 marks the music list as loaded; play is pressed only after it.
        waitFor("the music list", () -> "播放音乐".equals(((TextView) home.findViewById(R.id.tv_play_state)).getText().toString()));
        PlaybackService service = home.mPlaybackService;
        home.findViewById(R.id.ib_play).performClick();
        waitFor("the music to play", () -> service.getPlayState() == PlaybackService.PLAYER_STATE_PLAYED);

        // Entry 9 hides both bars and pauses the music before the click returns, while back shows
        // the bars at once and the resume is awaited.
        entries.getChildAt(9).performClick();
        assertEquals(View.GONE, home.findViewById(R.id.top_bar).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.header_bar).getVisibility());
        assertEquals(PlaybackService.PLAYER_STATE_PAUSE, service.getPlayState());

        home.onBackPressed();
        assertEquals(View.VISIBLE, home.findViewById(R.id.top_bar).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.header_bar).getVisibility());
        waitFor("the music to resume", () -> service.getPlayState() == PlaybackService.PLAYER_STATE_PLAYED);
        // Back leaves fullscreen first, so it must not also raise the quit dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
