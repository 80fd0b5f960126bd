/*
 * Backs an expandable list with admins in group 0 and ordinary members in group 1. The members
 * group is left out while that list is empty. setData replaces both lists. addAdmin, removeAdmin
 * and removeMember move a user between the lists and refresh the view. Child rows show avatar,
 * name, info and a role label, and pass clicks and long presses to a GroupMemberClickListener.
 * That listener must be set before any row is tapped.
 */
package com.belvono.mono.ui.group.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.User;
import com.belvono.mono.ui.group.GroupMemberClickListener;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberAdapter extends BaseExpandableListAdapter {
	private Context mContext;
	private List<User> mAdminList;
	private List<User> mMemberList;

	private GroupMemberClickListener mClickListener;
		
	public GroupMemberAdapter(Context context){
		this.mContext = context;
		this.mAdminList = new ArrayList<>();
		this.mMemberList = new ArrayList<>();
	}
	
	/**
	 * Clearing first makes this a replace, not an append. admins must be non-null, while members
	 * may be null or empty. No notify happens here, so the caller refreshes the list.
	 */
	public void setData(List<User> admins, List<User> members){
		clear();
		setAdminData(admins);
		addMemberData(members);
	}

	private void clear(){
		mAdminList.clear();
		mMemberList.clear();
	}

	public void setGroupMemberClickListener(GroupMemberClickListener listener){
		this.mClickListener = listener;
	}
	
	private void setAdminData(List<User> admins){
		mAdminList.addAll(admins);
	}
	
	/**
	 * Public and additive: members are appended without notifying, and a null or empty list is
	 * ignored.
	 */
	public void addMemberData(List<User> members){
		if(members != null && members.size() > 0){
			mMemberList.addAll(members);
		}
	}
	
	/**
	 * The admin is appended, so the first admin row keeps its distinct role label. List.remove
	 * drops the first equal element and does nothing if none is found. Calling this twice for one
	 * user lists them twice among the admins.
	 */
	public void addAdmin(User admin){
		mAdminList.add(admin);
		mMemberList.remove(admin);
		notifyDataSetChanged();
	}
	
	/**
	 * A demoted admin goes to the end of the member list. If that list was empty, the members
	 * group appears again.
	 */
	public void removeAdmin(User admin){
		mAdminList.remove(admin);
		mMemberList.add(admin);
		notifyDataSetChanged();
	}

	/**
	 * Removed from both lists, because the caller may not know which group the user is in.
	 */
	public void removeMember(User member){
		mMemberList.remove(member);
		mAdminList.remove(member);
		notifyDataSetChanged();
	}
	
	@Override
	public int getGroupCount() {
		// The admin group is always present, even with no admins. For example, 2 admins and 0
		// members gives 1 group with 2 children.
		return mMemberList.isEmpty() ? 1 : 2;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every position other than 0 is treated as the members group.
		if(groupPosition == 0){
			return mAdminList.size();
		}else {
			return mMemberList.size();
		}
	}

	@Override
	public User getChild(int groupPosition, int childPosition) {
		if(groupPosition == 0){
			return mAdminList.get(childPosition);
		}else {
			return mMemberList.get(childPosition);
		}
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// IDs are child positions within a group. The same ID therefore appears in both groups,
		// and an ID follows a position, not a user.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// A new holder is made on each call, but it is only kept when convertView is null.
		// Otherwise the tagged holder replaces it.
		ViewHolder holder = new ViewHolder();
		if(convertView == null){
			convertView = View.inflate(mContext, R.layout.view_item_group_member, null);
			holder.mUserAvatar = (ImageView) convertView.findViewById(R.id.user_avatar);
			holder.mUserName = (TextView) convertView.findViewById(R.id.user_name);
			holder.mUserInfo = (TextView) convertView.findViewById(R.id.user_info);
			holder.mUserRole = (TextView) convertView.findViewById(R.id.role);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		final User member = getChild(groupPosition, childPosition);
		// A null child leaves the row untouched, so a recycled view keeps its earlier text and
		// listeners.
		if(member != null){
			if(groupPosition == 0){//管理员
				// Only the first admin row gets the first label; every later admin gets the
				// second.
				if(childPosition == 0){
					holder.mUserRole.setText("站长");
				}else {
					holder.mUserRole.setText("管理员");
				}

				convertView.setOnLongClickListener(v -> {
					// mClickListener must be set before rows are long-pressed. Returning true
					// consumes the long press, so lifting the finger doesn't also click the row.
					mClickListener.onAdminLongClick(member);
					return true;
				});
			}else {
				// The empty text also clears a role label left on a recycled admin row.
				holder.mUserRole.setText("");

				convertView.setOnLongClickListener(v -> {
					mClickListener.onMemberLongClick(member);
					return true;
				});
			}
			ImageLoaderHelper.loadAvatarImage(member.avatar_url, holder.mUserAvatar);
			holder.mUserName.setText(member.name);
			holder.mUserInfo.setText(member.getUserInfo());
			// Every listener is reset on each bind, so a recycled row always reports the user it
			// now shows.
			convertView.setOnClickListener(v -> mClickListener.onMemberClick(member));
		}
		return convertView;
	}

	@Override
	public String getGroup(int groupPosition) {
		// These labels fill the group header rows built in getGroupView.
		return groupPosition == 0 ? "管理员" : "成员";
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable; taps are handled by the click listeners set on each child view.
        return false;
    }

    @Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A new header view is built on every call; convertView is ignored.
		TextView view = new TextView(mContext);
        // AbsListView.LayoutParams is the type list views use for their children. Only newer
        // releases get plain ViewGroup.LayoutParams here.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(25)));
        } else {
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dpToPx(25)));
        }
		// #07000000 is black at alpha 7 of 255, a very faint tint.
		view.setBackgroundColor(Color.parseColor("#07000000"));
		view.setGravity(Gravity.CENTER_VERTICAL);
		view.setPadding(ViewUtil.dpToPx(14), 0, 0, 0);
		view.setTextColor(Color.parseColor("#777777"));
		view.setTextSize(10f);
		view.setText(getGroup(groupPosition));
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	class ViewHolder{
		ImageView mUserAvatar;
		TextView mUserName, mUserInfo, mUserRole;
	}
}
