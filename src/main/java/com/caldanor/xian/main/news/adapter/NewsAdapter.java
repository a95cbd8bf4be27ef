/*
 * Builds each news row from a NewsHeader in ItemListAdapter's items. getView colours the first
 * match of the constructor's keyword, fills the time, and loads the picture with Picasso unless
 * isMine switched pictures off or the item has none.
 */
package com.caldanor.xian.main.news.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.caldanor.xian.R;
import com.caldanor.xian.base.adapter.ItemListAdapter;
import com.caldanor.xian.base.util.StringUtils;
import com.caldanor.xian.main.news.bean.NewsListResponse.NewsHeader;

import java.util.List;

/**
 * Rows of news: picture, title (the keyword, if any, in the highlight colour) and time. The
 * user's own collected news (isMine) show no picture.
 */
public class NewsAdapter extends ItemListAdapter<NewsHeader> {
	private String keyword;
	private boolean mine;

	public NewsAdapter(Context context, String keyword) {
		super(context);
		this.keyword = keyword;
	}

	/**
	 * getView reads the flag each time it builds a row, so rows already on screen keep their look
	 * until redrawn.
	 */
	public void isMine(boolean mine) {
		this.mine = mine;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_news, parent, false);
		}
		NewsHeader item = items.get(position);
		// A null title is treated as empty so indexOf and the span never see null.
		String title = item.getTitle() == null ? "" : item.getTitle();
		SpannableString shown = new SpannableString(title);
		// Only the first occurrence is coloured. Example: title tax news with keyword news gives
		// at 4, so the span covers characters 4 to 8.
		int at = StringUtils.isBlank(keyword) ? -1 : title.indexOf(keyword);
		if (at >= 0) {
			shown.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.title_bg_color)),
					at, at + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		((TextView) convertView.findViewById(R.id.tv_news_title)).setText(shown);
		((TextView) convertView.findViewById(R.id.tv_news_time)).setText(item.getCreateTime());
		ImageView image = (ImageView) convertView.findViewById(R.id.iv_news_img);
		if (mine || StringUtils.isBlank(item.getImgUrl())) {
			image.setVisibility(View.GONE);
		} else {
			image.setVisibility(View.VISIBLE);
			// Addresses starting with http, https included, pass unchanged; a relative one such as
			// /img/a.png gets the portal host put in front.
			String url = item.getImgUrl().startsWith("http") ? item.getImgUrl() : "http://portal.example" + item.getImgUrl();
			Picasso.with(context).load(url).placeholder(R.drawable.banner_default).into(image);
		}
		return convertView;
	}
}
