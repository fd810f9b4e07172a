/*
 * A subscription record built on Account, created either from a server JSON object or from a
 * Parcel so it can be passed through an Intent. The JSON path turns an empty or missing
 * description or icon into "". Otherwise the relative icon path is joined to a fixed host prefix
 * to form thumbURL. Parcel reading and writing use the same field order.
 */
package com.pelderio.topauto.subscribe;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONObject;
import com.pelderio.topauto.common.Account;

public class Subscribe extends Account {

    public static final Parcelable.Creator<Subscribe> CREATOR = new Parcelable.Creator<Subscribe>() {
        @Override
        public Subscribe createFromParcel(Parcel source) {
            return new Subscribe(source);
        }

        @Override
        public Subscribe[] newArray(int size) {
            throw new UnsupportedOperationException();
        }
    };

    /**
     * Page size. It is sent as the last segment of the list URL and compared with each reply's
     * size to decide whether more pages exist.
     */
    public static final int LoadSubscribeLimit = 10;

    public String discription;

    /**
     * Fills only id, name, description and thumbnail; phone and iconURL keep the defaults from the
     * parent class.
     */
    public Subscribe(JSONObject jsonObject) {
        this.id = jsonObject.getString("id");
        this.name = jsonObject.getString("name");
        String ds = jsonObject.getString("description");
        if (ds != null && ds.length() > 0) {
            this.discription = ds;
        } else {
            this.discription = "";
        }
        String iconUri = jsonObject.getString("icon_uri");
        if (iconUri != null && iconUri.length() > 0) {
            // The icon path from the server is relative, so it is appended to the fixed host
            // prefix to form a loadable address.
            this.thumbURL = "http://carfeed.example/" + iconUri;
        } else {
            this.thumbURL = "";
        }
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Reordering one side without
     * the other would shift every later value into the wrong field.
     */
    public Subscribe(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.phone = in.readString();
        this.thumbURL = in.readString();
        this.iconURL = in.readString();
        this.discription = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.phone);
        dest.writeString(this.thumbURL);
        dest.writeString(this.iconURL);
        dest.writeString(this.discription);
    }
}
