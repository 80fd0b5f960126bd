/*
 * Lists groups in a RecyclerView so the user can reorder them, either by dragging a row's handle
 * or by tapping a row to move it to the top. The adapter works on the list passed to its
 * constructor, so the caller sees every reorder. A touch-down on a row's sort image asks the
 * OnStartDragListener to start a drag. onItemMove and onItemDismiss change the list and notify the
 * view, and the holder's onItemSelected and onItemClear shade and reset its background.
 */
package com.belvono.mono.ui.tabMono.adapter;

import android.graphics.Color;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.model.Group;
import com.belvono.mono.ui.tabMono.helper.ItemTouchHelperAdapter;
import com.belvono.mono.ui.tabMono.helper.ItemTouchHelperViewHolder;
import com.belvono.mono.ui.tabMono.helper.OnStartDragListener;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SortRecyclerListAdapter extends RecyclerView.Adapter<SortRecyclerListAdapter.ItemViewHolder>
        implements ItemTouchHelperAdapter, View.OnClickListener {

    /**
     * The empty list assigned here is replaced by the constructor's argument, which is kept by
     * reference.
     */
    private List<Group> mGroupList = new ArrayList<>();
    private final OnStartDragListener mDragStartListener;

    public SortRecyclerListAdapter(List<Group> groups, OnStartDragListener startDragListener) {
        mGroupList = groups;
        mDragStartListener = startDragListener;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.view_item_community, parent, false);
        itemView.findViewById(R.id.pg_desc).setPadding(0, 0, ViewUtil.dpToPx(30), 0);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        Group group = mGroupList.get(position);
        // onClick reads this tag and asks the holder for its position then, which stays right when
        // rows move or leave without being bound again.
        holder.itemView.setTag(holder);
        holder.itemView.setOnClickListener(this);
        if (group != null) {
            bindGroupView(holder, group);
        }
        // Start a drag whenever the handle view is touched
        holder.sortImageView.setOnTouchListener((v, event) -> {
            if (MotionEventCompat.getActionMasked(event) ==
                    MotionEvent.ACTION_DOWN) {
                mDragStartListener.onStartDrag(holder);
            }
            // Returning false leaves the touch unconsumed, so the event still reaches other
            // handling after the drag has been requested.
            return false;
        });
    }

    private void bindGroupView(ItemViewHolder itemViewHolder, Group group) {
        int imageSize = ViewUtil.dpToPx(40);
        ImageLoaderHelper.displayCropImageBySize(group.logo_url, imageSize, imageSize, itemViewHolder.avatar);
        itemViewHolder.name.setText(group.name);

        // Discussion groups show their member count, so 12 becomes "12 位成员"; other groups show
        // their slogan text.
        String descString = group.isDiscussGroup() ?
                String.format(Locale.CHINA, "%d 位成员", group.member_num) :
                group.getGroupSloganDesc();
        itemViewHolder.desc.setText(descString);

        // INVISIBLE keeps the badge's space, while GONE, used for the type label, frees it.
        itemViewHolder.groupVip.setVisibility(group.isMonoVipGroup() ? View.VISIBLE : View.INVISIBLE);
        itemViewHolder.groupType.setVisibility(group.isDiscussGroup() ? View.VISIBLE : View.GONE);
        itemViewHolder.campaignType.setVisibility(View.GONE);
        itemViewHolder.noticeTips.setVisibility(View.GONE);
        itemViewHolder.sortImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Removes the row at position from the shared list and animates only that removal.
     */
    @Override
    public void onItemDismiss(int position) {
        mGroupList.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Swaps the two entries instead of shifting the ones between them; for the adjacent steps of a
     * drag, both give the same order. Only the move is notified, so the dragged row is not bound
     * again under the finger.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        Group fromGroup = mGroupList.get(fromPosition);
        mGroupList.set(fromPosition, mGroupList.get(toPosition));
        mGroupList.set(toPosition, fromGroup);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public int getItemCount() {
        return mGroupList.size();
    }

    @Override
    public long getItemId(int position) {
        return mGroupList.get(position).id;
    }

    @Override
    public void onClick(View v) {
        Object object = v.getTag();
        if (object != null && object instanceof ItemViewHolder) {
            int position = ((ItemViewHolder) object).getAdapterPosition();
            // Position 0 is already on top, and NO_POSITION (-1), for a holder no longer tied to a
            // row, also fails this test. Example: for rows A, B, C, tapping C at 2 gives C, A, B,
            // and notifyDataSetChanged then rebinds every row.
            if (position > 0) {
                Group group = mGroupList.get(position);
                mGroupList.remove(position);
                mGroupList.add(0, group);
                notifyDataSetChanged();
            }
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        @BindView(R.id.pg_avatar)
        ImageView avatar;
        @BindView(R.id.pg_group_vip)
        ImageView groupVip;
        @BindView(R.id.pg_name)
        TextView name;
        @BindView(R.id.pg_type_group)
        TextView groupType;
        @BindView(R.id.pg_type_campaign)
        TextView campaignType;
        @BindView(R.id.pg_desc)
        TextView desc;
        @BindView(R.id.pg_notice_tips)
        TextView noticeTips;
        @BindView(R.id.sort_image)
        ImageView sortImageView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // ButterKnife assigns the @BindView fields here through the matching _ViewBinding
            // class.
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            // Colour 0 is fully transparent, which removes the grey set on selection.
            itemView.setBackgroundColor(0);
        }
    }
}
