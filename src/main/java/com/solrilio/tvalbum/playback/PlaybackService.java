/*
 * Keeps one MediaPlayer and an ordered list of tracks, each a map of path, title and list
 * position, and plays them by index for clients that bind to it. loadAudios fills the list once
 * from mounted removable volumes, falling back to fixed network streams, and hands it to a
 * callback. playSongList, playForward and playBackward set mGuidePlayIndex and prepare that track
 * asynchronously; onPrepared starts it if the state is still PLAYED, and pause and resume use
 * mPrepared to handle that gap. Each play, pause and resume reports (index, state) to every
 * registered listener, and completion advances to the next track while mLooping is set.
 */
package com.solrilio.tvalbum.playback;

import android.app.Service;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.storage.StorageManager;
import android.provider.MediaStore;

import androidx.annotation.Nullable;

import com.solrilio.tvalbum.utils.Logs;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaybackService extends Service implements MediaPlayer.OnPreparedListener,
                                                            MediaPlayer.OnErrorListener,
                                                            MediaPlayer.OnCompletionListener {

    /**
     * The ID and title keys reuse MediaStore column names; items built in this class carry only
     * path, title and position, so only maps holding an ID and no path reach playSongList's ID
     * branch.
     */
    public static final String KEY_MEDIA_ID = MediaStore.Audio.Media._ID;
    public static final String KEY_MEDIA_TITLE = MediaStore.Audio.Media.TITLE;
    public static final String KEY_MEDIA_PATH = "KEY_MEDIA_PATH";
    public static final String KEY_POSITION = "KEY_POSITION";


    /**
     * UNPLAY holds until the first track is played; play, pause and resume then move between
     * PLAYED and PAUSE, and nothing here returns the state to UNPLAY.
     */
    public static final int PLAYER_STATE_UNPLAY = -1;
    public static final int PLAYER_STATE_PLAYED = 1;
    public static final int PLAYER_STATE_PAUSE = 0;

    /**
     * Returns this very instance, so binding clients call its methods directly.
     */
    public class ServiceBinder extends Binder {
        public PlaybackService getService() {
            return PlaybackService.this;
        }
    }

    public interface PlayStateChangeListener {
        void onPlayStateChange(int guidePlayIndex, int playerState);
    }

    public interface MediaLoadCallback {
        void onLoaded(PlaybackService service, List<Map<String, Object>> mediaList);
    }

    public ServiceBinder mBinder = new ServiceBinder();
    public MediaPlayer mMediaPlayer;

    /**
     * Built in onCreate and then only appended to; each entry's KEY_POSITION equals its index,
     * since loadAudios numbers items from 0 while adding them to an empty list.
     */
    public List<Map<String, Object>> mMediaList;

    /**
     * Index of the current track in mMediaList; forward and backward wrap it at both ends.
     */
    public int mGuidePlayIndex = 0;
    /**
     * Playback position in milliseconds, saved by pause().
     */
    public int mCurrentPosition;
    public int mPlayState = PLAYER_STATE_UNPLAY;
    // False from a new track's reset until onPrepared, while the player refuses start().
    public boolean mPrepared;
    public MediaLoadCallback mMediaLoadCallback;
    public List<PlayStateChangeListener> mPlayStateChangeListeners;

    /**
     * While true, a finished track moves on to the next one, and the last wraps to the first, so
     * the list repeats forever.
     */
    public boolean mLooping = true;

    /**
     * Binds rather than starts: BIND_AUTO_CREATE creates the service if needed, and it lives while
     * bound; unbind passes the same connection back.
     */
    public static void start(Context context, ServiceConnection conn) {
        Intent starter = new Intent(context, PlaybackService.class);
        context.bindService(starter, conn, Context.BIND_AUTO_CREATE);
    }

    public static void unbind(Context context, ServiceConnection conn) {
        context.unbindService(conn);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mMediaList = new ArrayList<>();

        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        // Listeners are attached before any data source is set, so preparation, errors and
        // completion of every track come back to this service.
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnCompletionListener(this);

        // Plain list with no duplicate check; a listener registered twice is called twice.
        mPlayStateChangeListeners = new ArrayList<>();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    public void setMediaLoadCallback(MediaLoadCallback callback) {
        this.mMediaLoadCallback = callback;
    }

    /**
     * Reaches StorageManager's getVolumePaths and getVolumeState by reflection, skips any path
     * containing "emulated", and keeps those whose state equals MEDIA_MOUNTED. Any exception,
     * including a missing method, is caught, and the list gathered so far is returned, possibly
     * empty.
     */
    private List<File> getUsbPaths(Context context) {
        List<File> result = new ArrayList<>();
        try {
            StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            Method getVolumePaths = StorageManager.class.getMethod("getVolumePaths");
            Method getVolumeState = StorageManager.class.getMethod("getVolumeState", String.class);
            String[] localPaths = (String[]) getVolumePaths.invoke(sm);
            for (String path : localPaths) {
                Object state = getVolumeState.invoke(sm, path);
                if (path.contains("emulated")) {
                    continue;
                }
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    result.add(new File(path));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Scans only while the list is empty, so later calls hand back the same list unchanged. For
     * each volume only the top level is read: audio files are added directly, and matching folders
     * add their own audio files one level down, without recursion. Positions run on across volumes
     * from 0.
     */
    public void loadAudios(MediaLoadCallback callback) {

        if(mMediaList.isEmpty()) {
            List<File> usbPathList = getUsbPaths(this);

            FileFilter audioFilter = new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return isAudioFile(file);
                }
            };

            //优先查找与音乐相关文件夹
            FileFilter fileFilter = new FileFilter() {
                @Override
                public boolean accept(File file) {
                    // Directories pass when the name contains either fixed keyword or equals Music
                    // ignoring case; files pass only as audio; anything else, such as a vanished
                    // entry, is rejected.
                    if(file.isDirectory()) {
                        if(file.getName().contains("音乐")) {
                            return true;
                        }
                        if(file.getName().contains("歌曲")) {
                            return true;
                        }
                        if(file.getName().equalsIgnoreCase("Music")) {
                            return true;
                        }
                        if(file.getName().equalsIgnoreCase("歌曲")) {
                            return true;
                        }
                    }else if(file.isFile()) {
                        return isAudioFile(file);
                    }
                    return false;
                }
            };

            int position = 0;
            for(File path : usbPathList) {

                File[] dirFiles = path.listFiles(fileFilter);
                if(dirFiles == null){
                    continue;
                }
                int length = dirFiles.length;


                // Walks the entries from last to first, as listFiles returned them; for example,
                // entries [a.mp3, Music, b.wav] give b.wav position 0, then Music's files, then
                // a.mp3.
                for(int i=length-1; i>=0; i--) {
                    File dirFile = dirFiles[i];
                    if(dirFile.isFile()) {
                        Map<String, Object> item = new HashMap<>();
                        item.put(KEY_MEDIA_PATH, dirFile.getAbsolutePath());
                        item.put(KEY_MEDIA_TITLE, dirFile.getName());
                        item.put(KEY_POSITION, position ++);
                        mMediaList.add(item);

                        Logs.logd("loadAudios-a: ", "" + dirFile.getName());
                    }else if(dirFile.isDirectory()) {
                        File[] files = dirFile.listFiles(audioFilter);
                        // A folder that can't be listed is skipped without stopping the scan.
                        if(files == null) {
                            continue;
                        }
                        for(File file : files) {
                            Map<String, Object> item = new HashMap<>();
                            item.put(KEY_MEDIA_PATH, file.getAbsolutePath());
                            item.put(KEY_MEDIA_TITLE, file.getName());
                            item.put(KEY_POSITION, position ++);
                            mMediaList.add(item);

                            Logs.logd("loadAudios: ", "" + file.getName());

                        }
                    }
                }
            }
        }

        // Used only when no volume yielded audio: eight fixed stream URLs, each titled with a
        // fixed prefix and its 1-based number, so the third is numbered 3 at position 2.
        if(mMediaList.isEmpty()) {
            String[] urls = new String[]{
                    "http://media-host.example/music/Bandari%20-%20Beyond%20the%20Sundial.mp3",
                    "http://media-host.example/music/Bandari%20-%20Comptine%20d'un%20autre%20e%CC%81te%CC%81.mp3",
                    "http://media-host.example/music/Bandari%20-%20Don%C2%B4t%20Know%20Much.mp3",
                    "http://media-host.example/music/Bandari%20-%20Give%20Me%20Your%20Hand.mp3",
                    "http://media-host.example/music/Bandari%20-%20Moon%20River.mp3",
                    "http://media-host.example/music/Bandari%20-%20Suddenly.mp3",
                    "http://media-host.example/music/Chris%20de%20Burgh%20-%20When%20Winter%20Comes.mp3",
                    "http://media-host.example/music/%E5%A4%A9%E7%A9%BA%E4%B9%8B%E5%9F%8E%20(%E9%92%A2%E7%90%B4%E7%89%88).mp3",
            };
            for(int i=0; i < urls.length; i++) {
                mMediaList.add(makeSongItem(urls[i], "曲目" + (i+1), i));
            }
        }

        // Called synchronously with the live list, the same object that getMediaList returns.
        if(callback != null) {
            callback.onLoaded(this, mMediaList);
        }
    }

    /**
     * The suffix test is case-sensitive: song.mp3 passes, while song.MP3 and song.flac do not;
     * directories and missing files return false.
     */
    private boolean isAudioFile(File file) {

        if(file.isFile()) {
            //.mp3/.wma/.wav

            String name = file.getName();
            if(name.endsWith(".mp3")) {
                return true;
            }
            if(name.endsWith(".wav")) {
                return true;
            }
            if(name.endsWith(".wma")) {
                return true;
            }

            return false;

        }else if(file.isDirectory()){
            return false;
        }
        return false;
    }

    private Map<String, Object> makeSongItem(String path, String title, int position) {
        // Builds the same three-key map that loadAudios builds inline.
        Map<String, Object> item = new HashMap<>();
        item.put(KEY_MEDIA_PATH, path);
        item.put(KEY_MEDIA_TITLE, title);
        item.put(KEY_POSITION, position);
        return item;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(mMediaPlayer != null) {
            // After release the field is nulled, so isPlaying, pause and resume then do nothing.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public void stop() {
        // Asks the system to stop; a service that is still bound stays alive until its clients
        // unbind.
        stopSelf();
    }

    public boolean isPlaying() {
        if(mMediaPlayer != null) {
            return mMediaPlayer.isPlaying();
        }
        return false;
    }

    public int getGuidePlayIndex() {
        return mGuidePlayIndex;
    }

    public int getPlayState() {
        return mPlayState;
    }

    public void registerPlayStateChangeListener(PlayStateChangeListener listener) {
        mPlayStateChangeListeners.add(listener);
    }

    public List<Map<String, Object>> getMediaList() {
        return mMediaList;
    }

    public Map<String, Object> getCurrentPlay() {
        // Null when the list is empty; otherwise the map at the current index.
        if(mMediaList.isEmpty()) {
            return null;
        }
        return mMediaList.get(mGuidePlayIndex);
    }

    public void autoPlay() {

        // Replays the current index from its start, but does nothing with an empty list or while
        // audio is already playing.
        if(mMediaList.isEmpty()){
            return;
        }
        if(mMediaPlayer.isPlaying()) {
            return;
        }

        playSongList(mGuidePlayIndex);
    }

    public Map<String, Object> playForward() {

        if(mMediaList.isEmpty()) {
            return null;
        }

        // Wraps: with 5 tracks, index 4 goes to 0; otherwise it steps up by one.
        if(mGuidePlayIndex == mMediaList.size() - 1){
            mGuidePlayIndex = 0;
        }else{
            mGuidePlayIndex ++;
        }
        playSongList(mGuidePlayIndex);

        return mMediaList.get(mGuidePlayIndex);
    }

    public Map<String, Object> playBackward() {
        if(mMediaList.isEmpty()) {
            return null;
        }

        // Wraps the other way: with 5 tracks, index 0 goes to 4.
        if(mGuidePlayIndex == 0){
            mGuidePlayIndex = mMediaList.size() - 1;
        }else{
            mGuidePlayIndex --;
        }
        playSongList(mGuidePlayIndex);

        return mMediaList.get(mGuidePlayIndex);
    }

    public void playSongList(int position) {

        // Position must be in 0..size-1. The index is set first so listeners get the new one; a
        // path is preferred over a MediaStore ID, and an item with neither changes the index
        // without playing or notifying.
        mGuidePlayIndex = position;
        Map<String, Object> item = mMediaList.get(position);
        if(item.containsKey(KEY_MEDIA_PATH)) {
            String path = (String) item.get(KEY_MEDIA_PATH);
            play(path);
        }else if(item.containsKey(KEY_MEDIA_ID)) {
            Long musicId = (Long) item.get(KEY_MEDIA_ID);
            Uri musicUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, musicId);
            play(musicUri);
        }
    }

    private void play(Uri uri) {

        try {
            // Reset returns the player to idle so a new source can be set; PLAYED is reported
            // right after prepareAsync, before sound starts, and onPrepared starts it. If
            // setDataSource throws, nothing is reported and the state stays as it was.
            mPrepared = false;
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(getApplicationContext(), uri);
            mMediaPlayer.prepareAsync();

            mPlayState = PLAYER_STATE_PLAYED;
            for(PlayStateChangeListener l : mPlayStateChangeListeners) {
                l.onPlayStateChange(mGuidePlayIndex, mPlayState);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void play(String path) {

        try {
            // Same steps as the Uri version, also catching IllegalStateException from
            // setDataSource or prepareAsync.
            mPrepared = false;
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.prepareAsync();

            mPlayState = PLAYER_STATE_PLAYED;
            for(PlayStateChangeListener l : mPlayStateChangeListeners) {
                l.onPlayStateChange(mGuidePlayIndex, mPlayState);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void pause() {
        if(mMediaPlayer != null) {
            // A track still preparing can't be paused yet; onPrepared then leaves it unstarted.
            if(mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
            // Marked PAUSE even if nothing was sounding yet, and the position is saved in
            // milliseconds before listeners are told.
            mPlayState = PLAYER_STATE_PAUSE;
            mCurrentPosition = mMediaPlayer.getCurrentPosition();

            for(PlayStateChangeListener l : mPlayStateChangeListeners) {
                l.onPlayStateChange(mGuidePlayIndex, mPlayState);
            }
        }
    }

    public void resume() {
        if(mMediaPlayer != null) {
            mPlayState = PLAYER_STATE_PLAYED;
            // A track still preparing is started by onPrepared, which sees PLAYED.
            if(mPrepared) {
                mMediaPlayer.start();
            }

            // Listeners hear PLAYED at once, whether or not sound has begun.
            for(PlayStateChangeListener l : mPlayStateChangeListeners) {
                l.onPlayStateChange(mGuidePlayIndex, mPlayState);
            }
        }
    }


    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        Logs.logd("onPrepared: ", "开始播放");
        mPrepared = true;
        // Paused while it prepared: resume() starts it.
        if(mPlayState == PLAYER_STATE_PLAYED) {
            mediaPlayer.start();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Logs.logd("onError: " + what, "播放出错" + extra);
        // Reset leaves the player idle with mPrepared false and the state unchanged; returning
        // false also makes MediaPlayer call onCompletion, so with mLooping the next track is
        // tried.
        mediaPlayer.reset();
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {

        Logs.logd("onCompletion: ", "播放完成");

        // Each completion goes through playForward, so listeners hear PLAYED with the new index.
        if(mLooping) {
            playForward();
        }
    }
}
