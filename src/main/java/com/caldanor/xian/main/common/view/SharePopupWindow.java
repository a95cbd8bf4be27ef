package com.caldanor.xian.main.common.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.caldanor.xian.R;
import com.caldanor.xian.main.common.model.ShareInfo;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * The share choices at the bottom of a screen: WeChat friends and moments, QQ friends and QZone;
 * a choice hands the item's title, text and page to the share service and closes the popup.
 */
public class SharePopupWindow extends PopupWindow implements View.OnClickListener {

	private final Activity activity;
	private final ShareInfo shareInfo;

	public SharePopupWindow(Activity activity, ShareInfo shareInfo) {
		super(View.inflate(activity, R.layout.detail_share_layout, null), ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		this.activity = activity;
		this.shareInfo = shareInfo;
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0));
		View view = getContentView();
		view.findViewById(R.id.detail_share_wx_friends_ll).setOnClickListener(this);
		view.findViewById(R.id.detail_share_wx_ll).setOnClickListener(this);
		view.findViewById(R.id.detail_share_qq_friends_ll).setOnClickListener(this);
		view.findViewById(R.id.detial_share_qq_zone_ll).setOnClickListener(this);
		view.findViewById(R.id.detail_share_cancle_tv).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		share(activity, view.getId(), shareInfo);
		dismiss();
	}

	/** Shares the item on the platform of the tapped choice of detail_share_layout; any other view shares nothing. */
	public static void share(Activity activity, int choice, ShareInfo shareInfo) {
		SHARE_MEDIA platform = null;
		switch (choice) {
		case R.id.detail_share_wx_friends_ll:
			platform = SHARE_MEDIA.WEIXIN;
			break;
		case R.id.detail_share_wx_ll:
			platform = SHARE_MEDIA.WEIXIN_CIRCLE;
			break;
		case R.id.detail_share_qq_friends_ll:
			platform = SHARE_MEDIA.QQ;
			break;
		case R.id.detial_share_qq_zone_ll:
			platform = SHARE_MEDIA.QZONE;
			break;
		default:
			break;
		}
		if (platform != null) {
			new ShareAction(activity).setPlatform(platform).withTitle(shareInfo.getTitle())
					.withText(shareInfo.getContent()).withTargetUrl(shareInfo.getShareUrl()).share();
		}
	}
}
