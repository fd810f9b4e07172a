/*
 * Turns one article into a flat RecyclerView row sequence: an advert row, the article body row, a
 * recommended-reading header, one row per recommended article, then, only when comments exist, a
 * hot-comments header and one row per comment. getItemCount, getItemViewType and onBindViewHolder
 * each compute the same position offsets and must agree. The lists are read live from the
 * references given to the constructor, so the owner changes them and calls notifyDataSetChanged.
 * Comment rows are built with the listener.
 */
package com.pelderio.topauto.news;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelderio.topauto.R;
import com.pelderio.topauto.advert.Advert;

import java.util.ArrayList;

public class NewsDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Implemented by the hosting activity: selecting a comment starts a reply, and a deleted
     * comment is removed from the article's list.
     */
    public interface OnCommentHolderInteractionListener{
        void onSelectCommentHolder(Comment comment);
        void onDeletedComment(Comment comment);
    }

    /**
     * Negative view-type codes; HOLDER_TYPE_HEADER reaches the default branch of
     * getViewHolderWith.
     */
    private static final int HOLDER_TYPE_AD = -1;
    private static final int HOLDER_TYPE_WEB = -2;
    private static final int HOLDER_TYPE_NEWS = -3;
    private static final int HOLDER_TYPE_COMMENT = -4;
    private static final int HOLDER_TYPE_HEADER = -5;
    private final OnCommentHolderInteractionListener cListener;

    private ArrayList<News> mRecommandArray = new ArrayList<>();
    private News mNews;
    private Activity mActivity;
    private Advert mAdvert;

    /**
     * Fixed at 1. Positions 0 and 1 are tested as literals for the ad and body rows, while later
     * offsets use adCount.
     */
    private int adCount = 1;//有无广告数量
    private String[] sectionTitles = {"推荐阅读", "热门评论"};
    /**
     * Handed to each recommended-article row; the activity overwrites it after recommendations
     * arrive.
     */
    String excludeIDs;

    public NewsDetailAdapter(Activity activity, News news, Advert advert, ArrayList<News> recommands, String exIds, OnCommentHolderInteractionListener listener){
        mRecommandArray = recommands;
        excludeIDs = exIds;
        cListener = listener;
        mAdvert = advert;
        mNews = news;
        mActivity = activity;
    }

    @Override
    public int getItemCount() {
        // Ad + recommendations + body + recommendation header, plus the comments and their header
        // when any exist. With 2 recommendations and 3 comments: 1+2+1+1+(3+1) = 9 rows, with ad
        // 0, body 1, header 2, news 3–4, header 5 and comments 6–8.
        return adCount + mRecommandArray.size() + 1
                + 1 + ((mNews.commentsArray.size() > 0) ? mNews.commentsArray.size() + 1 : 0);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        if(position == 0){
            return HOLDER_TYPE_AD;
        }else if(position == 1){
            return HOLDER_TYPE_WEB;
        }else if (position == adCount + 1 || position == adCount + 2 + mRecommandArray.size()){
            return HOLDER_TYPE_HEADER;
        }else if (position > adCount + 1 && position < adCount + 2 + mRecommandArray.size()){
            return HOLDER_TYPE_NEWS;
        }else {
            return HOLDER_TYPE_COMMENT;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(position == 0){
            NewsDetailADHolder adHolder = (NewsDetailADHolder) holder;
            adHolder.loadADViewWith(mActivity, mAdvert);
        }else if(position == 1){
            NewsDetailWebHolder webHolder = (NewsDetailWebHolder) holder;
            webHolder.loadWebRequestWithNews(mNews);
        }else if (position == adCount + 1 || (mNews.commentsArray.size() > 0 && position == adCount + 2 + mRecommandArray.size())){
            NewDetailHeaderViewHolder hHolder = (NewDetailHeaderViewHolder) holder;
            if(position == adCount + 1){
                // The recommendation header stays in place but gets an empty title when there are
                // no recommendations.
                hHolder.setTitleText(mRecommandArray.size()>0 ? sectionTitles[0] : "");
            }else {
                hHolder.setTitleText(sectionTitles[1]);
            }
        }else if (mRecommandArray.size() > 0 && position > adCount + 1 && position < adCount + 2 + mRecommandArray.size()){
            NewsListViewHolder nHolder = (NewsListViewHolder) holder;
            // Subtracts adCount + 2 so position 3 maps to the first recommended article.
            News news = mRecommandArray.get(position - (adCount + 2));
            nHolder.setNewsListHolderInfo(news, excludeIDs);
        }else if (mNews.commentsArray.size() > 0){
            if(position >= (adCount + 2 + mRecommandArray.size() + 1)){
                CommentViewHolder cHolder = (CommentViewHolder) holder;
                // The first comment sits after the ad, body, both headers and all recommendations:
                // with 2 recommendations, position 6 maps to comment index 0.
                int index = position - (adCount + 2 + mRecommandArray.size() + 1);
                Comment comment = mNews.commentsArray.get(index);
                cHolder.setCommentViewHolder(comment);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return getViewHolderWith(parent, viewType);
    }

    private RecyclerView.ViewHolder getViewHolderWith(ViewGroup parent, int viewType){
        RecyclerView.ViewHolder holder = null;

        switch (viewType){
            case HOLDER_TYPE_AD:
                View adView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_news_detail_ad,parent, false);
                holder = new NewsDetailADHolder(adView);
                break;
            case HOLDER_TYPE_WEB:
                View webView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_news_detail_web,parent, false);
                holder = new NewsDetailWebHolder(webView);
                break;
            case HOLDER_TYPE_NEWS:
                View newsView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_news_list, parent, false);
                holder = new NewsListViewHolder(newsView);
                break;
            case HOLDER_TYPE_COMMENT:
                View commentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_comment,parent, false);
                holder = new CommentViewHolder(commentView, cListener);
                break;
            // Header rows, and any unlisted type, use the section header layout.
            default:
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_news_detail,parent, false);
                holder = new NewDetailHeaderViewHolder(headerView);
                break;
        }

        return holder;
    }

}
