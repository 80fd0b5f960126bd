/*
 * Menu dialog whose show method stores the favourite flag in the arguments and gives the listener
 * straight to the new instance. onCreateView binds both rows, reads the flag back and labels the
 * move row to match. onClick then turns the tapped row into a single listener call after closing
 * the menu.
 */
package com.belvono.mono.ui.tabMono.fragment.feed;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.ui.tabMono.helper.GroupMenuItemClickListener;

import butterknife.BindView;
import butterknife.ButterKnife;

/**
 * Menu for a long-pressed group of "my groups": move it into or out of the favourites (by where
 * it was pressed) or quit it. The choice goes to the listener and the menu closes.
 */
public class GroupMenuFragment extends DialogFragment implements View.OnClickListener {

    private static final String TAG = GroupMenuFragment.class.getName();
    private static final String ARG_IS_FAV = "is_fav";

    @BindView(R.id.quit_group)
    TextView mQuitGroup;
    @BindView(R.id.move_group)
    TextView mMoveGroup;

    private GroupMenuItemClickListener mListener;
    private boolean isFav;

    public static void show(FragmentManager fragmentManager, GroupMenuItemClickListener listener, boolean isFav) {
        GroupMenuFragment fragment = new GroupMenuFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_FAV, isFav);
        fragment.setArguments(args);
        // The listener lives only in this field and not in the arguments. A menu the system
        // recreates with its default constructor therefore has no listener, and its taps only
        // close it.
        fragment.mListener = listener;
        fragment.show(fragmentManager, TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_group_menu, container, false);
        ButterKnife.bind(this, view);
        // Missing arguments count as not a favourite, so the move row then offers adding.
        isFav = getArguments() != null && getArguments().getBoolean(ARG_IS_FAV);

        mMoveGroup.setText(isFav ? R.string.legacy_b_remove_fav_group : R.string.legacy_b_add_fav_group);
        mQuitGroup.setText(R.string.legacy_b_quit_group);
        mMoveGroup.setOnClickListener(this);
        mQuitGroup.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The menu is dismissed first, so it closes on any tap, even with no listener or an
        // unknown id.
        dismiss();
        if (mListener == null) {
            return;
        }
        if (v.getId() == R.id.move_group) {
            if (isFav) {
                mListener.onRemoveFavGroupClick();
            } else {
                mListener.onAddFavGroupClick();
            }
        } else if (v.getId() == R.id.quit_group) {
            mListener.onQuitGroupClick();
        }
    }
}
