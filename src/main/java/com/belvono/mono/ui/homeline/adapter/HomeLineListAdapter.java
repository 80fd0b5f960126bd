/*
 * Supplies list rows for Entity items, building each row through ListItemViewFactory and keeping
 * built rows in an LRU cache of soft references keyed by the item's unique id. getView ignores
 * convertView apart from logging it. It looks the row up in the cache and rebuilds it when the
 * entry is missing, has been cleared, or holds a different meow id, then adds an end-of-package
 * footer for flagged items. mFirstItem and mCurrentPackage are public fields set from outside.
 * Rows read them while being built, so mCurrentPackage must be set before an end item is shown.
 */
package com.belvono.mono.ui.homeline.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvono.mono.R;
import com.belvono.mono.model.Entity;
import com.belvono.mono.model.PackageReadProgress;
import com.belvono.mono.model.TeaItem;
import com.belvono.mono.ui.meow.SimpleMeowView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class HomeLineListAdapter extends ArrayAdapter<Entity>{
	public static String TAG = HomeLineListAdapter.class.getName();
	private Context mContext;
	public Entity mFirstItem;
	public TeaItem mCurrentPackage;
	/**
	 * Holds at most 32 ids and evicts the least recently used one first; the SoftReference also
	 * lets the garbage collector drop a row under memory pressure, after which get() returns null
	 * and the row is rebuilt.
	 */
	private final LruCache<Long, SoftReference<SimpleMeowView>> mViewCache = new LruCache<Long, SoftReference<SimpleMeowView>>(32);
	
	public HomeLineListAdapter(Context context, ArrayList<Entity> objects){
		super(context, R.layout.activity_home_line, objects);
		mContext = context;		
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       
    	Log.d("convertView", String.format("convertView %s", convertView));
        
    	Entity item = getItem(position);
        long itemID = item.meowUniqueID();
        
        SoftReference<SimpleMeowView> itemViewRef = mViewCache.get(itemID);
        SimpleMeowView view = null == itemViewRef?null:itemViewRef.get(); // get cached view if existed
        
        if ( null == view ){
        	// new view to be created
        	view = prepareViewForItem(item);
		}
		
		// A row whose getMeow() is null, such as the placeholder built for a non-meow entity, is
		// reused without the id check.
		if ( view.getMeow() !=null && view.getMeow().id != itemID ){
			// cached view holds another item's data
			view = prepareViewForItem(item);
		}
		
		// Runs on every getView call; addEndViewTo returns early once the row already contains the
		// footer text view, so a cached row never gets two footers.
		if (item.local_is_end || item.history_daily_end) {
			addEndViewTo(view, item);
		}
	
		return view;
    }
    
    @Override
    public long getItemId(int position) {
    	// Uses the same unique id that keys the view cache.
    	Entity item = getItem(position);
        return item.meowUniqueID();
    }
    
    @Override
    public int getItemViewType(int position) {
    	return 1;
    }

    @Override
    public int getViewTypeCount(){
    	return 1;
    }
    
    /**
     * Builds a fresh row, sets its blank bar, tags it with its factory and caches it under the
     * item id, replacing any older entry. If anything throws, an empty SimpleMeowView is returned
     * without being cached, so the next getView tries to build the row again.
     */
    public SimpleMeowView prepareViewForItem( Entity item ) {
		long itemID = item.meowUniqueID();
		
		//create itemViewHolder for this item
		ListItemViewFactory itemViewHolder = new ListItemViewFactory();
		SimpleMeowView itemView;
		
		try {
			// pre config item
			itemViewHolder.configureViewWithItem(item, getContext());
			// get the created item view
			itemView = itemViewHolder.getItemView();
			
			View blankBar = itemView.findViewById(R.id.blankBar);
			// first item is not show blankBar
			if (null != blankBar) {
				if (isFirstPackageItem(item)) {
					blankBar.setVisibility(View.GONE);
				} else {
					blankBar.setVisibility(View.VISIBLE);
				}
			}
			
			itemView.setTag(itemViewHolder);
			
			mViewCache.put(itemID, new SoftReference<SimpleMeowView>(itemView));
		} catch (Throwable e) {
			itemView = new SimpleMeowView(getContext());
			Log.e(TAG, e.toString());
		}	
		return itemView;
	}
    
    /**
     * Relies on Entity.equals, so the result depends on how equality is defined there rather than
     * on object identity.
     */
    private boolean isFirstPackageItem(Entity item) {
    	return item.equals(mFirstItem);
	}
    
    /**
     * Only the first call for a row inflates the footer. When both flags are set, local_is_end
     * wins. The footer is inserted as child 0 of the row, and tapping it calls onBackPressed, so
     * the adapter's context must be an Activity. mCurrentPackage must be non-null here.
     */
    public void addEndViewTo(SimpleMeowView itemView, Entity item) {
    	if (itemView.findViewById(R.id.package_end_text_view) == null) {
    		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    		View packageEndView = inflater.inflate(R.layout.view_mono_all_read_layout, null);
    		TextView textView = (TextView) packageEndView.findViewById(R.id.package_end_text_view);
    		RelativeLayout more = (RelativeLayout) packageEndView.findViewById(R.id.more);
			if (item.local_is_end) {
				textView.setText("谢谢品尝今日的猫弄" + mCurrentPackage.getTeaTypeName());
				more.setVisibility(View.VISIBLE);
				// Passes the end flag on to the shared read-progress singleton, for local-end
				// items only.
				PackageReadProgress.sharedInstance().isItemLocalEnd(item.local_is_end);
			} else if (item.history_daily_end) {
				textView.setText("本期" + mCurrentPackage.getTeaTypeName() + "已读完");
				more.setVisibility(View.GONE);
			}
    		itemView.addView(packageEndView, 0);
    		packageEndView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((Activity)getContext()).onBackPressed();
				}
			});
    	}
	}
}
