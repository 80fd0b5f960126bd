/*
 * Computes GridLayout.LayoutParams for showing one to nine pictures in a grid three columns wide,
 * sized from a screen width minus a horizontal inset, and caches them by picture count.
 * getInstance hands out a lazily created shared instance and resets the shared width on every
 * call. calculatePicsMeowParam fills the cache on an RxJava computation thread, and
 * getPicsMeowLayoutParam reads it under the same lock. getLayoutParams and
 * getLayoutParamsForOneImage build fresh lists on each call instead, the latter sizing one picture
 * by its aspect ratio. Every builder reads screenWidth when it runs, so lists built before a width
 * change keep the old sizes.
 */
package com.belvono.mono.ui.meow.util;

import android.content.res.Resources;
import android.util.SparseArray;
import android.view.Gravity;
import android.widget.GridLayout;

import com.belvono.mono.model.ImageSubject;
import com.belvono.mono.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Builds and caches GridLayout parameters for laying out one to nine meow pictures.
 */
public class MeowManager {
    /**
     * Created lazily by getInstance; the public constructor can also make other instances, and
     * those share the static width and margin below.
     */
    private static MeowManager manager;
    /**
     * Pixel width the grid may fill; static and overwritten by each getInstance call, so it is
     * shared by every instance and read by each builder at the moment it runs.
     */
    private static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    /**
     * Four dp in pixels, truncated by the int cast: density 3 gives 12, density 2.625 gives 10.5
     * and so 10. It is the gap between neighbouring cells.
     */
    private static int MARGIN = (int)(4 * Resources.getSystem().getDisplayMetrics().density);

    /**
     * Maps a picture count to its layout list; both the writer in calculatePicsMeowParam and the
     * reader lock on this instance.
     */
    private SparseArray<List<GridLayout.LayoutParams>> mPicsMeowLayoutParams;

    public MeowManager(){
        mPicsMeowLayoutParams = new SparseArray<>();
    }

    public static MeowManager getInstance() {
        // The default inset is 28 dp, converted to pixels by ViewUtil.dpToPx.
        return getInstance(ViewUtil.dpToPx(28));
    }

    public static MeowManager getInstance(int deltaWidth) {
        // Runs before the null check, so each call, even on an existing instance, changes the
        // width later builds use; lists already cached keep their old sizes. For example a 1080 px
        // screen with an 84 px delta gives 996.
        screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels - deltaWidth;
        if (null == manager){
            manager = new MeowManager();
        }
        return manager;
    }

