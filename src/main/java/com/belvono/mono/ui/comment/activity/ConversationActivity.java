/*
 * Shows a private RongIM chat with the one user passed in the launching intent, loading history in
 * batches of ten into ConversationAdapter and sending text and image messages. fetchMessageData is
 * the hub: it runs on create, when the list is scrolled near its top, after each successful send
 * and on each incoming-message event, either reloading page 1 or appending a further batch while
 * skipping ids already shown. Text passes a server spam check before sendMessage, and images come
 * back through onNewIntent after the photo picker. An unsent draft is kept in ACache under one key
 * tied to the peer's user_id, and a popup toggles the peer's blacklist state after querying it.
 */
package com.belvono.mono.ui.comment.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.isseiaoki.simplecropview.CropImageView;
import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.User;
import com.belvono.mono.model.UserContentCache;
import com.belvono.mono.model.request.SpamText;
import com.belvono.mono.persistence.ACache;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.comment.adapter.ConversationAdapter;
import com.belvono.mono.ui.common.vender.RongIMHelper;
import com.belvono.mono.ui.ugc.PhotoPickerActivity;
import com.belvono.mono.util.DeviceHelper;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.ViewUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ConversationActivity extends BaseActivity implements View.OnClickListener{

    @BindView(R.id.conversation_list_view) ListView mListView;
    @BindView(R.id.btn_camera) ImageView mBtnCamera;
    @BindView(R.id.messageSubmit)
    ImageView messageSubmit;
    @BindView(R.id.content) EditText content;
    @BindView(R.id.user_avatar) ImageView user_avatar;
    @BindView(R.id.user_name) TextView user_name;

    private PopupWindow mPopupWindow;

    @BindView(R.id.conversation_setting) ImageView btn_setting;
    private TextView popupText;

    private User user;
    /**
     * Last blacklist status read by initBlackListView; the popup's label and its click action both
     * depend on it.
     */
    boolean isBlack;
    private ConversationAdapter mAdapter;
    /**
     * Last batch fetched; its page and last message id give the page number and anchor for the
     * next load.
     */
    private MessageListResponse mCurrentPackage;
    /**
     * True only when the last fetch returned a full batch of 10, which gates loading on scroll.
     */
    private boolean canLoadMore;

    private ACache mCache;
    private UserContentCache mUserContentCache;

    private RongIMClient mRongIMClient;

    /**
     * One batch of history messages plus the page number it was fetched for.
     */
    public class MessageListResponse {
        public List<Message> message_list;
        public int page;

        public MessageListResponse() {
            this.message_list = new ArrayList<>();
        }
    }

    //跳转到该界面
    public static void launchConversationActivity(Context context, User user) {
        // The peer travels as a Serializable extra under "user", which onCreate reads back.
        Intent intent = new Intent(context, ConversationActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", user);
        intent.putExtras(bundle);
        context.startActivity(intent);
        // pushInActivity is only applied when the caller is an Activity, not a plain Context.
        if (context instanceof Activity) {
            BaseActivity.pushInActivity((Activity) context);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        ButterKnife.bind(this);

        ViewUtil.showStatusBarColor(this, R.color.main_bar_color);
        // The connection is requested before the client is read, and mRongIMClient may still be
        // null; later calls check for that.
        RongIMHelper.getHelper().connectRongIMIfNeeded();
        mRongIMClient = RongIMHelper.getHelper().getIMClient();

        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        user = (User) intent.getSerializableExtra("user");
        // Runs after user is read, since clearMessageUnreadStatus returns early while user is
        // null.
        clearMessageUnreadStatus();
        mListView = (ListView) findViewById(R.id.conversation_list_view);
        mAdapter = new ConversationAdapter(this, user);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    ViewUtil.hideSoftKeyboard(view);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads the next batch when the first or second row is visible; canLoadMore stops
                // repeated scroll events from fetching once a short batch showed no more history.
                if (firstVisibleItem < 2 && canLoadMore) {
                    lordMore();
                }
            }
        });
        initView();
        fetchMessageData(1);

        // This is the back button; it is made visible only on Meizu devices.
        View footer = findViewById(R.id.back_button);
        footer.setOnClickListener(v -> onBackPressed());
        if (DeviceHelper.isMeizu()) {
            footer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The photo picker delivers its result here with the picked file path and crop mode.
        final String imgUrl = intent.getStringExtra("image_url");
        final int imgRatio = intent.getIntExtra("crop_type", -1);
        if (TextUtils.isEmpty(imgUrl)) return;

        // Only the free-ratio mode that btn_camera requests triggers an image send; other modes
        // and the default -1 are ignored.
        if (imgRatio == CropImageView.CropMode.RATIO_FREE.getId()) {
            sendImageMessage(imgUrl);
        }
    }

    private void sendImageMessage(String url) {
        // Without a client or connection the picked image is dropped silently.
        if (mRongIMClient == null || !RongIMHelper.getHelper().isConnected()) return;

        // Fixed names in the cache dir, so each send overwrites the previous pair of files.
        File sourcePhoto = new File(getCacheDir(), "source.jpg");
        File thumbPhoto = new File(getCacheDir(), "thumb.jpg");

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass reads only the dimensions so inSampleSize can be chosen for a 1080x720
            // target before the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(url, options);
            options.inSampleSize = ViewUtil.calculateInSampleSize(options, 1080, 720);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(url, options);

            sourcePhoto.createNewFile();
            FileOutputStream fos = new FileOutputStream(sourcePhoto);
            try {
                // A null bitmap from an unreadable file throws here and lands in the catch, so
                // nothing is sent.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            } finally {
                fos.close();
            }

            Matrix matrix = new Matrix();
            // Scales to fit a 512x512 box keeping the aspect ratio; for example a 2000x1000 bitmap
            // scales by min(512/2000, 512/1000) = 0.256 to 512x256.
            matrix.setRectToRect(
                    new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(0, 0, 512, 512),
                    Matrix.ScaleToFit.CENTER
            );
            Bitmap thumbBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            thumbPhoto.createNewFile();
            FileOutputStream tfos = new FileOutputStream(thumbPhoto);
            try {
                thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 60, tfos);
            } finally {
                tfos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showTips("发送图片失败");
            return;
        }

        Uri sourceUri = Uri.fromFile(sourcePhoto);
        Uri thumbUri = Uri.fromFile(thumbPhoto);
        // The thumbnail and the full-size file are attached as one image message.
        ImageMessage msg = ImageMessage.obtain(thumbUri, sourceUri);
        mRongIMClient.sendImageMessage(
                Conversation.ConversationType.PRIVATE,
                user.user_id, msg, "", "",
                new RongIMClient.SendImageMessageCallback() {
                    @Override
                    public void onAttached (Message message){
                        // The pending message is shown and scrolled to as soon as it is attached,
                        // before the upload finishes.
                        mAdapter.addData(message);
                        int count = mListView.getCount();
                        if (count > 0) {
                            mListView.setSelection(count - 1);
                        }
                    }

                    @Override
                    public void onError (Message message, RongIMClient.ErrorCode errorCode){
                        //发送图片消息失败的回调
                        mAdapter.removeData(message);
                        int count = mListView.getCount();
                        if (count > 0) {
                            mListView.setSelection(count - 1);
                        }
                        showTips("发送图片失败");
                    }

                    @Override
                    public void onProgress (Message message, int i){
                    }

                    @Override
                    public void onSuccess (Message message){
                        // Reloads the newest page so the list shows the stored, sent message.
                        fetchMessageData(1);
                    }
                });
    }

    private void initBlackListView() {
        if (mRongIMClient != null) {
            mRongIMClient.getBlacklistStatus(user.user_id,new RongIMClient.ResultCallback<RongIMClient.BlacklistStatus>() {
                @Override
                public void onSuccess(RongIMClient.BlacklistStatus blacklistStatus) {
                    //查询与当前用户的黑名单状态成功的回调
                    isBlack = blacklistStatus == RongIMClient.BlacklistStatus.IN_BLACK_LIST;
                    // The popup is shown only after the status is known, on the UI thread; on a
                    // failed query nothing appears.
                    runOnUiThread(()-> initPopupWindow());
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    //查询与当前用户的黑名单状态失败的回调
                }
            });
        }
    }

    /**
     * Creates the popup once and reuses it, refreshing its label from isBlack on every show.
     */
    final void initPopupWindow() {
        if (mPopupWindow == null) {
            View contentView = getLayoutInflater().inflate(R.layout.popupwindow_layout, null, false);
            mPopupWindow = new PopupWindow(contentView, ViewUtil.dpToPx(100), ViewUtil.dpToPx(40), true);
            // A background plus outside-touchable lets taps outside the popup dismiss it.
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopupWindow.setOutsideTouchable(true);
            popupText = (TextView)contentView.findViewById(R.id.tv_setting);
            popupText.setOnClickListener((v) -> {
                // Acts on isBlack as read when the popup opened; the status is queried again on
                // the next open.
                if (isBlack) {
                    removeFromBlack();
                } else {
                    addToBlack();
                }
                mPopupWindow.dismiss();
            });
        }

        String text = isBlack ? "移出黑名单" : "加入黑名单";
        popupText.setText(text);
        mPopupWindow.showAsDropDown(btn_setting);
    }

    /**
     * Adds the peer to the blacklist and reports the outcome as a tip on the UI thread.
     */
    private void addToBlack() {
        mRongIMClient.addToBlacklist(user.user_id, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                runOnUiThread(()->showTips("已加入黑名单"));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                runOnUiThread(()->showTips("加入黑名单失败"));
            }
        });
    }

    private void removeFromBlack() {
        mRongIMClient.removeFromBlacklist(user.user_id,new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                runOnUiThread(()->showTips("已移出黑名单"));
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                runOnUiThread(()->showTips("移出黑名单失败"));
            }
        });
    }

    private void lordMore() {
        // Requests the page after the last one fetched, or page 1 if none has been fetched yet.
        fetchMessageData(mCurrentPackage != null ? mCurrentPackage.page + 1 : 1);
    }

    final void fetchMessageData (int page) {
        // -1 is the anchor for page 1; later pages use the id of the last message in the previous
        // batch.
        int messageID = -1;
        if (page != 1 && mCurrentPackage != null
                && mCurrentPackage.message_list != null
                && mCurrentPackage.message_list.size() > 0){
            int index = mCurrentPackage.message_list.size() - 1;
            messageID = mCurrentPackage.message_list.get(index).getMessageId();
        }

        if (mRongIMClient != null) {
            // The previous batch is replaced only when a client exists; otherwise the old batch is
            // reused below.
            mCurrentPackage = new MessageListResponse();
            mCurrentPackage.message_list = mRongIMClient.getHistoryMessages(
                    Conversation.ConversationType.PRIVATE, user.user_id, messageID, 10
            );
            mCurrentPackage.page = page;

            if (mCurrentPackage.message_list != null) {
                // For example 10 messages returned means more may exist, while 7 stops further
                // loads.
                canLoadMore = mCurrentPackage.message_list.size() >= 10;
            } else {
                canLoadMore = false;
            }
        }

        if (mCurrentPackage == null || mCurrentPackage.message_list == null) {
            return;
        }

        // Ids already in the adapter, used to drop duplicates from the new batch.
        Map<Integer, Boolean> cache = new HashMap<>();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            cache.put(mAdapter.getItem(i).getMessageId(), true);
        }

        // Page 1 replaces all rows and jumps to the last one, so a reload after sending or
        // receiving shows the newest message.
        if (mCurrentPackage.page == 1) {
            mAdapter.setData(mCurrentPackage.message_list);
            mListView.setSelection(mListView.getCount() - 1);
            return;
        }

        List<Message> message_list = new ArrayList<>(mCurrentPackage.message_list.size());
        for (Message item : mCurrentPackage.message_list) {
            if (!cache.containsKey(item.getMessageId())) {
                message_list.add(item);
            }
        }
        mAdapter.appendData(message_list);
        // Selects the row at the count of newly added messages; for example 4 new messages select
        // row 4.
        mListView.setSelectionFromTop(message_list.size(), 0);
    }

    private void initView() {
        mBtnCamera.setOnClickListener(this);

        if (user != null && !TextUtils.isEmpty(user.avatar_url)) {
            ImageLoaderHelper.loadAvatarImage(user.avatar_url, user_avatar, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {  }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // Falls back to a bundled drawable when the avatar URL fails to load.
                    ImageLoaderHelper.loadAvatarImage("drawable://2131230886", user_avatar);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {  }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {  }
            });
        } else {
            ImageLoaderHelper.loadAvatarImage("drawable://2131230886", user_avatar);
        }

        if(user.name != null) {
            // Names longer than 7 characters show their first 6 plus an ellipsis; a name of
            // exactly 7 is shown whole.
            if (user.name.length() > 7) {
                user_name.setText(String.format("和%s...一起聊天", user.name.substring(0, 6)));
            } else {
                user_name.setText(String.format("和%s一起聊天", user.name));
            }
        }
        btn_setting.setOnClickListener(this);

        this.mCache = ACache.get(this);
        // Only one draft is stored, keyed "messageCache", and it is restored only when it belongs
        // to this peer.
        this.mUserContentCache = (UserContentCache) mCache.getAsObject("messageCache");
        if (mUserContentCache != null &&
                mUserContentCache.user_id != null &&
                mUserContentCache.user_id.equals(user.user_id)){
            content.setText(mUserContentCache.content);
            // Puts the cursor after the restored text.
            content.setSelection(mUserContentCache.content.length());
        }
        // The watcher is attached after the restore, so restoring a draft does not save it again.
        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Saves the trimmed text as this peer's draft on every change, or deletes the key
                // once it is blank, so opening another chat replaces the draft.
                mUserContentCache = new UserContentCache();
                mUserContentCache.user_id = user.user_id;
                mUserContentCache.content = content.getText().toString().trim();
                if (mUserContentCache.content.isEmpty()){
                    mCache.remove("messageCache");
                } else {
                    mCache.put( "messageCache", mUserContentCache);
                }

                // Checks the untrimmed length equals 500 exactly.
                if (content.getText().toString().length() == 500){
                    showTips("输入字数已达最大限制");
                }
            }
        });

        content.setOnEditorActionListener((v, actionId, event)->{
            // The keyboard's send action follows the same path as the submit button; blank text is
            // ignored.
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                String itemMessage = content.getText().toString().trim();
                if (!TextUtils.isEmpty(itemMessage)) {
                    checkMsgSpam(itemMessage);
                }
            }
            // Returning false leaves the editor's default handling of the action in place.
            return false;
        });

        messageSubmit.setOnClickListener(this);
    }

    private void checkMsgSpam(String message) {
        // The check runs on the io scheduler and its result is handled on the main thread.
        ApiClient.init().checkSpamMessage(new SpamText(message))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((response) -> {
                    // A message judged spam is not sent and only a tip is shown.
                    if (response.is_spam) {
                        showTips("发送失败");
                    } else {
                        TextMessage textMessage = TextMessage.obtain(message);
                        // The submit button stays disabled until sendMessage reports success or
                        // failure.
                        messageSubmit.setClickable(false);
                        sendMessage(textMessage);
                    }
                }, new ErrorHandlerProxy((error) -> {
                    // The lambda handed to ErrorHandlerProxy builds and sends the same message
                    // without a spam verdict.
                    TextMessage textMessage = TextMessage.obtain(message);
                    messageSubmit.setClickable(false);
                    sendMessage(textMessage);
                }));
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.messageSubmit:
                String itemMessage = content.getText().toString().trim();
                if (!TextUtils.isEmpty(itemMessage)) {
                    checkMsgSpam(itemMessage);
                }
                break;
            case R.id.btn_camera:
                PhotoPickerActivity.launchPhotoPickerActivity(this, CropImageView.CropMode.RATIO_FREE.getId());
                break;
            case R.id.conversation_setting:
                if(mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                } else {
                    // The status is queried again on each open; the popup appears from that
                    // query's callback.
                    initBlackListView();
                }
                break;
        }
    }

    private void sendMessage(MessageContent content) {
        // No client or connection counts as a failure: a tip is shown and the submit button is
        // enabled again.
        if (mRongIMClient == null || !RongIMHelper.getHelper().isConnected()) {
            runOnUiThread(()-> {
                showTips("消息发送失败");
                messageSubmit.setClickable(true);
            });
            return;
        }

        mRongIMClient.sendMessage(
                Conversation.ConversationType.PRIVATE,
                user.user_id, content, null, null,
                new RongIMClient.SendMessageCallback(){
                    @Override
                    public void onSuccess(Integer integer) {
                        runOnUiThread(() -> {
                            // Clearing the input fires the TextWatcher, which removes the stored
                            // draft because the text is now empty.
                            ConversationActivity.this.content.setText("");
                            fetchMessageData(1);
                            messageSubmit.setClickable(true);
                        });
                    }

                    @Override
                    public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                        runOnUiThread(() -> {
                            showTips("消息发送失败");
                            messageSubmit.setClickable(true);
                        });
                    }

                });
    }

    @Subscribe
    public void onEvent(RongIMHelper.MessageEvent event) {
        Message message = event.getMessage();
        // Only messages whose target id is this peer trigger a reload; others are ignored.
        if (message != null && message.getTargetId().equals(user.user_id)) {
            runOnUiThread(() -> {
                fetchMessageData(1);
                mListView.setSelection(mListView.getCount());
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Unread status is cleared again on leave, covering messages that arrived while the chat
        // was open.
        clearMessageUnreadStatus();
        super.onDestroy();

        if (mPopupWindow != null) {
            // Dismissed here so the popup's window does not outlive the activity.
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }

        EventBus.getDefault().unregister(this);
    }

    private void clearMessageUnreadStatus() {
        // Does nothing when the peer or the client is missing.
        if (user == null || mRongIMClient == null) return;
        mRongIMClient.clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, user.user_id);
    }
}
