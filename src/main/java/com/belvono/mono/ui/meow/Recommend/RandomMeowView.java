/*
 * Shows a module of up to four meow posts, each in a fixed cell with an image, a title and an
 * author line. The module also has a heading and an explore button that opens a list screen for
 * the module. configure(Mod) keeps the module's id and name, filters its entities down to meows
 * and passes them to configure(Meow[]). That method fills the cells in order through bindData. The
 * cell views are looked up once in initView and held in RandomView holders.
 */
package com.belvono.mono.ui.meow.Recommend;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.ImageSubject;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.Mod;
import com.belvono.mono.ui.base.BaseView;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.tabMono.activity.HotMeowListActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class RandomMeowView extends BaseView implements View.OnClickListener{

    public RandomMeowView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    private View mDivideLineView;
    private TextView mRandomNameView;

    private int mRandomId;
    private String mRandomName;
    private List<RandomView> mRandomViews;

    private void initView() {
        ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.view_meow_layout_random, this, true);

        TextView explore_btn = (TextView) ButterKnife.findById(this, R.id.explore_more_button);
        mRandomNameView = (TextView) ButterKnife.findById(this, R.id.random_title);
        explore_btn.setOnClickListener(this);

        // Positional ids map each holder to one cell, and the list order decides which meow lands
        // in which cell.
        if(mRandomViews == null) {
            mRandomViews = new ArrayList<>();
            mRandomViews.add(new RandomView(R.id.random_01,R.id.random_author_01, R.id.random_title_01, R.id.random_image_01));
            mRandomViews.add(new RandomView(R.id.random_02,R.id.random_author_02, R.id.random_title_02, R.id.random_image_02));
            mRandomViews.add(new RandomView(R.id.random_03,R.id.random_author_03, R.id.random_title_03, R.id.random_image_03));
            mRandomViews.add(new RandomView(R.id.random_04,R.id.random_author_04, R.id.random_title_04, R.id.random_image_04));
        }
    }

    @Override
    public void configure(Mod entity) {
        // Id and name are stored before filtering, so the explore button works even when no meows
        // are found. An entity list with no meows leaves the cells as they were.
        mRandomId = entity.id;
        mRandomName = entity.name;
        List<Entity> entityList = entity.entity_list;
        if (entityList != null && entityList.size() > 0) {
            List<Meow> meowList = new ArrayList<>();
            for (Entity e : entityList) {
                if (e.isMeow()) {
                    meowList.add(e.meow);
                }
            }
            int meowCount = meowList.size();
            if (meowCount > 0) {
                configure(meowList.toArray(new Meow[meowCount]));
            }
        }
    }

    @Override
    public void configure(Meow[] meows) {
        // An empty name leaves the previous heading in place.
        if (!TextUtils.isEmpty(mRandomName)) {
            mRandomNameView.setText(mRandomName);
        }

        // Binding stops at the shorter length. With 6 meows only 4 cells fill; with 2 meows, cells
        // 3 and 4 keep their old content.
        int len = Math.min(mRandomViews.size(), meows.length);

        for (int i = 0; i < len; i++) {
            bindData(mRandomViews.get(i), meows[i]);
        }
    }

    @Override
    public void setIfNeedDivider(boolean isNeedDivider) {
        // Looked up on the first call only. If the layout lacks the divider, the call does
        // nothing.
        if (mDivideLineView == null) {
            mDivideLineView = ButterKnife.findById(this, R.id.explore_divide_line);
        }
        if (mDivideLineView != null) {
            mDivideLineView.setVisibility(isNeedDivider ? VISIBLE : GONE);
        }
    }

    /**
     * Image and title are set only when present, so a reused cell otherwise keeps its old ones.
     * The author line, formatted as the user's name plus a fixed suffix, and the click target are
     * always replaced.
     */
    private void bindData(RandomView randomView, Meow meow) {
        String meowImageUrl = null;
        // view type 9 shows the first of the meow's images instead of its thumbnail
        if (meow.getMeowViewType() == Meow.GALLERY_MEOW) {
            ImageSubject[] images = meow.images;
            if (images != null && images.length > 0) {
                meowImageUrl = images[0].raw;
            }
        } else {
            ImageSubject thumb = meow.thumb;
            if (thumb != null) {
                meowImageUrl = thumb.raw;
            }
        }

        if (!TextUtils.isEmpty(meowImageUrl)) {
            ImageLoader.getInstance().displayImage(meowImageUrl, randomView.image);
        }
        if (meow.title != null) {
            randomView.title.setText(meow.title);
        }
        randomView.author.setText(String.format("%s 发表", meow.user.name));

        // The lambda captures this meow, so each rebind replaces the cell's listener with one for
        // the new item.
        randomView.layout.setOnClickListener(v ->
                MONORouter.startWebViewActivityForMeow(getContext(), meow));
    }

    @Override
    public void onClick(View v) {
        // Only the explore button uses this listener.
        if (v.getId() == R.id.explore_more_button) {
            HotMeowListActivity.launchHotMeowListActivity(getContext(), mRandomName, mRandomId);
        }
    }

    /**
     * Each view is found by id across the whole RandomMeowView, not only inside the cell's layout.
     */
    private class RandomView {
        public RandomView(int layoutId, int authorId, int titleId, int imageId) {
            this.layout = (RelativeLayout)ButterKnife.findById(RandomMeowView.this, layoutId);
            this.author = (TextView)ButterKnife.findById(RandomMeowView.this, authorId);
            this.title = (TextView)ButterKnife.findById(RandomMeowView.this, titleId);
            this.image = (ImageView)ButterKnife.findById(RandomMeowView.this, imageId);
        }

        RelativeLayout layout;
        TextView title;
        TextView author;
        ImageView image;
    }
}
