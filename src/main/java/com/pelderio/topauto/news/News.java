/*
 * Holds one news article with its comments. It is filled either from the server's JSON or from a
 * Parcel, so it can be passed between activities as an Intent extra. The Parcel constructor reads
 * fields in the order writeToParcel writes them, ending with the comment list written through
 * Comment's own parceling. fullTime is not parceled, so an article rebuilt from a Parcel keeps
 * only the shortened time.
 */
package com.pelderio.topauto.news;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelderio.topauto.main.Info;

import java.util.ArrayList;

public class News extends Info implements Parcelable {
    public static final int LoadArticleLimit = 10;
    public ArrayList<Comment> commentsArray;
    public News(Parcel in) {
        commentsArray = new ArrayList<Comment>();
        id = in.readString();
        title = in.readString();
        authorID = in.readString();
        source = in.readString();
        time = in.readString();
        // The category travels as its integer value and is mapped back with InfoCategory.valueOf,
        // mirroring category.value() in writeToParcel.
        category = InfoCategory.valueOf(in.readInt());
        cateName = in.readString();
        content = in.readString();
        photoUrl = in.readString();
        thumbUrl = in.readString();
        intro = in.readString();
        // readTypedList fills an existing list, so the list is allocated at the top of the
        // constructor.
        in.readTypedList(commentsArray, Comment.CREATOR);
    }

    public News(JSONObject object) {
        infoType = Info.InfoType.News_Info;
        commentsArray = new ArrayList<Comment>();
        category = InfoCategory.valueOf(object.getIntValue("category_id"));
        id = object.getString("id");
        title = object.getString("title");
        content = object.getString("content");
        cateName = object.getString("categoryName");
        fullTime = object.getString("created_at");
        // Keeps characters 5 to 15 of the timestamp. A value shaped "YYYY-MM-DD hh:mm:ss" becomes
        // "MM-DD hh:mm". A value shorter than 16 characters throws.
        time = fullTime.substring(5, 16);
        authorID = object.getString("created_by");
        intro = object.getString("description");
        source = object.getString("userName");
        String path = object.getString("resourceLink");
        // Without a resource link, neither photo URL is assigned here.
        if (path != null && path.length() > 0) {
            photoUrl = "http://news-portal.example" + path;
            // thumbnail lives in a "thumbs/" folder next to the file
            StringBuilder thumPath = new StringBuilder(path);
            // Inserts "thumbs/" just before the file name at the end of the path. For example,
            // path "/uploads/a.jpg" with resourceName "a.jpg" gives "/uploads/thumbs/a.jpg". This
            // requires resourceName to be the path's suffix.
            thumPath.insert(path.length() - object.getString("resourceName").length(), "thumbs/");
            thumbUrl = "http://news-portal.example" + thumPath.toString();
            System.out.println("thumb url: " + thumbUrl);
        }
        // Each entry of the optional "comment" array becomes a Comment. A missing or empty array
        // leaves the list empty.
        JSONArray comments = object.getJSONArray("comment");

        if (comments != null && comments.size() > 0) {
            for (int i = 0; i < comments.size(); i ++) {
                Comment comment = new Comment(comments.getJSONObject(i));
                commentsArray.add(comment);

            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(authorID);
        dest.writeString(source);
        dest.writeString(time);
        dest.writeInt(category.value());
        dest.writeString(cateName);
        dest.writeString(content);
        dest.writeString(photoUrl);
        dest.writeString(thumbUrl);
        dest.writeString(intro);
        dest.writeTypedList(commentsArray);
        infoType = Info.InfoType.News_Info;
    }

    public static final Parcelable.Creator<News> CREATOR = new Parcelable.Creator<News>() {
        /**
         ** 读取数据
         * 参数 Parcel 对象
         */
        @Override
        public News createFromParcel(Parcel source) {
            return new News(source);
        }

        @Override
        public News[] newArray(int size) {
            // 不支持，如果不写任何东西都可以，这里就直接抛出异常好了
            throw new UnsupportedOperationException();
        }
    };
}
