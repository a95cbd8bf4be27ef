/*
 * Presents a bottom-docked comment box that posts either a new comment or a reply, chosen by the
 * "commentType" extra. onCreate sizes the window and reads the Intent extras, then initViews wires
 * the send button, the keyboard send action and several exit paths. Every exit path saves a draft
 * into MyApplication, and restoreDraft reloads it on the next open. submitComment and submitReply
 * build a URL from contentType and hand it with the params to IcityCallback. A server response
 * clears the stored draft and raises MyApplication update flags.
 */
package com.caldanor.xian.main.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.caldanor.xian.R;
import com.caldanor.xian.base.app.MyApplication;
import com.caldanor.xian.base.net.IcityCallback;
import com.caldanor.xian.base.util.CommonUtils;
import com.caldanor.xian.base.util.ProgressDialogManager;
import com.caldanor.xian.base.util.ToastUtils;
import com.caldanor.xian.base.view.ImeEditText;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class CommentActivity extends Activity {

	private String contentId;
	private String contentType;
	private String commentType;
	private String replyCommentId;
	private String userName;
	private ImeEditText commentEditText;
	private ProgressDialogManager progressHelper = ProgressDialogManager
			.getInstance();

	/**
	 * Counts global layouts that meet the visible-frame test in initViews; the third such layout
	 * closes the activity.
	 */
	private int imeShownCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_b15);
		Display display = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The window takes 30% of display height at full width, e.g. a 1920 px tall display gives
		// a 576 px window, docked at the bottom with the content behind dimmed to half.
		lp.height = (int) (display.getHeight() * 0.3);
		lp.width = (int) (display.getWidth() * 1.0);
		lp.alpha = 1.0f;
		lp.dimAmount = 0.5f;
		getWindow().setAttributes(lp);
		getWindow().setGravity(Gravity.BOTTOM);
		// "id" is the content being commented on, "commentId" is the comment being replied to, and
		// "userName" prefixes reply text.
		contentId = getIntent().getStringExtra("id");
		contentType = getIntent().getStringExtra("type");
		replyCommentId = getIntent().getStringExtra("commentId");
		commentType = getIntent().getStringExtra("commentType");
		userName = getIntent().getStringExtra("userName");
		initViews();
	}

	private void initViews() {

		commentEditText = (ImeEditText) findViewById(R.id.comment_et);
		commentEditText.requestFocus();
		commentEditText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		commentEditText.setGravity(Gravity.TOP);
		commentEditText.setSingleLine(false);
		commentEditText.setHorizontallyScrolling(false);
		// 插入上次未发送的草稿
		restoreDraft();

		findViewById(R.id.comment_header_righttitle).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {

						String inputComment = commentEditText.getText()
								.toString();

						// The send button and the keyboard send action below run the same check:
						// empty text shows a toast, and a commentType other than "comment" or
						// "replyComment" sends nothing.
						if (commentEditText.getText().toString().length() > 0) {
							if ("comment".equals(commentType)) {
								submitComment(inputComment);
							} else if ("replyComment".equals(commentType)) {
								submitReply(inputComment);
							}
						} else {
							ToastUtils.showShortToast(CommentActivity.this,
									getString(R.string.comment_say));
						}

					}
				});

		findViewById(R.id.iv_common_back).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						saveDraft();
						finish();
					}
				});

		commentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					String inputComment = commentEditText.getText().toString();

					if (commentEditText.getText().toString().length() > 0) {
						if ("comment".equals(commentType)) {
							submitComment(inputComment);
						} else if ("replyComment".equals(commentType)) {
							submitReply(inputComment);
						}
					} else {
						ToastUtils.showShortToast(CommentActivity.this,
								getString(R.string.comment_say));
					}

					// Returning true consumes only the send action; other editor actions fall
					// through to default handling.
					return true;
				}
				return false;
			}
		});

		// A pre-IME key reported by ImeEditText saves the draft and closes, like the back arrow.
		commentEditText.setOnKeyPreImeLister(new ImeEditText.OnKeyPreImeListener() {

			@Override
			public void myonkeyPreIme(int KeyCode, KeyEvent event) {
				saveDraft();
				finish();

			}
		});

		final View activityRootView = findViewById(R.id.commet_ll);
		activityRootView
				.getViewTreeObserver()
				.addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								Rect r = new Rect();
								activityRootView.getWindowVisibleDisplayFrame(r);
								activityRootView.getRootView().getHeight();
								// Counts a layout when the part of the screen below the visible
								// frame is under 15% of screen height, e.g. screen 2000, bottom
								// 1800: 200 < 300 counts. Once the count passes 2, the draft is
								// saved and the activity finishes.
								if (CommonUtils.getScreenH(CommentActivity.this) - r.bottom < CommonUtils
										.getScreenH(CommentActivity.this) * 0.15) {
									imeShownCount++;
									if (imeShownCount > 2) {
										saveDraft();
										finish();
									}
								}
							}
						});
	}

	/**
	 * Converts dp to pixels with the display density, e.g. 10 dp at density 2.0 gives 20.
	 */
	public static float dpToPx(Context context, float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	// 文章评论
	private void submitComment(final String inputString) {
		progressHelper.showProgressDialog(this, "",
				this.getString(R.string.progressing));
		String url = "";
		// "news" and "gov" put the type and contentId in the path. "consults" uses its own path,
		// and any other value, null included, falls to the complain path.
		if ("news".equals(contentType)) {
			url = "http://portal.example/news/addComment/"
					+ contentType + "/" + contentId;
		} else if ("gov".equals(contentType)) {
			url = "http://portal.example/gov/addComment/"
					+ contentType + "/" + contentId;
		} else if ("consults".equals(contentType)) {
			url = "http://portal.example/consult/addComment/consults/"
					+ contentId;
		} else {
			url = "http://portal.example/consult/addComment/complain/"
					+ contentId;
		}
		MyApplication.get().logger.d("addComment url=" + url);
		Map<String, String> params = new HashMap<String, String>();
		params.put("comment", inputString);
		MyApplication.get().logger.d("addComment mParams=" + params.toString());

		// The callback's response and error overrides both close the progress dialog opened above.
		new IcityCallback(true, this, url, params) {

			@Override
			public void onIcityError(Call call, Exception e) {

				ToastUtils.showShortToast(CommentActivity.this,
						CommentActivity.this.getString(R.string.send_error));
				progressHelper.closeProgressDialog();

			}

			@Override
			public void onIcityResponse(int responseCode, String response) {
				progressHelper.closeProgressDialog();
				// Any server response, whatever its code, clears the stored draft, since the text
				// reached the server.
				MyApplication.get().setCommentText("");
				MyApplication.get().logger.d("addComment resultCode=" + responseCode);
				MyApplication.get().logger.d("addComment response=" + response);

				// Only 90501 sets result 110 and closes; 90400 and other codes leave the box open.
				switch (responseCode) {
				case 90501:
					CommentActivity.this.setResult(110);
					CommentActivity.this.finish();
					break;

				case 90400:

					break;

				default:
				}
				MyApplication.get().setUserBottomCountUpdateFlag(true);
				MyApplication.get().setCommitUpdateFlag(true);
				MyApplication.get().setConsultUpdateFlagTwo(true);
			}
		};
	}

	/**
	 * Posts a reply to the comment named by replyCommentId under the same type paths as
	 * submitComment, but with no fallback path.
	 */
	private void submitReply(final String inputString) {

		progressHelper.showProgressDialog(this, "",
				this.getString(R.string.progressing));
		String url = "";
		if ("news".equals(contentType)) {
			url = "http://portal.example/news/addComment/"
					+ contentType + "/" + replyCommentId;
		} else if ("gov".equals(contentType)) {
			url = "http://portal.example/gov/addComment/"
					+ contentType + "/" + replyCommentId;
		} else if ("consults".equals(contentType)) {
			url = "http://portal.example/consult/addComment/consults/"
					+ replyCommentId;
		} else if ("complain".equals(contentType)) {
			url = "http://portal.example/consult/addComment/complain/"
					+ replyCommentId;
		}
		// An unrecognised contentType leaves the URL empty, so no request is sent.
		if ("".equals(url)) {
			return;
		}

		Map<String, String> params = new HashMap<String, String>();
		// Reply text is prefixed with the addressed user, e.g. userName "li" and input "ok" become
		// "@li: ok"; contentId goes in the "commentId" param while the URL carries replyCommentId.
		params.put("comment", "@" + userName + ": " + inputString);
		params.put("commentId", contentId);

		new IcityCallback(true, this, url, params) {

			@Override
			public void onIcityError(Call call, Exception e) {
				ToastUtils.showShortToast(CommentActivity.this,
						CommentActivity.this.getString(R.string.send_error));
				progressHelper.closeProgressDialog();
			}

			@Override
			public void onIcityResponse(int responseCode, String response) {
				progressHelper.closeProgressDialog();
				MyApplication.get().setCommentText("");
				

				switch (responseCode) {
				case 90501:
					// A reply accepted with 90501 sets result 108, distinct from the 110 of a new
					// comment, so the caller can tell them apart.
					CommentActivity.this.setResult(108);
					CommentActivity.this.finish();
					break;
				case 90400:
					break;
				}

				MyApplication.get().setUserBottomCountUpdateFlag(true);
				MyApplication.get().setCommitUpdateFlag(true);
			}
		};

	}

	/**
	 * 隐藏键盘
	 */
	public void hideKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(commentEditText.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back saves the draft and hides the keyboard before finishing, and returning true stops
		// the default back handling.
		case KeyEvent.KEYCODE_BACK:// 点击返回键
			saveDraft();
			hideKeyBoard();
			finish();

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 保存草稿
	private void saveDraft() {
		String inputString = commentEditText.getText().toString();
		// Empty text never overwrites a stored draft. Replies record contentId as the draft's
		// owner; a comment draft clears it.
		if (!TextUtils.isEmpty(inputString)) {
			MyApplication.get().setCommentText(inputString);
			if ("replyComment".equals(commentType)) {
				MyApplication.get().setCommentId(contentId);
			} else {
				MyApplication.get().setCommentId("");
			}
		}
	}

	// 还原草稿
	private void restoreDraft() {
		String commentText = MyApplication.get().getCommentText();
		String commentId = MyApplication.get().getCommentId();
		// A new-comment draft is restored only if no comment id was stored with it, so reply
		// drafts never show up here.
		if ("comment".equals(commentType)) {
			if (!TextUtils.isEmpty(commentText)
					&& TextUtils.isEmpty(MyApplication.get().getCommentId())) {
				commentEditText.setText(commentText);
			}
		} else if ("replyComment".equals(commentType)) {
			// A reply draft is restored only when its stored id equals this contentId, so each
			// draft returns only to the same content.
			if (!TextUtils.isEmpty(commentText)
					&& !TextUtils.isEmpty(commentId)
					&& contentId.equals(commentId)) {
				commentEditText.setText(commentText);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics agent is told of resume and pause so screen time for this activity is
		// recorded.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
