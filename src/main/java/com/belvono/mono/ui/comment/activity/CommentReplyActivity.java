/*
 * Shows one comment as a header row above a paged list of its replies. It lets the user reply
 * either to the comment or to one reply, bang or unbang the comment, and report, delete or copy a
 * reply through a pop-up menu. launchCommentReplyActivity packs the comment, meow and notice flag
 * into the intent; onCreate reads them, requests page 1 and calls configureView, which builds the
 * header and list, and scrolling then pulls further pages through loadMore. mReplyId holds the
 * current reply target, and mClickedReply holds the row the menu callbacks act on. Unsent drafts
 * and the ids of banged comments are kept in an ACache.
 */
package com.belvono.mono.ui.comment.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.belvono.mono.R;
import com.belvono.mono.api.ApiClient;
import com.belvono.mono.api.ErrorHandlerProxy;
import com.belvono.mono.app.util.DateUtil;
import com.belvono.mono.model.CommentItem;
import com.belvono.mono.model.ImageSubject;
import com.belvono.mono.model.Meow;
import com.belvono.mono.model.ReplyItem;
import com.belvono.mono.model.ReplyListResponse;
import com.belvono.mono.model.ResultCode;
import com.belvono.mono.model.UserContentCache;
import com.belvono.mono.model.request.ActionString;
import com.belvono.mono.model.request.ReplyAction;
import com.belvono.mono.model.request.ReportAction;
import com.belvono.mono.persistence.ACache;
import com.belvono.mono.persistence.AppUserContext;
import com.belvono.mono.ui.base.BaseActivity;
import com.belvono.mono.ui.comment.CommentMenuItemClickListener;
import com.belvono.mono.ui.comment.SoftKeyboardStateWatcher;
import com.belvono.mono.ui.comment.adapter.CommentReplyAdapter;
import com.belvono.mono.ui.comment.fragment.CommentMenuFragment;
import com.belvono.mono.ui.common.MONORouter;
import com.belvono.mono.ui.common.listener.EndlessScrollListener;
import com.belvono.mono.ui.common.view.LinkTextView;
import com.belvono.mono.ui.gallery.ViewPager.PhotoSlideActivity;
import com.belvono.mono.ui.user.activity.LoginActivity;
import com.belvono.mono.util.EventLogging;
import com.belvono.mono.util.ImageLoaderHelper;
import com.belvono.mono.util.LogUtil;
import com.belvono.mono.util.TextUtil;
import com.belvono.mono.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CommentReplyActivity extends BaseActivity implements
		CommentMenuItemClickListener,
		SoftKeyboardStateWatcher.SoftKeyboardStateListener {

	TextView mReplyTitle;
	ListView mReplyList;
	EditText mContent;
	ImageView mReplySubmit;
	ImageView mBtnBack;
	RelativeLayout mReplyLayout;
	TextView mBtnAllComment;

	private CommentReplyAdapter mAdapter;
	private CommentItem mComment;
	private Meow mMeow;
	/**
	 * When true, the header also shows a summary of the meow and the all-comments button is made
	 * visible.
	 */
	private boolean mIsNotice;
	/**
	 * Id of the reply being answered; null or empty means the reply goes to the comment itself,
	 * which is how afterTextChanged and sendReply choose their target.
	 */
	private String mReplyId;
	/**
	 * Set when a reply row was tapped, so closing an empty keyboard knows to switch the target
	 * back to the comment.
	 */
	private boolean isReplyReplyClick;
	private AppUserContext appUserContext;
	private EndlessScrollListener mScrollListener;
	/**
	 * Row last tapped or long-pressed; the report, delete and copy callbacks use it instead of the
	 * value the menu passes back.
	 */
	private ReplyItem mClickedReply;
	private SoftKeyboardStateWatcher mKeyboardWatcher;
	private ACache mCache;
	private UserContentCache mUserContentCache;
	/**
	 * Last page received from the server; its page number is the base for the next loadMore
	 * request.
	 */
	private ReplyListResponse mReplyListResponse;
	private TextView mBangCount;
	private ImageView mBang;
	/**
	 * Ids of comments this user has banged, used to choose the bang icon and whether a tap bangs
	 * or unbangs.
	 */
	private UserContentCache mCommentIdCache;

	public static void launchCommentReplyActivity(Context context,
	                                              CommentItem comment, Meow meow, boolean isNotice) {

		// 跳转到评论回复Activity
		Intent intent = new Intent(context, CommentReplyActivity.class);
		// These keys must match the ones onCreate reads back.
		intent.putExtra("comment_item", comment);
		intent.putExtra("meow", meow);
		intent.putExtra("is_notice", isNotice);
		context.startActivity(intent);

		if (context instanceof Activity) {
			pushInActivity((Activity)context);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_reply);
		ButterKnife.bind(this);

		mIsNotice = getIntent().getBooleanExtra("is_notice", false);

		mAdapter = new CommentReplyAdapter(this);
		// The first argument is treated as the page count; after page 20 the listener is switched
		// off rather than asking for page 21.
		mScrollListener = new EndlessScrollListener() {
			@Override
			public void onLoadMore(int i, int i1) {
				// 超过20页后不再加载
				if (i > 20)
					canLoadMore = false;
				else
					CommentReplyActivity.this.loadMore();
			}
		};
		mReplyList.setOnScrollListener(mScrollListener);

		appUserContext = AppUserContext.sharedContext();

		mReplySubmit.setOnClickListener((View view) -> {
			String text = mContent.getText().toString().trim();

			// Anonymous users are sent to login and their text stays in the field.
			if (appUserContext.isAnonymityUser()) {
				LoginActivity.launchLoginActivity(this);

			} else {
				if (text.length() > 0) {
					// Disabled until the request finishes, so repeated taps cannot post the same
					// reply twice; both result paths turn it back on.
					mReplySubmit.setClickable(false);
					sendReply(text);
				}
			}
		});

		if (getIntent() != null) {
			mComment = (CommentItem) getIntent().getSerializableExtra("comment_item");
			mMeow = (Meow) getIntent().getSerializableExtra("meow");

			if (mComment != null && mComment.id != null) {
				fetchReplyListData(1);
			}
		}
		// configureView and the header read mComment's fields directly, so the screen expects a
		// comment extra to be present.
		configureView();

		mBtnBack.setOnClickListener(v -> {
			onBackPressed();
		});
	}

	private void configureView() {
		mKeyboardWatcher = new SoftKeyboardStateWatcher(mReplyLayout);
		mKeyboardWatcher.addSoftKeyboardStateListener(this);

		mCache = ACache.get(this);
		// This cache slot holds one draft at a time, so it is only restored when its commentId
		// matches this comment.
		mUserContentCache = (UserContentCache) mCache.getAsObject("commentReplyCache");
		if (mUserContentCache != null && mUserContentCache.commentId.equals(mComment.id)) {
			mContent.setText(mUserContentCache.content);
			mContent.setSelection(mUserContentCache.content.length());
		}
		mCommentIdCache = (UserContentCache) mCache.getAsObject("commentIdList");
		// First use: start an empty id list so contains and add calls in the header never see
		// null.
		if (mCommentIdCache == null) {
			mCommentIdCache = new UserContentCache();
			mCommentIdCache.commentIdList = new ArrayList<>();
		}
		mContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit rewrites the draft for the current target, keeping the cache in step
				// with the field on each keystroke.
				mUserContentCache = new UserContentCache();
				// A reply target saves under a per-reply key, so drafts for different replies do
				// not overwrite each other; an empty trimmed text removes the entry instead of
				// storing it.
				if (mReplyId != null && mReplyId.length() > 0) {
					//回复某人
					mUserContentCache.replyId = mReplyId;
					mUserContentCache.content = mContent.getText().toString().trim();
					if (mUserContentCache.content.isEmpty()) {
						mCache.remove("replyCache" + mReplyId);
					} else {
						mCache.put("replyCache" + mReplyId, mUserContentCache);
					}
				} else {
					//回复评论
					mUserContentCache.commentId = mComment.id;
					mUserContentCache.content = mContent.getText().toString().trim();
					if (mUserContentCache.content.isEmpty()) {
						mCache.remove("commentReplyCache");
					} else {
						mCache.put("commentReplyCache", mUserContentCache);
					}
				}
				// Compares the untrimmed length, so the tip shows only when the text is exactly
				// 200 characters long.
				if (mContent.getText().toString().length() == 200) {
					showTips("输入字数已达最大限制");
				}
			}
		});

		mReplyList.setOnItemClickListener((AdapterView<?> arg0, View arg1, int arg2, long arg3) -> {
            // The list's own adapter counts the header row, whose data is null; replyReply returns
            // early on null.
            mClickedReply = (ReplyItem) arg0.getAdapter().getItem(arg2);
            replyReply(mClickedReply);
        });
		mReplyList.setOnItemLongClickListener((AdapterView<?> arg0, View arg1, int arg2, long arg3) -> {
			mClickedReply = (ReplyItem) arg0.getAdapter().getItem(arg2);

			// Returning false for the header row (null data) lets the long press pass through
			// without showing a menu.
			if (mClickedReply == null) return false;

			// show comment menu
			boolean isReplyCreator = appUserContext.user().equals(mClickedReply.user);

			boolean isGroupAdmin = false;
			// 自己是群主
			if (mMeow != null) {
                if (mMeow.group != null) {
                    isGroupAdmin = mMeow.group.isGroupAdmin(appUserContext.user());

                } else if (mMeow.campaign != null && mMeow.campaign.group_info != null) {
                    isGroupAdmin = mMeow.campaign.group_info.isGroupAdmin(appUserContext.user());
                }
			}

			CommentMenuFragment.show(getSupportFragmentManager(), this,
                    isReplyCreator, isGroupAdmin, "reply", mClickedReply.id);

			return true;
		});

		// The header reads mCommentIdCache, so it must be added after that field is set above;
		// passing false keeps the header row from being selected.
		mReplyList.addHeaderView(getListViewHeadView(mComment), null, false);
		mAdapter.setMeowAndComment(mMeow, mComment);
		mReplyList.setAdapter(mAdapter);

		if (mComment != null && mComment.user != null) {
			String userName = mComment.user.name;

			if (!TextUtils.isEmpty(userName)) {
				mReplyTitle.setText(userName.concat(" 的评论"));
			}
		}

		if (mIsNotice) {
			mBtnAllComment.setVisibility(View.VISIBLE);
			mBtnAllComment.setOnClickListener(v -> {
				if (mMeow != null) {
					MeowDetailActivity.launchMeowCommentActivity(this, mMeow, true);
				}
			});

		} else {
			mBtnAllComment.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Detaches this activity from the watcher so keyboard events no longer reach it after it
		// is destroyed.
		if (mKeyboardWatcher != null) {
			mKeyboardWatcher.removeSoftKeyboardStateListener(this);
		}
	}

	private void fetchReplyListData(int page) {
		Map<String, Object> args = new HashMap<>();
		args.put("page", page);
		args.put("comment_id", mComment.id);
		// Network work runs on the io scheduler and the result is handled on the main thread; on
		// error only the loading view is stopped.
		ApiClient.init().replyList(args)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(replyListResponse -> {
					ViewUtil.stopMONOLoadingView(CommentReplyActivity.this);
					onReceiveReplyResponse(replyListResponse);
				}, new ErrorHandlerProxy(throwable -> {
					ViewUtil.stopMONOLoadingView(CommentReplyActivity.this);
				}));
	}

	private void loadMore() {
		// Example: if the last response was page 3, page 4 is requested; with no response yet it
		// falls back to page 1.
		int page = mReplyListResponse != null ? mReplyListResponse.page + 1 : 1;
		fetchReplyListData(page);
	}

	private void onReceiveReplyResponse(ReplyListResponse replyListResponse) {
		mReplyListResponse = replyListResponse;

		// Ids already shown are collected so a later page that overlaps earlier ones does not add
		// the same reply twice.
		Map<String, Boolean> seen = new HashMap<String, Boolean>();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			ReplyItem reply = mAdapter.getItem(i);
			seen.put(reply.id, Boolean.TRUE);
		}

		// Page 1 replaces the whole list, while later pages only append replies whose ids were not
		// seen.
		if (mReplyListResponse.page == 1) {
			mAdapter.setData(mReplyListResponse.reply_list);

		} else {
			ArrayList<ReplyItem> unseenReplies = new ArrayList<ReplyItem>(
					mReplyListResponse.reply_list.size());

			for (ReplyItem item : mReplyListResponse.reply_list) {
				if (!seen.containsKey(item.id)) unseenReplies.add(item);
			}

			mAdapter.appendData(unseenReplies);
		}

		// An empty page ends endless loading for this screen.
		if (mReplyListResponse == null || mReplyListResponse.reply_list.isEmpty()) {
			mScrollListener.canLoadMore = false;
		}
	}

	private void sendReply(String text) {
		ReplyAction replyAction = new ReplyAction();
		replyAction.comment_id = mComment.id;
		replyAction.text = text;
		// reply_id is sent only when answering a reply; otherwise the server gets just the comment
		// id.
		if (mReplyId != null && !mReplyId.isEmpty()) replyAction.reply_id = mReplyId;

		ApiClient.init().replyAction(replyAction)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(replyItem -> {
					// Clearing the field fires afterTextChanged while mReplyId still holds the
					// target, so that target's draft entry is removed before the target is reset
					// below.
					mContent.setText("");
					ViewUtil.hideSoftKeyboard(mContent);

					mAdapter.addData(replyItem);
					// The new reply is appended to the end, so the list scrolls to the last row to
					// show it.
					mReplyList.setSelection(mAdapter.getCount() - 1);
					showTips("回复成功");

					resetReplyAction();
					mReplySubmit.setClickable(true);
				}, new ErrorHandlerProxy(throwable -> {
					showTips("回复失败或内容已被删除");
					mReplySubmit.setClickable(true);
					String errorMsg = throwable.toString();
					EventLogging.reportJsonFailed(this, errorMsg);
				}));
	}

	private void resetReplyAction() {
		// An empty string, like null, routes later edits to the comment-level draft slot.
		mReplyId = "";
		isReplyReplyClick = false;
		mContent.setHint(Html.fromHtml("回复<font color=\"#16B8AA\">" + TextUtils.htmlEncode(String.valueOf(mComment.user.name)) + "</font>"));

		// 设置Cache
		mUserContentCache = (UserContentCache) mCache.getAsObject("commentReplyCache");
		if (mUserContentCache != null && mUserContentCache.commentId.equals(mComment.id)) {
			mContent.setText(mUserContentCache.content);
			mContent.setSelection(mUserContentCache.content.length());
		}
	}

	public View getListViewHeadView(CommentItem item) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.view_comment_reply_header_layout, null);

		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		TextView userName = (TextView) view.findViewById(R.id.user_name);
		TextView time = (TextView) view.findViewById(R.id.time);
		LinkTextView commentView = (LinkTextView) view.findViewById(R.id.comment);
		TextView userInfo = (TextView) view.findViewById(R.id.user_info);
		mBangCount = (TextView) view.findViewById(R.id.bangCount);
		ImageView commentImage = (ImageView) view.findViewById(R.id.comment_image);
		LinearLayout bangLayout = (LinearLayout)view.findViewById(R.id.ll_bang);
		mBang = (ImageView)view.findViewById(R.id.bang);

		// configure simple meow view
		if (mIsNotice) {
			configDetailMeowView(view);
		}

		String avatarURL = item.user.avatar_url;
		if (avatarURL != null && avatarURL.length() > 0) {
			ImageLoaderHelper.loadAvatarImage(avatarURL, icon);
		}
		icon.setOnClickListener(v -> {
            MONORouter.startUserLineActivity(this, item.user);
        });
		// The bang icon and the header's toggle action come from the local id cache, not from
		// server data.
		if (mCommentIdCache.commentIdList.contains(item.id)) {
			mBang.setImageResource(R.drawable.icon_info_bang_green);

		} else {
			mBang.setImageResource(R.drawable.icon_info_bang);
		}
		bangLayout.setOnClickListener(v -> {
			if (mCommentIdCache.commentIdList.contains(item.id)) {
				unBangClick(item);

			} else {
				bangClick(item);
			}
		});

		userName.setText(item.user.name);
		userInfo.setText(item.user.getUserInfo());

		// create_time is in seconds; multiplying by 1000 gives the milliseconds that
		// currentTimeMillis uses.
		long fromTime = item.create_time * 1000L;
		long toTime = System.currentTimeMillis();
		String timeInterval = DateUtil.formatTwoDistance(fromTime, toTime);
		time.setText(timeInterval);

		if (item.hasLink()) {
			commentView.setText(item.getReplacementText(this, item.text));
			commentView.setLinksClickable(true);
			// Tapping the comment text switches the reply target back to the comment.
			commentView.setListener(() -> resetReplyAction());

			commentView.setMovementMethod(
                    LinkTextView.LocalLinkMovementMethod.getInstance());
			commentView.invalidate();
			
		} else {
			commentView.setText(item.text);
		}
		mBangCount.setText(String.valueOf(item.bang_num));
		
		if (item.img != null && !TextUtils.isEmpty(item.img.raw)) {
			int imageSize = ViewUtil.dpToPx(125);
			item.img.displayImageBySize(commentImage, imageSize, imageSize);
			commentImage.setOnClickListener(v -> {
                PhotoSlideActivity.launchGallery(CommentReplyActivity.this, item.img.raw);
            });
			commentImage.setVisibility(View.VISIBLE);
			
		} else {
			commentImage.setVisibility(View.GONE);
		}

		// clean reply_reply state.
		view.setOnClickListener(v -> resetReplyAction());

		return view;
	}

	private void bangClick(CommentItem item) {
		commentAction(item, "bang");
	}

	private void unBangClick(CommentItem item) {
		commentAction(item, "unbang");
	}

	private void commentAction(CommentItem item, String action) {
		// The same endpoint serves both directions; the action string "bang" or "unbang" picks
		// which one, and local state changes only after success.
		ApiClient.init().bang(new ActionString(item.id, CommentItem.OBJECT_TYPE_COMMENT, action))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe((ResultCode resultCode) -> {
					switch (action) {
						case "bang":
							// 以防 bangCache存储太多, 清除最早点赞的信息
							if (mCommentIdCache.commentIdList.size() >= 50) {
								// Example: with 50 ids stored, the oldest at index 0 is dropped
								// before the new id is added, so the list stays at 50.
								mCommentIdCache.commentIdList.remove(0);
							}
							mCommentIdCache.commentIdList.add(item.id);
							mCache.put("commentIdList", mCommentIdCache);
							item.bang_num++;

							mBangCount.setText(String.valueOf(item.bang_num));
							mBang.setImageResource(R.drawable.icon_info_bang_green);

							break;

						case "unbang":
							// Removes the id by value, so the header toggle will bang again on the
							// next tap.
							mCommentIdCache.commentIdList.remove(item.id);
							mCache.put("commentIdList", mCommentIdCache);
							// The count never goes below zero; when it is already zero, the label
							// and icon are left unchanged.
							if (item.bang_num > 0) {
								item.bang_num--;
								mBangCount.setText(String.valueOf(item.bang_num));
								mBang.setImageResource(R.drawable.icon_info_bang);
							}

							break;
					}
				}, new ErrorHandlerProxy(throwable -> {
					showTips("操作失败");
				}));
	}

	private void configDetailMeowView(View parentView) {
		LinearLayout meowFrame = (LinearLayout)parentView.findViewById(R.id.meow_frame);
		// Index 0 places the meow summary above the other views in the header frame.
		meowFrame.addView(getSimpleHeadView(), 0);
	}

	public View getSimpleHeadView() {
		View view = View.inflate(this, R.layout.view_simple_meow, null);
		ImageView avatar = (ImageView)view.findViewById(R.id.simple_meow_avatar);
        TextView avatarText = (TextView)view.findViewById(R.id.simple_meow_avatar_text);
        TextView text = (TextView)view.findViewById(R.id.simple_meow_text);

        if (mMeow != null) {
        	ImageSubject imgSubject = mMeow.getMeowPicSubject();

        	if (imgSubject != null && !TextUtils.isEmpty(imgSubject.raw)) {
        		int imageSize = ViewUtil.dpToPx(40);
        		imgSubject.displayImageBySize(avatar, imageSize, imageSize);
				avatarText.setVisibility(View.GONE);
        	} else {
				avatarText.setVisibility(View.VISIBLE);
        	}
        	text.setText(mMeow.getMeowText());
			view.setOnClickListener((v) -> dispatchSimpleMeowClick());
        }

		return view;
	}

	private void dispatchSimpleMeowClick() {
		// Text and picture meows open the comment screen; link-style types go to the web view
		// router; any other type does nothing.
		switch (mMeow.meow_type) {
			case Meow.DAILY_MEOW:
			case Meow.NORMAL_MEOW:
			case Meow.PICS_MEOW:
				MeowDetailActivity.launchMeowCommentActivity(this, mMeow, false);
				break;
			case Meow.ARTICLE_MEOW:
			case Meow.REC_MEOW:
			case Meow.REF_MEOW:
			case Meow.VIDEO_MEOW:
			case Meow.MUSIC_MEOW:
			case Meow.GALLERY_MEOW:
			case Meow.POLL_MEOW:
				MONORouter.startWebViewDispatchByMeow(this, mMeow);
				break;
			default:
				break;
		}
	}

	private void replyReply(ReplyItem replyItem) {
		if (replyItem == null) return;

		// Sets the target before replyAction and before the cache lookup, so both act on the
		// tapped reply.
		mReplyId = replyItem.id;
		replyAction(replyItem.user.name);

		// 回复某人cache
		mUserContentCache = (UserContentCache) mCache.getAsObject("replyCache" + mReplyId);
		// Restores a saved draft only when it belongs to this same reply.
		if (mUserContentCache != null && mUserContentCache.replyId.equals(replyItem.id)) {
			mContent.setText(mUserContentCache.content);
			mContent.setSelection(mUserContentCache.content.length());
		}
	}

	private void replyAction(String userName) {
		mContent.setHint(Html.fromHtml("回复<font color=\"#16B8AA\">" + userName + "</font>"));
		// Marks the reply target so onSoftKeyboardClosed can undo it if nothing was typed.
		isReplyReplyClick = true;
		ViewUtil.showSoftKeyboard(mContent);
	}

	@Override
	public void reportClick(String meowId) {
		// 用户是否登录
		if (appUserContext.isAnonymityUser()) {
			LoginActivity.launchLoginActivity(this);

		} else {
			// The meowId argument is ignored; the report targets the long-pressed reply.
			reportAction(mClickedReply.id, ReplyItem.OBJECT_TYPE_REPLY);
		}
	}

	private void reportAction(String id, int objectType) {
		ApiClient.init().report(new ReportAction(id, objectType))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(resultCode -> showTips("举报成功"),
						new ErrorHandlerProxy(throwable -> {
							showTips("操作失败");
						}));
	}

	@Override
	public void deleteClick(String entity) {
		deleteAction(entity, mClickedReply.id);
	}

	private void deleteAction(String entity, String id) {
		// Builds a relative path from the entity and id, for example entity "reply" and id "42"
		// give "reply/42/".
		String requestURL = String.format("%s/%s/", entity, id);
		ApiClient.init().deleteAction(requestURL)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(resultCode -> {
					showTips("删除成功");
					// The row is removed locally only after the server confirms the delete.
					mAdapter.deleteReplyItem(mClickedReply);
				}, new ErrorHandlerProxy(throwable -> {
					LogUtil.e("comment_reply", "deleteAction: failure");
				}));
	}

	@Override
	public void copyClick(String description) {
		// Copies the long-pressed reply's text, with the menu's description as the clip label.
		TextUtil.copyToClipboard(this, mClickedReply.text, description);
	}

	@Override
	public void onSoftKeyboardOpened(int keyboardHeightInPx) {

	}

	@Override
	public void onSoftKeyboardClosed() {
		// Text in the field keeps the current target; an empty field after a reply-to-reply tap
		// switches back to the comment.
		if (!TextUtils.isEmpty(mContent.getText().toString())) {
		} else if (isReplyReplyClick) {
			resetReplyAction();
		}
	}
}
