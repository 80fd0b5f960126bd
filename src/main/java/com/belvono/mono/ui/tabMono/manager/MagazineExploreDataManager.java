/*
 * Pages through the explore-magazine feed for one category at a time and pushes results to a
 * single registered callback. loadData asks the service for the page that starts at nextStart.
 * Switching category cancels the pending request, resets the paging state and tells the callback
 * to clear. handleSuccess flattens each response into one list in a fixed order: recommended
 * magazines, then the comment block, then regular magazines. isLoading and isLast block further
 * requests until a response arrives or the feed reports its last page.
 */
package com.belvono.mono.ui.tabMono.manager;

import com.belvono.mono.api.ApiClient;
import com.belvono.mono.model.CommentItem;
import com.belvono.mono.model.Magazine;
import com.belvono.mono.model.MagazineCommentItem;
import com.belvono.mono.model.MagazineExploreItem;
import com.belvono.mono.model.MagazineTabModel;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MagazineExploreDataManager {

    // default is all magazine type
    private static final String DEFAULT_TYPE = "全部杂志";
    /**
     * Copied from the response's is_last; once true, loadData does nothing until the category
     * changes.
     */
    private boolean isLast;
    private boolean isLoading;
    /**
     * Offset passed to the service; 0 means the first page.
     */
    private int nextStart;

    /**
     * Running position given to magazine items across pages. For example, a first page with 2
     * recommended and 3 regular magazines uses 0 to 4, and the next page starts at 5.
     */
    private int magazineIndex = 0;
    private String defaultCategory = DEFAULT_TYPE;
    /**
     * Kept so a category switch can cancel the outstanding request.
     */
    private Subscription loadSubscription;

    private MagazineDataCallback dataCallback;
    public void setDataCallback(MagazineDataCallback dataCallback) {
        this.dataCallback = dataCallback;
    }

    /**
     * Passes the current category, so the reset branch in loadData is skipped and only the paging
     * state decides whether a request goes out.
     */
    public void loadMoreData() {
        loadData(defaultCategory);
    }

    public void loadData(String category) {

        if (!defaultCategory.equals(category)) {
            defaultCategory = category;

            // When change the default category, need to reset all the property
            if (loadSubscription != null) {
                loadSubscription.unsubscribe();
            }
            // isLoading must be cleared here because the unsubscribed request never reaches its
            // handlers; without this, the guard below would block the new category.
            isLoading = false;
            isLast = false;
            nextStart = 0;
            magazineIndex = 0;
            if (dataCallback != null) {
                dataCallback.onDataClear();
            }
        }

        // Drops repeated calls while a request is pending, and any call after the last page.
        if (isLoading || isLast) {
            return;
        }

        isLoading = true;

        // Only later pages send a loading notice before the request; the first page of a category
        // does not.
        if (nextStart != 0) {
            notifyLoadingState();
        }

        loadSubscription = ApiClient.getMagazineService()
                .getExploreMagazine(category, nextStart)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        model -> {
                            // isLoading is cleared before the notice so the callback sees loading
                            // has ended. isLast still holds the old value at that point, so a
                            // second notice follows if is_last changed.
                            isLoading = false;
                            notifyLoadingState();
                            handleSuccess(model);
                            nextStart = model.next_start;
                            if (isLast != model.is_last) {
                                isLast = model.is_last;
                                notifyLoadingState();
                            }
                        },
                        e -> {
                            // nextStart and isLast are left unchanged, so the next loadMoreData
                            // asks for the same page again.
                            handleError(e);
                            isLoading = false;
                        });
    }

    private void handleSuccess(MagazineTabModel model) {

        List<String> categoryData = model.cat_names;
        if (categoryData != null && dataCallback != null) {
            dataCallback.onCategoryDataReceive(categoryData);
        }

        // Null or empty sections are skipped; the list may end up empty and is still delivered.
        List<MagazineExploreItem> exploreItemList = new ArrayList<>();

        // add rec_magazine
        List<Magazine> recommendMagazineList = model.rec_magazine;
        if (recommendMagazineList != null && !recommendMagazineList.isEmpty()) {
            for (Magazine magazineItem : recommendMagazineList) {
                MagazineExploreItem exploreItem = new MagazineExploreItem(magazineIndex++, magazineItem);
                exploreItemList.add(exploreItem);
            }
        }

        // add comment_list
        List<CommentItem> commentList = model.comment_list;
        if (commentList != null && !commentList.isEmpty()) {
            int len = commentList.size();

            // there is only one comment
            if (len == 1) {
                // A lone comment gets STATE_FULL. With several comments the first is the header,
                // the last the footer and the rest content: three comments give HEADER, CONTENT,
                // FOOTER, and two give HEADER, FOOTER.
                MagazineCommentItem.State itemState = MagazineCommentItem.State.STATE_FULL;
                MagazineCommentItem commentItem = new MagazineCommentItem(itemState, commentList.get(0));
                // Comment items are built without an index, so they do not advance magazineIndex.
                MagazineExploreItem exploreItem = new MagazineExploreItem(commentItem);
                exploreItemList.add(exploreItem);
            }
            else {
                for (int i = 0; i < len; i++) {
                    MagazineCommentItem.State itemState = MagazineCommentItem.State.STATE_CONTENT;
                    CommentItem commentData = commentList.get(i);

                    // first item
                    if (i == 0) {
                        itemState = MagazineCommentItem.State.STATE_HEADER;
                    }
                    // last item
                    else if (i == len - 1) {
                        itemState = MagazineCommentItem.State.STATE_FOOTER;
                    }

                    MagazineCommentItem commentItem = new MagazineCommentItem(itemState, commentData);
                    MagazineExploreItem exploreItem = new MagazineExploreItem(commentItem);
                    exploreItemList.add(exploreItem);
                }
            }
        }

        // add magazine_list
        List<Magazine> magazineList = model.magazine_list;
        if (magazineList != null && !magazineList.isEmpty()) {
            for (Magazine magazineItem : magazineList) {
                MagazineExploreItem exploreItem = new MagazineExploreItem(magazineIndex++, magazineItem);
                exploreItemList.add(exploreItem);
            }
        }

        if (dataCallback != null) {
            dataCallback.onMagazineDataReceive(exploreItemList);
        }
    }

    private void handleError(Throwable e) {
        e.printStackTrace();
        if (dataCallback != null) {
            dataCallback.onDataError(e);
        }
    }

    /**
     * Sends the current isLast and isLoading pair, so callers update those fields before calling
     * this.
     */
    private void notifyLoadingState() {
        if (dataCallback != null) {
            dataCallback.onDataLoading(isLast, isLoading);
        }
    }

    /**
     * Result callbacks come from handlers that observeOn the Android main thread. onDataClear and
     * the loading notice for a later page run on whichever thread calls loadData.
     */
    public interface MagazineDataCallback {

        void onCategoryDataReceive(List<String> data);

        void onMagazineDataReceive(List<MagazineExploreItem> dataList);

        void onDataLoading(boolean isLast, boolean isLoading);

        void onDataClear();

        void onDataError(Throwable e);
    }
}
