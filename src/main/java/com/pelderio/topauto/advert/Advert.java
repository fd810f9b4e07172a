/*
 * Builds an advert item, a kind of Info, either from a server JSON object or from a Parcel, and
 * writes it back to a Parcel so it can pass between Android components. The JSON constructor maps
 * server keys onto the inherited fields and derives the short time and the two image URLs. The
 * Parcel constructor and writeToParcel must read and write the same fields in the same order.
 */
package com.pelderio.topauto.advert;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONObject;
import com.pelderio.topauto.main.Info;

public class Advert extends Info implements Parcelable {

    public int order;

    public Advert(){

    }

    // init for Server
    public Advert(JSONObject obj) {
        this.infoType = InfoType.Advert_Info;
        this.id = obj.getString("id");
        this.title = obj.getString("title");
        this.category = InfoCategory.valueOf(obj.getIntValue("category_id"));
        this.content = obj.getString("desciption");
        this.link = obj.getString("links");
        this.fullTime = obj.getString("created_at");
        // Keeps characters 5 to 15 of the full timestamp, so a "YYYY-MM-DD hh:mm:ss" value becomes
        // "MM-DD hh:mm"; a created_at shorter than 16 characters throws here.
        this.time = this.fullTime.substring(5, 16);
        this.authorID = obj.getString("created_by");
        this.source = obj.getString("userName");
        this.showType = ShowType.valueOf(obj.getIntValue("type_id"));
        this.order = obj.getIntValue("order");

        String path = obj.getString("resourceLink");
        // Image URLs are set only when resourceLink is non-empty; otherwise photoUrl and thumbUrl
        // are left untouched.
        if (path != null && path.length() > 0 ) {
            this.photoUrl = "http://carportal.example/" + path;
            StringBuilder thumPath = new StringBuilder(path);
            // Inserts "thumbs/" just before the file name: with path "uploads/a.jpg" and
            // resourceName "a.jpg" the offset is 13 - 5 = 8, giving "uploads/thumbs/a.jpg"; this
            // relies on resourceName being the tail of path.
            thumPath = thumPath.insert(path.length() - obj.getString("resourceName").length(), "thumbs/");
            this.thumbUrl = "http://carportal.example/" + thumPath;
            System.out.println("thumb url: " + this.thumbUrl);
        }
    }

    // for Parcealable
    public Advert(Parcel in) {
        // Read order must match writeToParcel exactly; infoType is not parcelled and is always
        // reset to Advert_Info.
        this.id = in.readString();
        this.title = in.readString();
        this.category = InfoCategory.valueOf(in.readInt());
        this.content = in.readString();
        this.link = in.readString();
        this.fullTime = in.readString();
        this.time = in.readString();
        this.authorID = in.readString();
        this.source = in.readString();
        this.photoUrl = in.readString();
        this.thumbUrl = in.readString();
        // showType travels as its ordinal, while category travels through its own value() and
        // valueOf(int) pair, so each is decoded the same way it was encoded.
        this.showType = ShowType.values()[in.readInt()];
        this.infoType = InfoType.Advert_Info;
        this.order = in.readInt();
    }

    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Advert> CREATOR = new Parcelable.Creator<Advert>() {
        public Advert createFromParcel(Parcel in) {
            return new Advert(in);
        }

        public Advert[] newArray(int size) {
            throw new UnsupportedOperationException();
        }
    };

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeInt(category.value());
        dest.writeString(content);
        dest.writeString(link);
        dest.writeString(fullTime);
        dest.writeString(time);
        dest.writeString(authorID);
        dest.writeString(source);
        dest.writeString(photoUrl);
        dest.writeString(thumbUrl);
        dest.writeInt(showType.ordinal());
        dest.writeInt(order);
    }
}
