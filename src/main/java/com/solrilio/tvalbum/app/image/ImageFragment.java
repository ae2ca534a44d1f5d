/*
 * Shows one image URL filling its container in a focusable Fresco drawee view. newInstance packs
 * the URL, a placeholder resource id and a progress flag into the fragment arguments. onCreate
 * reads the URL and an optional ImageEngine from those arguments. onCreateView builds and styles
 * the view from the placeholder and progress arguments. onViewCreated then loads the URL through
 * the engine if one was found, or straight into the view otherwise.
 */
package com.solrilio.tvalbum.app.image;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solrilio.tvalbum.app.BaseFragment;
import com.solrilio.tvalbum.app.image.engine.ImageEngine;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 显示图片框架
 * 没有定制需求的，可用显示图片
 */
public class ImageFragment extends BaseFragment {

    public static final String KEY_URL = "KEY_URL";
    public static final String KEY_PLACEHOLDER_IMAGE = "KEY_PLACEHOlDER_IMAGE";
    public static final String KEY_SHOW_PROGRESS = "KEY_SHOW_PROGRESS";
    /**
     * newInstance never writes this key, so onCreate finds an engine only when a caller has put a
     * Serializable ImageEngine into the arguments under it.
     */
    public static final String KEY_IMAGE_ENGINE = "KEY_IMAGE_ENGINE";
    public String mUrl;
    public ImageEngine mImageEngine;

    /**
     * Passing -1 as placeholderImage is the one value that makes onCreateView skip the
     * placeholder.
     */
    public static ImageFragment newInstance(String url, int placeholderImage, boolean showProgress) {

        Bundle args = new Bundle();

        args.putString(KEY_URL, url);
        args.putInt(KEY_PLACEHOLDER_IMAGE, placeholderImage);
        args.putBoolean(KEY_SHOW_PROGRESS, showProgress);
        ImageFragment fragment = new ImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing key yields null here, which sends onViewCreated down the plain setImageURI
            // path.
            mImageEngine = (ImageEngine) arguments.getSerializable(KEY_IMAGE_ENGINE);
            mUrl = arguments.getString(KEY_URL);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The container's context is preferred; the fragment's own context is the fallback when
        // the view has no parent yet.
        Context context;
        if (container != null) {
            context = container.getContext();
        } else {
            context = getContext();
        }
        // With no context at all no drawee view can be built, so the superclass view is returned
        // instead.
        if (context == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        Bundle arguments = getArguments();

        SimpleDraweeView draweeView = new SimpleDraweeView(context);
        // Focusable so the image view itself can take focus.
        draweeView.setFocusable(true);
        GenericDraweeHierarchy hierarchy = draweeView.getHierarchy();
        if (hierarchy != null) {
            // FIT_CENTER scales the image to fit inside the view while keeping its aspect ratio,
            // so nothing is cropped.
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        }
        if (arguments != null) {
            // Only -1 disables the placeholder; any other value, including the 0 that getInt
            // returns for a missing key, is passed on as a resource id.
            int resId = arguments.getInt(KEY_PLACEHOLDER_IMAGE);
            if (resId != -1 && hierarchy != null) {
                hierarchy.setPlaceholderImage(resId);
            }
        }
        if (arguments != null && hierarchy != null) {
            boolean progress = arguments.getBoolean(KEY_SHOW_PROGRESS);
            if (progress) {
                // A ProgressBarDrawable is drawn over the view while the image is still loading.
                hierarchy.setProgressBarImage(new ProgressBarDrawable());
            }
        }
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        draweeView.setLayoutParams(layoutParams);

        return draweeView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The cast relies on onCreateView having returned the SimpleDraweeView it built.
        SimpleDraweeView draweeView = (SimpleDraweeView) view;
        if (mImageEngine != null) {
            // No low-res URL is given and false keeps the scale type set in onCreateView.
            mImageEngine.display(draweeView, mUrl, null, false);
        } else {
            draweeView.setImageURI(mUrl);
        }
    }
}
