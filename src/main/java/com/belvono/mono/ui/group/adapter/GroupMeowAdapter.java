/*
 * Feeds a RecyclerView with a group's Meow items. The list mixes real posts with placeholder
 * entries, which getItemViewType detects and maps to header, recommend-group and footer types.
 * onCreateViewHolder builds a view for each type, and onBindViewHolder configures it and sets
 * click handling, including the paid-content branch. mMeowList is protected, so subclasses can
 * insert their own placeholders. setRecommendGroup must run before a recommend row is created or
 * bound, because its type and list feed that row.
 */
package com.belvono.mono.ui.group.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.belvono.mono.model.Group;
import com.belvono.mono.model.Meow;
import com.belvono.mono.ui.base.BaseView;
import com.belvono.mono.ui.group.view.RelatedGroupView;
import com.belvono.mono.ui.magazine.activity.MagazineActivity;
import com.belvono.mono.ui.meow.BaseMeowView;
import com.belvono.mono.ui.meow.FooterMeowView;
import com.belvono.mono.ui.meow.MeowViewFactory;
import com.belvono.mono.ui.tabMono.adapter.RecyclerListAdapter;
import com.belvono.mono.ui.tabMono.view.ViewType;
import com.belvono.mono.util.ActivityUtils;
import com.belvono.mono.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupMeowAdapter extends RecyclerListAdapter {
    private Context mContext;
    protected List<Meow> mMeowList;

    private String mGroupType = "";
    private List<Group> mGroupList;

    public GroupMeowAdapter(Context context){
        this.mContext = context;
        mMeowList = new ArrayList<>();
    }

    /**
     * Deduplicates by id against items already held. For example, held ids 1,2 with incoming 2,3,3
     * appends both 3s, since new items are not checked against each other. Items that fail
     * ifCanShow are dropped. New items go at the end, after a footer if one is still in the list,
     * so removeFooter must come first.
     */
    public void addGroupMeowList(List<Meow> meowList){
        Map<Object, Boolean> meowIdMap = new HashMap<>();
        for(Meow meow: mMeowList){
            meowIdMap.put(meow.id, true);
        }
        List<Meow> meows = new ArrayList<>();
        for(Meow meow: meowList){
            if(!meowIdMap.containsKey(meow.id) && meow.ifCanShow()){
                meows.add(meow);
            }
        }
        mMeowList.addAll(meows);
        notifyDataSetChanged();
    }

    /**
     * An out-of-range index throws inside add. That exception is caught and printed, so the list
     * stays unchanged and no refresh runs.
     */
    public void addData(int index, Meow data){
        if(mMeowList == null){
            mMeowList = new ArrayList<>();
        }
        try {
            mMeowList.add(index, data);
            notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void deleteMeow(Meow meow){
        if(mMeowList != null && meow != null){
            mMeowList.remove(meow);
            notifyDataSetChanged();
        }
    }

    /**
     * Only position 0 is checked. A pinned first item loses its flag and moves to the very end,
     * after a footer if one is present.
     */
    public void deleteTopMeow(){
        if(mMeowList != null && mMeowList.size() > 0){
            Meow meow = mMeowList.get(0);
            if(meow != null && meow.isTopMeow){
                mMeowList.remove(0);
                meow.isTopMeow = false;
                mMeowList.add(meow);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * The footer is only added to a non-empty list, so an empty feed never shows one.
     */
    public void addFooter(Meow meow){
        if(mMeowList != null && mMeowList.size() > 0){
            mMeowList.add(meow);
            notifyDataSetChanged();
        }
    }

    public void removeFooter(Meow meow){
        if(mMeowList != null){
            mMeowList.remove(meow);
            notifyDataSetChanged();
        }
    }

    /**
     * Edits the given footer in place. The change is only visible if that object is already in the
     * list.
     */
    public void errorFooter(Meow meow){
        if(mMeowList != null){
            meow.text = "点击加载更多";
            notifyDataSetChanged();
        }
    }

    public void setRecommendGroup(String type, List<Group> groups){
        this.mGroupType = type;
        this.mGroupList = groups;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseView baseView;
        if(viewType == ViewType.RECOMMEND_GROUP){
            // The type is passed at creation, so a recommend view built earlier keeps the type it
            // was given.
            baseView = new RelatedGroupView(mContext, mGroupType);
        }else if(viewType == ViewType.FOOTER_VIEW){
            FooterMeowView footer = new FooterMeowView(mContext);
            footer.inflateMeowView(0);
            baseView = footer;
        }else {
            baseView = MeowViewFactory.getGroupMeowViewWithType(mContext, viewType);
        }
        return new ViewHolder(baseView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if(holder.itemView instanceof BaseView){
            final Meow meow = mMeowList.get(position);
            if(meow.isFakeRecommend()){//推荐小组
                ((BaseView) holder.itemView).configure(mGroupList);
            }else {
                ((BaseView) holder.itemView).configureMeow(meow, Meow.VIEW_BAR_TYPE_GROUP);
            }

            // Paid content never reaches the normal click path. With no ref_magazine it only shows
            // a toast. Otherwise it opens the magazine, and any failure in finding or starting the
            // activity is caught and printed. Unpaid items respond only when the view is a
            // BaseMeowView.
            holder.itemView.setOnClickListener(v -> {
                if(meow.paid_content){
                    if(meow.ref_magazine == null){//没有指定为ref_magazine，不让跳转
                        ToastUtil.showMessage(v.getContext(), "该内容为付费内容，不支持在此浏览");
                    }else {
                        try {
                            MagazineActivity.startMagazineActivity(ActivityUtils.getActivity(mContext),
                                    meow.ref_magazine.id, meow.id);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return;
                }
                //普通文章
                if(v instanceof BaseMeowView){
                    ((BaseMeowView)v).onItemViewClick();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mMeowList != null ? mMeowList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Placeholder checks come first, so a placeholder entry never falls through to
        // getMeowViewType.
        final Meow meow = mMeowList.get(position);
        if(meow.isFakeHeader()){
            return ViewType.HEADER_VIEW;
        }else if(meow.isFakeRecommend()){
            return ViewType.RECOMMEND_GROUP;
        }else if(meow.isFakeFooter()){
            return ViewType.FOOTER_VIEW;
        }else {
            return meow.getMeowViewType();
        }
    }

    @Override
    public Meow getItem(int position){
        // Returns null only when the list itself is null; an out-of-range position still throws.
        return mMeowList != null ? mMeowList.get(position) : null;
    }
}
