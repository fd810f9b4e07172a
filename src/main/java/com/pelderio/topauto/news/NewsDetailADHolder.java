/*
 * Shows an advert image in a detail-list row and opens the advert through UtilTools when tapped.
 * With no advert, the row's height is set to zero so it takes no space.
 */
package com.pelderio.topauto.news;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelderio.topauto.advert.Advert;
import com.pelderio.topauto.common.UtilTools;

public class NewsDetailADHolder extends RecyclerView.ViewHolder {

    /**
     * The item view itself must be the ImageView, as the constructor's cast requires.
     */
    ImageView adView;
    ImageLoader imageLoader;

    public NewsDetailADHolder(View itemView) {
        super(itemView);
        adView = (ImageView)itemView;
        imageLoader = UtilTools.initImageLoader(itemView.getContext());
    }

    @Override
    public String toString() {
        return super.toString();
    }

    public void loadADViewWith(final Activity activity, final Advert advert){
        if (advert != null) {
            // The loader is obtained once in the constructor and reused on every bind.
            imageLoader.displayImage(advert.photoUrl, adView);
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UtilTools.showADfor(advert, activity);
                }
            });
        } else {
            adView.getLayoutParams().height = 0;
        }
    }
}
