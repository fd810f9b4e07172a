/*
 * Binds the fragment's subscription list to rows. Each row is inflated from the row layout and
 * given a holder that carries the fragment's click listener. The adapter keeps the caller's list
 * object, so the count and the rows follow the fragment's changes once it is notified.
 */
package com.pelderio.topauto.subscribe;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelderio.topauto.R;

import java.util.ArrayList;

public class SubscribeAdapter extends RecyclerView.Adapter<SubscribeViewHolder> {

    private final SubscribFragment.OnSubListFragmentInteractionListener mListener;
    /**
     * The initial empty list is always replaced by the caller's list in the constructor.
     */
    private ArrayList<Subscribe> mSubArray = new ArrayList<>();

    public SubscribeAdapter(ArrayList<Subscribe> subArray, SubscribFragment.OnSubListFragmentInteractionListener listener) {
        this.mSubArray = subArray;
        this.mListener = listener;
    }

    @Override
    public int getItemCount() {
        return mSubArray.size();
    }

    @Override
    public void onBindViewHolder(SubscribeViewHolder holder, int position) {
        // Guards an empty list, so a bind request with no data leaves the row untouched.
        if (mSubArray.size() > 0) {
            Subscribe subscribe = mSubArray.get(position);
            holder.setNewsListHolderInfo(subscribe);
        }
    }

    @Override
    public SubscribeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but without attaching lets the RecyclerView apply the row's
        // layout parameters and add the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_subscribe, parent, false);
        return new SubscribeViewHolder(view, mListener);
    }
}
