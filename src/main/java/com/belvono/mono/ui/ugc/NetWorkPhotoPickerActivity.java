/*
 * Shows a three-column staggered grid of network images passed in as JSON, and opens the filter
 * screen for a tapped image. The launcher puts the JSON in the "data" extra, and initView parses
 * it with Gson into ImageSubject objects, keeping each raw URL in a list. The grid's AlbumData
 * items are built from that same list in the same order, so a grid position indexes the URL list
 * directly. The cancel button finishes the activity.
 */
package com.belvono.mono.ui.ugc;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvono.mono.R;
import com.belvono.mono.model.ImageSubject;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.model.AlbumData;
import com.belvono.mono.ui.ugc.adapter.NetWorkPhotoGridAdapter;
import com.belvono.mono.ui.ugc.listener.RecyclerItemClickListener;
import com.belvono.mono.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class NetWorkPhotoPickerActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.root_view) LinearLayout mRootView;
    @BindView(R.id.cancel) TextView mCancelButton;
    @BindView(R.id.photos) RecyclerView mPreImageRecyclerView;
    /**
     * Raw URLs in JSON order; the click handler looks up tapped positions here.
     */
    private List<String> mMeowPreImageList = new ArrayList<>();

    /**
     * Launch NetWorkPhotoPickerActivity
     *
     * @param context
     * @param imageJson - A json that contains ImageSubject Array
     */
    public static void launchNetWorkPhotoPickerActivity(Context context, String imageJson) {
        // The JSON travels as a string extra under "data", the key that initView reads back.
        Intent intent = new Intent(context, NetWorkPhotoPickerActivity.class);
        intent.putExtra("data", imageJson);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker_network);

        // Bound after setContentView so the annotated views exist, since initView and
        // initClickListener use them.
        ButterKnife.bind(this);

        initView();
        initClickListener();
    }

    private void initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat on, the root is padded by the status bar height so that content starts
            // below the status bar.
            mRootView.setPadding(0, getStatusBarHeight(), 0, 0);
        }
        ViewUtil.showStatusBarTint(this);

        String testImageJson = getIntent().getStringExtra("data");
        if (!TextUtils.isEmpty(testImageJson)) {
            if (!TextUtils.isEmpty(testImageJson)) {
                Gson gson = new Gson();
                // Gson throws on malformed JSON. A null or empty result leaves the grid with no
                // layout manager or adapter, so nothing is shown.
                List<ImageSubject> imageSubjectList = gson.fromJson(testImageJson, new TypeToken<List<ImageSubject>>(){}.getType());
                if (imageSubjectList != null && imageSubjectList.size() > 0) {
                    for (ImageSubject subject : imageSubjectList) {
                        // Each subject contributes its raw field, which may be null; the click
                        // handler skips empty URLs.
                        mMeowPreImageList.add(subject.raw);
                    }

                    StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3,
                            StaggeredGridLayoutManager.VERTICAL);
                    // Lets the layout move items between columns to close gaps left by images of
                    // different heights.
                    layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
                    mPreImageRecyclerView.setLayoutManager(layoutManager);
                    mPreImageRecyclerView.setHasFixedSize(true);
                    List<AlbumData> albumList = new ArrayList<>();
                    for (String raw : mMeowPreImageList) {
                        AlbumData albumData = new AlbumData();
                        albumData.pic_url = raw;
                        albumList.add(albumData);
                    }
                    mPreImageRecyclerView.setAdapter(new NetWorkPhotoGridAdapter(albumList));
                    mPreImageRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // This lookup is correct only because albumList was built from this
                            // list in order, so adapter position n is URL n.
                            String imageUrl = mMeowPreImageList.get(position);
                            if (!TextUtils.isEmpty(imageUrl)) {
                                ImageFilterProcessActivity.launchImageFilterProcessActivity(NetWorkPhotoPickerActivity.this, imageUrl);
                            }
                        }
                    }));
                }
            }
        }
    }

    private void initClickListener() {
        mCancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                // Cancel closes the picker without opening the filter screen.
                finish();
                break;
        }
    }
}
