/*
 * Feeds a product's image carousel. The list starts empty, and addMore turns raw image entries
 * into URLs and appends them. Each item is a full-size SimpleDraweeView whose image is loaded
 * through the application's imageX helper. Only the first item also receives a separate thumbnail,
 * and clicks on any item go to one listener that can be set at any time.
 */
package com.solrilio.tvalbum.details.v2;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solrilio.tvalbum.app.YmtApplication;
import com.solrilio.tvalbum.utils.Logs;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品轮播图
 */
public class ImageRecyclerAdapter extends RecyclerView.Adapter {
    public List<String> mImages;
    public String mFirstThumb; // 第一张的小图片
    public View.OnClickListener mOnClickListener;
    public int mProductId;

    public ImageRecyclerAdapter(String url, String firstThumb, int id) {
        mProductId = id;
        Logs.logd("ImageRecyclerAdapter#构造 ", "" + mProductId);
        // The list starts empty, and items appear only after addMore.
        mImages = new ArrayList<>();
        mFirstThumb = firstThumb;
    }

    // 获取该商品后UI的更新
    public void addMore(List<String> images) {
        if (mImages == null || images == null) {
            return;
        }
        // Entries are appended rather than replaced, so calling addMore twice keeps both batches,
        // duplicates included.
        for (String p:images) {
            if (p == null) continue;
            // Anything starting with http, which also covers https, is kept as a complete URL.
            if (p.startsWith("http")) {
                mImages.add(p);
            } else {
                // id或者名字，去拼接 URL 图片路径
                if (!TextUtils.isEmpty(p)) {
                    // For example, an entry abc becomes the fixed base address followed by
                    // abc/webp.
                    String url = "https://wzhimages.oss-cn-shenzhen.aliyuncs.com/" + p + "/webp";
                    mImages.add(url);
                }
            }
        }
        // A full refresh rebinds every item, because the appended range is not tracked.
        notifyDataSetChanged();
    }

    public void setProductId(int id) {
        this.mProductId =  id;
    }
    @Override
    public int getItemCount() {
        return null != mImages ? mImages.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SimpleDraweeView holderView = (SimpleDraweeView)holder.itemView;
        String url = null != mImages ? mImages.get(position) : null;
        Logs.logd("ImageRecyclerAdapter#onBindViewHolder: ", "图片在加载");

        // Only position 0 passes mFirstThumb as the third argument to display; every other slide
        // passes null there.
        if (position == 0) {
            YmtApplication.sSelf.imageX().display(holderView, url, mFirstThumb, true);
        } else {
            YmtApplication.sSelf.imageX().display(holderView, url, null, true);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        SimpleDraweeView sdv = new SimpleDraweeView(parent.getContext());
        Logs.logd("ImageRecyclerAdapter#onCreateViewHolder: ", "图片ViewHolder创建" + mProductId);
        sdv.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The wrapper reads mOnClickListener at click time, so a listener set after the views
        // exist still takes effect, and clicks made before one is set are ignored.
        sdv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null !=  mOnClickListener) {
                    mOnClickListener.onClick(view);
                }
            }
        });

        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass around the image
        // view.
        return new RecyclerView.ViewHolder(sdv) {
        };
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }
}
