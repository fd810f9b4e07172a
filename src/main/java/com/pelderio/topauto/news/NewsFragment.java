/*
 * Hosts a tabbed pager of news lists. newInstance packs tab titles, tab mode, an ad flag and one
 * category id per tab into the arguments, and onCreate unpacks them. onCreateView then wires a
 * ViewPager, TabLayout and ShapeIndicatorView to a FragmentStatePagerAdapter with one page per
 * title. Each page is a NewsListFragment for its tab's category, except position 5, which is a
 * SubscribFragment. Selecting a page writes its category into MainActivity.categorys at
 * MainActivity.catePosition. The hosting activity must implement OnNewsFragmentInteractionListener
 * to receive the search and menu button clicks.
 */
package com.pelderio.topauto.news;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.pelderio.topauto.R;
import com.pelderio.topauto.common.ShapeIndicatorView;
import com.pelderio.topauto.main.MainActivity;
import com.pelderio.topauto.subscribe.SubscribFragment;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link NewsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NewsFragment extends Fragment {

    // the fragment initialization parameters
    private static final String ARG_TITLES = "param1";
    /**
     * Bundle keys for the four factory arguments; newInstance and onCreate must use the same keys
     * to round-trip the values.
     */
    private static final String ARG_TAB_MODE = "param2";
    private static final String ARG_WITHAD = "param3";
    private static final String ARG_CATEGORIES = "param4";



    /**
     * Its length sets both the page count and whether the top bar shows.
     */
    private String[] titleArray;
    private int tabMode;
    private boolean mWithAD;
    /**
     * Indexed by page position both when pages are built and when a page is selected, so it needs
     * an entry for each title.
     */
    private int[] mCateArray;
    public static int newsPosition = 0;

    private OnNewsFragmentInteractionListener mListener;
    private TabLayout tabLayout;
    public ViewPager mViewPager;
    private ImageButton searchButton;

    private SectionsPagerAdapter mSectionsPagerAdapter;
    /**
     * Set from onPageScrolled to the leftmost page currently visible.
     */
    private int mPageIndex = 0;

    public NewsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param titleArray Tab titles.
     * @param tabMode Tab mode of the tab layout.
     * @param withAD Whether the news lists show ads.
     * @param cateArray Category of each tab.
     * @return A new instance of fragment NewsFragment.
     */
    public static NewsFragment newInstance(String[] titleArray, int tabMode, boolean withAD, int[] cateArray) {
        NewsFragment fragment = new NewsFragment();
        // The values go into the arguments Bundle rather than fields, so a fragment recreated by
        // the system after a configuration change or process restore gets them back in onCreate.
        Bundle args = new Bundle();
        args.putStringArray(ARG_TITLES, titleArray);
        args.putInt(ARG_TAB_MODE, tabMode);
        args.putBoolean(ARG_WITHAD, withAD);
        args.putIntArray(ARG_CATEGORIES, cateArray);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields stay at their defaults without arguments, but onCreateView and initView read
        // titleArray and mCateArray, so the fragment must be created through newInstance.
        if (getArguments() != null) {
            titleArray = getArguments().getStringArray(ARG_TITLES);
            tabMode = getArguments().getInt(ARG_TAB_MODE);
            mWithAD = getArguments().getBoolean(ARG_WITHAD);
            mCateArray = getArguments().getIntArray(ARG_CATEGORIES);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        // The child fragment manager is used because the pages are fragments nested inside this
        // one and must follow its lifecycle.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        mViewPager =(ViewPager) view.findViewById(R.id.news_container);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While dragging from page 2 toward page 3, position stays 2 and positionOffset
                // runs between 0 and 1; it becomes 3 only once page 3 fills the pager.
                mPageIndex = position;

                System.out.println("news fragment page changed position:"+position+" offset:"+positionOffset+" pixels: "+positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // Position 5 holds the subscription page, where the search button is hidden; on
                // every other page it is visible again.
                searchButton.setVisibility(position==5?View.INVISIBLE:View.VISIBLE);
                // Records the selected tab's category in the shared MainActivity.categorys slot
                // for the current main section.
                MainActivity.categorys[MainActivity.catePosition] = mCateArray[position];
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The listener is registered before the adapter is set, so page events from the first
        // layout are also observed.
        mViewPager.setAdapter(mSectionsPagerAdapter);
        tabLayout = (TabLayout) view.findViewById(R.id.news_tabs);
        // setupWithViewPager builds one tab per page from getPageTitle, so tab labels come from
        // titleArray; the tab mode is applied after the tabs exist.
        tabLayout.setupWithViewPager(mViewPager);
        tabLayout.setTabMode(tabMode);
        ShapeIndicatorView shapeIndicatorView = (ShapeIndicatorView) view.findViewById(R.id.custom_indicator);
        shapeIndicatorView.setupWithTabLayout(tabLayout);
        shapeIndicatorView.setupWithViewPager(mViewPager);

        // Reads mCateArray[0], so the category array must not be empty.
        System.out.println("---------current category:----------" + mCateArray[0]);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int index = tab.getPosition();
                // Tapping a tab moves the pager to the same index, which in turn triggers
                // onPageSelected.
                mViewPager.setCurrentItem(index);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        initView(view);

        return view;
    }

    private void initView(View view) {
        RelativeLayout topBar = (RelativeLayout) view.findViewById(R.id.news_top_bar);
        // The top bar with search and menu buttons appears only with more than three tabs; for
        // example, four titles show it and three hide it.
        topBar.setVisibility(titleArray.length>3?View.VISIBLE:View.GONE);
        searchButton = (ImageButton) view.findViewById(R.id.news_search_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mListener is set in onAttach and cleared in onDetach, so these clicks rely on
                // the fragment being attached.
                mListener.onNewsFragmentSearchButtonClicked(v);
            }
        });
        ImageButton menuButton = (ImageButton) view.findViewById(R.id.news_menu_button);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onNewsFragmentMenuButtonClicked(v);
            }
        });
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that does not implement the listener fails fast with a
        // RuntimeException instead of failing later on a button click.
        if (context instanceof OnNewsFragmentInteractionListener) {
            mListener = (OnNewsFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference on detach keeps the fragment from holding the old activity.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnNewsFragmentInteractionListener {
        void onNewsFragmentSearchButtonClicked(View view);
        void onNewsFragmentMenuButtonClicked(View view);
    }


    /**
     * FragmentStatePagerAdapter destroys page fragments that leave the pager and keeps only their
     * saved state, which suits a variable and possibly long list of tabs.
     */
    private class SectionsPagerAdapter extends FragmentStatePagerAdapter{
        NewsListFragment currentFragment;
        private SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 5 always yields a SubscribFragment regardless of its category entry; every
            // other position gets a NewsListFragment for mCateArray[position] with the ad flag.
            return position == 5?SubscribFragment.newInstance(1):NewsListFragment.newInstance(mCateArray[position],mWithAD);
        }

        @Override
        public int getCount() {
            return titleArray.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleArray[position];
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }
    }
}
