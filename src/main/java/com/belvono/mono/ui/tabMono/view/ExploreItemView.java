/*
 * One explore section: a title header with a "look up all" button, a divider, and a horizontal or
 * vertical list of entities whose form depends on a section type. The type comes from XML
 * attributes or from a Mod's type string. initRecyclerViewWithType shows either the banner list or
 * the normal list, hides the other, and sets the layout manager, adapter, background and item
 * clicks. configure and setDataList refill mDataList, which the adapter and click listener share.
 * An unknown type or an empty entity list hides the whole view.
 */
package com.belvono.mono.ui.tabMono.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.Mod;
import com.belvono.mono.ui.tabMono.activity.ExploreMoreDetailActivity;
import com.belvono.mono.ui.tabMono.adapter.ExploreRecyclerAdapter;
import com.belvono.mono.ui.ugc.listener.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ExploreItemView extends FrameLayout {

    /**
     * These values are what getItemViewType and the XML attribute produce; UN_KNOW is also what
     * getLayoutOrientation returns when no orientation fits.
     */
    public static final int BANNER = 1;
    public static final int GROUP_LANDSCAPE = 2;
    public static final int GROUP_PORTRAIT = 3;
    public static final int MEOW_PORTRAIT = 4;
    public static final int CAMPAIGN_PORTRAIT = 5;
    public static final int UN_KNOW = -1;

    TextView mExploreItemTitle;
    RelativeLayout mExploreItemHeadLayout;
    View mDivideLineView;
    RecyclerView mBannerRecyclerView;
    RecyclerView mNormalRecyclerView;
    TextView mExploreMoreButton;

    /**
     * Passed by reference to the adapter and click listener and only cleared and refilled, never
     * replaced, so both always see the current contents.
     */
    private List<Entity> mDataList = new ArrayList<>();

    RecyclerView mExploreRecyclerView;
    private RecyclerView.Adapter mExploreRecyclerAdapter;
    private RecyclerView.OnItemTouchListener mItemTouchListener;

    private int mExploreViewType;
    private boolean ifNeedDividerLine;
    private int mLookUpAllId;
    private String mName;

    /**
     * Skips attribute reading and the initial list setup; configure then supplies the type, name
     * and data.
     */
    public ExploreItemView(Context context) {
        super(context);
        inflate(getContext(), R.layout.view_explore_item_layout, this);
        ButterKnife.bind(this);
    }

    public ExploreItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExploreItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes are read first and views bound before initRecyclerViewWithType, which needs
        // both.
        initAttrs(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.view_explore_item_layout, this);
        ButterKnife.bind(this);
        initDividerLineView();
        initRecyclerViewWithType();
    }

    public ExploreItemView(Context context, Mod mod) {
        this(context);
        configure(mod);
    }

    public void configure(Mod mod) {
        mLookUpAllId = mod.id;
        mName = mod.name;
        // mod.type must not be null, since a switch on a null String throws.
        mExploreViewType = getItemViewType(mod.type);

        List<Entity> dataList = mod.entity_list;
        // A null or empty entity list hides the view and leaves the earlier contents of mDataList
        // in place.
        if (dataList != null && dataList.size() > 0) {
            mDataList.clear();
            mDataList.addAll(dataList);
            initRecyclerViewWithType();
        } else {
            setVisibility(GONE);
        }
    }

    public void setLookUpAllEnable(boolean enable) {
        mExploreMoreButton.setVisibility(enable ? VISIBLE : GONE);
    }

    /*
    * 可更新 数据的接口
    */
    public void setDataList(List<Entity> list) {
        // A null or empty list is ignored, so this method cannot clear a section.
        if (list != null && list.size() > 0) {
            mDataList.clear();
            mDataList.addAll(list);
            // Builds the list on first data if no adapter exists yet. With an unknown type no
            // adapter is made and the notify is skipped.
            if (mExploreRecyclerAdapter == null) {
                initRecyclerViewWithType();
            }
            if (mExploreRecyclerAdapter != null) {
                mExploreRecyclerAdapter.notifyDataSetChanged();
            }
        }
    }

    public void setIfNeedDivider(boolean ifNeedDividerLine){
        this.ifNeedDividerLine = ifNeedDividerLine;
        initDividerLineView();
    }

    private void initDividerLineView(){
        if (mDivideLineView != null) {
            mDivideLineView.setVisibility(ifNeedDividerLine ? VISIBLE : GONE);
        }
    }

    private void initRecyclerViewWithType(){
        if (mExploreViewType != UN_KNOW) {
            setVisibility(VISIBLE);
            // Banner sections have no header, and exactly one of the two lists is visible.
            mExploreItemHeadLayout.setVisibility(mExploreViewType == BANNER ? GONE : VISIBLE);
            (mExploreViewType == BANNER ? mNormalRecyclerView : mBannerRecyclerView).setVisibility(GONE);
            mExploreRecyclerView = mExploreViewType == BANNER ? mBannerRecyclerView : mNormalRecyclerView;
            mExploreRecyclerView.setVisibility(VISIBLE);
            if (!TextUtils.isEmpty(mName)) mExploreItemTitle.setText(mName);
            int orientationType = getLayoutOrientation();
            if (orientationType != UN_KNOW) {
                // Vertical scrolling is turned off and auto-measure is on, so the list takes the
                // height of its content instead of scrolling itself.
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), orientationType, false) {
                    @Override public boolean canScrollVertically() { return false; }
                };
                layoutManager.setAutoMeasureEnabled(true);
                mExploreRecyclerView.setLayoutManager(layoutManager);
                mExploreRecyclerAdapter = new ExploreRecyclerAdapter(mDataList, mExploreViewType);

                if (mExploreViewType == MEOW_PORTRAIT || mExploreViewType == BANNER) {
                    if (mExploreViewType == BANNER) {
                        // Banner side padding is one eighth of the screen width and its height
                        // three eighths; a 1080 px screen gives 135 px padding and 405 px height.
                        DisplayMetrics dm = getResources().getDisplayMetrics();
                        int paddingSize = dm.widthPixels / 8;
                        int height = dm.widthPixels * 3 / 8;
                        mExploreRecyclerView.setPadding(paddingSize, 0, paddingSize, 0);
                        mExploreRecyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
                    }
                    mExploreRecyclerView.setBackgroundColor(getResources().getColor(R.color.package_line_bg_color));
                }
                else {
                    mExploreRecyclerView.setBackgroundColor(getResources().getColor(R.color.white));
                }

                // The old listener is removed from both lists, because a type change can switch
                // which list is active; otherwise repeated setup would stack listeners.
                if (mItemTouchListener != null) {
                    mBannerRecyclerView.removeOnItemTouchListener(mItemTouchListener);
                    mNormalRecyclerView.removeOnItemTouchListener(mItemTouchListener);
                    mItemTouchListener = null;
                }
                // Meow portrait sections get no item click listener here.
                if (mExploreViewType != MEOW_PORTRAIT) {
                    mItemTouchListener = new RecyclerItemClickListener(getContext(),
                            new RecyclerViewItemClickListener(getContext(), mExploreViewType, mDataList, mExploreRecyclerView));
                    mExploreRecyclerView.addOnItemTouchListener(mItemTouchListener);
                }
                mExploreRecyclerView.setAdapter(mExploreRecyclerAdapter);

            } else {
                setVisibility(GONE);
            }
        } else {
            setVisibility(GONE);
        }
    }

    private void initAttrs(Context context, AttributeSet attrs, int defStyleAttr){
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ExploreItemView, defStyleAttr, 0);

        // The indices are positions in the styleable array: 0 is the divider flag, 1 the type, 2
        // the name. A missing type means UN_KNOW, which hides the section.
        mExploreViewType = typedArray.getInt(1, UN_KNOW);
        ifNeedDividerLine = typedArray.getBoolean(0, false);
        mName = typedArray.getString(2);

        typedArray.recycle();
    }

    public void setExploreItemTitle(String name){
        if (name != null) {
            mName = name;
            mExploreItemTitle.setText(name);
        }
    }

    public void setExploreItemBlackTitle(String title){
        if(title != null) {
            mName = title;
            // Unlike setExploreItemTitle, this also turns the title gray.
            mExploreItemTitle.setTextColor(getResources().getColor(R.color.user_profile_text_gray));
            mExploreItemTitle.setText(mName);
        }
    }

    private int getLayoutOrientation(){
        switch (mExploreViewType) {
            case BANNER:
            case GROUP_LANDSCAPE:
                return LinearLayoutManager.HORIZONTAL;
            case GROUP_PORTRAIT:
            case MEOW_PORTRAIT:
            case CAMPAIGN_PORTRAIT:
                return LinearLayoutManager.VERTICAL;
            default:
                return UN_KNOW;
        }
    }

    /**
     * Any string not listed maps to UN_KNOW.
     */
    public int getItemViewType(String type) {
        switch (type) {
            case "banner":
                return BANNER;
            case "group_landscape":
                return GROUP_LANDSCAPE;
            case "group_portrait":
                return GROUP_PORTRAIT;
            case "meow_portrait":
                return MEOW_PORTRAIT;
            case "campaign_portrait":
                return CAMPAIGN_PORTRAIT;
            default:
                return UN_KNOW;
        }
    }

    public void onLookUpAllClick(View view) {
        // Needs a non-zero id from configure and a known type other than banner. Landscape groups
        // open the detail screen in portrait form.
        if (mLookUpAllId != 0) {
            if (mExploreViewType != BANNER && mExploreViewType != UN_KNOW) {
                int exploreViewType = mExploreViewType;
                if (mExploreViewType == GROUP_LANDSCAPE) {
                    exploreViewType = GROUP_PORTRAIT;
                }
                ExploreMoreDetailActivity.launchExploreMoreDetailActivity(getContext(), mName, mLookUpAllId, exploreViewType);
            }
        }
    }
}
