/*
 * Poster and video URLs of an ad. AdvertisementDataModel.isVideoValid requires both to be
 * non-null.
 */
package com.belvono.mono.model;

public class AdVideo {

    public String video_poster_url;

    public String video_url;
}
