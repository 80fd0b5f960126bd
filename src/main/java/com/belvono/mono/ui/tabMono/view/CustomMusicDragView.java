/*
 * A draggable floating player button. A tap opens the player; a drag moves the view inside its
 * parent, kept within a padded area that leaves out a band at the top (including the status bar)
 * and a band at the bottom. The view is its own touch listener: the gesture detector sees each
 * event first and consumes taps, and the other events go to the drag switch. On release the view
 * animates sideways to the nearer side edge. Position is held in FrameLayout margins, so the
 * view's layout params must be FrameLayout.LayoutParams.
 */
package com.belvono.mono.ui.tabMono.view;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belvono.mono.R;
import com.belvono.mono.ui.music.activity.PlayerActivity;
import com.belvono.mono.util.ViewUtil;

public class CustomMusicDragView extends FrameLayout implements View.OnTouchListener{

    /**
     * Distance between the raw touch point and the view's margins at ACTION_DOWN, so the view
     * keeps the same grip point while dragging.
     */
    private int _xDelta;
    private int _yDelta;
    
    private GestureDetector mGestureDetector;
    private ImageView mBtnPlayer;
    
    /**
     * Pixel sizes converted from dp once in initView.
     */
    private int mPaddingSpace;
    private int mTopHeight;
    private int mBottomHeight;
    /**
     * Parent size, read on the first touch, because the parent has not been measured when the view
     * is constructed.
     */
    private int mMeasuredWidth;
    private int mMeasuredHeight;

    public CustomMusicDragView(Context context) {
        this(context, null);
    }

    public CustomMusicDragView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomMusicDragView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }
    
    private void initView() {
        mTopHeight = ViewUtil.dpToPx(45);
        mBottomHeight = ViewUtil.dpToPx(55);
        mPaddingSpace = ViewUtil.dpToPx(15);
        
        // On KitKat and later the top band grows by the status bar height, or by 25dp if the
        // system dimension is not found.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = 0;
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
            
            mTopHeight += statusBarHeight != 0 ? statusBarHeight : ViewUtil.dpToPx(25);
        }
        
        inflate(getContext(), R.layout.view_music_drag_dot, this);
        mBtnPlayer = (ImageView) findViewById(R.id.btn_player);

        this.setOnTouchListener(this);
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mBtnPlayer != null) {
                    PlayerActivity.launchPlayer(getContext());
                }
                return true;
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops any animation running on the button once the view leaves the window.
        if (mBtnPlayer != null) {
            mBtnPlayer.clearAnimation();
        }
    }

    @Override
    public boolean onTouch(final View view, MotionEvent event) {
        // SimpleOnGestureListener returns false from onDown, so ACTION_DOWN still falls through
        // and records the deltas. A tap-up returns true and skips the drag code.
        if (mGestureDetector.onTouchEvent(event)) {
            return true;
        }
        
        // Cached once both values are positive, so a later change in the parent's size is not
        // picked up.
        if (mMeasuredWidth <= 0 || mMeasuredHeight <= 0) {
            ViewGroup viewGroup = (ViewGroup) getParent();
            mMeasuredWidth = viewGroup.getMeasuredWidth();
            mMeasuredHeight = viewGroup.getMeasuredHeight();
        }
        
        final int X = (int) event.getRawX();
        final int Y = (int) event.getRawY();
        
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            _xDelta = X - lParams.leftMargin;
            _yDelta = Y - lParams.topMargin;
            break;
            
        case MotionEvent.ACTION_UP:
            scrollToRightPosition(view);
            break;
            
        case MotionEvent.ACTION_MOVE:
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            int newX = X - _xDelta, newY = Y - _yDelta;
            
            // Clamps x to [padding, parentWidth − padding − viewWidth]. For example, with a 1080
            // px parent, 45 px padding and a 150 px view, x stays between 45 and 885. y is clamped
            // the same way, with the top and bottom bands added.
            if (newX < mPaddingSpace) {
                newX = mPaddingSpace;
            } else if (newX + view.getMeasuredWidth() > mMeasuredWidth - mPaddingSpace) {
                newX = mMeasuredWidth - mPaddingSpace - view.getMeasuredWidth();
            }
            
            if (newY < mPaddingSpace + mTopHeight) {
                newY = mPaddingSpace + mTopHeight;
            } else if (newY + view.getMeasuredHeight() > mMeasuredHeight - mPaddingSpace - mBottomHeight) {
                newY = mMeasuredHeight - mPaddingSpace - mBottomHeight - view.getMeasuredHeight();
            }
            
            layoutParams.leftMargin = newX;
            layoutParams.topMargin = newY;
            view.setLayoutParams(layoutParams);
            break;
        }
        
        return true;
    }
    
    // 贴边
    public void scrollToRightPosition(final View view) {   
        final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        final int start =  layoutParams.leftMargin;
        // Snaps left when the left margin is less than half the parent width. With a 1080 px
        // parent, a margin of 500 goes to the left padding and 600 goes to the right edge.
        final int end = layoutParams.leftMargin < mMeasuredWidth / 2 ? mPaddingSpace :
            mMeasuredWidth - mPaddingSpace - view.getMeasuredWidth();
        
        // Runs 1 to 100 as a percentage; each update turns it into a fraction and interpolates the
        // left margin between start and end.
        ValueAnimator animator = ValueAnimator.ofInt(1, 100);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private IntEvaluator mEvaluator = new IntEvaluator();
            
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                int fraction = (Integer) animator.getAnimatedValue();
                layoutParams.leftMargin = mEvaluator.evaluate(fraction / 100f, start, end);
                view.requestLayout();
            }
        });

        // The duration in ms equals the distance in dp, about one dp per ms. For example, 600 px
        // at density 3 gives 200 ms.
        animator.setDuration(
                (int) (Math.abs(start - end) / Resources.getSystem().getDisplayMetrics().density))
                .start();
    }
    
    public ImageView getPlayerDot() {
        return mBtnPlayer;
    }
}
