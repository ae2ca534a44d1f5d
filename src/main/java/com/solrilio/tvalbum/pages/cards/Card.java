package com.solrilio.tvalbum.pages.cards;

/**
 * 卡片数据：标题、图片地址和展示类型。
 * The type picks the presenter in {@link CardPresenterSelector}, so a card built as one type and
 * then given another through setType is drawn as the later one.
 */
public class Card {
    public Type mType;
    public String mTitle;
    public String mImageUrl;

    public Card(Type type) {
        mType = type;
    }

    public Type getType() {
        return mType;
    }

    public void setType(Type type) {
        mType = type;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    /**
     * 卡片的视觉样式，每种对应不同尺寸的卡片
     */
    public enum Type {
        DEFAULT,
        GRID_SQUARE,
        MOVIE_BASE,
        MOVIE_COMPLETE,
        SQUARE_BIG,
        GAME,
        ICON
    }
}
