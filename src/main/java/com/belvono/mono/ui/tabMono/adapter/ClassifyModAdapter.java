/*
 * Feeds a RecyclerView with category blocks, each a title followed by up to three group previews
 * taken from the front of that category's entity list. Tapping a title reads the category id from
 * the view's tag and opens the classify tab screen for groups in that category. setData appends
 * across calls, so clear must run before a fresh first page is loaded.
 */
package com.belvono.mono.ui.tabMono.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.model.CategorySortInfo;
import com.belvono.mono.model.Entity;
import com.belvono.mono.ui.tabMono.activity.ClassifyTabActivity;
import com.belvono.mono.ui.tabMono.view.GroupItemView;

import java.util.List;

public class ClassifyModAdapter extends RecyclerView.Adapter<ClassifyModAdapter.ClassifyModViewHolder> implements View.OnClickListener {

    List<CategorySortInfo> mCategoryGroupList;

    /**
     * The first call adopts the caller's list object itself. Later calls addAll into that same
     * list, so pages accumulate and the list first passed in is changed as well.
     */
    public void setData(List<CategorySortInfo> categoryGroupList) {
        if (mCategoryGroupList == null)
            mCategoryGroupList = categoryGroupList;
        else
            mCategoryGroupList.addAll(categoryGroupList);
        notifyDataSetChanged();
    }

    /**
     * Empties the list without notifying, so the RecyclerView only shows the change on the next
     * setData or notify call.
     */
    public void clear() {
        if (mCategoryGroupList != null)
            mCategoryGroupList.clear();
    }

    @Override
    public ClassifyModViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ClassifyModViewHolder(
                View.inflate(parent.getContext(), R.layout.view_item_classify_mod, null)
        );
    }

    @Override
    public void onBindViewHolder(ClassifyModViewHolder holder, int position) {
        CategorySortInfo categoryGroupInfo = mCategoryGroupList.get(position);
        if (categoryGroupInfo != null) {
            // The category id rides on the title view's tag; onClick acts only when it finds an
            // Integer there.
            holder.categoryName.setTag(categoryGroupInfo.id);
            holder.categoryName.setOnClickListener(this);
            holder.categoryName.setText(categoryGroupInfo.name);
            List<Entity> entity_list = categoryGroupInfo.entity_list;
            if (entity_list != null) {
                // Only the first three entities are used. For example, with size 2 the first and
                // second previews are bound, and the visibility lines below show those two and
                // hide the third. The third is not rebound, so it keeps its old content while
                // hidden.
                int size = entity_list.size();
                if (size > 0) {
                    Entity entity = entity_list.get(0);
                    holder.groupItemFirst.bindGroup(entity.group);
                }
                if (size > 1) {
                    Entity entity = entity_list.get(1);
                    holder.groupItemSecond.bindGroup(entity.group);
                }

                if (size > 2) {
                    Entity entity = entity_list.get(2);
                    holder.groupItemThird.bindGroup(entity.group);
                }

                holder.groupItemFirst.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
                holder.groupItemSecond.setVisibility(size > 1 ? View.VISIBLE : View.GONE);
                holder.groupItemThird.setVisibility(size > 2 ? View.VISIBLE : View.GONE);
            } else {
                holder.groupItemFirst.setVisibility(View.GONE);
                holder.groupItemSecond.setVisibility(View.GONE);
                holder.groupItemThird.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mCategoryGroupList == null ? 0 : mCategoryGroupList.size();
    }


    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag != null && tag instanceof Integer) {
            int categoryId = (int) tag;
            // 进入小组分栏页面
            ClassifyTabActivity.launchClassifyTabActivity(
                    v.getContext(), ClassifyTabActivity.CLASSIFY_TYPE_GROUP, categoryId
            );
        }
    }


    public class ClassifyModViewHolder extends RecyclerView.ViewHolder {

        TextView categoryName;

        GroupItemView groupItemFirst;

        GroupItemView groupItemSecond;

        GroupItemView groupItemThird;


        public ClassifyModViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
