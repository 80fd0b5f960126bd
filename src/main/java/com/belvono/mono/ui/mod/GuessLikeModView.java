/*
 * Shows a group recommendation module as two columns, each a FrameLayout holding two
 * GuessLikeGroupView cards stacked for a slide transition. bindModData takes the mod's entity list
 * and start cursor. The change button advances two entities at a time and slides new cards in
 * while the refresh icon rotates. It stays disabled until the slide ends and at least 500 ms have
 * passed since the click. When the position nears the end of the list, more entities are fetched
 * with the saved cursor and appended to the same list, until an empty response ends paging.
 */
package com.belvono.mono.ui.mod;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.ExploreEntity;
import com.belvono.mono.util.LogUtil;

import java.util.List;
import java.util.Random;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GuessLikeModView extends SimpleModView implements View.OnClickListener {

    TextView mModTitle;
    FrameLayout mLeftLayout;
    FrameLayout mRightLayout;
    ImageView mChangeImageView;
    View mChangeButton;

    // logic
    ObjectAnimator mChangeAnimator;

    // state
    int mCurrentPosition;
    /**
     * Time of the last accepted click, used both for the 500 ms debounce and to time when the
     * button is enabled again.
     */
    long mClickTime;
    /**
     * The same list object as the bound mod's entities; fetched entities are appended into it.
     */
    List<Entity> mEntityList;
    /**
     * Set once a fetch returns no entities, and never cleared here, so no further fetches start
     * afterwards.
     */
    boolean mIsEnd;
    boolean mIsFetching;
    /**
     * Paging cursor for the next fetch, taken from the bound mod and replaced by each response's
     * start.
     */
    int mStart;

    public GuessLikeModView(Context context) {
        super(context);
    }

    public GuessLikeModView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuessLikeModView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void inflateModView() {
        setContentView(R.layout.view_mod_guess_like_layout);

        ButterKnife.bind(this);

        // Turns the refresh icon half a turn at a constant rate; each click sets its duration to
        // match the slide.
        mChangeAnimator = ObjectAnimator.ofFloat(mChangeImageView, "rotation", 0F, 180F);
        mChangeAnimator.setInterpolator(new LinearInterpolator());

        mModTitle.setText("MONO猜你喜欢");
        mChangeButton.setOnClickListener(this);
    }

    @Override
    public void bindModData(ExploreEntity mod) {
        // A null list means this is the first bind, before any cards have been filled.
        boolean shouldDelayAnimate = mEntityList == null;

        boolean needAnimate = false;
        if (mod != null) {
            mStart = mod.start;
            needAnimate = mod.isRefresh;
            // Consumes the refresh flag, so binding the same mod again does not animate again.
            mod.isRefresh = false;
            List<Entity> newEntityList = mod.entities;
            // The position resets to 0 only for a different, non-null list; binding an equal list
            // again keeps the current pair.
            if (newEntityList != null
                    && !newEntityList.equals(mEntityList)) {
                mCurrentPosition = 0;
            }
            mEntityList = newEntityList;
        }
        updateGroupView(false);

        if (needAnimate) {
            if (shouldDelayAnimate) {
                // On the first bind, after layout, both columns are fixed to the left column's
                // measured height, so changing card margins cannot change the column height.
                mLeftLayout.post(() -> {
                    int height = mLeftLayout.getMeasuredHeight();
                    mLeftLayout.getLayoutParams().height = height;
                    mRightLayout.getLayoutParams().height = height;

                    mLeftLayout.requestLayout();
                    mRightLayout.requestLayout();
                });
                // With animate false the swap runs with duration 0, so the freshly bound card
                // moves into view at once.
                animateChangeGroup(mLeftLayout, false);
                animateChangeGroup(mRightLayout, false);
            } else {
                // Later binds replay a button click, which goes through onClick, its 500 ms
                // debounce and the advance to the next pair; performClick is the fallback below
                // API 15.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    mChangeButton.callOnClick();
                } else {
                    mChangeButton.performClick();
                }
            }
        }
    }

    private void updateGroupView(boolean nextPage) {
        // Child 0 of each column is the card to fill next; animateChangeGroup slides that child in
        // and then moves the other card back to index 0.
        GuessLikeGroupView leftView = (GuessLikeGroupView) mLeftLayout.getChildAt(0);
        GuessLikeGroupView rightView = (GuessLikeGroupView) mRightLayout.getChildAt(0);
        if (mEntityList != null) {
            int listSize = mEntityList.size();
            if (listSize > 0) {
                if (nextPage) {
                    mCurrentPosition += 2;
                }
                for (int i = 0; i < 2; i++) {
                    // Wraps past the end: with 5 entities and mCurrentPosition 4, the pair is 4
                    // and 0; mCurrentPosition itself keeps growing, so 6 later maps to 1 and 2.
                    int position = mCurrentPosition + i;
                    position = refreshPosition(position, listSize);
                    Entity entity = mEntityList.get(position);
                    if (i == 0) {
                        leftView.bindGroupData(entity.group);
                    } else {
                        rightView.bindGroupData(entity.group);
                    }
                }
            }
        }

    }

    /**
     * Slides child 0 down from one card height above into place while child 1 slides down out of
     * the column, then reorders them so the shown card is at index 1 and the hidden one at index
     * 0.
     */
    public void animateChangeGroup(FrameLayout frameLayout, final boolean animate) {
        GuessLikeGroupView topView = (GuessLikeGroupView) frameLayout.getChildAt(0);
        GuessLikeGroupView bottomView = (GuessLikeGroupView) frameLayout.getChildAt(1);
        FrameLayout.LayoutParams topViewLayoutParams = (FrameLayout.LayoutParams) topView.getLayoutParams();
        FrameLayout.LayoutParams bottomViewLayoutParams = (FrameLayout.LayoutParams) bottomView.getLayoutParams();

        int itemViewsHeight = topView.getMeasuredHeight();
        topViewLayoutParams.topMargin = -itemViewsHeight;
        topView.setVisibility(View.VISIBLE);
        topView.requestLayout();
        ValueAnimator topViewAnimation = ValueAnimator.ofInt(0, itemViewsHeight);
        int duration = 0;
        if (animate) {
            // Animated swaps last a random 400 to 599 ms; otherwise a duration of 0 finishes the
            // swap immediately.
            duration = new Random().nextInt(200) + 400;
        }
        topViewAnimation.setDuration(duration);
        topViewAnimation.setInterpolator(new DecelerateInterpolator());
        int columnDuration = duration;
        topViewAnimation.addUpdateListener(valueAnimator -> {
            int value = (int) valueAnimator.getAnimatedValue();
            // Both margins move together: at value v the incoming card sits at v - height and the
            // outgoing card at v, so height 300 and v 100 give -200 and 100.
            topViewLayoutParams.topMargin = value - itemViewsHeight;
            bottomViewLayoutParams.topMargin = value;
            topView.requestLayout();
            bottomView.requestLayout();
        });
        topViewAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The icon rotation uses the slide's duration and starts again from 0 each time.
                if (animate && mChangeAnimator != null) {
                    if (columnDuration > 0) {
                        mChangeAnimator.setDuration(columnDuration);
                    }
                    mChangeAnimator.cancel();
                    mChangeAnimator.start();
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (animate && mChangeAnimator != null) {
                    mChangeAnimator.removeAllListeners();
                    mChangeAnimator.end();
                    mChangeAnimator.cancel();
                }
                bottomViewLayoutParams.topMargin = 0;
                // Moving the outgoing card to index 0 makes it the target of the next
                // updateGroupView call; it stays hidden until then.
                ViewGroup viewGroup = (ViewGroup) bottomView.getParent();
                if (viewGroup != null) {
                    viewGroup.removeView(bottomView);
                    viewGroup.addView(bottomView, 0);
                }
                bottomView.setVisibility(View.INVISIBLE);
                // Enables the button 500 ms after the click; if the slide took longer, the delay
                // is negative and the action is posted to run right away.
                long waitTimeDiffFromLastClick = 500 - (System.currentTimeMillis() - mClickTime);
                frameLayout.postDelayed(() -> mChangeButton.setEnabled(true), waitTimeDiffFromLastClick);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        topViewAnimation.start();
    }

    /**
     * Same as oldPosition % size for non-negative positions; size must be above 0, which
     * updateGroupView checks first.
     */
    private int refreshPosition(int oldPosition, int size) {
        int position = oldPosition;
        if (position >= size) {
            position = oldPosition % size;
        }
        return position;
    }

    @Override
    public void onClick(View view) {
        if (mEntityList != null
                && mEntityList.size() > 0) {
            long systemTime = System.currentTimeMillis();
            // Clicks within 500 ms of the last accepted one are ignored.
            if (systemTime - mClickTime <= 500) {
                return;
            }
            mClickTime = systemTime;
            mChangeButton.setEnabled(false);
            updateGroupView(true);
            animateChangeGroup(mLeftLayout, true);
            animateChangeGroup(mRightLayout, true);
            // Prefetches once the new position passes size - 4: with 10 entities, advancing to 8
            // starts a fetch and advancing to 6 does not.
            if (!mIsEnd && !mIsFetching
                    && mEntityList != null && mCurrentPosition > mEntityList.size() - 4) {
                fetchNewGuessLikeMod();
            }
        }
    }

    private void fetchNewGuessLikeMod() {
        // Set before the request, so later clicks cannot start a second fetch until this one
        // succeeds or fails.
        mIsFetching = true;
        ApiClient.init()
                .moreGuessLikeMod(mStart)
                .subscribeOn(Schedulers.io())
                .flatMap(mod -> {
                    // Each response updates the cursor before its entities are flattened and
                    // gathered back into one list.
                    mStart = mod.start;
                    return Observable.from(mod.entity_list);
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(group -> {
                    mIsFetching = false;
                    // An empty batch ends paging; a non-empty batch is appended to the bound list,
                    // so later positions reach the new entities instead of wrapping.
                    if (group.isEmpty()) {
                        mIsEnd = true;
                    } else {
                        if (mEntityList != null) {
                            mEntityList.addAll(group);
                        }
                    }
                }, new ErrorHandlerProxy(e -> {
                    // Only the fetching flag is cleared on error, so a later click can retry with
                    // the same cursor.
                    mIsFetching = false;
                    LogUtil.e("guess_me", "fetchNewGuessLikeMod: ");
                }));
    }
}
