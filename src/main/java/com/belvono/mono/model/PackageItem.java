/*
 * Holds one content item as plain public fields, with a few helpers that read them. Identity
 * depends only on id, because equals and hashCode both derive from it, so two copies of the same
 * item match in sets and maps. getRawURLList prefers the gallery's images over the single image.
 */
package com.belvono.mono.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PackageItem implements Serializable {

    public static int
            NINE_PICS_GRID = 1,
            TYPE_DAILY_SIGNATURE = 4,
            MONO_POEM = 5,
            PHOTO_PIECES = 6,
            ARTICLE = 0,
            VIDEO = 2,
            PICTURE_ALBUM = 9;

    public long id;
    public String title;
    public String media;
    public String link;
    public String intro;
    public int item_type;
    public int read_count;
    public String item_url;
    public int comment_count;
    public int share_count;
    public String author;
    public int liked;
    public long created_at;
    public String category;
    public Channel channel;
    public Program program;
    public TextSubject text;
    public ImageSubject image;
    public ContentProvider creator;
    public String text_align;
    public GallerySubject image_gallery;
    public boolean has_video;
    public int video_duration;
    public boolean hot;
    public int action_count;
    public boolean local_is_end;
    public Boolean is_video;
    public ContentProvider user;
    public long package_date;

    public boolean faved = false;

    /**
     * hotNumbersText
     * @return a display text of "read_count/action_count"
     */
    public String hotNumbersText() {
        // With read_count 120 and action_count 7 this gives "120/7".
        return String.format("%d/%d", read_count, action_count);
    }

    /**
     * getRawURLList - return all available raw image urls
     * @return list of image url
     */
    public List<String> getRawURLList() {
        // The gallery wins whenever it has a non-null image list, even if a single image is also
        // set. With neither present, the result is an empty list, not null.
        List<String> urls = new ArrayList<String>(8);

        if (image_gallery != null && image_gallery.images != null) {
            for (ImageSubject img : image_gallery.images) {
                urls.add(img.raw);
            }
        } else if (image != null) {
            urls.add(image.raw);
        }

        return urls;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof PackageItem) {
            PackageItem that = (PackageItem)obj;
            // Only id is compared, so items with the same id but different titles or counts are
            // equal.
            return this.id == that.id;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // The id is reduced modulo Integer.MAX_VALUE before narrowing, so equal ids give equal
        // hashes. A negative id keeps its sign: -5 gives -5.
        return (int)(this.id % Integer.MAX_VALUE);
    }

    @Override
    public String toString() {
        // Id 42 with title Hello gives item_42_Hello, and a null title prints as null.
        return String.format("item_%d_%s", this.id, this.title);
    }
}
