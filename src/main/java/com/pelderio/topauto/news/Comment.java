/*
 * Holds one comment on an article. It is filled either from the server's JSON fields or from a
 * Parcel, and it is written back to a Parcel so it can travel inside a News. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them. infoType is not written
 * and is set back to Comment_Info on read.
 */
package com.pelderio.topauto.news;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONObject;
import com.pelderio.topauto.common.Account;
import com.pelderio.topauto.main.Info;

public class Comment extends Info implements Parcelable {
    public static final int LoadCommentLimit = 10;
    public static final int kCommentLimit = 10;
    public String articleID;
    public String commenterID;
    public String commenterName;
    public String icon;

    public Comment() {
        super();
    }

    public Comment(JSONObject object) {
        id = object.getString("id");
        articleID = object.getString("article_id");
        infoType = Info.InfoType.Comment_Info;
        commenterID = object.getString("created_by");
        commenterName = object.getString("userName");
        content = object.getString("comment");
        time = object.getString("created_at");
        approved = object.getInteger("zan");
        // The icon URL is derived from the commenter ID rather than read from the JSON.
        icon = Account.getThumbUrlString(commenterID);
    }

    /**
     * Must mirror writeToParcel field for field. Swapping two reads would silently put strings
     * into the wrong fields.
     */
    public Comment(Parcel in) {
        id = in.readString();
        articleID = in.readString();
        commenterID = in.readString();
        commenterName = in.readString();
        content = in.readString();
        time = in.readString();
        approved = in.readInt();
        icon = in.readString();
        infoType = Info.InfoType.Comment_Info;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(articleID);
        dest.writeString(commenterID);
        dest.writeString(commenterName);
        dest.writeString(content);
        dest.writeString(time);
        dest.writeInt(approved);
        dest.writeString(icon);
    }

    /**
     * News uses this when it reads its comment list with readTypedList.
     */
    public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
        /**
         ** 读取数据
         * 参数 Parcel 对象
         */
        @Override
        public Comment createFromParcel(Parcel source) {
            return new Comment(source);
        }

        @Override
        public Comment[] newArray(int size) {
            // 不支持，如果不写任何东西都可以，这里就直接抛出异常好了
            throw new UnsupportedOperationException();
        }
    };
}
