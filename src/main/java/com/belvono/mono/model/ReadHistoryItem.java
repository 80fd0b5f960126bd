/*
 * Records one read item with its title, image, offset and source, and imageURLBySize gives the
 * image URL to use for a view of a given size.
 */
package com.belvono.mono.model;

import com.belvono.mono.util.ImageUtils;
import com.belvono.mono.util.NetUtil;

public class ReadHistoryItem
{

    public long itemId;

    public String title;

    public String image_url;

    public int offset;

    public String meow_source;

    public String imageURLBySize(int width, int height)
    {
        // Only URLs that NetUtil.isQiniuUrlString accepts get a cropped URL from ImageUtils; all
        // others are returned as stored.
        if (NetUtil.isQiniuUrlString(image_url))
        {
            return ImageUtils.imageURLCroppedByViewSize(image_url, width, height);
        }
        else
        {
            return image_url;
        }
    }
}
