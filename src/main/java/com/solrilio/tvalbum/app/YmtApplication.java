/*
 * Serves as the process-wide Application object. onCreate builds the log system, analytics and
 * push, the user, crash reporting and the Fresco image engine in that order, then tracks
 * activities through lifecycle callbacks. Other code reaches this shared state through app(),
 * which returns the static sSelf set in onCreate. Push messages whose action is install may open
 * DownloadActivity, depending on company id and a version range. The image disk cache goes onto a
 * mounted, non-emulated storage volume when one is found. quitApp finishes the tracked activities,
 * unbinds playback, closes the log and kills the process.
 */
package com.solrilio.tvalbum.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.solrilio.tvalbum.api.download.OnProgressCallback;
import com.solrilio.tvalbum.app.image.engine.FrescoEngine;
import com.solrilio.tvalbum.app.image.engine.ImageEngine;
import com.solrilio.tvalbum.diagnosis.LogSystem;
import com.solrilio.tvalbum.launch.DownloadActivity;
import com.solrilio.tvalbum.playback.PlaybackService;
import com.solrilio.tvalbum.preferences.Cache;
import com.solrilio.tvalbum.preferences.ImageCachePref;
import com.solrilio.tvalbum.preferences.User;
import com.solrilio.tvalbum.utils.Installation;
import com.solrilio.tvalbum.utils.Logs;
import com.solrilio.tvalbum.utils.MemoryUtil;
import com.solrilio.tvalbum.utils.Networks;
import com.bytedance.boost_multidex.BoostMultiDex;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UHandler;
import com.umeng.message.entity.UMessage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YmtApplication extends Application implements OnProgressCallback {

    public static final int PRODUCT_COLUMNS_NUMBER = 4;

    /**
     * Assigned in onCreate, so app() returns null until the Application has been created.
     */
    public static YmtApplication sSelf;

    public boolean mOffline;

    public User mUser;

    public boolean mDebug;

    public PlaybackService mPlaybackService;

    public boolean mIsBackgroundServiceBound;

    public Activity mCurrentActivity;

    /**
     * Activities in creation order: added on create and removed on destroy. getCurrentActivity
     * falls back to the last entry, and quitApp finishes each one.
     */
    public List<Activity> mActivities = new ArrayList<>();

    /**
     * Kept by launchPlaybackService so that unBindPlaybackService can unbind with the same
     * connection.
     */
    public ServiceConnection mPlaybackConnect = null;

    public String mDeviceId;

    public ImageEngine mImageEngine;

    public LogSystem mLogSystem;

    /**
     * The "offline" preferences file, opened in initFresco, whose image_cache_size entry gives the
     * default disk cache cap.
     */
    public SharedPreferences mOfflinePreferences;

    /**
     * Receiver for onProgress; while it is null, progress reports are dropped.
     */
    public OnProgressCallback mOnProgressCallback;

    public static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // cmdline holds the NUL-separated arguments with no newline, so readLine returns them
            // all.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                // trim strips leading and trailing characters up to U+0020, which includes NUL;
                // for example "com.x\0" becomes "com.x".
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        // Reached only when reading failed, so callers get null rather than an exception.
        return null;
    }

    public static YmtApplication app() {
        return sSelf;
    }

    public boolean isDebug() {
        return mDebug;
    }

    public boolean isOffline() {
        return mOffline;
    }

    public String deviceId() {
        // Computed once from Installation and cached; setDeviceId can replace it.
        if (TextUtils.isEmpty(mDeviceId)) {
            mDeviceId = Installation.id(this);
        }
        return mDeviceId;
    }

    public void setDeviceId(String id) {
        mDeviceId = id;
    }

    public User user() {
        return mUser;
    }

    public void setDebug(boolean d) {
        mDebug = d;
        // The app's log records only in debug mode, so one switch serves both.
        getLogSystem().mEnable = d;
    }

    public PlaybackService getPlaybackService() {
        return mPlaybackService;
    }

    public void setPlaybackService(PlaybackService service) {
        mPlaybackService = service;
    }

    public boolean isBackgroundServiceRunning() {
        return mIsBackgroundServiceBound;
    }

    public Activity getCurrentActivity() {
        // onActivityDestroyed nulls the current activity, so this recovers the most recently
        // created live one. For example, if A and then B were created and B was destroyed, this
        // returns A.
        if (mCurrentActivity == null && !mActivities.isEmpty()) {
            mCurrentActivity = mActivities.get(mActivities.size() - 1);
        }
        return mCurrentActivity;
    }

    public void launchPlaybackService(ServiceConnection connection) {
        mPlaybackConnect = connection;
        PlaybackService.start(this, connection);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super so the base context exists, and before onCreate touches any classes.
        BoostMultiDex.install(this);
    }

    @Override
    public void onCreate() {
        // Created before initUMeng because recordLog silently skips while mLogSystem is null.
        mLogSystem = new LogSystem(this);
        super.onCreate();
        sSelf = this;
        initUMeng();
        // Assigned only after initUMeng, which is why the push token callback guards against a
        // null mUser.
        mUser = new User(this);
        // The crash handler receives maps built once here from the current user, package and
        // device values.
        CrashHandler.getInstance().setup(this.getApplicationContext(), userInfo(mUser), appInfo(), deviceInfo());
        // Must follow the creation of mUser, because trackImageCache reads the user's token.
        initFresco();

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // The current activity is set on both create and resume, so it follows whichever
                // activity came forward last.
                mCurrentActivity = activity;
                mActivities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                mCurrentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Cleared even when the destroyed activity was not the current one;
                // getCurrentActivity then falls back to the list.
                mCurrentActivity = null;
                mActivities.remove(activity);
            }
        });
    }

    private Map<String, String> userInfo(User user) {
        Map<String, String> userMap = new HashMap<>();
        // Appending "" turns the numeric company id into a string value.
        userMap.put("company_id", user.getCompanyId() + "");
        userMap.put("company_name", user.getCompanyName());
        userMap.put("push_token", user.getUPushToken());
        return userMap;
    }

    private Map<String, String> appInfo() {
        Map<String, String> appMap = new HashMap<>();
        appMap.put("device_id", deviceId());
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appMap.put("version_code", packageInfo.versionCode + "");
            appMap.put("version_name", packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appMap;
    }

    private Map<String, String> deviceInfo() {
        Map<String, String> deviceMap = new HashMap<>();

        deviceMap.put("model", Build.BRAND + "/" + Build.MANUFACTURER + " " + Build.MODEL);
        deviceMap.put("os_version", "Android " + Build.VERSION.RELEASE);
        // Available memory is formatted as a readable size, and the total is shown as MemoryUtil
        // returns it.
        deviceMap.put("memory", Formatter.formatFileSize(this, MemoryUtil.getAvailableMemory()) + "/" + MemoryUtil.getTotalMemory(this));
        deviceMap.put("inner_ip", Networks.getIP(getApplicationContext()));
        return deviceMap;
    }

    private void initUMeng() {
        //umeng
        UMConfigure.setLogEnabled(false);
        // Read from the manifest meta-data key UMENG_CHANNEL; the push handler below also uses it
        // to filter installs.
        String umengChannel = getUmengChannel();
        UMConfigure.init(this, "YOUR_UMENG_APPKEY", umengChannel, 2, "YOUR_UMENG_MESSAGE_SECRET");
        recordLog("友盟初始化");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

        //umeng推送初始化
        PushAgent pushAgent = PushAgent.getInstance(this);
        pushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String token) {
                recordLog("友盟推送注册成功>> " + token);
                Logs.logd("友盟推送注册成功", "token>" + token);
                // A token that arrives before onCreate assigns mUser is logged but not saved.
                if (mUser != null) {
                    mUser.saveUPushToken(token);
                }
            }

            @Override
            public void onFailure(String s, String s1) {
                Logs.logd("友盟推送注册失败", s + ">" + s1);
                recordLog("友盟推送注册失败>" + s + ">" + s1);
            }
        });

        //接受友盟推送消息
        pushAgent.setMessageHandler(new UHandler() {
            @Override
            public void handleMessage(Context context, UMessage uMessage) {
                if (uMessage == null) {
                    return;
                }
                // Messages without a raw JSON body are ignored without any logging.
                JSONObject obj = uMessage.getRaw();
                if (obj == null) {
                    return;
                }
                recordLog("友盟推送消息>" + obj.toString());
                Logs.logd("友盟推送消息", obj.toString());

                try {
                    String custom = uMessage.custom;
                    if (custom != null) {
                        // getString and getInt throw JSONException when action, url, extra or
                        // company_id is missing, and the catch below then drops the message. The
                        // title field is optional.
                        JSONObject customObj = new JSONObject(custom);
                        String action = customObj.getString("action");
                        String url = customObj.getString("url");
                        String title = null;
                        if (customObj.has("title")) {
                            title = customObj.getString("title");
                        }
                        String versionName = customObj.getString("extra");
                        int companyId = customObj.getInt("company_id");

                        // Only install is acted on; any other action is just logged.
                        if (action.equals("install")) {
                            // A matching company downloads with the title, whatever the installed
                            // version.
                            if (mUser.getCompanyId() == companyId) {
                                Logs.logd("友盟推送安装>> 当前公司Id：" + mUser.getCompanyId() + "||推送公司Id:" + companyId);
                                DownloadActivity.start(context, url, title, versionName);
                            } else {
                                // Builds from the "xaiomi" channel never start installs pushed for
                                // a different company.
                                if ("xaiomi".equals(umengChannel)) {//如果为小米渠道的包，屏蔽通过友盟推送的安装包
                                    return;
                                }
                                // -1 means that bound is absent; any value of 0 or less disables
                                // that side of the range.
                                int minVersionCode = -1;
                                int maxVersionCode = -1;

                                if (customObj.has("min_ver")) {
                                    minVersionCode = customObj.getInt("min_ver");
                                }
                                if (customObj.has("max_ver")) {
                                    maxVersionCode = customObj.getInt("max_ver");
                                }

                                try {
                                    PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                                    int versionCode = packageInfo.versionCode;
                                    // With min 100 and max 120, version 110 installs and 130 does
                                    // not. With only min 100, any version of 100 or above
                                    // installs. With only max 120, any version up to 120 installs.
                                    // With neither bound set, nothing starts.
                                    if (minVersionCode > 0) {
                                        if (maxVersionCode > 0) {
                                            if (versionCode >= minVersionCode && versionCode <= maxVersionCode) {
                                                DownloadActivity.start(context, url, versionName);
                                            }
                                        } else {
                                            if (versionCode >= minVersionCode) {
                                                DownloadActivity.start(context, url, versionName);
                                            }
                                        }
                                    } else {
                                        if (maxVersionCode > 0) {
                                            if (versionCode <= maxVersionCode) {
                                                DownloadActivity.start(context, url, versionName);
                                            }
                                        }
                                    }

                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化Fresco
     */
    private void initFresco() {
        // Opened here, before the engine exists, because the cache cap is read from it.
        mOfflinePreferences = getSharedPreferences("offline", MODE_PRIVATE);

        // 默认磁盘缓存上限 50GB
        long frescoSpace = mOfflinePreferences.getLong("image_cache_size", Cache.MAX_SIZE);

        String frescoCache = "";

        if (TextUtils.isEmpty(frescoCache)) {
            //检测U盘情况
            File usbFile = getTargetExternalDevice();
            //如果检测到有外接设备，则按其剩余空间设定缓存大小
            // Without a USB drive the cache path stays empty, so Fresco keeps its cache on internal
            // storage.
            if (usbFile != null) {
                frescoSpace = usbFile.getFreeSpace();
                // The cap becomes the smaller of the volume's free space and Cache.MAX_SIZE,
                // replacing the preference value; for example, 20 GB free under a larger cap gives
                // 20 GB.
                frescoSpace = Math.min(usbFile.getFreeSpace(), Cache.MAX_SIZE);
                frescoCache = getExternalImageCache(usbFile);
            }

            if (!TextUtils.isEmpty(frescoCache)) {
                // Reports the chosen external path as an image_cache analytics event.
                trackImageCache(frescoCache);
                Logs.logd("检测到U盘数据", frescoCache);
            }
        }
        if (TextUtils.isEmpty(frescoCache)) {
            // The same event carries a placeholder text when no external cache path was set.
            trackImageCache("该用户无U盘缓存");
        }

        recordLog("缓存目录设定>> " + frescoCache);
        mImageEngine = new FrescoEngine();
        // setCache must precede init so the engine starts with this path and cap.
        mImageEngine.setCache(frescoCache, frescoSpace).init();
    }

    private String getExternalImageCache(File usbFile) {
        // The folder name comes from ImageCachePref, the same name that getTargetExternalDevice
        // looks for.
        File cache = new File(usbFile, ImageCachePref.getFrescoCacheDir(this));
        if (cache.exists()) {
            return cache.getAbsolutePath();
        } else {
            // Either branch returns the same absolute path; a missing folder is created first.
            cache.mkdirs();
            return cache.getAbsolutePath();
        }
    }

    private void trackImageCache(String image_path) {
        Map<String, Object> map = new HashMap<>();
        // Logged-out users are reported under a fixed placeholder instead of an empty token.
        map.put("user_token", TextUtils.isEmpty(mUser.getToken()) ? "未登录用户" : mUser.getToken());
        map.put("cache_path", image_path);
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            map.put("app_version", packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The time part uses hyphens and is formatted in the default locale and time zone.
        map.put("upgrade_time", new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(new Date()));
        map.put("device_model", Build.MODEL);
        // SDK_INT is stored here as an Integer, while onTrimMemory sends it as a string.
        map.put("system_version", Build.VERSION.SDK_INT);
        MobclickAgent.onEventObject(this, "image_cache", map);
    }

    private boolean tryWriteCache(String post) {
        // File.canWrite is false both for an unwritable path and for one that does not exist.
        File out = new File(post);
        return out.canWrite();
    }

    /**
     * 当系统空闲内存处于不同阶段时，系统会回调onTrimMemory()方法，通知各个正在运行的程序释放内存。
     * 这儿会主动调用fresco框架的clearMemoryCaches()方法，减少不必要的crash几率。
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Clears Fresco's memory caches at every trim level, not only the severe ones.
        Fresco.getImagePipeline().clearMemoryCaches();
        Map<String, String> map = new HashMap<>();
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            map.put("app_version", packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        map.put("upgrade_time", new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(new Date()));
        map.put("device_model", Build.MODEL);
        map.put("system_version", Build.VERSION.SDK_INT + "");
        // Every trim callback sends a low_memory event with the version, time and device fields.
        MobclickAgent.onEvent(this, "low_memory", map);
    }

    public void quitApp() {
        // Finishes each tracked activity that is non-null and not already destroyed.
        for (Activity activity : mActivities) {
            if (activity == null) {
                continue;
            }
            if (activity.isDestroyed()) {
                continue;
            }
            activity.finish();
        }

        // Playback is unbound and the log closed before the process is killed, so no buffered log
        // output is lost.
        unBindPlaybackService();
        if (mLogSystem != null) {
            mLogSystem.close();
            // Nulled so that recordLog stops writing; getLogSystem would build a new instance if
            // called again.
            mLogSystem = null;
        }
        sysQuit();
    }

    public void unBindPlaybackService() {
        if (mPlaybackConnect != null) {
            try {
                // An IllegalArgumentException from the unbind call is printed and otherwise
                // ignored.
                PlaybackService.unbind(YmtApplication.this, mPlaybackConnect);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }
    public void sysQuit() {
        int pid = android.os.Process.myPid();
        // Kills this app's own process; System.exit follows as a second path out.
        android.os.Process.killProcess(pid);
        System.exit(0);
    }

    public void flushLogs() {
        if (mLogSystem != null) {
            // Closes the log but keeps the reference, unlike quitApp.
            mLogSystem.close();
        }
    }

    public LogSystem getLogSystem() {
        if (mLogSystem == null) {
            // Rebuilt lazily when null, for example after quitApp; setDebug depends on this method
            // returning a non-null instance.
            mLogSystem = new LogSystem(this);
        }
        return mLogSystem;
    }

    public ImageEngine imageX() {
        return mImageEngine;
    }

    private File getTargetExternalDevice() {
        List<File> usbPaths = getUsbPaths(this);
        if (!usbPaths.isEmpty()) {
            //如果有可用的路径，再找有指定的Fresco缓存目录的路径优先
            for (File file : usbPaths) {
                File usb = new File(file, ImageCachePref.getFrescoCacheDir(this));
                if (usb.exists()) {
                    return file;
                }
            }
            // With no existing folder, the first volume found is used.
            return usbPaths.get(0);
        }

        return null;
    }

    /**
     * 可能会找到手机内置sd卡，需要过滤掉包含emulated的路径
     */
    private List<File> getUsbPaths(Context context) {
        List<File> paths = new ArrayList<File>();

        try {
            final StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            // getVolumePaths and getVolumeState are reached by reflection. Any failure is caught,
            // and the method returns whatever volumes were collected up to that point.
            final Method getVolumePaths = StorageManager.class.getMethod("getVolumePaths");
            final String[] volumePaths = (String[]) getVolumePaths.invoke(storageManager);

            Method getVolumeState = StorageManager.class.getMethod("getVolumeState", String.class);
            for (int i = 0; i < volumePaths.length; i++) {
                String path = volumePaths[i];
                final Object state = getVolumeState.invoke(storageManager, path);
                // Paths containing "emulated" are internal shared storage rather than removable
                // drives.
                if (path.contains("emulated")) {
                    continue;
                }
                // Only volumes whose state equals MEDIA_MOUNTED are kept.
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    paths.add(new File(path));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paths;
    }

    private void recordLog(String msg) {
        if (mLogSystem != null) {
            // Entries are tagged with this class's simple name.
            mLogSystem.record(YmtApplication.class.getSimpleName(), msg);
        }
    }

    @Override
    public void onProgress(int current, int total, String msg) {
        if (mOnProgressCallback != null) {
            mOnProgressCallback.onProgress(current, total, msg);
        }
    }

    public void setOffline(boolean offline) {
        // The field is written only when the value actually changes.
        if (mOffline != offline) {
            mOffline = offline;
        }
    }

    private String getUmengChannel() {
        String channel = null;
        try {
            PackageManager pm = getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // Returns null when the package lookup fails.
            channel = appInfo.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channel;
    }

}
