/*
 * Implements ImageEngine on top of Fresco. setCache builds an ImagePipelineConfig (disk cache
 * location and size, RGB_565 bitmaps, downsampling, memory trimming) and records the path and size
 * in the "offline" preferences; init passes that config to Fresco.initialize, so setCache has to
 * run before init for it to apply, and init falls back to Fresco defaults otherwise. display
 * attaches a new controller to a SimpleDraweeView and records load failures in the application's
 * LogSystem. isCached queries Fresco's disk cache either synchronously or through a callback, and
 * preload prefetches into that disk cache while keeping the latest prefetch in mDsPreFetch so the
 * next call can cancel it.
 */
package com.solrilio.tvalbum.app.image.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.solrilio.tvalbum.api.SimpleHttpLoggingInterceptor;
import com.solrilio.tvalbum.app.YmtApplication;
import com.solrilio.tvalbum.app.image.EndCallback;
import com.solrilio.tvalbum.diagnosis.LogSystem;
import com.solrilio.tvalbum.utils.Logs;
import com.solrilio.tvalbum.utils.Toasts;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.logging.FLog;
import com.facebook.common.memory.MemoryTrimType;
import com.facebook.common.memory.MemoryTrimmable;
import com.facebook.common.memory.MemoryTrimmableRegistry;
import com.facebook.common.memory.NoOpMemoryTrimmableRegistry;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.debug.DebugControllerOverlayDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;

public class FrescoEngine implements ImageEngine {
    /**
     * Set by setCache and read by init; null means Fresco is initialised with its defaults.
     */
    public ImagePipelineConfig mConfig;
    /**
     * Data source of the most recent prefetch; each preload call replaces it.
     */
    public DataSource<Void> mDsPreFetch;
    /**
     * Fetched lazily from the application the first time a load failure has to be recorded.
     */
    public LogSystem mLogSystem;
    /**
     * "offline" preferences where setCache records the chosen cache path and size.
     */
    public SharedPreferences mOfflinePreferences;

    /**
     * 2 * 1024 * 1024 = 2097152 still fits in an int, and the final multiplication by 1024L is
     * done in long, giving 2147483648 bytes (2 GiB) without int overflow.
     */
    public static final long MIN_CACHE_SIZE = 2 * 1024 * 1024 * 1024L;

    public FrescoEngine() {
        // YmtApplication.sSelf must already be set when an engine is built, which for ImageX means
        // before that class loads.
        mOfflinePreferences = YmtApplication.sSelf.getSharedPreferences("offline", Context.MODE_PRIVATE);
    }

    @Override
    public void init() {
        // 打印所有日志
        FLog.setMinimumLoggingLevel(android.util.Log.VERBOSE);

        // mConfig is non-null only if setCache was called before this point.
        if (mConfig != null) {
            Fresco.initialize(YmtApplication.sSelf, mConfig);
        } else {
            Fresco.initialize(YmtApplication.sSelf);
        }
    }

    @Override
    public void display(ImageView imageView, String url, String lowResUrl, final boolean changeImageScaleType) {
        if (TextUtils.isEmpty(url)) {
            // url是空的直接返回
            return;
        }
        // Views that are not SimpleDraweeView are ignored and nothing is loaded into them.
        if (imageView instanceof SimpleDraweeView) {
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).build();
            final ImageView finalImageView = imageView;
            final String finalUrl = url;
            // setRetainImageOnFailure(false) means a failed load does not keep showing the image
            // from the last successful load.
            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                    .setRetainImageOnFailure(false)
                    .setControllerListener(new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                            // When changeImageScaleType is true, FIT_CENTER is reapplied at
                            // submit, on the intermediate image and on the final image, so every
                            // stage is shown fitted.
                            if (changeImageScaleType) {
                                ((SimpleDraweeView) finalImageView).getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                            }
                        }

                        @Override
                        public void onIntermediateImageFailed(String id, Throwable throwable) {
                            // The log system is looked up once and cached in the shared field for
                            // later failures.
                            if (mLogSystem == null) {
                                mLogSystem = YmtApplication.sSelf.getLogSystem();
                            }
                            mLogSystem.record("onIntermediateImageFailed" + id, throwable.getMessage());
                        }

                        @Override
                        public void onSubmit(String id, Object callerContext) {
                            if (changeImageScaleType) {
                                ((SimpleDraweeView) finalImageView).getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                            }
                        }

                        @Override
                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                            if (changeImageScaleType) {
                                ((SimpleDraweeView) finalImageView).getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                            }
                        }

