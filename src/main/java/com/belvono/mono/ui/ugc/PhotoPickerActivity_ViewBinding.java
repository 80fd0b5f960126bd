/*
 * Binds each of the activity's eight annotated view fields to the view with its id under a source
 * view, and clears them again on unbind.
 */
package com.belvono.mono.ui.ugc;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belvono.mono.R;

public class PhotoPickerActivity_ViewBinding implements Unbinder {
	private PhotoPickerActivity target;

	/**
	 * Looks views up under the window's decor view, which covers the whole content set by
	 * setContentView.
	 */
	@UiThread
	public PhotoPickerActivity_ViewBinding(PhotoPickerActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public PhotoPickerActivity_ViewBinding(PhotoPickerActivity target, View source) {
		this.target = target;

		// Each lookup fails if the id is missing or the view is not of the stated class; the text
		// names the field in that error.
		target.mCancel = Utils.findRequiredViewAsType(source, R.id.cancel, "field 'mCancel'", TextView.class);
		target.mDone = Utils.findRequiredViewAsType(source, R.id.done, "field 'mDone'", TextView.class);
		target.mBottomLayout = Utils.findRequiredViewAsType(source, R.id.bottom_layout, "field 'mBottomLayout'", RelativeLayout.class);
		target.mPreviewButton = Utils.findRequiredViewAsType(source, R.id.btn_preview, "field 'mPreviewButton'", TextView.class);
		target.mSelectAlbumButton = Utils.findRequiredViewAsType(source, R.id.btn_select_album, "field 'mSelectAlbumButton'", TextView.class);
		target.mPhotosRecyclerView = Utils.findRequiredViewAsType(source, R.id.photos, "field 'mPhotosRecyclerView'", RecyclerView.class);
		target.mPackageOverview = Utils.findRequiredViewAsType(source, R.id.package_overview, "field 'mPackageOverview'", RelativeLayout.class);
		target.mPackageRecyclerView = Utils.findRequiredViewAsType(source, R.id.package_recycler_view, "field 'mPackageRecyclerView'", RecyclerView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		PhotoPickerActivity target = this.target;
		// A second unbind throws, because the first one clears target before nulling the fields.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mCancel = null;
		target.mDone = null;
		target.mBottomLayout = null;
		target.mPreviewButton = null;
		target.mSelectAlbumButton = null;
		target.mPhotosRecyclerView = null;
		target.mPackageOverview = null;
		target.mPackageRecyclerView = null;
	}
}
