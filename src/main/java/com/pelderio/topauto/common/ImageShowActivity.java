/*
 * Shows the image at the intent's "url" extra in a full-screen ImageView scaled to fit, fetched
 * through the loader that UtilTools.initImageLoader returns.
 */
package com.pelderio.topauto.common;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

public class ImageShowActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(imageView);
        UtilTools.initImageLoader(this).displayImage(getIntent().getStringExtra("url"), imageView);
    }
}