    public void calculatePicsMeowParam(){
        // Returns at once while the loop runs on a computation thread, so the getter may still
        // return null right after this call. Calling it again rebuilds every key with the current
        // width and replaces the old lists.
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    // Keys 1 to 8 get the layout for that many pictures; i == 0 and i == 9 fall
                    // through to the else branch, so keys 0 and 9 hold the nine-picture layout.
                    for (int i = 0; i <= 9; i++){
                        List<GridLayout.LayoutParams> layoutParams = null;
                        if (i == 1){
                            layoutParams = addLayoutParamsForOneImage();
                        } else if (i == 2){
                            layoutParams = addLayoutParamsForTwoImages();
                        } else if (i == 3){
                            layoutParams = addLayoutParamsForThreeImages();
                        } else if (i == 4){
                            layoutParams = addLayoutParamsForFourImages();
                        } else if (i == 5){
                            layoutParams = addLayoutParamsForFiveImages();
                        } else if (i == 6){
                            layoutParams = addLayoutParamsForSixImages();
                        } else if (i == 7){
                            layoutParams = addLayoutParamsForSevenImages();
                        } else if (i == 8){
                            layoutParams = addLayoutParamsForEightImages();
                        } else{
                            layoutParams = addLayoutParamsForNineImages();
                        }
                        // Every builder returns a new non-null list, so each key from 0 to 9 is
                        // stored.
                        if (null != layoutParams) {
                            // Uses the same monitor as getPicsMeowLayoutParam so a reader on
                            // another thread never sees the SparseArray while an insert is in
                            // progress.
                            synchronized (MeowManager.this) {
                                mPicsMeowLayoutParams.put(i, layoutParams);
                            }
                        }
                    }
                    subscriber.onNext(true);
                    subscriber.onCompleted();
                } catch (Exception e){
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.computation())
                .subscribe(aBoolean -> {

                }, throwable -> {
                    //do nothing
                });
    }

    /**
     * The list returned is the cached instance itself, so every caller with the same count
     * receives the same LayoutParams objects.
     */
    public List<GridLayout.LayoutParams> getPicsMeowLayoutParam(int countOfParams){
        // This returns null while the cache holds fewer entries than countOfParams, for example
        // before the background pass has run. Once the pass has completed, counts 1 to 9 each
        // find their own key.
        synchronized (this) {
            if (null != mPicsMeowLayoutParams && mPicsMeowLayoutParams.size() >= countOfParams){
                return mPicsMeowLayoutParams.get(countOfParams);
            }
        }
        return null;
    }

    /**
     * imageSubject must be non-null since its fields are read directly. The height follows the
     * picture's height-to-width ratio, capped at 1.2 so tall pictures do not become longer than
     * 1.2 times the width.
     */
    public List<GridLayout.LayoutParams> getLayoutParamsForOneImage(ImageSubject imageSubject) {
        List<GridLayout.LayoutParams> layoutParamsList = new ArrayList<>(1);
        GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
        layoutParams.columnSpec = GridLayout.spec(0,3);
        layoutParams.rowSpec = GridLayout.spec(0,2);
        layoutParams.width = screenWidth;
        if (imageSubject.width > 0 && imageSubject.height > 0) {
            // For a 800 by 1200 picture the ratio is 1.5, clamped to 1.2, so at screenWidth 1080
            // the height is 1296; a 1200 by 800 picture gives 0.667 and height 720.
            float ratio = imageSubject.height * 1.0f / imageSubject.width;
            float maxRatio = 1.2f;
            if (ratio > maxRatio) {
                ratio = maxRatio;
            }
            layoutParams.height = (int) (screenWidth * ratio);
        }
        else {
            // A zero or negative dimension cannot give a ratio, so the fixed 2:3 height is used,
            // the same as the cached one-picture layout.
            layoutParams.height = screenWidth * 2 / 3;
        }
        layoutParams.setGravity(Gravity.TOP);
        layoutParamsList.add(layoutParams);

        return layoutParamsList;
    }


    /**
     * Builds new lists on every call and never touches the cache. Any num outside 1 to 8,
     * including 0, negatives and values above 9, gets the nine-cell layout.
     */
    public List<GridLayout.LayoutParams> getLayoutParams(int num) {
        List<GridLayout.LayoutParams> layoutParamsList = null;
        if (num == 1) {
            layoutParamsList = addLayoutParamsForOneImage();
        }
        else if (num == 2) {
            layoutParamsList = addLayoutParamsForTwoImages();
        }
        else if (num == 3) {
            layoutParamsList = addLayoutParamsForThreeImages();
        }
        else if (num == 4) {
            layoutParamsList = addLayoutParamsForFourImages();
        }
        else if (num == 5) {
            layoutParamsList = addLayoutParamsForFiveImages();
        }
        else if (num == 6) {
            layoutParamsList = addLayoutParamsForSixImages();
        }
        else if (num == 7) {
            layoutParamsList = addLayoutParamsForSevenImages();
        }
        else if (num == 8) {
            layoutParamsList = addLayoutParamsForEightImages();
        }
        else {
            layoutParamsList = addLayoutParamsForNineImages();
        }

        return layoutParamsList;
    }


    /**
     * One cell spanning all three columns and two rows at full width and two thirds height; at
     * screenWidth 1080 that is 1080 by 720.
     */
    private List<GridLayout.LayoutParams> addLayoutParamsForOneImage() {
        List<GridLayout.LayoutParams> layoutParamsList = new ArrayList<>(1);
        GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
        layoutParams.columnSpec = GridLayout.spec(0,3);
        layoutParams.rowSpec = GridLayout.spec(0,2);
        layoutParams.width = screenWidth;
        layoutParams.height = screenWidth * 2 / 3;
        layoutParams.setGravity(Gravity.TOP);
        layoutParamsList.add(layoutParams);

        return layoutParamsList;
    }

    /**
     * Left cell spans columns 0 and 1, right cell column 2. At 1080 with MARGIN 12 the left is 720
     * - 12 = 708 wide plus a 12 right margin, and the right is 360, so the row sums to 1080; both
     * are 720 tall.
     */
    private List<GridLayout.LayoutParams> addLayoutParamsForTwoImages() {
        List<GridLayout.LayoutParams> layoutParamsList = new ArrayList<>(2);
        GridLayout.LayoutParams paramsLeft = new GridLayout.LayoutParams();
        paramsLeft.columnSpec = GridLayout.spec(0,2);
        paramsLeft.rowSpec = GridLayout.spec(0,2);
        paramsLeft.setMargins(0,0,MARGIN,0);
        paramsLeft.width = screenWidth * 2 / 3 - MARGIN;
        paramsLeft.height = screenWidth * 2 / 3;
        paramsLeft.setGravity(Gravity.TOP);
        layoutParamsList.add(paramsLeft);

        GridLayout.LayoutParams paramsRight = new GridLayout.LayoutParams();
        paramsRight.columnSpec = GridLayout.spec(2,1);
        paramsRight.rowSpec = GridLayout.spec(0,2);
        paramsRight.width = screenWidth / 3;
        paramsRight.height = screenWidth * 2 / 3;
        paramsRight.setGravity(Gravity.TOP);
        layoutParamsList.add(paramsRight);

        return layoutParamsList;
    }

    /**
     * Two stacked cells on the left beside one tall cell on the right. At 1080 with MARGIN 12 each
     * left cell is 360 - 6 = 354 tall, and with the half margins between them 354 + 6 + 6 + 354 =
     * 720 matches the right cell's height.
     */
    private List<GridLayout.LayoutParams> addLayoutParamsForThreeImages() {
        List<GridLayout.LayoutParams> layoutParamsList = new ArrayList<>(3);

        GridLayout.LayoutParams paramsTopLeft = new GridLayout.LayoutParams();
        paramsTopLeft.columnSpec = GridLayout.spec(0,2);
        paramsTopLeft.rowSpec = GridLayout.spec(0,1);
        paramsTopLeft.setMargins(0,0,MARGIN,MARGIN / 2);
        paramsTopLeft.width = screenWidth * 2 / 3 - MARGIN;
        paramsTopLeft.height = screenWidth / 3 - MARGIN / 2;
        paramsTopLeft.setGravity(Gravity.TOP);
        layoutParamsList.add(paramsTopLeft);

        GridLayout.LayoutParams paramsDownLeft = new GridLayout.LayoutParams();
        paramsDownLeft.columnSpec = GridLayout.spec(0,2);
        paramsDownLeft.rowSpec = GridLayout.spec(1,1);
        paramsDownLeft.setMargins(0,MARGIN / 2,MARGIN,0);
        paramsDownLeft.width = screenWidth * 2 / 3 - MARGIN;
        paramsDownLeft.height = screenWidth / 3 - MARGIN / 2;
        paramsDownLeft.setGravity(Gravity.TOP);
        layoutParamsList.add(paramsDownLeft);

        GridLayout.LayoutParams paramsRight = new GridLayout.LayoutParams();
        paramsRight.columnSpec = GridLayout.spec(2,1);
        paramsRight.rowSpec = GridLayout.spec(0,2);
        paramsRight.width = screenWidth / 3;
        paramsRight.height = screenWidth * 2 / 3;
        paramsRight.setGravity(Gravity.TOP);
        layoutParamsList.add(paramsRight);

        return layoutParamsList;
    }

    /**
     * Top row is wide then narrow, bottom row narrow then wide. At 1080 with MARGIN 12 the top row
     * is 708 + 12 + 360 and the bottom row 360 + 12 + 708, both 1080; each cell is 354 tall with
     * half margins between the rows.
     */
    private List<GridLayout.LayoutParams> addLayoutParamsForFourImages() {
        List<GridLayout.LayoutParams> layoutParamsList = new ArrayList<>(4);

        GridLayout.LayoutParams paramsTopLeft = new GridLayout.LayoutParams();
        paramsTopLeft.columnSpec = GridLayout.spec(0,2);
        paramsTopLeft.rowSpec = GridLayout.spec(0,1);
        paramsTopLeft.setMargins(0,0,MARGIN,MARGIN / 2);
        paramsTopLeft.width = screenWidth * 2 / 3 - MARGIN;
        paramsTopLeft.height = screenWidth / 3 - MARGIN / 2;
        paramsTopLeft.setGravity(Gravity.TOP);
        layoutParamsList.add(paramsTopLeft);

        GridLayout.LayoutParams paramsTopRight = new GridLayout.LayoutParams();
        paramsTopRight.columnSpec = GridLayout.spec(2,1);
        paramsTopRight.rowSpec = GridLayout.spec(0,1);
        paramsTopRight.setMargins(0,0,0,MARGIN / 2);
        paramsTopRight.width = screenWidth / 3;
        paramsTopRight.height = screenWidth / 3 - MARGIN / 2;
        paramsTopRight.setGravity(Gravity.TOP);
        layoutParamsList.add(paramsTopRight);

        GridLayout.LayoutParams paramsDownLeft = new GridLayout.LayoutParams();
        paramsDownLeft.columnSpec = GridLayout.spec(0,1);
        paramsDownLeft.rowSpec = GridLayout.spec(1,1);
        paramsDownLeft.setMargins(0,MARGIN / 2,0,0);
        paramsDownLeft.width = screenWidth / 3;
        paramsDownLeft.height = screenWidth / 3 - MARGIN / 2;
        paramsDownLeft.setGravity(Gravity.TOP);
        layoutParamsList.add(paramsDownLeft);

        GridLayout.LayoutParams paramsDownRight = new GridLayout.LayoutParams();
        paramsDownRight.columnSpec = GridLayout.spec(1,2);
        paramsDownRight.rowSpec = GridLayout.spec(1,1);
        paramsDownRight.setMargins(MARGIN,MARGIN / 2,0,0);
        paramsDownRight.width = screenWidth * 2 / 3 - MARGIN;
        paramsDownRight.height = screenWidth / 3 - MARGIN / 2;
        paramsDownRight.setGravity(Gravity.TOP);
        layoutParamsList.add(paramsDownRight);

        return layoutParamsList;
    }

    /**
     * Three cells over a row of one single and one double-width cell. At 1080 with MARGIN 12 a
     * cell is (1080 - 24) / 3 = 352.
     */
    private List<GridLayout.LayoutParams> addLayoutParamsForFiveImages() {
        List<GridLayout.LayoutParams> layoutParamsList = new ArrayList<>(5);

        for(int i = 0; i < 5; i ++) {
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            int col = i % 3;
            int colRange = 1;
            if (i == 4) {
                colRange = 2;
            }
            params.columnSpec = GridLayout.spec(col,colRange);
            int row = i / 3;
            int rowRange = 1;
            params.rowSpec = GridLayout.spec(row,rowRange);

            int rightMargin = MARGIN;
            // Column 2 ends the first row and i == 4 spans columns 1 and 2, so neither gets a gap
            // on its right.
            if (col == 2 || i == 4) {
                rightMargin = 0;
            }

            int bottomMargin = 0;
            // Only the first row gets a bottom gap, which separates it from the second row.
            if (row == 0) {
                bottomMargin = MARGIN;
            }
            params.setMargins(0,0,rightMargin,bottomMargin);
            params.setGravity(Gravity.TOP);

            if (i == 4) {
                // A double cell covers two cells plus the gap between them: 1056 * 2 / 3 + 12 =
                // 716, and 352 + 12 + 716 = 1080.
                params.width = (screenWidth - MARGIN * 2) * 2 / 3 + MARGIN;
            }
            else {
                params.width = (screenWidth - MARGIN * 2) / 3;
            }
            params.height = (screenWidth - MARGIN * 2) / 3;
            layoutParamsList.add(params);
        }

        return layoutParamsList;
    }

    /**
     * Two full rows of three 352 px squares at 1080 with MARGIN 12, right gaps on columns 0 and 1
     * and a bottom gap on row 0 only.
     */
    private List<GridLayout.LayoutParams> addLayoutParamsForSixImages() {
        List<GridLayout.LayoutParams> layoutParamsList = new ArrayList<>(6);

        for(int i = 0; i < 6; i ++) {
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            int col = i % 3;
            int colRange = 1;

            params.columnSpec = GridLayout.spec(col,colRange);
            int row = i / 3;
            int rowRange = 1;
            params.rowSpec = GridLayout.spec(row,rowRange);

            int rightMargin = MARGIN;
            if (col == 2) {
                rightMargin = 0;
            }

            int bottomMargin = 0;
            if (row == 0) {
                bottomMargin = MARGIN;
            }
            params.setMargins(0,0,rightMargin,bottomMargin);

            params.width = (screenWidth - MARGIN * 2) / 3;
            params.height = (screenWidth - MARGIN * 2) / 3;
            params.setGravity(Gravity.TOP);
            layoutParamsList.add(params);
        }

        return layoutParamsList;
    }

    /**
     * Six square cells in rows 0 and 1, then one cell spanning the full width in row 2.
     */
    private List<GridLayout.LayoutParams> addLayoutParamsForSevenImages() {
        List<GridLayout.LayoutParams> layoutParamsList = new ArrayList<>(7);

        for(int i = 0; i < 6; i ++) {
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            int col = i % 3;
            int colRange = 1;

            params.columnSpec = GridLayout.spec(col,colRange);
            int row = i / 3;
            int rowRange = 1;
            params.rowSpec = GridLayout.spec(row,rowRange);

            int rightMargin = MARGIN;
            if (col == 2) {
                rightMargin = 0;
            }

            // i stays below 6, so row is 0 or 1 and every loop cell keeps its bottom gap,
            // including row 1, which separates it from the last row.
            int bottomMargin = MARGIN;
            if (row == 2) {
                bottomMargin = 0;
            }

            params.setMargins(0,0,rightMargin,bottomMargin);

            params.width = (screenWidth - MARGIN * 2) / 3;
            params.height = (screenWidth - MARGIN * 2) / 3;
            params.setGravity(Gravity.TOP);
            layoutParamsList.add(params);
        }

        GridLayout.LayoutParams paramsLast = new GridLayout.LayoutParams();
        paramsLast.columnSpec = GridLayout.spec(0,3);
        paramsLast.rowSpec = GridLayout.spec(2,1);
        // Spans all three columns with no margins, so its width is the full screenWidth, for
        // example 1080, while its height matches the 352 px squares.
        paramsLast.width = screenWidth;
        paramsLast.height = (screenWidth - MARGIN * 2) / 3;
        paramsLast.setGravity(Gravity.TOP);
        layoutParamsList.add(paramsLast);

        return layoutParamsList;
    }

    /**
     * Same six squares as the seven layout, then row 2 holds one square cell and one double-width
     * cell.
     */
    private List<GridLayout.LayoutParams> addLayoutParamsForEightImages() {
        List<GridLayout.LayoutParams> layoutParamsList = new ArrayList<>(8);

        for(int i = 0; i < 6; i ++) {
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            int col = i % 3;
            int colRange = 1;

            params.columnSpec = GridLayout.spec(col,colRange);
            int row = i / 3;
            int rowRange = 1;
            params.rowSpec = GridLayout.spec(row,rowRange);

            int rightMargin = MARGIN;
            if (col == 2) {
                rightMargin = 0;
            }

            int bottomMargin = MARGIN;
            if (row == 2) {
                bottomMargin = 0;
            }

            params.setMargins(0,0,rightMargin,bottomMargin);

            params.width = (screenWidth - MARGIN * 2) / 3;
            params.height = (screenWidth - MARGIN * 2) / 3;
            params.setGravity(Gravity.TOP);
            layoutParamsList.add(params);
        }

        // Column 0 with a right gap, 352 px wide at 1080 with MARGIN 12.
        GridLayout.LayoutParams paramsLastLeft = new GridLayout.LayoutParams();
        paramsLastLeft.columnSpec = GridLayout.spec(0,1);
        paramsLastLeft.rowSpec = GridLayout.spec(2,1);
        paramsLastLeft.setMargins(0,0,MARGIN,0);
        paramsLastLeft.width = (screenWidth - MARGIN * 2) / 3;
        paramsLastLeft.height = (screenWidth - MARGIN * 2) / 3;
        paramsLastLeft.setGravity(Gravity.TOP);
        layoutParamsList.add(paramsLastLeft);

        GridLayout.LayoutParams paramsLastRight = new GridLayout.LayoutParams();
        paramsLastRight.columnSpec = GridLayout.spec(1,2);
        paramsLastRight.rowSpec = GridLayout.spec(2,1);
        paramsLastRight.setMargins(0,0,0,0);
        // Spans columns 1 and 2 and includes the gap they cover: 1056 * 2 / 3 + 12 = 716, so 352 +
        // 12 + 716 = 1080.
        paramsLastRight.width = (screenWidth - MARGIN * 2) * 2 / 3 + MARGIN;
        paramsLastRight.height = (screenWidth - MARGIN * 2) / 3;
        paramsLastRight.setGravity(Gravity.TOP);
        layoutParamsList.add(paramsLastRight);

        return layoutParamsList;
    }

    /**
     * Full three-by-three grid; at 1080 with MARGIN 12 three 352 px cells plus two 12 px gaps fill
     * 1080 in each direction. The cached keys 0 and 9 both hold a list built by this method.
     */
    private List<GridLayout.LayoutParams> addLayoutParamsForNineImages() {
        List<GridLayout.LayoutParams> layoutParamsList = new ArrayList<>(9);

        for(int i = 0; i < 9; i ++) {
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            int col = i % 3;
            int colRange = 1;

            params.columnSpec = GridLayout.spec(col,colRange);
            int row = i / 3;
            int rowRange = 1;
            params.rowSpec = GridLayout.spec(row,rowRange);

            int rightMargin = MARGIN;
            if (col == 2) {
                rightMargin = 0;
            }

            int bottomMargin = MARGIN;
            if (row == 2) {
                bottomMargin = 0;
            }

            params.setMargins(0,0,rightMargin,bottomMargin);

            params.width = (screenWidth - MARGIN * 2) / 3;
            params.height = (screenWidth - MARGIN * 2) / 3;
            params.setGravity(Gravity.TOP);
            layoutParamsList.add(params);
        }

        return layoutParamsList;
    }
}
