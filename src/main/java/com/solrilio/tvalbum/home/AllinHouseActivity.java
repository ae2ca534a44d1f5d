/*
 * Configures the shared level-product screen for the whole-house series page: it picks item
 * layouts, backgrounds and zero horizontal spacing for the two category grids, and loads their
 * content by tags. Categories are fetched by company, the level tag group and the page tag. When
 * one is chosen, sub-categories are fetched with its name added as a further filter, and products
 * are fetched by the selected tag names plus the page tag. Each request reports through an
 * EndCallback whose result goes to the parent's update methods. A favourites button opens
 * FavoriteActivity.
 */
package com.solrilio.tvalbum.home;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.BaseGridView;

import com.solrilio.tvalbum.R;
import com.solrilio.tvalbum.api.v1.SerialProductRepository;
import com.solrilio.tvalbum.api.v1.TagsRemoteDataSource;
import com.solrilio.tvalbum.api.v1.TagsRepository;
import com.solrilio.tvalbum.app.image.EndCallback;
import com.solrilio.tvalbum.data.model.Products;
import com.solrilio.tvalbum.data.model.Tag;
import com.solrilio.tvalbum.level.LevelProductActivity;
import com.solrilio.tvalbum.mine.FavoriteActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 全屋套系
 *
 */
public class AllinHouseActivity extends LevelProductActivity {

  /**
   * 启动 {@link AllinHouseActivity}
   *
   * @param context     {@link Context}
   * @param companyId   组织机构ID
   * @param companyName 组织机构名称
   */
  public static void start(Context context, int companyId, String companyName) {
    // The company id and name travel as extras under the parent's keys.
    Intent intent = new Intent(context, AllinHouseActivity.class);
    intent.putExtra(KEY_COMPANY_ID, companyId);
    intent.putExtra(KEY_COMPANY_NAME, companyName);
    context.startActivity(intent);
  }

  /**
   * 标签分层
   */
  public String TAG_LEVEL = "leveltags";
  /**
   * 页面标签
   */
  public String PAGE_TAG_NAME = "全屋套系";

  @Override
  public View generateCategoryItemView(ViewGroup parent) {
    return LayoutInflater.from(parent.getContext())
        .inflate(R.layout.list_item_category, parent, false);
  }

  @Override
  public View generateSubCategoryItemView(ViewGroup parent) {
    return LayoutInflater.from(parent.getContext())
        .inflate(R.layout.list_item_sub_category, parent, false);
  }

  @Override
  public int[] getCategoryItemBackground() {
    // Two drawables: the unchecked one first and the checked one second.
    return new int[]{R.drawable.bg_category_item, R.drawable.bg_category_item_checked};
  }

  @Override
  public int[] getSubCategoryItemBackground() {
    return new int[]{R.drawable.bg_subcategory_item, R.drawable.bg_subcategory_item_checked};
  }

  @Override
  public boolean focusScaleCategory() {
    return false;
  }

  @Override
  public void initCategory(BaseGridView gridView) {
    super.initCategory(gridView);
    // Runs after the parent's setup, so the zero spacing replaces whatever spacing the parent
    // applied.
    gridView.setHorizontalSpacing(0);
  }

  @Override
  public void initSubCategory(BaseGridView gridView) {
    super.initSubCategory(gridView);
    gridView.setHorizontalSpacing(0);
  }

  @Override
  public void initView() {
    super.initView();
    findViewById(R.id.tv_fav).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        FavoriteActivity.start(v.getContext());
      }
    });
  }

  @Override
  public void listSubCategory(int companyId, Tag tag) {
    // 分层标签
    TagsRemoteDataSource seriesSource = new TagsRemoteDataSource(companyId, TAG_LEVEL,
        PAGE_TAG_NAME, tag.getName());
    TagsRepository repository = new TagsRepository(seriesSource);
    repository.request(new EndCallback<List<Tag>>() {

      @Override
      public void onEnd(List<Tag> seriesTags) {
        // 分层标签
        List<Tag> filterTags = new ArrayList<>();
        // A null result still reaches updateSubCategories, as an empty list.
        if (seriesTags != null) {
          for (Tag seriesTag : seriesTags) {
            // Only the id and name of each fetched tag are copied into a new Tag.
            Tag filterTag = new Tag();
            filterTag.setId(seriesTag.getId());
            filterTag.setName(seriesTag.getName());
            filterTags.add(filterTag);
          }
        }
        updateSubCategories(filterTags);
      }
    });
  }

  @Override
  public void listCategory(int companyId) {
    // 分层标签
    TagsRemoteDataSource seriesSource = new TagsRemoteDataSource(companyId, TAG_LEVEL,
        PAGE_TAG_NAME);
    TagsRepository repository = new TagsRepository(seriesSource);
    repository.request(new EndCallback<List<Tag>>() {

      @Override
      public void onEnd(List<Tag> seriesTags) {
        // 分层标签
        List<Tag> filterTags = new ArrayList<>();
        // Same copy as for sub-categories; a null result hands updateCategories an empty list.
        if (seriesTags != null) {
          for (Tag seriesTag : seriesTags) {
            Tag filterTag = new Tag();
            filterTag.setId(seriesTag.getId());
            filterTag.setName(seriesTag.getName());
            filterTags.add(filterTag);
          }
        }
        updateCategories(filterTags);
      }
    });
  }

  @Override
  public void listProducts(ArrayList<String> tags, int companyId, final int pageIndex) {
    // 页面标签：全屋套系
    if (tags != null) {
      // The page tag is appended to the caller's own list, so that list is changed in place; a
      // null list skips this and is passed on as null.
      tags.add(PAGE_TAG_NAME);
    }
    // 获取产品
    SerialProductRepository remoteRepository = new SerialProductRepository(companyId, tags, pageIndex);
    remoteRepository.request(new EndCallback<Products>() {

      @Override
      public void onEnd(Products products) {
        // A null result leaves both the count and the product list untouched.
        if (products != null) {
          // The response total becomes the count; the second argument to updateProducts is true
          // for page index 1 or below, e.g. true for 1 and false for 2.
          setCount(products.getTotal());
          // 商品列表
          updateProducts(products.getProducts(), pageIndex <= 1);
        }
      }
    });
  }

  @Override
  public void setContentView(int layoutResId) {
    // The passed layout id is ignored; every call sets activity_all_house_buy instead.
    super.setContentView(R.layout.activity_all_house_buy);
  }
}
