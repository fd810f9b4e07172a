/*
 * Renders the carousel header: an AutoScrollViewPager of images with a circle indicator and a
 * caption line. setScrollView builds a new PagerAdapter over cycleArray, wires up the indicator,
 * starts auto-scroll, updates the caption when a page is selected and forwards page clicks to the
 * adapter's listener. The holder reads the same list object the fragment fills, and the adapter
 * calls setScrollView again on bind to pick up new contents. A comparator that orders advert JSON
 * objects by play_order is also provided.
 */
package com.pelderio.topauto.news;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.pelderio.topauto.R;
import com.pelderio.topauto.advert.AutoScrollViewPager;
import com.pelderio.topauto.common.UtilTools;
import com.pelderio.topauto.main.Info;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Comparator;

public class NewsListScrollHolder extends RecyclerView.ViewHolder{

    AutoScrollViewPager mViewPager;
    private CirclePageIndicator indicator;
    private TextView mScrollText;
    private NewsListAdapter.OnNewsListAdapterInteractionListener mListener;
    /**
     * The constructor replaces this empty list with the list passed in.
     */
    private ArrayList<Info> cycleArray = new ArrayList<>();
    PagerAdapter adapter;

    public NewsListScrollHolder(View view, ArrayList<Info> array, NewsListAdapter.OnNewsListAdapterInteractionListener listener) {
        super(view);
        mViewPager = (AutoScrollViewPager)view.findViewById(R.id.scroll_pager);
        indicator = (CirclePageIndicator) view.findViewById(R.id.scroll_indicator);
        indicator.setRadius(view.getContext().getResources().getDimension(R.dimen.indicator_radius));
        mScrollText = (TextView)view.findViewById(R.id.scroll_text);
        // Runs before cycleArray and mListener are assigned. The pager adapter and the click
        // listener read those fields when they are called, not when they are built, so later calls
        // see the assigned values.
        setScrollView();
        mListener = listener;

        cycleArray = array;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Each call builds a new PagerAdapter and sets it on the pager, replacing the previous one.
     */
    void setScrollView(){
        adapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return cycleArray.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without attaching; instantiateItem must add the view to the container
                // itself and return it as the page key, which isViewFromObject then compares by
                // identity.
                View scrollView = inflater.inflate(R.layout.scroll_page, container, false);
                ImageView pageIamge = (ImageView)scrollView.findViewById(R.id.scroll_page);
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
                String url = cycleArray.get(position).photoUrl;
                // A null or empty photo URL shows the app logo instead of loading an image.
                if(url != null && url.length() > 0){
                    UtilTools.initImageLoader(container.getContext()).displayImage(url, pageIamge, options);
                }else{
                    pageIamge.setImageResource(R.drawable.app_logo);
                }
                container.addView(scrollView);
                return scrollView;
            }
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the view that instantiateItem added and returned as the key.
                container.removeView((View)object);
            }
        };
        mViewPager.setAdapter(adapter);
        indicator.setViewPager(mViewPager);
        mViewPager.setScrollFactgor(3);
        mViewPager.startAutoScroll();
        indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // Position i indexes cycleArray, and the caption changes only when a page is
                // selected.
                mScrollText.setText(cycleArray.get(i).title);
            }
        });

        indicator.setViewPager(mViewPager);
        indicator.setSnap(true);
        // These calls come after the earlier setScrollFactgor(3) and startAutoScroll(), so these
        // arguments are the ones applied last.
        mViewPager.setScrollFactgor(5);
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.startAutoScroll(4000);
        mViewPager.setOnPageClickListener(new AutoScrollViewPager.OnPageClickListener() {
            @Override
            public void onPageClick(AutoScrollViewPager autoScrollPager, int position) {
                // The pager position indexes cycleArray directly.
                mListener.onNewsListScrollPagerClicked(position, cycleArray.get(position));
            }
        });
    }

    public static class SortAdvertArrayByPlayOrderComparator implements Comparator<JSONObject>
    {

        @Override
        public int compare(JSONObject obj1, JSONObject obj2)
        {
            // Ascending by play_order. Example: 2 against 5 returns -1, equal values return 0.
            return obj1.getIntValue("play_order") > obj2.getIntValue("play_order") ? 1 : obj1.getIntValue("play_order") < obj2.getIntValue("play_order") ? -1 : 0;
        }
    }
}
