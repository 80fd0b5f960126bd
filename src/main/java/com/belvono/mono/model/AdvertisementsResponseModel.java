/*
 * Ad lists returned together, one for each placement: banner, recommended feed video, splash image
 * and splash video.
 */
package com.belvono.mono.model;

import java.util.List;

public class AdvertisementsResponseModel {

    public List<AdvertisementDataModel> banner_ad;
    public List<AdvertisementDataModel> rec_feed_video_ad;
    public List<AdvertisementDataModel> splash_image_ad;
    public List<AdvertisementDataModel> splash_video_ad;
}
