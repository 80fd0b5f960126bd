/*
 * Runs a feedback chat screen for text and picture messages; the feedback_type extra chooses the
 * title, the hint and the request type. Messages load in pages through ApiClient: the first page
 * fills the list and scrolls to the bottom, and scrolling near the top fetches older pages, which
 * are placed above the current ones. A picked picture is read from the media store, scaled down,
 * compressed, uploaded with a server-issued token, and its URL is sent as a message. Requests run
 * on the IO scheduler and deliver results on the main thread.
 */
package com.belvono.mono.ui.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.model.FeedbackResponse;
import com.belvono.mono.model.request.FeedBackMessage;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.util.FileUtil;
import com.belvono.mono.util.ViewUtil;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FeedbackActivity extends BaseActivity {

    ListView                     mListView;
    EditText                     mInputText;
    ImageView mSubmitButton;

    // upload photo
    ImageView mUploadButton;

    /**
     * Request code that onActivityResult matches to recognise the gallery pick.
     */
    private final int RESULT_LOAD_IMG = 1309;

    /**
     * Paging cursor for the next fetch. It starts at 0 and is replaced by each response's
     * next_start.
     */
    private int                  mStart;
    /**
     * Stays false until a response reports that more pages exist, so scrolling cannot start a
     * fetch before the first page arrives.
     */
    private boolean              canLoadMore;
    private boolean              isLoading;
    private boolean              isSendingMsg;
    private FeedbackMessagesAdapter messagesAdapter;

    /* Feedback type */
    public static final int BUG_FEEDBACK = 1;
    public static final int BUG_FEEDBACK_EXPLORE = 2;
    /**
     * Passed with every API call, so the messages loaded and sent belong to the chosen feedback
     * type.
     */
    private int mFeedbackType = BUG_FEEDBACK;

    // title
    TextView mTitle;

    /**
     * Starts this screen with the given type as the feedback_type extra. pushInActivity is called
     * only when the caller is an Activity.
     */
    public static void sendBugFeedback(Context context, int feedbackType) {
        Intent i = new Intent(context, FeedbackActivity.class);
        i.putExtra("feedback_type", feedbackType);
        context.startActivity(i);

        if (context instanceof Activity) {
            BaseActivity.pushInActivity((Activity) context);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // Binding must come right after setContentView and before the bound fields, such as mTitle
        // and mListView, are used below.
        ButterKnife.bind(this);

        // set status bar color
        ViewUtil.showStatusBarColor(this, R.color.main_bar_color);

        if (getIntent() != null) {
            // A missing extra falls back to BUG_FEEDBACK. Only BUG_FEEDBACK_EXPLORE changes the
            // title and hint; every other value gets the general ones.
            mFeedbackType = getIntent().getIntExtra("feedback_type", BUG_FEEDBACK);
        }
        String title = mFeedbackType == BUG_FEEDBACK_EXPLORE ? "有哪些你想看的主题站？" : "帮助与反馈";
        mTitle.setText(title);
        String hint = mFeedbackType == BUG_FEEDBACK_EXPLORE ? "发送站名给MONO" : "反馈问题给MONO";
        mInputText.setHint(hint);

        messagesAdapter = new FeedbackMessagesAdapter(this);
        mListView.setAdapter(messagesAdapter);
        // load more
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires while either of the top two rows is visible, more pages exist and no fetch
                // is running. The isLoading check stops repeated scroll callbacks from sending
                // duplicate requests.
                if (firstVisibleItem < 2 && canLoadMore && !isLoading) {
                    fetchRecentMessage(true);
                }
            }
        });
        fetchRecentMessage(false);

        // Returns false in every case, so the editor also applies its default handling; only the
        // send action with non-blank text triggers a send.
        mInputText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                String text = mInputText.getText().toString().trim();
                if (text.length() == 0) {
                    return false;
                }
                sendFeedBack(text, null, 0, 0);
            }
            return false;
        });

        mSubmitButton.setOnClickListener(v -> {
            String text = mInputText.getText().toString().trim();
            if (text.length() == 0) {
                return;
            }
            sendFeedBack(text, null, 0, 0);
        });

        mUploadButton.setOnClickListener(v -> {
            Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(galleryIntent, RESULT_LOAD_IMG);
        });

        // only has back button;
        View backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(v -> onBackPressed());
        backButton.setVisibility(View.VISIBLE);

        // show keyboard
        mInputText.postDelayed(() -> ViewUtil.showSoftKeyboard(mInputText), 500);
    }

    /**
     * isLoadingMore tells the response handler whether to put an older page in front or to replace
     * the list. isLoading is cleared on both success and error, so later scrolls can fetch again.
     */
    private void fetchRecentMessage(boolean isLoadingMore) {
        isLoading = true;
        ApiClient.init().feedbackMessage(mFeedbackType, mStart)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(feedbackResponse -> {
                    onReceiveMessagesResponse(feedbackResponse, isLoadingMore);
                    isLoading = false;
                }, new ErrorHandlerProxy(throwable -> {
                    showTips("加载失败");
                    isLoading = false;
                }));
    }

    private void sendFeedBack(String text, String img_url, int width, int height) {
        // Only one send may be in flight; a second attempt shows a wait tip and is dropped, not
        // queued.
        if (isSendingMsg) {
            showTips("消息正在发送中,请稍后...");
            return;
        }
        if ((TextUtils.isEmpty(text)) && TextUtils.isEmpty(img_url)) {
            return;
        }
        // A message can be text only, image only, or both; image width and height are set only
        // when there is an image URL.
        FeedBackMessage msg = new FeedBackMessage();
        if (!TextUtils.isEmpty(text)) {
            msg.text = text;
        }
        if (!TextUtils.isEmpty(img_url)) {
            msg.img_url = img_url;
            msg.img_width = width;
            msg.img_height = height;
        }
        isSendingMsg = true;
        ApiClient.init().sendFeedBack(mFeedbackType, msg)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(responseData -> {
                    // The server's chat entry is appended at the bottom, the list jumps to the
                    // end, and the input is cleared. A missing chat entry counts as a failed send
                    // and keeps the typed text.
                    if (responseData != null && responseData.get("chat") != null) {
                        messagesAdapter.appendMessage(responseData.get("chat"));
                        mListView.setSelection(messagesAdapter.getCount());
                        mInputText.setText("");
                    } else {
                        showTips("发送失败");
                    }
                    isSendingMsg = false;
                }, new ErrorHandlerProxy(throwable -> {
                    showTips("发送失败");
                    isSendingMsg = false;
                }));
    }

    public void onReceiveMessagesResponse(FeedbackResponse response, boolean isLoadingMore) {
        if (response != null) {
            // The cursor and canLoadMore are updated before the list, so the next scroll-triggered
            // fetch uses the new start.
            mStart = response.next_start;
            canLoadMore = !response.is_last_page;
            if (isLoadingMore) {
                messagesAdapter.appendMoreMessage(response.chats);
            } else {
                messagesAdapter.updateMessages(response.chats);
                // On a first load the list scrolls to the last message in the page.
                mListView.setSelection(response.chats.size() - 1);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // A cancelled pick, or any exception while reading the path, shows the failure tip. A
            // file that decodes to null is dropped silently by sendImage.
            if (requestCode == RESULT_LOAD_IMG && resultCode ==
                    RESULT_OK && null != data) {
                Uri selectedImage = data.getData();
                // Asks the media store for the DATA column, which holds the picked image's file
                // path.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                String picturePath;
                try {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    picturePath = cursor.getString(columnIndex);
                } finally {
                    cursor.close();
                }
                Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
                sendImage(bitmap);
            } else {
                showTips("获取图片失败");
            }
        } catch (Exception e) {
            showTips("获取图片失败");
        }
    }

    private void sendImage(final Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        final int oldWidth = bitmap.getWidth();
        final int oldHeight = bitmap.getHeight();
        // Scales to at most 800 px tall and keeps the aspect ratio: 1200x1600 becomes 600x800,
        // while 400x300 keeps its size.
        final int height = Math.min(800, oldHeight);
        float ratio = (float) oldWidth / oldHeight;
        final float realWidth = ratio * height;
        final Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, (int)realWidth, height, false);
        // Scaling happens before the token request, and the scaled width and height are what get
        // sent with the image URL.
        UploadManager uploadManager = FileUtil.newUploadManager();
        ApiClient.init().feedbackUploadToken()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    UpCompletionHandler callBack = (key1, info, response1) -> {
                        try {
                            // The upload result's key is joined to the token response's prefix
                            // with a slash to form the image URL, which is then sent as an
                            // image-only message.
                            if (info.isOK() && response1.get("key") != null) {
                                sendFeedBack(null, String.format("%s/%s", response.prefix, response1.get("key")), (int)realWidth, height);
                            } else {
                                showTips("发送失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showTips("发送失败");
                        }
                    };
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // Compressed as JPEG at quality 30 and uploaded from memory. No key is passed,
                    // and the stored key is read back from the completion response.
                    newBitmap.compress(Bitmap.CompressFormat.JPEG, 30, stream);
                    byte[] bytes = stream.toByteArray();
                    uploadManager.put(bytes, null, response.token, callBack, null);
                }, new ErrorHandlerProxy(throwable -> showTips("发送失败")));
    }
}
