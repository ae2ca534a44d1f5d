/*
 * Image grid fragment for the recommend screen; all behaviour comes from ImageGridFragment.
 */
package com.solrilio.tvalbum.details.recommend;

import com.solrilio.tvalbum.level.ImageGridFragment;

public class RecommendFragment extends ImageGridFragment {
    public RecommendFragment() {
        super();
    }
}
