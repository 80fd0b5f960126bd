/*
 * Builds the photo filters the app offers and lists them by display name. getGPUImageFilters
 * returns PhotoFilter entries that pair a name with a FilterType. createFilterForType turns a
 * FilterType into a GPUImage filter, which is either a pass-through filter or a
 * GPUImageFilterGroup of tuned adjustment stages. Each type's filter is built on its first request
 * and kept in a static field. Every later request for that type returns the same instance, so the
 * static fields are state shared by all callers.
 */
package com.belvono.mono.util;

import android.content.Context;
import android.graphics.PointF;

import com.belvono.mono.model.PhotoFilter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

public class GPUImageFilterTools {

    /**
     * Each constant has its own case in createFilterForType. NORMAL shares its branch with
     * default.
     */
    public enum FilterType {
        NORMAL,
        BLACK_WHITE,
        BLOG,
        FADING,
        FILM,
        LOMO,
        PAPER,
        REACH,
        UNICOLOR
    }

    /**
     * Lazily filled caches, one per FilterType. Each stays null until the first
     * createFilterForType call for its type and then holds the single instance handed to every
     * caller. A change one caller makes to a returned filter is therefore seen by all the others.
     */
    private static GPUImageFilter mNormalImageFilter;
    private static GPUImageFilterGroup mBlackWhiteImageFilter;
    private static GPUImageFilterGroup mBlogCurveImageFilter;
    private static GPUImageFilterGroup mFadingCurveImageFilter;
    private static GPUImageFilterGroup mFilmCurveImageFilter;
    private static GPUImageFilterGroup mPagerImageFilter;
    private static GPUImageFilterGroup mLomoImageFilter;
    private static GPUImageFilterGroup mReachImageFilter;
    private static GPUImageFilterGroup mUnicolorImageFilter;

    /**
     * Builds a new list on each call and creates no GPU filters. The list order is the order of
     * the addFilter calls, not enum order, so PAPER comes before FILM.
     */
    public static List<PhotoFilter> getGPUImageFilters() {
        FilterList filters = new FilterList();
        filters.addFilter("原图", GPUImageFilterTools.FilterType.NORMAL);
        filters.addFilter("暹罗猫", GPUImageFilterTools.FilterType.BLACK_WHITE);
        filters.addFilter("波斯猫", GPUImageFilterTools.FilterType.BLOG);
        filters.addFilter("孟买猫", GPUImageFilterTools.FilterType.FADING);
        filters.addFilter("黑猫", GPUImageFilterTools.FilterType.PAPER);
        filters.addFilter("东方猫", GPUImageFilterTools.FilterType.FILM);
        filters.addFilter("布偶猫", GPUImageFilterTools.FilterType.LOMO);
        filters.addFilter("缅因猫", GPUImageFilterTools.FilterType.REACH);
        filters.addFilter("伯曼猫", GPUImageFilterTools.FilterType.UNICOLOR);
        return filters.filters;
    }

    /**
     * Small helper that lets getGPUImageFilters append entries one call at a time. Its list is
     * returned directly as the result.
     */
    private static class FilterList {
        public List<PhotoFilter> filters = new LinkedList<PhotoFilter>();

        public void addFilter(final String name, final GPUImageFilterTools.FilterType filterType) {
            filters.add(new PhotoFilter(name, filterType));
        }
    }

