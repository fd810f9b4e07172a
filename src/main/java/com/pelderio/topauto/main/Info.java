/*
 * A plain record for one list item, which may be news, an advert or a comment. Its enums map the
 * server's numeric ids to channels and to advert show types.
 */
package com.pelderio.topauto.main;

public class Info {

    public enum InfoType {
        News_Info,
        Advert_Info,
        Comment_Info
    }

    // the server's category_id of each channel
    public enum InfoCategory {
        Info_Hot(1),
        Info_New(2),
        Info_Review(3),
        Info_Guide(4),
        Info_Big(5),
        Info_Subscribe(6);

        private int value;

        InfoCategory(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /**
         * Scans all six channels for the id; an unknown id returns null, so callers must handle
         * that.
         */
        public static InfoCategory valueOf(int value) {
            for (InfoCategory category : values()) {
                if (category.value == value) {
                    return category;
                }
            }
            return null;
        }
    }

    // the server's type_id of an advert
    public enum ShowType {
        Content_Show,
        Photo_Show,
        Video_Show;

        public static ShowType valueOf(int value) {
            // Maps by ordinal, from 0 for Content_Show to 2 for Video_Show, so reordering the
            // constants changes the mapping; any other value throws
            // ArrayIndexOutOfBoundsException.
            return values()[value];
        }
    }

    public String id;
    public String title;
    public String content;
    public String link;
    public String fullTime;
    public String time;
    public String authorID;
    public String source;
    public String photoUrl;
    public String thumbUrl;
    public String intro;
    public String cateName;
    public int approved;
    public InfoType infoType;
    public InfoCategory category;
    public ShowType showType;

    public Info() {
    }
}
