/*
 * Holds the signed-in user's account and moves it between a server response, SharedPreferences and
 * Parcels. A server JSON object fills the fields through setAccountWithObject, which also persists
 * id, name, phone and the account type; the SharedPreferences constructor later restores those
 * four values. The Parcel constructor and writeToParcel carry all ten fields in one fixed order.
 */
package com.pelderio.topauto.common;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSONObject;

public class Account implements Parcelable {

    /**
     * Stored by ordinal in preferences and Parcels, so reordering these constants changes the
     * meaning of saved values.
     */
    public enum AccountType {
        No_Account ,
        Phone_sign ,
        Reject_sign
    }

    public AccountType accountType;
    public String uid;
    public String phone;
    public String wxID;
    public String wbID;
    public String qqID;
    public String id;
    public String name;

    public String thumbURL;
    public String iconURL;

    public Account(){

    }

    public Account(SharedPreferences perferences) {
        // A missing key falls back to No_Account, in which case the other fields stay null;
        // thumbURL and iconURL are not restored here.
        accountType = AccountType.values() [perferences.getInt("AccountType", AccountType.No_Account.ordinal())];
        if (accountType != AccountType.No_Account) {
            id = perferences.getString("memberID", "0");
            name = perferences.getString("name", "");
            phone = perferences.getString("phone", "");
        }
    }

    public Account(JSONObject obj, SharedPreferences sharedPreferences) {
        // The type must be set before setAccountWithObject, because that method persists
        // accountType's ordinal.
        this.accountType = AccountType.Phone_sign;
        setAccountWithObject(obj, sharedPreferences);
    }

    /**
     * Both avatar URLs come from the user id alone: id 42 gives "42_thumb.jpg" for the thumbnail
     * and "42.jpg" for the icon in the same folder.
     */
    public static String getThumbUrlString(String userid) {
        return "http://carportal.example/photos/icons/" + userid + "_thumb.jpg";
    }
    public static String getIconUrlString(String userid) {
        return "http://carportal.example/photos/icons/" + userid + ".jpg";
    }

    // for Parcealable
    public Account(Parcel in) {
        // Read order mirrors writeToParcel field for field.
        accountType = AccountType.values() [in.readInt() ];
        id = in.readString();
        name = in.readString();
        phone = in.readString();
        thumbURL = in.readString();
        iconURL = in.readString();
        uid = in.readString();
        wxID = in.readString();
        wbID = in.readString();
        qqID = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Account> CREATOR = new Parcelable.Creator<Account>() {
        public Account createFromParcel(Parcel in) {
            return new Account(in);
        }

        public Account[] newArray(int size) {
            throw new UnsupportedOperationException();
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(accountType.ordinal());
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.phone);
        dest.writeString(this.thumbURL);
        dest.writeString(this.iconURL);
        dest.writeString(this.uid);
        dest.writeString(this.wxID);
        dest.writeString(this.wbID);
        dest.writeString(this.qqID);
    }

    public void setAccountWithObject(JSONObject obj, SharedPreferences sharedPreferences) {
        this.id = obj.getString("id");
        this.phone = obj.getString("phone");
        this.name = obj.getString("name");
        this.thumbURL = Account.getThumbUrlString(this.id);
        this.iconURL = Account.getIconUrlString(this.id);

        SharedPreferences.Editor mEditor = sharedPreferences.edit();
        mEditor.putString("phone", this.phone);
        mEditor.putString("memberID", this.id);
        mEditor.putString("name", this.name);
        mEditor.putInt("AccountType", this.accountType.ordinal());
        // commit writes synchronously, so the values are stored by the time this method returns.
        mEditor.commit();
    }

}