    /**
     * Each case returns its cached group if one exists. Otherwise it fills the local list and
     * wraps it in a GPUImageFilterGroup, which the library runs in list order: brightness, then
     * contrast, RGB gains, white balance, saturation, hue and sharpen, then any trailing vignette
     * or tilt-shift stage.
     */
    public static GPUImageFilter createFilterForType(final Context context, final GPUImageFilterTools.FilterType type) {
        // Only the branch that runs fills this list, and that branch builds at most one group from
        // it.
        List<GPUImageFilter> filters = new ArrayList<GPUImageFilter>();

        switch (type) {
            case BLACK_WHITE:        //暹罗猫
                if (mBlackWhiteImageFilter != null) {
                    return mBlackWhiteImageFilter;
                }
                // Brightness 0, hue 0 and sharpen 0 leave those stages neutral. This look comes
                // from the red gain cut to about 0.84, the lowered saturation and the closing
                // vignette.
                filters.add(new GPUImageBrightnessFilter(0.0f));
                filters.add(new GPUImageContrastFilter(1.00202f));
                filters.add(new GPUImageRGBFilter(0.8444445f, 1.018182f, 1.014141f));
                filters.add(new GPUImageWhiteBalanceFilter(5853.535f, 0.0f));
                filters.add(new GPUImageSaturationFilter(0.6383839f));
                filters.add(new GPUImageHueFilter(0.0f));
                filters.add(new GPUImageSharpenFilter(0.0f));
                // Black vignette centred at (0.5, 0.5). Darkening starts about 0.37 from the
                // centre and reaches full strength at about 0.78.
                filters.add(new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0.0f, 0.0f, 0.0f}, 0.369697f, 0.7757576f));
                mBlackWhiteImageFilter = new GPUImageFilterGroup(filters);
                return mBlackWhiteImageFilter;

            case BLOG:        //波斯猫
                if (mBlogCurveImageFilter != null) {
                    return mBlogCurveImageFilter;
                }
                // Lifts brightness and contrast and warms red and green slightly. Unlike
                // BLACK_WHITE, this group ends at the sharpen stage with no vignette.
                filters.add(new GPUImageBrightnessFilter(0.1151515f));
                filters.add(new GPUImageContrastFilter(1.276768f));
                filters.add(new GPUImageRGBFilter(1.070707f, 1.078788f, 0.9979798f));
                filters.add(new GPUImageWhiteBalanceFilter(6015.151f, 0.0f));
                filters.add(new GPUImageSaturationFilter(0.630303f));
                filters.add(new GPUImageHueFilter(0.0f));
                filters.add(new GPUImageSharpenFilter(0.0f));
                mBlogCurveImageFilter = new GPUImageFilterGroup(filters);
                return mBlogCurveImageFilter;

            case FADING:      // 孟买猫
                if (mFadingCurveImageFilter != null) {
                    return mFadingCurveImageFilter;
                }
                filters.add(new GPUImageBrightnessFilter(0.03030303f));
                filters.add(new GPUImageContrastFilter(1.309091f));
                // Green is scaled down to about 0.79 and blue raised to about 1.43. The hue value
                // of 360 degrees further down is a full rotation, the same as 0.
                filters.add(new GPUImageRGBFilter(1.09899f, 0.7878788f, 1.430303f));
                filters.add(new GPUImageWhiteBalanceFilter( 5792.929f, 0.0f));
                filters.add(new GPUImageSaturationFilter(0.6787879f));
                filters.add(new GPUImageHueFilter(360.0f));
                filters.add(new GPUImageSharpenFilter(0.0f));
                mFadingCurveImageFilter = new GPUImageFilterGroup(filters);
                return mFadingCurveImageFilter;

            case FILM:    // 东方猫
                if (mFilmCurveImageFilter != null) {
                    return mFilmCurveImageFilter;
                }
                filters.add(new GPUImageBrightnessFilter(0.07070707f));
                filters.add(new GPUImageContrastFilter(1.260606f));
                filters.add(new GPUImageRGBFilter(1.325253f, 1.228283f, 1.0f));
                filters.add(new GPUImageWhiteBalanceFilter(3560.606f, 0.0f));
                // Saturation 0 removes all colour. The RGB gains and white balance that run before
                // it therefore only change which grey levels result.
                filters.add(new GPUImageSaturationFilter(0.0f));
                filters.add(new GPUImageHueFilter(0.0f));
                filters.add(new GPUImageSharpenFilter(0.0f));
                mFilmCurveImageFilter = new GPUImageFilterGroup(filters);
                return mFilmCurveImageFilter;

