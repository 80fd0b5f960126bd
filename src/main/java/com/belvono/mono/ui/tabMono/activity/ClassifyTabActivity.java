/*
 * Tabbed screen with a ViewPager holding one ClassifyTabItemFragment page per ColumnItem from the
 * app defaults. Type 1 uses the rank list; type 2 uses the category list plus one fixed extra
 * item. onCreate builds mClassifyList and may pick the starting tab from a category id. initView
 * then builds parallel arrays of titles, fragment classes and argument bundles for
 * IndicatorFragmentAdapter. An empty list gives a toast instead of tabs.
 */
package com.belvono.mono.ui.tabMono.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.astuetz.PagerSlidingTabStrip;
import com.belvono.mono.R;
import com.belvono.mono.model.AppDefault;
import com.belvono.mono.model.ColumnItem;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.tabMono.adapter.IndicatorFragmentAdapter;
import com.belvono.mono.ui.tabMono.fragment.ClassifyTabItemFragment;
import com.belvono.mono.util.ToastUtil;
import com.belvono.mono.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class ClassifyTabActivity extends BaseActivity {
	public static final int CLASSIFY_TYPE_RANK = 1;
	public static final int CLASSIFY_TYPE_GROUP = 2;

	PagerSlidingTabStrip mClassifyTabs;
	ViewPager mClassifyViewPager;
	TextView mClassifyTitle;

	private List<ColumnItem> mClassifyList;
	/**
	 * Read from the "type" extra, defaulting to -1; a value matching neither constant leaves the
	 * list empty.
	 */
	private int mType;
	/**
	 * Stays 0, which is the first tab, unless a matching category id is found.
	 */
	private int mCurrentPosition;

	public static void launchClassifyTabActivity(Context context, int type) {
		Intent intent = new Intent(context, ClassifyTabActivity.class);
		intent.putExtra("type", type);
		context.startActivity(intent);
		if (context instanceof Activity) {
			pushInActivity((Activity) context);
		}
	}

	/**
	 * The id is stored under "category_id" and is read only for CLASSIFY_TYPE_GROUP.
	 */
	public static void launchClassifyTabActivity(Context context, int type, int group_id) {
		Intent intent = new Intent(context, ClassifyTabActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("category_id", group_id);
		context.startActivity(intent);
		if (context instanceof Activity) {
			pushInActivity((Activity) context);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_classify_layout);
		ViewUtil.showStatusBarColor(this,R.color.main_bar_color);
		ButterKnife.bind(this);
		mClassifyList = new ArrayList<>();
		final AppDefault def = AppUserContext.sharedContext().appDefault();
		// With no defaults or a null list, mClassifyList stays empty and initView shows the
		// empty-list toast.
		if (def != null) {
			mType = getIntent().getIntExtra("type", -1);
			if (mType == CLASSIFY_TYPE_RANK && def.rank_list != null) {
				mClassifyList.addAll(def.rank_list);
				mClassifyTitle.setText("排行榜");
			} else if (mType == CLASSIFY_TYPE_GROUP && def.category_list != null) {
				mClassifyList.addAll(def.category_list);
				ColumnItem madeItem = new ColumnItem();
				madeItem.id = 100022;
				madeItem.name = "造物主";
				mClassifyList.add(madeItem);
				mClassifyTitle.setText("分类查看");

				// The first match wins because of the break; for example, an id found at index 3
				// gives mCurrentPosition 3, while an id with no match keeps 0.
				int group_id = getIntent().getIntExtra("category_id", -1);
				if (group_id != -1) {
					for (int i = 0; i < mClassifyList.size(); i++) {
						ColumnItem group = mClassifyList.get(i);
						if (group.id == group_id) {
							this.mCurrentPosition = i;
							break;
						}
					}
				}
			}
		}
		initView();
	}

	private void initView() {
		if (this.mClassifyList != null) {
			int size = mClassifyList.size();
			if (size > 0) {
				final String[] tabTitles = new String[size];
				final Class<?>[] fragments = new Class<?>[size];
				final Bundle[] fragmentArguments = new Bundle[size];

				for (int i = 0; i < mClassifyList.size(); i++) {
					ColumnItem column = mClassifyList.get(i);
					// A null column leaves its slot null in all three arrays.
					if (column != null) {
						tabTitles[i] = column.name;
						fragments[i] = ClassifyTabItemFragment.class;
						final Bundle args = new Bundle();
						// Each page gets its column id and the screen type through the "id" and
						// "tab_type" arguments.
						args.putInt("id", column.id);
						args.putInt("tab_type", mType);
						fragmentArguments[i] = args;
					}
				}

				FragmentManager fm = getSupportFragmentManager();
				IndicatorFragmentAdapter mViewPagerAdapter = new IndicatorFragmentAdapter(fm,
						tabTitles, fragments, fragmentArguments);

				mClassifyViewPager.setAdapter(mViewPagerAdapter);
				mClassifyTabs.setViewPager(mClassifyViewPager);
				mClassifyTabs.setTextColorStateListResource(R.drawable.classify_tab_selector);
				// Posted so it runs after the tab strip has processed setViewPager; false skips
				// the scroll animation to the starting tab.
				mClassifyTabs.post(()-> mClassifyViewPager.setCurrentItem(mCurrentPosition, false));

				// The casts assume the tab strip's first child is a LinearLayout of TextView tabs.
				// Any failure is caught and logged, leaving the default tab widths. Tabs get a
				// minimum width of 80dp for the rank type and 65dp otherwise.
				try {
					if (mClassifyTabs.getChildCount() > 0) {
						LinearLayout mTabsContainer = (LinearLayout)mClassifyTabs.getChildAt(0);
						int childCount = mTabsContainer.getChildCount();
						for (int i = 0; i < childCount; i ++) {
							TextView tab = (TextView)mTabsContainer.getChildAt(i);
							tab.setMinWidth(ViewUtil.dpToPx(mType == CLASSIFY_TYPE_RANK ? 80 : 65));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				ToastUtil.showMessage(this, "暂时没有榜单信息。");
			}
		} else {
			ToastUtil.showMessage(this, "获取数据失败，请重启App查看。");
		}
	}

	/**
	 * Bound to the back button by the generated binding.
	 */
	public void onClick(View v) {
		onBackPressed();
	}
}
