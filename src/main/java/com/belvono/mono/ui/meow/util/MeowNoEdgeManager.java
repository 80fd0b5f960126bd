/*
 * Builds GridLayout.LayoutParams lists that tile one to nine images in a three-column grid whose
 * rows add up to screenWidth, with MARGIN-pixel gutters between cells. Each per-count builder
 * returns one params object per image, in display order, on a fixed grid. getLayoutParams builds a
 * fresh list on every call. calculatePicsMeowParam precomputes all nine lists on an Rx computation
 * thread into a SparseArray keyed by image count, and getPicsMeowLayoutParam reads that array
 * under the same lock. screenWidth is static and every getInstance call rewrites it, so get the
 * instance with the intended reduction before building layouts; cached lists keep the width that
 * was in force when they were built.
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
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MeowNoEdgeManager {
    private static MeowNoEdgeManager manager;

    /**
     * Gutter of 4dp in pixels, truncated: density 3 gives 12. Each layout takes the gutter out of
     * the cell next to it, so a row's widths plus margins come back to screenWidth.
     */
    private static int MARGIN = (int) (1 * Resources.getSystem().getDisplayMetrics().density * 4);
    /**
     * Starts as the full display width and is replaced on each getInstance call; every builder
     * reads it at build time.
     */
    private static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    /**
     * Keyed by image count 1 to 9. It is filled from a computation thread, so writes and reads
     * both synchronize on this array.
     */
    private SparseArray<List<GridLayout.LayoutParams>> mPicsMeowLayoutParams = new SparseArray<>();

    public static MeowNoEdgeManager getInstance() {
        // Default reduction of 28dp, taken off the display width.
        return getInstance(ViewUtil.dpToPx(28));
    }

    /**
     * @param reduceWidth 计算屏幕宽度时要减掉的宽度px
     */
    public static MeowNoEdgeManager getInstance(int reduceWidth) {
        // Assigned on every call, even when the instance already exists, so the latest caller's
        // reduction applies to all later builds; a 1080px display with reduceWidth 84 gives 996.
        screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels - reduceWidth;
        if (manager == null) {
            manager = new MeowNoEdgeManager();
        }

        return manager;
    }

    public void calculatePicsMeowParam() {
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                try {
                    // Keys are stored in ascending order from 1, which the size check in
                    // getPicsMeowLayoutParam depends on.
                    for (int i = 1; i <= 9; i++) {
                        List<GridLayout.LayoutParams> meowParams;
                        if (i == 1) {
                            meowParams = addLayoutParamsForOneImage();
                        } else if (i == 2) {
                            meowParams = addLayoutParamsForTwoImages();
                        } else if (i == 3) {
                            meowParams = addLayoutParamsForThreeImages();
                        } else if (i == 4) {
                            meowParams = addLayoutParamsForFourImages();
                        } else if (i == 5) {
                            meowParams = addLayoutParamsForFiveImages();
                        } else if (i == 6) {
                            meowParams = addLayoutParamsForSixImages();
                        } else if (i == 7) {
                            meowParams = addLayoutParamsForSevenImages();
                        } else if (i == 8) {
                            meowParams = addLayoutParamsForEightImages();
                        } else {
                            meowParams = addLayoutParamsForNineImages();
                        }

                        if (meowParams != null) {
                            synchronized (mPicsMeowLayoutParams) {
                                mPicsMeowLayoutParams.put(i, meowParams);
                            }
                        }
                    }

                    // Emitted only after all nine lists are stored. Both subscriber callbacks are
                    // empty, so the value and any error are dropped, and the filled cache is the
                    // only lasting effect.
                    subscriber.onNext(true);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.computation())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    public List<GridLayout.LayoutParams> getPicsMeowLayoutParam(int count) {
        synchronized (mPicsMeowLayoutParams) {
            // Keys go in as 1, 2, 3 and so on, so size >= count means key count is already stored,
            // even while the background pass is still running. The method returns null before the
            // first store and for counts above 9. Count 0 or a negative count passes the check,
            // but get then finds no key and returns null. Every caller gets the same cached list
            // object.
            if (mPicsMeowLayoutParams != null && mPicsMeowLayoutParams.size() >= count) {
                return mPicsMeowLayoutParams.get(count);
            }
            return null;
        }
    }

    /**
     * 当只有一张图片，且图片为竖长型或者方型的时候，在竖屏状态下显示效果不理想，
     * 需要调整其瀑布流布局的高度。所以重新写一个方法对高做判断调整
     */
    public List<GridLayout.LayoutParams> getLayoutParamsForOneImage(ImageSubject entry) {
        List<GridLayout.LayoutParams> layoutList = new ArrayList<>(1);

        GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
        layoutParams.columnSpec = GridLayout.spec(0, 3);
        layoutParams.rowSpec = GridLayout.spec(0, 2);
        layoutParams.width = screenWidth;
        // Height is screenWidth times height/width, capped at 1.2. With screenWidth 1000, an
        // 800x1200 image has ratio 1.5, capped to 1200, and a 1200x600 image gives 500. A zero or
        // negative dimension falls back to two thirds, 666. entry must be non-null because it is
        // dereferenced.
        if (entry.width > 0 && entry.height > 0) {
            float ratio = entry.height * 1.0f / entry.width;
            if (ratio > 1.2) {
                ratio = 1.2f;
            }

            layoutParams.height = (int) (screenWidth * ratio);
        } else {
            layoutParams.height = screenWidth * 2 / 3;
        }

        layoutParams.setGravity(Gravity.TOP);
        layoutList.add(layoutParams);

        return layoutList;
    }

    /**
     * Any count other than 1 to 8, including 0, negative values or values above 9, gets the
     * nine-image layout. New objects are built each time, unlike the shared cached lists.
     */
    public List<GridLayout.LayoutParams> getLayoutParams(int count) {
        if (count == 1) {
            return addLayoutParamsForOneImage();
        } else if (count == 2) {
            return addLayoutParamsForTwoImages();
        } else if (count == 3) {
            return addLayoutParamsForThreeImages();
        } else if (count == 4) {
            return addLayoutParamsForFourImages();
        } else if (count == 5) {
            return addLayoutParamsForFiveImages();
        } else if (count == 6) {
            return addLayoutParamsForSixImages();
        } else if (count == 7) {
            return addLayoutParamsForSevenImages();
        } else if (count == 8) {
            return addLayoutParamsForEightImages();
        } else {
            return addLayoutParamsForNineImages();
        }
    }

    /**
     * A single cell spans all three columns and two rows, at two thirds of the width in height.
     */
    private List<GridLayout.LayoutParams> addLayoutParamsForOneImage() {
        List<GridLayout.LayoutParams> layoutList = new ArrayList<>(1);

        GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
        layoutParams.columnSpec = GridLayout.spec(0, 3);
        layoutParams.rowSpec = GridLayout.spec(0, 2);
        layoutParams.width = screenWidth;
        layoutParams.height = screenWidth * 2 / 3;
        layoutParams.setGravity(Gravity.TOP);
        layoutList.add(layoutParams);

        return layoutList;
    }

    /**
     * A big left cell spans columns 0-1 and a narrow right cell takes column 2, both two rows
     * tall. With screenWidth 1000 and MARGIN 12, the row is 654 + 12 (right margin) + 333 = 999,
     * and both cells are 666 high.
     */
    private List<GridLayout.LayoutParams> addLayoutParamsForTwoImages() {
        List<GridLayout.LayoutParams> layoutList = new ArrayList<>(2);

        GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
        layoutParams.columnSpec = GridLayout.spec(0, 2);
        layoutParams.rowSpec = GridLayout.spec(0, 2);
        layoutParams.setMargins(0, 0, MARGIN, 0);
        layoutParams.width = screenWidth * 2 / 3 - MARGIN;
        layoutParams.height = screenWidth * 2 / 3;
        layoutParams.setGravity(Gravity.TOP);
        layoutList.add(layoutParams);

        layoutParams = new GridLayout.LayoutParams();
        layoutParams.columnSpec = GridLayout.spec(2, 1);
        layoutParams.rowSpec = GridLayout.spec(0, 2);
        layoutParams.width = screenWidth / 3;
        layoutParams.height = screenWidth * 2 / 3;
        layoutParams.setGravity(Gravity.TOP);
        layoutList.add(layoutParams);

        return layoutList;
    }

    /**
     * Two short cells are stacked in columns 0-1, each giving MARGIN/2 of height to the gutter
     * between them, beside a tall right cell. With 1000 and 12, the left column is 327 + 6 + 6 +
     * 327 = 666, matching the tall cell's 666.
     */
    private List<GridLayout.LayoutParams> addLayoutParamsForThreeImages() {
        List<GridLayout.LayoutParams> layoutList = new ArrayList<>(3);

        GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
        layoutParams.columnSpec = GridLayout.spec(0, 2);
        layoutParams.rowSpec = GridLayout.spec(0, 1);
        layoutParams.setMargins(0, 0, MARGIN, MARGIN / 2);
        layoutParams.width = screenWidth * 2 / 3 - MARGIN;
        layoutParams.height = screenWidth / 3 - MARGIN / 2;
        layoutParams.setGravity(Gravity.TOP);
        layoutList.add(layoutParams);

        layoutParams = new GridLayout.LayoutParams();
        layoutParams.columnSpec = GridLayout.spec(0, 2);
        layoutParams.rowSpec = GridLayout.spec(1, 1);
        layoutParams.setMargins(0, MARGIN / 2, MARGIN, 0);
        layoutParams.width = screenWidth * 2 / 3 - MARGIN;
        layoutParams.height = screenWidth / 3 - MARGIN / 2;
        layoutParams.setGravity(Gravity.TOP);
        layoutList.add(layoutParams);

        layoutParams = new GridLayout.LayoutParams();
        layoutParams.columnSpec = GridLayout.spec(2, 1);
        layoutParams.rowSpec = GridLayout.spec(0, 2);
        layoutParams.width = screenWidth / 3;
        layoutParams.height = screenWidth * 2 / 3;
        layoutParams.setGravity(Gravity.TOP);
        layoutList.add(layoutParams);

        return layoutList;
    }

    /**
     * Two rows alternate, wide-narrow on top and narrow-wide below; the lower wide cell puts its
     * gutter on the left. With 1000 and 12, each row is 654 + 12 + 333 = 999.
     */
    private List<GridLayout.LayoutParams> addLayoutParamsForFourImages() {
        List<GridLayout.LayoutParams> layoutList = new ArrayList<>(4);

        GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
        layoutParams.columnSpec = GridLayout.spec(0, 2);
        layoutParams.rowSpec = GridLayout.spec(0, 1);
        layoutParams.setMargins(0, 0, MARGIN, MARGIN / 2);
        layoutParams.width = screenWidth * 2 / 3 - MARGIN;
        layoutParams.height = screenWidth / 3 - MARGIN / 2;
        layoutParams.setGravity(Gravity.TOP);
        layoutList.add(layoutParams);

        layoutParams = new GridLayout.LayoutParams();
        layoutParams.columnSpec = GridLayout.spec(2, 1);
        layoutParams.rowSpec = GridLayout.spec(0, 1);
        layoutParams.setMargins(0, 0, 0, MARGIN / 2);
        layoutParams.width = screenWidth / 3;
        layoutParams.height = screenWidth / 3 - MARGIN / 2;
        layoutParams.setGravity(Gravity.TOP);
        layoutList.add(layoutParams);

        layoutParams = new GridLayout.LayoutParams();
        layoutParams.columnSpec = GridLayout.spec(0, 1);
        layoutParams.rowSpec = GridLayout.spec(1, 1);
        layoutParams.setMargins(0, MARGIN / 2, 0, 0);
        layoutParams.width = screenWidth / 3;
        layoutParams.height = screenWidth / 3 - MARGIN / 2;
        layoutParams.setGravity(Gravity.TOP);
        layoutList.add(layoutParams);

        layoutParams = new GridLayout.LayoutParams();
        layoutParams.columnSpec = GridLayout.spec(1, 2);
        layoutParams.rowSpec = GridLayout.spec(1, 1);
        layoutParams.setMargins(MARGIN, MARGIN / 2, 0, 0);
        layoutParams.width = screenWidth * 2 / 3 - MARGIN;
        layoutParams.height = screenWidth / 3 - MARGIN / 2;
        layoutParams.setGravity(Gravity.TOP);
        layoutList.add(layoutParams);

        return layoutList;
    }

    private List<GridLayout.LayoutParams> addLayoutParamsForFiveImages() {
        List<GridLayout.LayoutParams> layoutList = new ArrayList<>(5);

        GridLayout.LayoutParams layoutParams;
        // Image i sits at column i % 3, row i / 3. The last one, i == 4, lands at column 1 of row
        // 1 and spans two columns.
        for (int i = 0; i < 5; i++) {
            layoutParams = new GridLayout.LayoutParams();

            int col = i % 3;
            int rowsize = 1;
            if (i == 4) {
                rowsize = 2;
            }
            // rowsize is passed here as the column span; it is 2 only for i == 4.
            layoutParams.columnSpec = GridLayout.spec(col, rowsize);

            int row = i / 3;
            int colsize = 1;
            layoutParams.rowSpec = GridLayout.spec(row, colsize);

            int rightMargin = MARGIN;
            int bottomMargin = 0;

            // Column 2 and the two-column last cell both end at the right edge, so neither gets a
            // right gutter.
            if (col == 2 || i == 4) {
                rightMargin = 0;
            }
            // Only row 0 gets a bottom margin, which forms the single gutter between the two rows.
            if (row == 0) {
                bottomMargin = MARGIN;
            }
            layoutParams.setMargins(0, 0, rightMargin, bottomMargin);
            layoutParams.setGravity(Gravity.TOP);

            if (i == 4) {
                // With screenWidth 1000 and MARGIN 12, a square side is 976 / 3 = 325, and the
                // wide cell is 1952 / 3 + 12 = 662. Row 1 is then 325 + 12 + 662 = 999, the same
                // as row 0's three squares with two gutters.
                layoutParams.width = (screenWidth - MARGIN * 2) * 2 / 3 + MARGIN;
            } else {
                layoutParams.width = (screenWidth - MARGIN * 2) / 3;
            }

            layoutParams.height = (screenWidth - MARGIN * 2) / 3;

            layoutList.add(layoutParams);
        }

        return layoutList;
    }

    private List<GridLayout.LayoutParams> addLayoutParamsForSixImages() {
        List<GridLayout.LayoutParams> layoutList = new ArrayList<>(6);

        GridLayout.LayoutParams layoutParams;
        // Two rows of three equal squares, each (screenWidth - 2 * MARGIN) / 3 on a side.
        for (int i = 0; i < 6; i++) {
            layoutParams = new GridLayout.LayoutParams();

            int col = i % 3;
            int rowsize = 1;
            layoutParams.columnSpec = GridLayout.spec(col, rowsize);

            int row = i / 3;
            int colsize = 1;
            layoutParams.rowSpec = GridLayout.spec(row, colsize);

            int rightMargin = MARGIN;
            int bottomMargin = 0;

            if (col == 2) {
                rightMargin = 0;
            }
            if (row == 0) {
                bottomMargin = MARGIN;
            }
            layoutParams.setMargins(0, 0, rightMargin, bottomMargin);
            layoutParams.width = (screenWidth - MARGIN * 2) / 3;
            layoutParams.height = (screenWidth - MARGIN * 2) / 3;
            layoutParams.setGravity(Gravity.TOP);
            layoutList.add(layoutParams);
        }

        return layoutList;
    }

    private List<GridLayout.LayoutParams> addLayoutParamsForSevenImages() {
        List<GridLayout.LayoutParams> layoutList = new ArrayList<>(7);

        GridLayout.LayoutParams layoutParams;
        // The loop fills only rows 0 and 1, since i / 3 is at most 1. So both rows keep a bottom
        // margin that separates them from the row-2 strip added after the loop.
        for (int i = 0; i < 6; i++) {
            layoutParams = new GridLayout.LayoutParams();

            int col = i % 3;
            int rowsize = 1;
            layoutParams.columnSpec = GridLayout.spec(col, rowsize);

            int row = i / 3;
            int colsize = 1;
            layoutParams.rowSpec = GridLayout.spec(row, colsize);

            int rightMargin = MARGIN;
            int bottomMargin = MARGIN;

            if (col == 2) {
                rightMargin = 0;
            }
            if (row == 2) {
                bottomMargin = 0;
            }
            layoutParams.setMargins(0, 0, rightMargin, bottomMargin);

            layoutParams.width = (screenWidth - MARGIN * 2) / 3;
            layoutParams.height = (screenWidth - MARGIN * 2) / 3;
            layoutParams.setGravity(Gravity.TOP);

            layoutList.add(layoutParams);
        }

        layoutParams = new GridLayout.LayoutParams();
        // The seventh image spans all three columns at the full screenWidth and one square in
        // height.
        layoutParams.columnSpec = GridLayout.spec(0, 3);
        layoutParams.rowSpec = GridLayout.spec(2, 1);
        layoutParams.width = screenWidth;
        layoutParams.height = (screenWidth - MARGIN * 2) / 3;
        layoutParams.setGravity(Gravity.TOP);

        layoutList.add(layoutParams);

        return layoutList;
    }

    private List<GridLayout.LayoutParams> addLayoutParamsForEightImages() {
        List<GridLayout.LayoutParams> layoutList = new ArrayList<>(8);

        GridLayout.LayoutParams layoutParams;
        // Same two rows of squares as the seven-image case; row 2 is added below with one square
        // and one two-column cell.
        for (int i = 0; i < 6; i++) {
            layoutParams = new GridLayout.LayoutParams();

            int col = i % 3;
            int rowsize = 1;
            layoutParams.columnSpec = GridLayout.spec(col, rowsize);

            int row = i / 3;
            int colsize = 1;
            layoutParams.rowSpec = GridLayout.spec(row, colsize);

            int rightMargin = MARGIN;
            int bottomMargin = MARGIN;

            if (col == 2) {
                rightMargin = 0;
            }
            if (row == 2) {
                bottomMargin = 0;
            }
            layoutParams.setMargins(0, 0, rightMargin, bottomMargin);

            layoutParams.width = (screenWidth - MARGIN * 2) / 3;
            layoutParams.height = (screenWidth - MARGIN * 2) / 3;
            layoutParams.setGravity(Gravity.TOP);

            layoutList.add(layoutParams);
        }

        layoutParams = new GridLayout.LayoutParams();
        layoutParams.columnSpec = GridLayout.spec(0, 1);
        layoutParams.rowSpec = GridLayout.spec(2, 1);
        layoutParams.setMargins(0, 0, MARGIN, 0);
        layoutParams.width = (screenWidth - MARGIN * 2) / 3;
        layoutParams.height = (screenWidth - MARGIN * 2) / 3;
        layoutParams.setGravity(Gravity.TOP);

        layoutList.add(layoutParams);

        layoutParams = new GridLayout.LayoutParams();
        layoutParams.columnSpec = GridLayout.spec(1, 2);
        layoutParams.rowSpec = GridLayout.spec(2, 1);
        layoutParams.setMargins(0, 0, 0, 0);
        // The wide cell covers two squares plus the gutter between them. With 1000 and 12 that is
        // 12 + 650 = 662, so row 2 is 325 + 12 + 662 = 999.
        layoutParams.width = MARGIN + (screenWidth - MARGIN * 2) * 2 / 3;
        layoutParams.height = (screenWidth - MARGIN * 2) / 3;
        layoutParams.setGravity(Gravity.TOP);

        layoutList.add(layoutParams);

        return layoutList;
    }

    private List<GridLayout.LayoutParams> addLayoutParamsForNineImages() {
        List<GridLayout.LayoutParams> layoutList = new ArrayList<>(9);

        GridLayout.LayoutParams layoutParams;
        // A 3x3 grid of equal squares. Each cell has a right margin except in column 2 and a
        // bottom margin except in row 2, so gutters appear only between cells.
        for (int i = 0; i < 9; i++) {
            layoutParams = new GridLayout.LayoutParams();

            int col = i % 3;
            int rowsize = 1;
            layoutParams.columnSpec = GridLayout.spec(col, rowsize);

            int row = i / 3;
            int colsize = 1;
            layoutParams.rowSpec = GridLayout.spec(row, colsize);

            int rightMargin = MARGIN;
            int bottomMargin = MARGIN;

            if (col == 2) {
                rightMargin = 0;
            }
            if (row == 2) {
                bottomMargin = 0;
            }
            layoutParams.setMargins(0, 0, rightMargin, bottomMargin);

            layoutParams.width = (screenWidth - MARGIN * 2) / 3;
            layoutParams.height = (screenWidth - MARGIN * 2) / 3;
            layoutParams.setGravity(Gravity.TOP);

            layoutList.add(layoutParams);
        }

        return layoutList;
    }

}
