/*
 * Shows a single image: start puts a string under "KEY_OBJECT", and initView hands that string to
 * a SimpleDraweeView as its image URI. BrandActivity calls start with a product tile's URL.
 */
package com.solrilio.tvalbum.brand;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.solrilio.tvalbum.R;
import com.solrilio.tvalbum.app.BaseActivity;
import com.facebook.drawee.view.SimpleDraweeView;

public class DetailsActivity extends BaseActivity {
    public static void start(Context context, String obj) {
        Intent intent = new Intent(context, DetailsActivity.class);
        intent.putExtra("KEY_OBJECT", obj);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_brand_details);
        super.initView();

        SimpleDraweeView sdv = findViewById(R.id.sdv);
        // getStringExtra returns null when the activity was started without the extra.
        sdv.setImageURI(getIntent().getStringExtra("KEY_OBJECT"));
    }
}
