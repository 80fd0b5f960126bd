/*
 * A ListView that shows a pull header when its content is over-scrolled past the top. The header
 * is added into the parent FrameLayout and sized to the over-scroll distance. Crossing the
 * header's minimum height moves the state from INIT to RELEASE_TO_LOAD. Lifting the finger at the
 * top moves it to LOADING and calls mHomeListEvent. The host must then call onLoadNextComplete to
 * restore over-scrolling and collapse the header. When the over-scroll mode does not read back as
 * ALWAYS, mVivoMode drives the header from raw touch distance instead, and pulling is suppressed
 * whenever the hosting HomeLineActivity reports no more items.
 */
package com.belvono.mono.ui.homeline.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.PackageReadProgress;
import com.belvono.mono.ui.common.view.BounceListView;
import com.belvono.mono.ui.homeline.activity.HomeLineActivity;

public class HomeLineListView extends BounceListView implements AbsListView.OnScrollListener{
	public static final String TAG = HomeLineListView.class.getName();
	/**
	 * When true, the no-more-items paths leave the header as it is instead of resetting it.
	 */
	public boolean mAllMonoReadShown = false;
	public HomeLineListViewEvent mHomeListEvent;
	private HomeLinePullView mPullView;
	private RotateAnimation mFlipAnimation;
	private RotateAnimation mReverseFlipAnimation;
	private Handler mHandler;
	
	/**
	 * Raw screen Y of the last ACTION_DOWN, used only in mVivoMode to measure the pull distance.
	 */
	private float mVivoEventDownY;
	private int mLastMotionY;
	
	/**
	 * Fixed once in init by checkOverscrollMode.
	 */
	private boolean mVivoMode;    
    private ProgressBar progressBar;
	
	// state	
	private int mCurrentScrollState;
	private Boolean mStateIsInTouchMode;
	/**
	 * INIT and RELEASE_TO_LOAD switch back and forth by header height; ACTION_UP moves to LOADING;
	 * only resetHeader returns LOADING to INIT.
	 */
	private PullState mPullState = PullState.INIT;
	
	public enum PullState {
		INIT,
		RELEASE_TO_LOAD,
		LOADING
	}
	
	public static class HomeLinePullView extends LinearLayout {
		public View mHeadInfoView;
		public TextView mIndicatorText;
		public ImageView mIndicatorImage;
		public TextView mNextItemChannelName;
		public ImageView mNextItemIcon;
		public TextView readCount;
		
