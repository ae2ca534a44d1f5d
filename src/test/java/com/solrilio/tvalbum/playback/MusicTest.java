/*
 * Robolectric tests of the music bar on the home screen, of the playlist screen, and of the
 * playback service behind both. Each test logs in and waits until the home bar reads 播放音乐. It then
 * drives play, pause, skip and row clicks, and checks the service's isPlaying, its guide index,
 * the shown title and the play button's icon. ShadowMediaPlayer stands in for the player: its
 * media info sets duration and preparation time, and the main looper's clock is advanced to let
 * tracks prepare or end. USB volumes are faked through the StorageManager shadow, with files in a
 * temporary folder.
 */
package com.solrilio.tvalbum.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;

import com.solrilio.tvalbum.AppTest;
import com.solrilio.tvalbum.R;
import com.solrilio.tvalbum.home.TvHomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class MusicTest extends AppTest {

    @Rule
    public TemporaryFolder mDisk = new TemporaryFolder();

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int icon(Activity activity) {
        // Reads the drawable resource the play button's image was created from, which is how the
        // tests tell ic_play from ic_pause.
        return shadowOf(((ImageButton) activity.findViewById(R.id.ib_play)).getDrawable()).getCreatedFromResId();
    }

    private static TvHomeActivity loaded(TvHomeActivity home) {
        // 播放音乐 on the bar marks the loaded track list; a test that presses play before it would
        // have no track to play.
        waitFor("the music list", () -> "播放音乐".equals(text(home, R.id.tv_play_state)));
        return home;
    }

    private ActivityController<PlayListActivity> openPlaylist() throws IOException {
        TvHomeActivity home = loaded(login(COMPANY_ID).get());
        home.findViewById(R.id.ib_menu).performClick();
        // The menu button on the home bar leads into PlayListActivity; the returned controller
        // lets the caller drive that screen's lifecycle.
        return nextActivity(home, PlayListActivity.class);
    }

    /** Adapter positions of the rows that show the now-playing marker. */
    private static List<Integer> marked(VerticalGridView rows) {
        // Only rows attached to the grid are checked, so a marked row scrolled out of view is not
        // listed; the tests compare whole lists to prove that a single row carries the marker.
        List<Integer> marked = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (row.findViewById(R.id.iv_current_play).getVisibility() == View.VISIBLE) {
                marked.add(rows.getChildAdapterPosition(row));
            }
        }
        return marked;
    }

    private static void click(VerticalGridView rows, int position) {
        // The row must already be laid out, because findViewHolderForAdapterPosition returns null
        // otherwise and the click would throw.
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** A volume at dir/name holding the given files (folders are made as needed). */
    private File volume(String name, String state, String... files) throws IOException {
        // Each volume gets its own folder under the temporary root, named after the volume, so the
        // files of different volumes never mix.
        File root = new File(mDisk.getRoot(), name);
        for (String file : files) {
            File f = new File(root, file);
            // mkdirs makes nested folders such as 我的音乐/more before the empty file is created; the
            // file's content is never read here.
            f.getParentFile().mkdirs();
            f.createNewFile();
        }
        StorageManager storage = mApp.getSystemService(StorageManager.class);
        // The same name serves as the volume's id and its description; the state string decides
        // whether the volume counts as mounted.
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder(name, root, name, Process.myUserHandle(), state).build());
        return root;
    }

    @Test
    public void homeBarPlaysPausesSkipsAndOpensThePlaylist() throws Exception {
        TvHomeActivity home = loaded(login(COMPANY_ID).get());
        // The service is taken once, and every later click acts on this same instance.
        PlaybackService service = home.mPlaybackService;
        View play = home.findViewById(R.id.ib_play);
        play.performClick();
        waitFor("the first track", service::isPlaying);
        assertEquals("曲目1", text(home, R.id.tv_play_state));
        assertEquals(R.drawable.ic_pause, icon(home));
        // A second click pauses at once, so isPlaying is checked straight away with no wait.
        play.performClick();
        assertFalse(service.isPlaying());
        assertEquals(R.drawable.ic_play, icon(home));
        play.performClick();
        assertTrue(service.isPlaying());
        assertEquals(R.drawable.ic_pause, icon(home));

        // Backward from the first of eight tracks wraps to 曲目8, and forward wraps back to 曲目1, so
        // the list is circular.
        home.findViewById(R.id.ib_backward).performClick();
        assertEquals("曲目8", text(home, R.id.tv_play_state));
        home.findViewById(R.id.ib_forward).performClick();
        assertEquals("曲目1", text(home, R.id.tv_play_state));
        home.findViewById(R.id.ib_forward).performClick();
        assertEquals("曲目2", text(home, R.id.tv_play_state));
        waitFor("the second track", service::isPlaying);

        home.findViewById(R.id.ib_menu).performClick();
        PlayListActivity list = nextActivity(home, PlayListActivity.class).get();
        // The playlist opens on the track that the home bar was playing.
        assertEquals("曲目2", text(list, R.id.tv_song_title));

        // A slow stream paused while it prepares stays paused once ready, and plays on resume.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 5000));
        home.findViewById(R.id.ib_forward).performClick();
        play.performClick();
        // Six seconds runs past the 5000 ms preparation set above, so the player is ready when
        // isPlaying is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(service.isPlaying());
        play.performClick();
        assertTrue(service.isPlaying());
        // Resumed while it still prepares, it plays once ready, where a real player would refuse an
        // early start with an error that skips the track.
        shadowOf(service.mMediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Forward goes to 曲目4, and both play clicks come before any idling, so the pause and the
        // resume both land while it prepares; the title still reads 曲目4 afterwards, so no error
        // skipped the track.
        home.findViewById(R.id.ib_forward).performClick();
        play.performClick();
        play.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(service.isPlaying());
        assertEquals("曲目4", text(home, R.id.tv_play_state));
    }

    @Test
    public void theMenuWaitsForTheService() throws Exception {
        // With the service unbindable, home never gets a bound service, so the menu shows the
        // loading toast and starts no activity.
        shadowOf(mApp).declareComponentUnbindable(new ComponentName(mApp, PlaybackService.class));
        TvHomeActivity home = login(COMPANY_ID).get();
        home.findViewById(R.id.ib_menu).performClick();
        assertEquals("歌曲加载中请稍后", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        // Opened all the same, as Android restores a screen, the playlist is empty and its button idle.
        PlayListActivity list = Robolectric.buildActivity(PlayListActivity.class).setup().get();
        // Play is pressed with no service behind the screen and must not throw; the adapter stays
        // empty.
        list.findViewById(R.id.ib_play).performClick();
        assertEquals(0, list.mAdapter.size());
    }

    @Test
    public void usbMusicReplacesTheBuiltInTracks() throws Exception {
        // The expected titles show which files are kept: lowercase .mp3, .wav and .wma at the
        // root, or directly inside 我的音乐, Music or 流行歌曲. c.MP3, notes.txt, more/e.mp3 and 其他/h.mp3
        // are left out.
        File usb = volume("sda1", Environment.MEDIA_MOUNTED, "a.mp3", "b.wav", "c.MP3", "notes.txt",
                "我的音乐/d.wma", "我的音乐/more/e.mp3", "Music/f.mp3", "流行歌曲/g.wav", "其他/h.mp3");
        // The second mounted volume adds its track; the unmounted volume and the one named
        // emulated add none.
        volume("sdb1", Environment.MEDIA_MOUNTED, "i.mp3");
        volume("sdc1", Environment.MEDIA_UNMOUNTED, "j.mp3");
        volume("emulated", Environment.MEDIA_MOUNTED, "k.mp3");

        TvHomeActivity home = loaded(login(COMPANY_ID).get());
        // None of the built-in 曲目 titles are in the expected set, so the USB tracks take their
        // place instead of joining them.
        List<Map<String, Object>> tracks = home.mPlaybackService.getMediaList();
        HashSet<Object> titles = new HashSet<>();
        for (int i = 0; i < tracks.size(); i++) {
            titles.add(tracks.get(i).get(PlaybackService.KEY_MEDIA_TITLE));
            // The playlist's rows play by this position, so it must be the track's index.
            assertEquals(i, tracks.get(i).get(PlaybackService.KEY_POSITION));
        }
        // A HashSet comparison ignores order, so the order of the scan is not checked.
        assertEquals(new HashSet<>(Arrays.asList("a.mp3", "b.wav", "d.wma", "f.mp3", "g.wav", "i.mp3")), titles);

        home.findViewById(R.id.ib_play).performClick();
        waitFor("a USB track", home.mPlaybackService::isPlaying);
        // Track 0 is the first one the scan produced, and play starts with it.
        String path = (String) tracks.get(0).get(PlaybackService.KEY_MEDIA_PATH);
        assertTrue(path.startsWith(usb.getPath()));
        // The player's data source is the file path itself, on the USB volume's folder.
        assertEquals(DataSource.toDataSource(path), shadowOf(home.mPlaybackService.mMediaPlayer).getDataSource());
        assertEquals(tracks.get(0).get(PlaybackService.KEY_MEDIA_TITLE), text(home, R.id.tv_play_state));
    }

    @Test
    public void playlistMarksPlaysTurnsAndMovesOn() throws Exception {
        // Frames follow the looper's clock, so the disc's endless turn can be watched.
        ShadowChoreographer.setPaused(true);
        ActivityController<PlayListActivity> screen = openPlaylist();
        PlayListActivity list = screen.get();
        PlaybackService service = list.mPlaybackService;
        VerticalGridView rows = list.findViewById(R.id.vgv_left_list);
        // Eight built-in tracks, since this test adds no USB volume.
        assertEquals(8, list.mAdapter.size());
        // The marker starts on row 0, and 曲目1 is the title before anything is clicked.
        waitFor("the first row marked", () -> marked(rows).equals(Arrays.asList(0)));
        assertEquals("曲目1", text(list, R.id.tv_song_title));

        // Clicking row 2 starts 曲目3 and moves the marker from row 0 to row 2.
        click(rows, 2);
        waitFor("the third track", service::isPlaying);
        assertEquals("曲目3", text(list, R.id.tv_song_title));
        assertEquals(R.drawable.ic_pause, icon(list));
        waitFor("the third row marked", () -> marked(rows).equals(Arrays.asList(2)));
        // The drawable level is read once and compared later; a change proves that frames advance
        // and the disc animation runs.
        int level = list.mIvRotate.getDrawable().getLevel();
        waitFor("the disc to turn", () -> list.mIvRotate.getDrawable().getLevel() != level);

        list.findViewById(R.id.ib_play).performClick();
        assertFalse(service.isPlaying());
        // Pausing stops the disc animator along with playback, and resuming starts it again.
        assertFalse(list.animator.isRunning());
        assertEquals(R.drawable.ic_play, icon(list));
        list.findViewById(R.id.ib_play).performClick();
        assertTrue(service.isPlaying());
        assertTrue(list.animator.isRunning());

        // Forward from 曲目3 reaches 曲目4, and two steps backward reach 曲目2, which is index 1.
        list.findViewById(R.id.ib_forward).performClick();
        assertEquals("曲目4", text(list, R.id.tv_song_title));
        list.findViewById(R.id.ib_backward).performClick();
        list.findViewById(R.id.ib_backward).performClick();
        assertEquals("曲目2", text(list, R.id.tv_song_title));
        waitFor("the second track", service::isPlaying);

        // A track that ends, then one that fails, each gives way to the next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        // Three minutes outlasts the playing track, so its completion moves the index from 1 to 2.
        assertEquals(2, service.getGuidePlayIndex());
        waitFor("the third track", service::isPlaying);
        // Firing the error listener stands for a failed track; the service moves from index 2 to
        // 3, and the screen's title and marker follow.
        shadowOf(service.mMediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertEquals(3, service.getGuidePlayIndex());
        waitFor("the fourth track", service::isPlaying);
        assertEquals("曲目4", text(list, R.id.tv_song_title));
        waitFor("the fourth row marked", () -> marked(rows).equals(Arrays.asList(3)));

        // Closed, the screen is no longer told of the service's tracks.
        screen.pause().stop().destroy();
        // After destroy the screen is gone from the service's listeners, so the service holds no
        // reference to the dead activity.
        assertFalse(service.mPlayStateChangeListeners.contains(list));
    }

    @Test
    public void aRowThatFailsToPlayStillTakesTheMarkerFromTheLastRow() throws Exception {
        PlayListActivity list = openPlaylist().get();
        PlaybackService service = list.mPlaybackService;
        VerticalGridView rows = list.findViewById(R.id.vgv_left_list);
        // Backward from the first track wraps to the last, which puts the marker on row 7 before
        // the real check.
        list.findViewById(R.id.ib_backward).performClick();
        waitFor("the last row marked", () -> marked(rows).equals(Arrays.asList(7)));

        // The first track can't be read: no play event comes, so the row's own refresh must do.
        String first = (String) service.getMediaList().get(0).get(PlaybackService.KEY_MEDIA_PATH);
        // addException makes setting this source throw the IOException, so the track never
        // prepares.
        ShadowMediaPlayer.addException(DataSource.toDataSource(first), new IOException("unreadable"));
        click(rows, 0);
        // The index still moves to 0 even though the track cannot play.
        assertEquals(0, service.getGuidePlayIndex());
        // The marker must also leave row 7; a list with row 0 alone proves it.
        waitFor("only the first row marked", () -> marked(rows).equals(Arrays.asList(0)));
    }
}
