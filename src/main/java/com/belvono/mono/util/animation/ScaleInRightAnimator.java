/*
 * Animates RecyclerView items: additions grow from scale 0 to 1 around the right edge, and
 * removals shrink to 0 around it. animateRemove and animateAdd only queue holders.
 * runPendingAnimations starts the removals, then hands moves and changes to the superclass after
 * the remove duration. Additions follow once the longer of the move and change durations has also
 * passed. The pending and running lists, together with the superclass's state, make up isRunning.
 * Each finished animation checks isRunning and reports the whole batch finished when nothing is
 * left.
 */
package com.belvono.mono.util.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * Item animator for a RecyclerView: added items grow out of their right edge, removed items
 * shrink into it. Moves and changes are animated as by DefaultItemAnimator. As there, removals
 * run first, then moves and changes, then additions.
 */
public class ScaleInRightAnimator extends DefaultItemAnimator {

    /**
     * Queued by animateRemove and emptied by the next runPendingAnimations, or by endAnimation or
     * endAnimations.
     */
    private final List<RecyclerView.ViewHolder> mPendingRemovals = new ArrayList<>();
    /**
     * Holders stay here at scale 0 until their delayed start, so ending them before then is still
     * possible.
     */
    private final List<RecyclerView.ViewHolder> mPendingAdditions = new ArrayList<>();
    /**
     * Started animations; onAnimationEnd removes them, and it also runs after a cancel.
     */
    private final List<RecyclerView.ViewHolder> mRemoveAnimations = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> mAddAnimations = new ArrayList<>();
    /**
     * True when the superclass queued at least one move or change; it lengthens the additions'
     * delay and is cleared on each run.
     */
    private boolean mMovesOrChangesPending;
    /**
     * Posts the delayed steps on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        // Finishes any earlier animation or queued entry of this holder first, so it is never
        // listed twice.
        endAnimation(holder);
        mPendingRemovals.add(holder);
        return true;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        View view = holder.itemView;
        // With the pivot on the right edge, the scale grows leftward from it; scale 0 keeps the
        // item hidden until its turn.
        view.setPivotX(view.getWidth());
        view.setScaleX(0f);
        view.setScaleY(0f);
        mPendingAdditions.add(holder);
        return true;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        // The superclass returns false when there is nothing to move, and only true results set
        // the flag.
        boolean pending = super.animateMove(holder, fromX, fromY, toX, toY);
        mMovesOrChangesPending |= pending;
        return pending;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                                 int fromX, int fromY, int toX, int toY) {
        boolean pending = super.animateChange(oldHolder, newHolder, fromX, fromY, toX, toY);
        mMovesOrChangesPending |= pending;
        return pending;
    }

    @Override
    public void runPendingAnimations() {
        // Both flags are read before the lists and the flag are cleared, so the delays describe
        // this batch.
        boolean removalsPending = !mPendingRemovals.isEmpty();
        boolean movesOrChangesPending = mMovesOrChangesPending;
        mMovesOrChangesPending = false;

        for (RecyclerView.ViewHolder holder : mPendingRemovals) {
            animateRemoveImpl(holder);
        }
        mPendingRemovals.clear();

        // Moves and changes wait for the removals, additions for everything else. Until they
        // start, the waiting ones stay pending, so isRunning and endAnimations see them.
        long movesDelay = removalsPending ? getRemoveDuration() : 0;
        // For example, with a 120 ms remove duration and 250 ms move and change durations, moves
        // start at 120 ms and additions at 370 ms.
        long addsDelay = movesDelay
                + (movesOrChangesPending ? Math.max(getMoveDuration(), getChangeDuration()) : 0);
        // A copy, because endAnimation may take holders out of mPendingAdditions before the posted
        // step runs.
        final List<RecyclerView.ViewHolder> additions = new ArrayList<>(mPendingAdditions);

        Runnable movesAndChanges = () -> super.runPendingAnimations();
        Runnable adds = () -> {
            for (RecyclerView.ViewHolder holder : additions) {
                // Those ended in the meantime are no longer pending.
                if (mPendingAdditions.remove(holder)) {
                    animateAddImpl(holder);
                }
            }
        };
        runDelayed(movesAndChanges, movesDelay);
        if (!additions.isEmpty()) {
            runDelayed(adds, addsDelay);
        }
    }

    /**
     * A zero delay runs the step at once, within the caller's call.
     */
    private void runDelayed(Runnable runnable, long delay) {
        if (delay > 0) {
            mHandler.postDelayed(runnable, delay);
        } else {
            runnable.run();
        }
    }

    private void animateRemoveImpl(final RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        final ViewPropertyAnimator animation = view.animate();
        mRemoveAnimations.add(holder);
        view.setPivotX(view.getWidth());
        animation.setDuration(getRemoveDuration()).scaleX(0f).scaleY(0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        dispatchRemoveStarting(holder);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The view's ViewPropertyAnimator is reused by later animations of the
                        // same view, so this listener must not stay on it.
                        animation.setListener(null);
                        // Restores full size and the centre pivot so a recycled holder looks
                        // normal.
                        resetView(view);
                        dispatchRemoveFinished(holder);
                        mRemoveAnimations.remove(holder);
                        dispatchFinishedWhenDone();
                    }
                }).start();
    }

    private void animateAddImpl(final RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        final ViewPropertyAnimator animation = view.animate();
        mAddAnimations.add(holder);
        animation.setDuration(getAddDuration()).scaleX(1f).scaleY(1f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        dispatchAddStarting(holder);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        // A cancelled animation stops where it is, so the view is set back to full
                        // size.
                        resetView(view);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        animation.setListener(null);
                        dispatchAddFinished(holder);
                        mAddAnimations.remove(holder);
                        dispatchFinishedWhenDone();
                    }
                }).start();
    }

    private static void resetView(View view) {
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setPivotX(view.getWidth() / 2f);
    }

    private void dispatchFinishedWhenDone() {
        // Reports the batch only when no list and no superclass animation remains.
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
        // Cancelling runs onAnimationEnd, which takes the holder out of the running lists.
        item.itemView.animate().cancel();
        // Queued items never started, so they are reported finished here.
        if (mPendingRemovals.remove(item)) {
            resetView(item.itemView);
            dispatchRemoveFinished(item);
        }
        if (mPendingAdditions.remove(item)) {
            resetView(item.itemView);
            dispatchAddFinished(item);
        }
        super.endAnimation(item);
    }

    @Override
    public boolean isRunning() {
        // Pending items count as running, which covers additions still waiting for their delay.
        return !mPendingRemovals.isEmpty() || !mPendingAdditions.isEmpty()
                || !mRemoveAnimations.isEmpty() || !mAddAnimations.isEmpty() || super.isRunning();
    }

    @Override
    public void endAnimations() {
        // Pending removals have not been scaled yet, so they only need reporting.
        for (RecyclerView.ViewHolder holder : mPendingRemovals) {
            dispatchRemoveFinished(holder);
        }
        mPendingRemovals.clear();
        for (RecyclerView.ViewHolder holder : mPendingAdditions) {
            resetView(holder.itemView);
            dispatchAddFinished(holder);
        }
        mPendingAdditions.clear();
        // Iterates over copies because each cancel removes the holder from the list through
        // onAnimationEnd.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(mRemoveAnimations)) {
            holder.itemView.animate().cancel();
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(mAddAnimations)) {
            holder.itemView.animate().cancel();
        }
        // When the superclass has nothing running, this branch makes the final finished dispatch
        // itself.
        if (super.isRunning()) {
            super.endAnimations();
        } else {
            dispatchFinishedWhenDone();
        }
    }
}
