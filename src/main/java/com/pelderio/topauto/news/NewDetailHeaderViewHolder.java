/*
 * Shows a section title above detail content, and hides the whole row when the title is empty.
 */
package com.pelderio.topauto.news;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelderio.topauto.R;

public class NewDetailHeaderViewHolder extends RecyclerView.ViewHolder {
    protected TextView titleText = null;
    private View mItemView;
    public NewDetailHeaderViewHolder(View itemView) {
        super(itemView);
        mItemView = itemView;
        titleText = (TextView) itemView.findViewById(R.id.header_title);
    }

    /**
     * GONE collapses the row's space. A non-empty title makes the row visible again, which a
     * recycled holder needs. A null title throws on length().
     */
    public void setTitleText(String title) {
        if (title.length() == 0) {
            mItemView.setVisibility(View.GONE);
        } else {
            mItemView.setVisibility(View.VISIBLE);
            titleText.setText(title);
        }
    }
}
