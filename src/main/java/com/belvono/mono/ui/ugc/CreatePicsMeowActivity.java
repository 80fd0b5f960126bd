/*
 * Composes and publishes a picture post with a title, a body and optional photos, aimed at a
 * group, campaign or personal feed chosen by the "key" extra. The static launchers pack the
 * extras. onCreate reads them into fields and may open the photo picker at once. A picker result
 * refills the photo list that the editor adapter shows. Confirm either hands the photos to
 * ImageUploadService as JSON or posts at once; the service's completion event, received over
 * EventBus, passes the uploaded picture infos to postMeow. A cancel of the loading dialog sets
 * mIsCancel, which stops a later postMeow from sending, and a successful post broadcasts an event
 * and finishes.
 */
package com.belvono.mono.ui.ugc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.PhotoAlbum;
import com.belvono.mono.model.PicsInfo;
import com.belvono.mono.model.event.PostMeowEvent;
import com.belvono.mono.model.event.PostPersonMeowEvent;
import com.belvono.mono.model.request.CreateMeow;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.share.LoadingFragment;
import com.belvono.mono.ui.ugc.adapter.ImageTextEditorAdapter;
import com.belvono.mono.ui.ugc.service.ImageUploadService;
import com.belvono.mono.util.DialogUtil;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.animation.ScaleInRightAnimator;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CreatePicsMeowActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Launches the editor with the pure-text flag as well; true hides the camera row in initView.
     * When the context is an Activity, pushInActivity is called on it after startActivity.
     */
    public static void createPicsMeow(Context context, int id, String key, String name, int kind, boolean isAddPics, boolean isPureTextType){
        Intent intent=new Intent(context,CreatePicsMeowActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("key", key);
        intent.putExtra("add_pics", isAddPics);
        intent.putExtra("name", name);
        intent.putExtra("kind", kind);
        intent.putExtra("pure_text", isPureTextType);
        context.startActivity(intent);
        if(context instanceof Activity){
            pushInActivity((Activity)context);
        }
    }

    /**
     * Same as the seven-argument launcher but without the "pure_text" extra, so onCreate reads
     * false and the camera row stays visible.
     */
    public static void createPicsMeow(Context context, int id, String key, String name, int kind, boolean isAddPics){
        Intent intent=new Intent(context, CreatePicsMeowActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("key", key);
        intent.putExtra("add_pics", isAddPics);
        intent.putExtra("name", name);
        intent.putExtra("kind", kind);
        context.startActivity(intent);
        if(context instanceof Activity){
            pushInActivity((Activity) context);
        }
    }

    @BindView(R.id.btn_close) ImageView btnClose;
    @BindView(R.id.btn_confirm) TextView btnConfirm;
    @BindView(R.id.group_type) TextView mGroupName;
    @BindView(R.id.btn_camera) ImageView btnCamera;
    @BindView(R.id.image_text_editor_recyclerview) RecyclerView mImageTextEditorRecyclerView;
    @BindView(R.id.camera_layout) LinearLayout mCameraLayout;
    private int mId;
    private String mKey;
    /**
     * The adapter is built on this same list instance, so onActivityResult edits it in place with
     * clear and addAll rather than replacing it. A non-empty list at confirm means the photos are
     * uploaded before the post is sent.
     */
    private List<PhotoAlbum> mImagePathDataSet = new LinkedList<>();
    private ImageTextEditorAdapter mImageTextEditorAdapter;
    private int mKind;
    /**
     * Set true by the loading dialog's cancel callback and reset to false on each confirm;
     * postMeow checks it first, so an upload that finishes after the user cancelled creates no
     * post.
     */
    private boolean mIsCancel;
    private boolean mIsPureTextType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before anything else so upload events from ImageUploadService reach the
        // onEvent methods; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_create_pics_meow);

        // Must follow setContentView, because the @BindView fields are looked up in the inflated
        // layout; initView and initClickListener use those fields afterwards.
        ButterKnife.bind(this);

        Intent intent=getIntent();
        if(intent!=null){
            mId = intent.getIntExtra("id", 0);
            mKey = intent.getStringExtra("key");
            boolean isAddPics = intent.getBooleanExtra("add_pics", false);
            mKind = intent.getIntExtra("kind", 0);
            if(isAddPics){
                // With "add_pics" true the picker opens straight away and is handed the
                // still-empty list.
                PhotoPickerActivity.launchPhotoPickerActivity(this, mImagePathDataSet, false);
            }
            String name = intent.getStringExtra("name");
            // The header label gets a suffix for "group" and a different one for "campaign", and
            // shows the bare name for "personal". Any other key, or an empty name, leaves the
            // label as laid out.
            if(!TextUtils.isEmpty(name)){
                if("group".equals(mKey)){
                    mGroupName.setText(String.format("%s 站", name));
                }else if("campaign".equals(mKey)){
                    mGroupName.setText(String.format("%s 活动", name));
                }else if("personal".equals(mKey)){
                    mGroupName.setText(String.format("%s", name));
                }
            }
            // Read before initView, which uses it to hide the camera row.
            mIsPureTextType = intent.getBooleanExtra("pure_text", false);
        }

        initView();

        initClickListener();
    }

    private void initView(){
        if(mIsPureTextType){
            mCameraLayout.setVisibility(View.GONE);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mImageTextEditorRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter shares mImagePathDataSet and holds the typed mTextTitle and mTextDetail that
        // confirm and postMeow read.
        mImageTextEditorAdapter = new ImageTextEditorAdapter(this, mImagePathDataSet);
        mImageTextEditorRecyclerView.setItemAnimator(new ScaleInRightAnimator());
        mImageTextEditorRecyclerView.setAdapter(mImageTextEditorAdapter);
    }

    private void initClickListener(){
        btnClose.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        btnCamera.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_close:
                DialogUtil.showCloseTipDialog(this);
                break;

            case R.id.btn_confirm:
                // Confirm refuses only when the title, the body and the photo list are all empty.
                // Example: empty title, empty body and one photo goes on to the upload.
                if(TextUtils.isEmpty(mImageTextEditorAdapter.mTextTitle) && TextUtils.isEmpty(mImageTextEditorAdapter.mTextDetail)){
                    if(mImagePathDataSet==null || mImagePathDataSet.size()==0){
                        showTips("请填写要发布的内容");
                        return;
                    }
                }
                mImageTextEditorAdapter.clearFocusAndHideKeyboard();
                mIsCancel = false;
                // Disabling the button stops a second tap from starting a second upload or post;
                // the loading dialog's cancel callback enables it again and sets mIsCancel.
                btnConfirm.setClickable(false);
                LoadingFragment.show(getSupportFragmentManager(), () -> {
                    mIsCancel = true;
                    btnConfirm.setClickable(true);
                });
                // With photos, the list goes to ImageUploadService as JSON, and the post is sent
                // later from onEvent once the upload completes. Without photos, postMeow(null)
                // sends at once.
                if(mImagePathDataSet!=null && mImagePathDataSet.size()>0){
                    Intent serviceIntent = new Intent(this, ImageUploadService.class);
                    serviceIntent.putExtra("upload_image", new Gson().toJson(mImagePathDataSet));
                    startService(serviceIntent);
                }else {
                    postMeow(null);
                }
                break;

            case R.id.btn_camera:
                PhotoPickerActivity.launchPhotoPickerActivity(this, mImagePathDataSet, false);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Builds the request from the adapter's current title and body and attaches pics only for a
     * non-empty list. The endpoint path comes from mKey, mId and mKind.
     */
    private void postMeow(List<PicsInfo> picsInfos){

        if(mIsCancel) return;

        CreateMeow createMeow = new CreateMeow();
        createMeow.meow_type = Meow.PICS_MEOW;
        createMeow.title = mImageTextEditorAdapter.mTextTitle;
        createMeow.text = mImageTextEditorAdapter.mTextDetail;
        if(picsInfos!=null && picsInfos.size()>0){
            createMeow.pics = picsInfos;
        }

        // Examples: group with mId 12 and mKind 3 gives "group/12/meow/kind/3/", campaign with mId
        // 7 gives "campaign/7/meow/", and personal gives "personal/meow/".
        String path = "";
        if(mKey.equals("group")){
            path = "group/" + mId + "/meow/kind/" + mKind + "/";
        }else if(mKey.equals("campaign")){
            path = "campaign/" + mId + "/meow/";
        }else if(mKey.equals("personal")){
            path = "personal/meow/";
        }

        // The request runs on the io scheduler and its result is handled on the main thread,
        // because both handlers touch views.
        ApiClient.init()
                .createMeow(path, createMeow)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    LoadingFragment.dismissLoading();
                    // r of 0 counts as success. A personal post broadcasts PostPersonMeowEvent
                    // with the returned meow; the others send PostMeowEvent carrying id, key and
                    // kind so listeners can match the feed. The activity finishes after either
                    // branch, including a non-zero r.
                    if(event.r == 0){
                        Meow createMeowReturn = event.meow;
                        if(mKey.equals("personal")){
                            PostPersonMeowEvent postPersonMeowEvent = new PostPersonMeowEvent(createMeowReturn);
                            EventBus.getDefault().post(postPersonMeowEvent);
                        }else{
                            PostMeowEvent postMeowEvent = new PostMeowEvent(mId, mKey, createMeowReturn, mKind);
                            EventBus.getDefault().post(postMeowEvent);
                        }
                    }else{
                        showTips("内容创建失败");
                    }
                    finish();
                }, new ErrorHandlerProxy(throwable -> {
                    // On a network or parse failure the activity stays open, shows a tip and
                    // reports the throwable's text through EventLogging.
                    LoadingFragment.dismissLoading();
                    btnConfirm.setOnClickListener(this);
                    showTips("发送失败，请检查网络是否正常");
                    EventLogging.reportJsonFailed(this, throwable.toString());
                }));
    }

    //receive event from service
    @Subscribe
    public void onEvent(ImageUploadService.UploadImageByQiniuCompleteEvent uploadImageByQiniuCompleteEvent){
        List<PicsInfo> data = uploadImageByQiniuCompleteEvent.imageUrlList;
        // Only a non-empty list of uploaded pictures triggers the post; a completion with a null
        // or empty list sends nothing.
        if(data!=null && data.size()>0){
            postMeow(data);
        }
    }

    //receive event from service
    @Subscribe
    public void onEvent(ImageUploadService.UploadImageByQiniuErrorEvent uploadImageByQiniuErrorEvent){
        // Dismisses the loading dialog, re-enables sending and shows a tip.
        LoadingFragment.dismissLoading();
        btnConfirm.setClickable(true);
        showTips("上传失败，请重试!");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(data!=null){
            // Only request code 1 with RESULT_OK and non-null data is handled; the "chosenPhotos"
            // extra holds the chosen PhotoAlbum list as JSON.
            if(requestCode == 1 && resultCode == RESULT_OK){
                String chosenPhotoPaths = data.getStringExtra("chosenPhotos");
                Gson gson = new Gson();
                LinkedList<PhotoAlbum> chosenPhotos = gson.fromJson(chosenPhotoPaths, new TypeToken<LinkedList<PhotoAlbum>>(){}.getType());
                // Clearing first makes the result replace the selection rather than append to it;
                // a null or empty result leaves no photos selected.
                this.mImagePathDataSet.clear();
                if(chosenPhotos!=null && chosenPhotos.size()>0){
                    this.mImagePathDataSet.addAll(chosenPhotos);
                }
                mImageTextEditorAdapter.notifyDataSetChanged();
            }
        }
    }
}