		/**
		 * Null or empty strings are ignored, and an unparsable colour is logged and ignored,
		 * leaving the previous background in place.
		 */
		public void setChannelBackgroundColor(String color) {
			try {
				if (color != null && color.length() > 0) {
					this.setBackgroundColor(Color.parseColor(color));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		public HomeLinePullView(Context context) {
			super(context);
			setOrientation(LinearLayout.VERTICAL);
			setGravity(Gravity.BOTTOM);
			
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.view_home_pull_header_layout, this, true);
	        
			// Sub-views are found by tag strings from the inflated layout, except readCount, which
			// is found by id.
			mHeadInfoView = findViewWithTag("header_info");
			mIndicatorImage = (ImageView)mHeadInfoView.findViewWithTag("indicator_icon");
			mIndicatorText = (TextView)mHeadInfoView.findViewWithTag("indicator_text");
			mNextItemIcon = (ImageView)mHeadInfoView.findViewWithTag("channel_icon");
			mNextItemChannelName = (TextView)mHeadInfoView.findViewWithTag("channel_name_text");
			readCount = (TextView)mHeadInfoView.findViewById(R.id.readCount);
		}
		
		/**
		 * Reads the declared layout height of the info block, not its measured height; this is the
		 * threshold for RELEASE_TO_LOAD.
		 */
		public int getMinPullHeight() {
			return mHeadInfoView.getLayoutParams().height;
		}
    }
	
	// constructor
    public HomeLineListView(Context context){
		super(context);
		init();
	}
	public HomeLineListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public HomeLineListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	// init
	public void init() {
		this.setDivider(null);
		this.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
		// Reads the mode back right after setting ALWAYS; any other value switches on mVivoMode.
		checkOverscrollMode();
		this.setVerticalScrollBarEnabled(true);
		this.setClickable(true);
		
		// header
		mPullView = new HomeLinePullView(getContext());
		mPullView.setBackgroundColor(0x2D393E);
		progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleInverse);
		
		this.setOnScrollListener(this);
		
		// Rotates the indicator 180 degrees about its centre in 250 ms, and fillAfter keeps the
		// final angle; the reverse animation turns it back.
		mFlipAnimation = new RotateAnimation(0, -180, 
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mFlipAnimation.setInterpolator(new LinearInterpolator());
        mFlipAnimation.setDuration(250);
        mFlipAnimation.setFillAfter(true);
        
        mReverseFlipAnimation = new RotateAnimation(-180, 0, 
        		RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
        mReverseFlipAnimation.setDuration(250);
        mReverseFlipAnimation.setFillAfter(true);
        
        // Half the default friction lets flings travel further.
        setFriction(ViewConfiguration.getScrollFriction() / 2);
	}
	
	public void updatePullViewForNextItem(Entity nextEntity) {
		int count = PackageReadProgress.sharedInstance().getTotalCount();
		int readPosition = PackageReadProgress.sharedInstance().getReadPosition();
		updatePullViewForNextItem(nextEntity, count, readPosition);
	}
	
	/**
	 * nextItem is not read. For example, count 10 and readPosition 3 show "9" and "3".
	 */
	public void updatePullViewForNextItem( Entity nextItem, int count, int readPosition ) {
		mPullView.mIndicatorText.setText("下一个 MONO");
		mPullView.mNextItemChannelName.setText((count - 1) + "");
		mPullView.readCount.setText(readPosition + "");
		mPullView.setChannelBackgroundColor("#2D393E");
	}
	
	/**
	 * LOADING has no branch here, so entering it keeps the current gravity and arrow angle.
	 */
	private void onPullStateChanged() {
		// direction
        if ( mPullState == PullState.RELEASE_TO_LOAD ) {
            mPullView.setGravity(Gravity.TOP);
            
            mPullView.clearAnimation();
            mPullView.mIndicatorImage.startAnimation(mFlipAnimation);
        } else if ( mPullState == PullState.INIT ) {
        	mPullView.setGravity(Gravity.BOTTOM);
            
            mPullView.clearAnimation();
            mPullView.mIndicatorImage.startAnimation(mReverseFlipAnimation);
        }
	}
	
	/**
	 * Turning over-scroll off while loading stops a second pull from starting; mHomeListEvent must
	 * be set by this point.
	 */
	public void onLoadNext() {
		this.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mHomeListEvent.listViewLoadNextEvent();
	}
	public void onLoadNextComplete() {
		this.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
		this.resetHeader();
	}
	
	/**
	 * The header stays attached to the parent, collapsed to zero height and GONE. The cast assumes
	 * FrameLayout params. When the header has no params yet, new ones are made at the list's
	 * current width.
	 */
	public void resetHeader() {
		// back to initial state
        this.updatePullState(PullState.INIT);
        
        // reset header view
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)mPullView.getLayoutParams();
        if ( null == params ) {
        	params = new FrameLayout.LayoutParams(HomeLineListView.this.getWidth(), 0);
        }
        params.height = 0;
        
        mPullView.setLayoutParams(params);
        mPullView.forceLayout();
        
        mPullView.setVisibility(GONE);
	}
	
	// setter
	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}
	
	public void updatePullState( PullState state ) {
		// The guard means the arrow animations only start on a real change of state.
		if ( mPullState != state ) {
			mPullState = state;
			onPullStateChanged();
		}		
	}
	
	public int getHeightOfPullHeaderView() {
		// Measured height, which is 0 once the header has been reset and laid out.
		return mPullView.getHeight();
	}
	
	// override
	@Override
	public void onTouchModeChanged(boolean isInTouchMode) {
		super.onTouchModeChanged(isInTouchMode);
		
		mStateIsInTouchMode = isInTouchMode;
	}
	
	@Override
    protected boolean overScrollBy(int deltaX, int deltaY,
            int scrollX, int scrollY,
            int scrollRangeX, int scrollRangeY,
            int maxOverScrollX, int maxOverScrollY,
            boolean isTouchEvent) {
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
	}
		
	@Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// A negative t means the content has been pulled below its top edge; for example, t = -120
		// gives a 120 px tall header.
		if ( t < 0 ) {
			if ((getContext() instanceof HomeLineActivity) && !((HomeLineActivity)getContext()).hasMoreItem()) {
				// 加载到末尾也就是最后一个频道，不允许上拉加载下一个频道
				if (!mAllMonoReadShown) {
					this.resetHeader();
					this.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
				}
				super.onScrollChanged(l, t, oldl, oldt);
				return;
			}
			// Inside this branch t is already negative, so the LOADING check alone picks between
			// resizing and resetting.
			if ( t < 0 && mPullState != PullState.LOADING ) {
				this.setPullViewParams(t);
			} else {
				this.resetHeader();
			}
		} else {
			this.resetHeader();
		}
        super.onScrollChanged(l, t, oldl, oldt);
	}
	
