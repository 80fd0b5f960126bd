/*
 * Finds eight views of a SearchMoreActivity by resource id, casts each to its expected widget type
 * and stores it in the matching field of the activity, then clears those fields again in unbind.
 * The one-argument constructor searches the activity window's decor view, while the two-argument
 * form accepts any root view. The target is held only until unbind, which must run at most once.
 */
package com.belvono.mono.ui.search;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class SearchMoreActivity_ViewBinding implements Unbinder {
    private SearchMoreActivity target;

    public SearchMoreActivity_ViewBinding(SearchMoreActivity target) {
        // Searching from the decor view covers the whole window, so every id below must be present
        // somewhere in the activity's content layout.
        this(target, target.getWindow().getDecorView());
    }

    public SearchMoreActivity_ViewBinding(SearchMoreActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when the id is absent or the view is not of the requested
        // class, so a layout change surfaces here rather than as a later null field.
        target.searchIcon = Utils.findRequiredViewAsType(source, R.id.icon_search, "field 'searchIcon'", ImageView.class);
        target.mEditText = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'mEditText'", EditText.class);
        target.mBtnClear = Utils.findRequiredViewAsType(source, R.id.btn_clear, "field 'mBtnClear'", ImageView.class);
        target.mBtnBack = Utils.findRequiredViewAsType(source, R.id.back_button, "field 'mBtnBack'", TextView.class);
        target.mSuggestionList = Utils.findRequiredViewAsType(source, R.id.search_list, "field 'mSuggestionList'", ListView.class);
        target.mResponseList = Utils.findRequiredViewAsType(source, R.id.search_response_list, "field 'mResponseList'", ListView.class);
        target.mRootView = Utils.findRequiredViewAsType(source, R.id.ll_root_view, "field 'mRootView'", LinearLayout.class);
        target.mEmpty = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'mEmpty'", TextView.class);
    }

    @Override
    public void unbind() {
        SearchMoreActivity target = this.target;
        // Nulling target below makes a second unbind call fail here instead of silently writing to
        // an activity that was already released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.searchIcon = null;
        target.mEditText = null;
        target.mBtnClear = null;
        target.mBtnBack = null;
        target.mSuggestionList = null;
        target.mResponseList = null;
        target.mRootView = null;
        target.mEmpty = null;
    }
}
