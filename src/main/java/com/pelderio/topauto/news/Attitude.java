/*
 * Builds an approve-or-oppose record from a JSON object, turning the integers "type" and
 * "noteType" into enum constants by ordinal position, so an out-of-range index throws.
 */
package com.pelderio.topauto.news;

import com.alibaba.fastjson.JSONObject;
import com.pelderio.topauto.main.Info;

public class Attitude {
    public enum AttitudeType{Approve, Oppose};
    String id;
    AttitudeType type;
    String memberID;
    Info.InfoType infoType;
    String infoID;
    public Attitude(JSONObject obj) {
        id = obj.getString("id");
        type = AttitudeType.values()[obj.getInteger("type")];
        memberID = obj.getString("memberID");
        infoType = Info.InfoType.values()[obj.getInteger("noteType")];
        infoID = obj.getString("noteID");
    }
}
