/*
 * Builds a comment screen by inflating the fragment layout and filling its scroll view with two
 * comment rows whose text is generated at random. loadCommentToScrollView inflates each row, fills
 * it through loadCommentToItem, then stacks the rows in one vertical container.
 */
package com.belvono.mono.ui.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.ui.base.BaseFragment;

public class CommentFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View view = inflater.inflate(R.layout.fragment_comment, container, false);
        ScrollView commentScrollView = (ScrollView) view.findViewById(R.id.commentContent);

        loadCommentToScrollView(commentScrollView);

        return view;
    }

    public void loadCommentToScrollView(ScrollView scrollView) {
        // Inflated with a null parent so the row has no parent yet and can be added to the
        // container built below.
        LinearLayout item1 = (LinearLayout) View.inflate(scrollView.getContext(), R.layout.text_with_gravatar, null);
        LinearLayout item2 = (LinearLayout) View.inflate(scrollView.getContext(), R.layout.text_with_gravatar, null);

        loadCommentToItem(item1);
        loadCommentToItem(item2);

        // A ScrollView takes only one direct child, so the rows are grouped in a vertical
        // LinearLayout first.
        LinearLayout linearLayout = new LinearLayout(scrollView.getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        linearLayout.addView(item1);
        linearLayout.addView(item2);

        scrollView.addView(linearLayout);
    }

    /**
     * The layout must hold username, timeField and agreeNum views, or findViewById returns null
     * and setText throws.
     */
    public void loadCommentToItem(LinearLayout layout) {
        TextView username = (TextView) layout.findViewById(R.id.username);
        TextView timeField = (TextView) layout.findViewById(R.id.timeField);
        TextView agreeNum = (TextView) layout.findViewById(R.id.agreeNum);

        // Casting Math.random() * 300 to int truncates it to 0..299; for example, 0.5 gives 150.
        username.setText("user" + (int) (Math.random() * 300));
        timeField.setText("user" + (int) (Math.random() * 300) + "天前");
        agreeNum.setText("user" + (int) (Math.random() * 300) + "赞");
    }

}