	private void setPullViewParams(int t) {
		// The list's parent must be a FrameLayout. The header is added to it on the first pull and
		// then reused.
		FrameLayout rootView = (FrameLayout) HomeLineListView.this.getParent();
		if ( null == mPullView.getParent() ) {
			rootView.addView(mPullView);
		}
		if ( mPullView.getVisibility() == View.GONE ) {
			mPullView.setVisibility(VISIBLE);
		}
		
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)mPullView.getLayoutParams();
		params.gravity = Gravity.CENTER_HORIZONTAL|Gravity.TOP;
		// margin
		params.leftMargin = 0;
		params.topMargin = 0;
		// size
		params.width = HomeLineListView.this.getWidth();
		params.height = Math.abs(t);
		
		mPullView.setLayoutParams(params);
		
		// With a minimum height of 80, a pull to t = -100 gives height 100 and moves INIT to
		// RELEASE_TO_LOAD; easing back to t = -60 returns it to INIT. LOADING is left alone.
		if ( params.height >= mPullView.getMinPullHeight() && mPullState == PullState.INIT ) {
			this.updatePullState(PullState.RELEASE_TO_LOAD);
		} else if ( params.height < mPullView.getMinPullHeight() && mPullState == PullState.RELEASE_TO_LOAD ) {
			this.updatePullState(PullState.INIT);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Swallowing moves while loading stops the list from scrolling until the load completes.
		if ( ev.getAction() == MotionEvent.ACTION_MOVE && mPullState == PullState.LOADING ) {
			return true;
		}
		if (mVivoMode) {
	        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
	    	   // For example, a press at raw Y 300 and a move to 420 gives a 120 px header; zero
	    	   // or upward movement collapses it.
	    	   if (ev.getRawY() - mVivoEventDownY > 0) {
	    		   if ((getContext() instanceof HomeLineActivity) && !((HomeLineActivity)getContext()).hasMoreItem()) {
	    			   if (!mAllMonoReadShown) {
	    				   resetHeader();
	    			   }
	    		   } else {
	    			   setPullViewParams((int) (ev.getRawY() - mVivoEventDownY));
	    		   }
	    	   } else {
	    		   resetHeader();
	    	   }
	        }
	        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
	        	mVivoEventDownY = ev.getRawY();
	        }
	    }
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int y = (int)ev.getY();
		switch(ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_UP:
			// Scrolling of the list is handed on to super.onTouchEvent afterwards for every
			// action.
			if (!isVerticalScrollBarEnabled()) {
				setVerticalScrollBarEnabled(true);
			}
			if (getFirstVisiblePosition() == 0) {
				if ( mPullState == PullState.RELEASE_TO_LOAD ) {
					updatePullState(PullState.LOADING);
					onLoadNext();
				} else if (mPullState != PullState.RELEASE_TO_LOAD) {
					// Also starts loading when the first row itself has been dragged down further
					// than the threshold, even though the header never reached RELEASE_TO_LOAD.
					if (getChildCount() > 0 && getChildAt(0).getTop() > mPullView.getMinPullHeight()) {
						updatePullState(PullState.LOADING);
						onLoadNext();
					}
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mCurrentScrollState = scrollState;
		
		// A width above zero means the header has been laid out at least once. The synthetic
		// ACTION_CANCEL ends the current gesture, and smoothScrollByOffset(0) stops at the current
		// position.
		if ( mCurrentScrollState == SCROLL_STATE_FLING && mPullView.getWidth() > 0 ) {
			this.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
			this.smoothScrollByOffset(0);
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// While the finger is dragging at the top, the state follows the header's measured height;
		// scrolling away from the first row collapses the header.
		if ( mCurrentScrollState == SCROLL_STATE_TOUCH_SCROLL && mPullState != PullState.LOADING ) {
			if ( firstVisibleItem == 0 ) {
				if ( mPullView.getHeight() >= mPullView.getMinPullHeight() && mPullState != PullState.RELEASE_TO_LOAD ) {
					this.updatePullState(PullState.RELEASE_TO_LOAD);
				} else if ( mPullView.getHeight() < mPullView.getMinPullHeight() && mPullState != PullState.INIT ) {
					this.updatePullState(PullState.INIT);
				}
			} else {
				this.resetHeader();
			}
		} else if ( mCurrentScrollState == SCROLL_STATE_FLING && firstVisibleItem == 0 && mPullState != PullState.LOADING ) {	
			this.resetHeader();
		}
	}
	
	private void checkOverscrollMode() {
		int overscrollMode = this.getOverScrollMode();
		if (overscrollMode != View.OVER_SCROLL_ALWAYS)
			mVivoMode = true;
	}

	/**
	 * Implemented by the host and called from onLoadNext once per release that starts loading.
	 */
	public interface HomeLineListViewEvent {
		public void listViewLoadNextEvent();
	}
}