            // Of all the types, only this one adds the tilt-shift stage.
            case PAPER:        // 黑猫
                if (mPagerImageFilter != null) {
                    return mPagerImageFilter;
                }
                filters.add(new GPUImageBrightnessFilter(0.09090909f));
                filters.add(new GPUImageContrastFilter(1.406061f));
                filters.add(new GPUImageRGBFilter(0.9494950f, 1.090909f, 1.478788f));
                filters.add(new GPUImageWhiteBalanceFilter(4449.495f, 0));
                filters.add(new GPUImageSaturationFilter(0.6666667f));
                filters.add(new GPUImageHueFilter(354.1818f));
                filters.add(new GPUImageSharpenFilter(0.0f));
                // Top and bottom focus levels are equal, so the sharp band has no width. With
                // fall-off 0.3878788, blur intensity is 0 only at y = 0.5454546 and rises to 1 at
                // and below y = 0.1575758 and at and above y = 0.9333334.
                filters.add(new GPUImageTiltShiftFilter(0.5454546f, 0.5454546f, 0.3878788f));
                mPagerImageFilter = new GPUImageFilterGroup(filters);
                return mPagerImageFilter;

            case LOMO:        //布偶猫
                if (mLomoImageFilter != null) {
                    return mLomoImageFilter;
                }
                // Has the strongest contrast here, at about 1.76. Its vignette starts closer to
                // the centre (about 0.20) than the BLACK_WHITE or REACH vignettes do.
                filters.add(new GPUImageBrightnessFilter(0.0989899f));
                filters.add(new GPUImageContrastFilter(1.761616f));
                filters.add(new GPUImageRGBFilter(1.200000f, 1.272727f, 1.591919f));
                filters.add(new GPUImageWhiteBalanceFilter(4217.172f, 0.0f));
                filters.add(new GPUImageSaturationFilter(0.7151515f));
                filters.add(new GPUImageHueFilter(360.0f));
                filters.add(new GPUImageSharpenFilter(0.0f));
                filters.add(new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0.0f, 0.0f, 0.0f}, 0.1959596f, 0.7232323f));
                mLomoImageFilter = new GPUImageFilterGroup(filters);
                return mLomoImageFilter;

            case REACH:            //缅因猫
                if (mReachImageFilter != null) {
                    return mReachImageFilter;
                }
                // The negative brightness darkens slightly, and green is the only channel scaled
                // by the RGB stage.
                filters.add(new GPUImageBrightnessFilter(-0.01010101f));
                filters.add(new GPUImageContrastFilter(1.236364f));
                filters.add(new GPUImageRGBFilter(1.000000f, 1.248485f, 1.000000f));
                filters.add(new GPUImageWhiteBalanceFilter(3530.303f, 0.0f));
                filters.add(new GPUImageSaturationFilter(0.8767677f));
                filters.add(new GPUImageHueFilter(0.0f));
                filters.add(new GPUImageSharpenFilter(0.0f));
                filters.add(new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0.0f, 0.0f, 0.0f}, 0.2606061f, 0.6888889f));
                mReachImageFilter = new GPUImageFilterGroup(filters);
                return mReachImageFilter;

            case UNICOLOR:        // 伯曼猫
                if (mUnicolorImageFilter != null) {
                    return mUnicolorImageFilter;
                }
                // Contrast below 1 flattens the tones, and the brightness lift of about 0.28 is
                // the largest of any type.
                filters.add(new GPUImageBrightnessFilter(0.2848485f));
                filters.add(new GPUImageContrastFilter(0.8888889f));
                filters.add(new GPUImageRGBFilter(0.8848485f, 0.8202020f, 0.9535354f));
                filters.add(new GPUImageWhiteBalanceFilter(4611.111f, 0.0f));
                filters.add(new GPUImageSaturationFilter(0.9898990f));
                filters.add(new GPUImageHueFilter(0));
                filters.add(new GPUImageSharpenFilter(0));
                mUnicolorImageFilter = new GPUImageFilterGroup(filters);
                return mUnicolorImageFilter;

            // A plain GPUImageFilter draws its input unchanged. It is cached like the groups, so
            // NORMAL also yields one shared instance.
            case NORMAL:    //原图
            default:
                if (mNormalImageFilter != null) {
                    return mNormalImageFilter;
                }
                mNormalImageFilter = new GPUImageFilter();
                return mNormalImageFilter;
        }
    }

}