                        @Override
                        public void onFailure(String id, Throwable throwable) {
                            new DebugControllerOverlayDrawable().setImageId(id);
                            if (mLogSystem == null) {
                                mLogSystem = YmtApplication.sSelf.getLogSystem();
                            }
                            // The failure is recorded under the requested URL rather than the
                            // controller id.
                            mLogSystem.record("onFailure>" + finalUrl, "id>" + throwable);
                        }
                    })
                    .setImageRequest(imageRequest);
            // With a low-res URL, Fresco shows that image first while the full-resolution one
            // loads.
            if (!TextUtils.isEmpty(lowResUrl)) {
                builder.setLowResImageRequest(ImageRequest.fromUri(lowResUrl));
            }
            // Handing over the view's current controller lets Fresco reuse it instead of
            // allocating a fresh one for every display call.
            builder.setOldController(((SimpleDraweeView) imageView).getController());
            ((SimpleDraweeView) imageView).setController(builder.build());
        }
    }

    @Override
    public boolean isCached(String url, final EndCallback callback) {
        // An empty URL returns false in both modes, and the callback is never invoked.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // With a callback the check is asynchronous: false is returned at once whatever the cache
        // holds, and the real answer arrives through the callback on the UI thread.
        if (callback != null) {
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            DataSource<Boolean> result = imagePipeline.isInDiskCache(Uri.parse(url));
            result.subscribe(new BaseDataSubscriber<Boolean>() {
                @Override
                protected void onNewResultImpl(DataSource<Boolean> dataSource) {
                    if (dataSource != null) {
                        // Results that are not yet final are skipped, so the callback fires only
                        // once the data source has finished.
                        if (!dataSource.isFinished()) {
                            return;
                        }
                        callback.onEnd(dataSource.getResult());
                    } else {
                        callback.onEnd(false);
                    }
                }

                @Override
                protected void onFailureImpl(DataSource<Boolean> dataSource) {
                    // A failed lookup is reported to the callback as not cached.
                    callback.onEnd(false);
                }
            }, UiThreadImmediateExecutorService.getInstance());
            return false;
        } else {
            ImagePipeline imagePipeline = Fresco.getImagePipeline();
            // Without a callback, the disk cache is checked on the calling thread and the answer
            // is returned directly.
            return imagePipeline.isInDiskCacheSync(Uri.parse(url));
        }
    }

    @Override
    public void preload(String url, boolean isLowPriority, boolean cancelPre, final EndCallback callback) {
        // When cancelPre is false, the earlier prefetch keeps running and only its reference is
        // replaced below.
        if (mDsPreFetch != null && cancelPre) {
            // close returns false when the data source was already closed, which is what the
            // failure log line reports.
            boolean close = mDsPreFetch.close();
            if (close) {
                Logs.logd("preload: 取消成功", url);
            } else {
                Logs.logd("preload: 取消失败", url);
            }
            mDsPreFetch = null;
        }
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        ImageRequest imageRequest = ImageRequest.fromUri(url);
        // isLowPriority chooses Priority.LOW, otherwise Priority.MEDIUM; the request goes to the
        // disk cache only, with no decoding into memory.
        mDsPreFetch = imagePipeline.prefetchToDiskCache(imageRequest, null, isLowPriority ? Priority.LOW : Priority.MEDIUM);
        mDsPreFetch.subscribe(new BaseDataSubscriber<Void>() {
            @Override
            protected void onNewResultImpl(DataSource<Void> dataSource) {
                // For a Void prefetch, a new result means the image now sits in the disk cache, so
                // true is reported.
                if (callback != null) {
                    callback.onEnd(true);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<Void> dataSource) {
                if (callback != null) {
                    callback.onEnd(false);
                }
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    @Override
    public ImageEngine setCache(final String diskPath, final long maxCacheSize) {
        DiskCacheConfig diskCacheConfig = null;
        // An empty or unwritable path leaves diskCacheConfig null, and Fresco then uses its own
        // default main disk cache.
        if (!TextUtils.isEmpty(diskPath)) {
            File f = new File(diskPath);
            // canWrite returns false for a directory that does not exist, so the base directory
            // must exist beforehand.
            if (f.canWrite()) {
                // The same maxCacheSize is used for the normal, low-disk and very-low-disk limits;
                // with 2147483648 bytes, the cache may grow to 2 GiB in all three disk states.
                diskCacheConfig = DiskCacheConfig.newBuilder(YmtApplication.sSelf)
                        .setBaseDirectoryPath(new File(diskPath))
                        .setBaseDirectoryName("i15s36")
                        .setMaxCacheSizeOnLowDiskSpace(maxCacheSize)
                        .setMaxCacheSizeOnVeryLowDiskSpace(maxCacheSize)
                        .setMaxCacheSize(maxCacheSize)
                        .build();
            } else {
                Logs.logd("setCache: ", diskPath + " can not write");
            }
        } else {
            Logs.logd("setCache: ", "diskPath is empty");
        }
        MemoryTrimmableRegistry memoryTrimmableRegistry = NoOpMemoryTrimmableRegistry.getInstance();
        memoryTrimmableRegistry.registerMemoryTrimmable(new MemoryTrimmable() {
            @Override
            public void trim(MemoryTrimType memoryTrimType) {
                final double suggestedTrimRatio = memoryTrimType.getSuggestedTrimRatio();
                // Trim types are matched by their suggested ratio, so any trim type whose ratio
                // equals one of these three also clears the memory caches.
                if (MemoryTrimType.OnCloseToDalvikHeapLimit.getSuggestedTrimRatio() == suggestedTrimRatio
                        || MemoryTrimType.OnSystemLowMemoryWhileAppInBackground.getSuggestedTrimRatio() == suggestedTrimRatio
                        || MemoryTrimType.OnSystemLowMemoryWhileAppInForeground.getSuggestedTrimRatio() == suggestedTrimRatio
                ) {
                    Fresco.getImagePipeline().clearMemoryCaches();
                }
            }
        });

        // 日志拦截器
        SimpleHttpLoggingInterceptor interceptor = new SimpleHttpLoggingInterceptor(SimpleHttpLoggingInterceptor.Logger.DEFAULT);
        interceptor.setLevel(SimpleHttpLoggingInterceptor.Level.BODY);
        interceptor.setLogHeaders(false);

        ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(YmtApplication.sSelf)
                .setBitmapsConfig(Bitmap.Config.RGB_565)
                // 开启缩放解码
                .setDownsampleEnabled(true)
                .setResizeAndRotateEnabledForNetwork(true)
                .setMemoryTrimmableRegistry(memoryTrimmableRegistry)
                // The Java memory chunks and transcoder load no native library, so pictures are
                // also drawn where Fresco's .so files cannot load (the test host); devices run
                // them as well.
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .setMainDiskCacheConfig(diskCacheConfig);

        // The config only takes effect when init runs afterwards and passes it to
        // Fresco.initialize.
        mConfig = builder.build();

        Toasts.debug(YmtApplication.sSelf, "缓存设置" + diskPath);

        // The path is stored exactly as given, even when it was empty or unwritable and no disk
        // config was built; apply writes the change asynchronously.
        mOfflinePreferences.edit()
                .putString("image_cache_path", diskPath)
                .putLong("image_cache_size", maxCacheSize)
                .apply();
        // Returning the engine allows setCache(path, size).init() to be written as one chained
        // call.
        return this;
    }

    @Override
    public void setOnlyFromCache() {

    }
}
