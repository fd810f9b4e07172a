/*
 * Feeds a RecyclerView of Info items and picks a layout for each position: a scrolling carousel
 * header, a subscription header, big-star rows, a big-photo row or ordinary news rows. The row
 * count is the news list plus one header slot when the carousel list is non-empty or a Subscribe
 * is set, so binding moves the news index back by one in those cases. The adapter stores the lists
 * it is given, not copies, so an owner that changes them and calls notifyDataSetChanged sees the
 * change. Clicks from the holders come back through one shared listener, which opens a detail
 * screen or advert, returns a subscription result to the activity, or drops a deleted collected
 * item.
 */
package com.pelderio.topauto.news;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelderio.topauto.R;
import com.pelderio.topauto.advert.Advert;
import com.pelderio.topauto.advert.BigPhotoViewHolder;
import com.pelderio.topauto.common.UtilTools;
import com.pelderio.topauto.main.Info;
import com.pelderio.topauto.subscribe.Subscribe;
import com.pelderio.topauto.subscribe.SubscribeHeaderViewHolder;

import java.util.ArrayList;

/**
 * News list adapter: optional scroll or subscribe header, big star / big photo items and news rows.
 */
public class NewsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Info> mNewsArray = new ArrayList<Info>();
    /**
     * The constructors replace these initial lists. The single-argument constructor leaves
     * mCycleArray as this empty list, so no carousel slot is counted.
     */
    private ArrayList<Info> mCycleArray = new ArrayList<Info>();
    /**
     * Static, so one flag covers every adapter instance. While it is true, big-star and big-photo
     * layouts are not chosen, and news rows are bound with their delete button shown.
     */
    public static boolean mEdit = false;

    /**
     * getItemViewType returns these codes and onCreateViewHolder maps each one to a layout; any
     * code it does not match gets the big-photo layout.
     */
    private static final int NEWS_LIST_TYPE_SUBSCRIBE = -3;
    private static final int NEWS_LIST_TYPE_SCROLL = -1;
    private static final int NEWS_LIST_TYPE_NEWS = -2;
    private static final int NEWS_LIST_TYPE_Big_Photo = -4;
    private static final int NEWS_LIST_TYPE_Big_Star = -5;
    /**
     * Set only when a carousel view is created, and kept so the fragment can restart auto-scroll
     * in onResume.
     */
    NewsListScrollHolder scrollHolder;

    private Subscribe subscribe;
    private Activity mActivity;

    public NewsListAdapter(Activity activity, ArrayList<Info> newsArray, ArrayList<Info> cycleArray){
        super();
        mNewsArray = newsArray;
        mActivity = activity;
        mCycleArray = cycleArray;
    }

    /**
     * Leaves the activity and the subscription null and the carousel list empty, so no header slot
     * is counted.
     */
    public NewsListAdapter(ArrayList<Info> newsArray) {
        mNewsArray = newsArray;
    }

    /**
     * With a non-null subscription, position 0 becomes the subscription header and the news rows
     * follow from position 1.
     */
    public NewsListAdapter(ArrayList<Info> newsArray, Subscribe subScribe, Activity activity) {
        super();
        mNewsArray = newsArray;
        mActivity = activity;
        subscribe = subScribe;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if(viewType == NEWS_LIST_TYPE_SCROLL){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_news_scroll, parent, false);
            // The holder gets the carousel list object itself, so later refills show up when the
            // holder is bound again.
            scrollHolder = new NewsListScrollHolder(view, mCycleArray, mListener);
            return scrollHolder;
        }else if (viewType == NEWS_LIST_TYPE_NEWS) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_news_list, parent, false);
            viewHolder = new NewsListViewHolder(view);
        }else if(viewType == NEWS_LIST_TYPE_SUBSCRIBE){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_holder_subscribe_header, parent, false);
            viewHolder = new SubscribeHeaderViewHolder(view, mListener);
        }else if(viewType == NEWS_LIST_TYPE_Big_Star){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_holder_big_star, parent, false);
            viewHolder = new BigStarViewHolder(view);
        }else{
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_holder_big_photo, parent, false);
            viewHolder = new BigPhotoViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Branches are tried in this order, so a non-empty carousel takes position 0 before the
        // subscription header does.
        if(mCycleArray.size() > 0  && position == 0){
            NewsListScrollHolder lsHolder = (NewsListScrollHolder)holder;
            lsHolder.setScrollView();
        }else if(subscribe != null && position == 0){
            SubscribeHeaderViewHolder sHolder = (SubscribeHeaderViewHolder) holder;
            sHolder.setSubscribInfo(subscribe);
        }else if(subscribe == null && !mEdit && mNewsArray.size() > 0 && mNewsArray.get(0).category == Info.InfoCategory.Info_Big){
            BigStarViewHolder bsHolder = (BigStarViewHolder)holder;
            Info info = mNewsArray.get(position);
            bsHolder.setBigStarHolderInfo(info, mListener);
        }else if(subscribe == null && !mEdit && position == 3){
            BigPhotoViewHolder bHolder = (BigPhotoViewHolder)holder;
            // With a carousel, position 3 maps to news index 2; without one, it maps to index 3.
            Info info = mNewsArray.get(mCycleArray.size() > 0 ? position - 1 : position);
            bHolder.setBigPhotoHolderInfo(info, mListener);
        }else{
            NewsListViewHolder nHolder = (NewsListViewHolder) holder;
            // With an empty news list nothing is bound, which leaves the row's views unchanged.
            if(mNewsArray.size() > 0) {
                // Example: with a non-empty carousel or a subscription, position 1 reads news
                // index 0; otherwise position 1 reads index 1.
                Info info = mNewsArray.get(mCycleArray.size() > 0 || subscribe != null ? position - 1 : position);
                nHolder.setNewsListHolderInfo(info, mListener, mEdit);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Example: 10 news items and a non-empty carousel give 11 rows; 10 items and neither
        // header give 10.
        return mNewsArray.size() + (mCycleArray.size() > 0 || subscribe != null ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if(subscribe != null){
            // A subscription list has only the header and plain news rows, whatever the edit flag
            // or category.
            return position ==0 ? NEWS_LIST_TYPE_SUBSCRIBE : NEWS_LIST_TYPE_NEWS;
        }else{
            // Checked in order: a big-star list first, then position 3 as big photo, then position
            // 0 as carousel when the carousel has items, and otherwise a news row.
            return !mEdit && mNewsArray.size() > 0 && mNewsArray.get(0).category == Info.InfoCategory.Info_Big ?
                    NEWS_LIST_TYPE_Big_Star : !mEdit && position == 3? NEWS_LIST_TYPE_Big_Photo : mCycleArray.size() > 0 && position == 0 ? NEWS_LIST_TYPE_SCROLL : NEWS_LIST_TYPE_NEWS;
        }

    }

    /**
     * One instance is passed to every holder, so all item callbacks are handled here.
     */
    private OnNewsListAdapterInteractionListener mListener = new OnNewsListAdapterInteractionListener() {
        @Override
        public void onNewsListFragmentInteraction(Info info) {
            showInfoDetail(info);
        }

        @Override
        public void onNewsListScrollPagerClicked(int position, Info info) {
            showInfoDetail(info);
        }

        @Override
        public void onSubscribeCancelButtonClicked(Subscribe sc) {
            // A null subscription is ignored. With no activity, as after the single-argument
            // constructor, nothing happens.
            if(sc != null) {
                if(mActivity != null) {
                    Intent intent = new Intent();
                    intent.putExtra("subscribe", sc);
                    mActivity.setResult(Activity.RESULT_OK, intent);
                    mActivity.finish();
                }
            }
        }

        @Override
        public void onDidDeletedCollectedInfo(Info info) {
            // Matches by id string and removes only the first match. The break also ends the
            // for-each right after the removal; continuing the loop would throw
            // ConcurrentModificationException.
            for(Info inf : mNewsArray){
                if(inf.id.equals(info.id)){
                    mNewsArray.remove(inf);
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    };

    /**
     * Callbacks from the list's view holders.
     */
    public interface OnNewsListAdapterInteractionListener {
        void onNewsListFragmentInteraction(Info info);

        void onNewsListScrollPagerClicked(int position, Info info);

        void onSubscribeCancelButtonClicked(Subscribe sc);

        void onDidDeletedCollectedInfo(Info info);
    }

    /**
     * The casts expect News_Info items to be News and Advert_Info items to be Advert. Any other
     * info type is ignored.
     */
    private void showInfoDetail(Info info){
        if (info.infoType == Info.InfoType.News_Info){
            Intent intent = new Intent(mActivity, NewsDetailActivity.class);
            intent.putExtra("news", (News)info);
            mActivity.startActivity(intent);
        }else if(info.infoType == Info.InfoType.Advert_Info){
            UtilTools.showADfor((Advert)info, mActivity);
        }
    }
}
