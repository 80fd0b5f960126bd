/*
 * Builds horizontal scrolling card strips inside a BaseView. configureBannerList fills one from a
 * list of banner entities and adds an item click listener. configureRecommendMod fills one from a
 * mod's entity list, but only for meow or group recommendations. Both paths inflate the same
 * gallery layout into this view, size the pager from the screen width, and give it a horizontal
 * LinearLayoutManager.
 */
package com.belvono.mono.ui.meow.Recommend;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.belvono.mono.R;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.Mod;
import com.belvono.mono.ui.base.BaseView;
import com.belvono.mono.ui.tabMono.adapter.ExploreRecyclerAdapter;
import com.belvono.mono.ui.tabMono.adapter.RecommendListAdapter;
import com.belvono.mono.ui.tabMono.view.RecyclerViewItemClickListener;
import com.belvono.mono.ui.tabMono.view.RecyclerViewPager;
import com.belvono.mono.ui.ugc.listener.RecyclerItemClickListener;

import java.util.List;

public class RecommendMeowView extends BaseView {

    /**
     * Context from the constructor, used for the layout managers and the list adapter; inflation,
     * resources and the touch listener go through getContext() instead.
     */
    private Context mContext;

    public RecommendMeowView(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public void configureBannerList(List<Entity> banner) {
        // attachToRoot is true, so each call appends another copy of the gallery layout as a child
        // of this view. findViewById then searches this view's hierarchy for the pager.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_gallery_layout, this, true);

        RecyclerViewPager recommendRecyclerView = (RecyclerViewPager) findViewById(R.id.explore_banner_recyclerview);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Padding is one eighth of the screen width on each side and height is three eighths, with
        // integer division truncating. For example, 1080 px wide gives 135 px padding and 405 px
        // height.
        int padding = displayMetrics.widthPixels / 8;
        int height = displayMetrics.widthPixels * 3 / 8;
        recommendRecyclerView.setPadding(padding, 0, padding, 0);
        recommendRecyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));

        recommendRecyclerView.setBackgroundColor(getResources().getColor(R.color.package_line_bg_color));

        recommendRecyclerView.setVisibility(VISIBLE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        recommendRecyclerView.setLayoutManager(layoutManager);
        RecyclerView.Adapter adapter = new ExploreRecyclerAdapter(banner, 1);
        recommendRecyclerView.setAdapter(adapter);

        // Touches on items are routed to a listener that is built over the same banner list and
        // pager the adapter was given.
        recommendRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(),
              new RecyclerViewItemClickListener(getContext(), 1, banner, recommendRecyclerView)));
    }

    @Override
    public void configureRecommendMod(Mod mod) {

        // Meow and group mods hand their entity_list to the adapter as its first batch. Any other
        // mod type adds no view at all.
        if(mod.isRecommendMeow() || mod.isRecommendGroup()){
            RecommendListAdapter recommendListAdapter = new RecommendListAdapter(mContext);
            recommendListAdapter.setNewData(mod.entity_list);
            configList(recommendListAdapter);
        }

    }

    /**
     * Same setup as configureBannerList, but the strip is taller and takes the caller's
     * already-filled adapter with no item touch listener. Calling it again appends another copy of
     * the layout.
     */
    private void configList(RecommendListAdapter recommendListAdapter){

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_gallery_layout, this, true);

        RecyclerViewPager recommendRecyclerView = (RecyclerViewPager) findViewById(R.id.explore_banner_recyclerview);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int padding = displayMetrics.widthPixels / 8;
        // The height here is three fifths of the width rather than three eighths. For example,
        // 1080 px gives 648 px height while the padding stays 135 px.
        int height = displayMetrics.widthPixels * 3 / 5;
        recommendRecyclerView.setPadding(padding, 0, padding, 0);
        recommendRecyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));

        recommendRecyclerView.setBackgroundColor(getResources().getColor(R.color.package_line_bg_color));

        recommendRecyclerView.setVisibility(VISIBLE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        recommendRecyclerView.setLayoutManager(layoutManager);

        recommendRecyclerView.setAdapter(recommendListAdapter);

    }

}
