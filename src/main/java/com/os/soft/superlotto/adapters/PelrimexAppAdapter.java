/*
 * Shows news items as rows with a cover image, a title, a shortened summary and an arrow, and lets
 * the caller add to the data or replace it. Tapping a row opens a detail screen with the item's
 * title, formatted content, image and link. Each row is a LinearLayout owned by a wrapper stored
 * in the view's tag. On every bind the wrapper inflates a fresh item layout, swaps it into that
 * container and fills it. One click listener per wrapper is re-pointed at the current item on each
 * bind. Cover images start as a default logo and are replaced through an asynchronous loader.
 */
package com.os.soft.superlotto.adapters;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.pelrimex.common.utils.ActivityUtils;
import com.pelrimex.common.utils.AlgorithmicUtils;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.activities.ContentTextAreaActivity;
import com.os.soft.superlotto.beans.ForecastNews;
import com.os.soft.superlotto.context.AppContext;
import com.os.soft.superlotto.utils.AsyncImageLoader;
import com.os.soft.superlotto.utils.LayoutUtils;
import com.os.soft.superlotto.utils.LotteryUtils;

import java.util.ArrayList;
import java.util.List;

public class PelrimexAppAdapter extends BaseAdapter {

	private List<ForecastNews> groups;
	private AbstractBaseActivity activity;
	private AsyncImageLoader asyncImageLoader;

	private class ItemViewWrapper {
		/**
		 * 标题
		 */
		private TextView txtTitle = null;
		/**
		 * 概述
		 */
		private TextView txtSummary = null;
		/**
		 * 移动箭头
		 */
		private ImageView imageview = null;
		/**
		 * 封面
		 */
		private ImageView headImageView = null;
		/**
		 * 视图
		 */
		private ViewGroup itemView = null;
		/**
		 * 点击事件处理器
		 */
		private OnItemClickListener onClickListener = null;

		/**
		 * Creates the empty container and the one click listener this row reuses; content is added
		 * later by switchAndPopulateView.
		 */
		private ItemViewWrapper(int position) {
			itemView = new LinearLayout(activity);
			onClickListener = new OnItemClickListener();
		}

		private ViewGroup getItemView() {
			return this.itemView;
		}

		/**
		 * The steps must run in this order: inflating also fills the view fields that
		 * populateContent writes to. removeAllViews drops the previous content, so the container
		 * holds a single child.
		 */
		private void switchAndPopulateView(int position) {
			View view = initializeContent();
			itemView.removeAllViews();
			itemView.addView(view);

			populateContent(position);
		}

		private void findContentViews(View itemView) {
			this.txtTitle = (TextView) itemView.findViewById(R.id.pelrimex_app_title_item);
			this.txtSummary = (TextView) itemView.findViewById(R.id.pelrimex_app_summary_item);
			this.imageview = (ImageView) itemView.findViewById(R.id.pelrimex_app_arrow_item);
			this.headImageView = (ImageView) itemView.findViewById(R.id.pelrimex_app_head_item);
		}

		private View initializeContent() {

			View contentContainer = activity.inflateView(R.layout.lt_page_pelrimex_app_item);

			// 设置视图容器
			ViewGroup.LayoutParams contentParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			contentContainer.setLayoutParams(contentParams);

			// 查找控件
			this.findContentViews(contentContainer);

			int margin = AppContext.getDefaultMargin();
			// The base padding is multiplied by five; the title takes half and the summary a
			// quarter. For example, a default padding of 4 gives 20, so 10 under the title and 5
			// under the summary.
			int padding = AppContext.getDefaultPadding() * 5;

			// 文本内容
			txtTitle.setPadding(margin, 0, margin, padding / 2);
			// Unit 0 means pixels; the summary uses the same content size minus 5 pixels.
			txtTitle.setTextSize(0, AppContext.getContentFontSize());
			txtTitle.getPaint().setAntiAlias(true);

			txtSummary.setPadding(margin, 0, margin, padding / 4);
			txtSummary.setTextSize(0, AppContext.getContentFontSize() - 5);
			txtSummary.getPaint().setAntiAlias(true);

			// 填充点击响应
			contentContainer.setOnClickListener(onClickListener);

			// 头像及箭头
			LayoutUtils.formatListViewImage(headImageView, 120);
			headImageView.setPadding(margin / 2, margin / 2, margin / 2, margin / 2);
			LayoutUtils.formatDetailIndicator(imageview);

			return contentContainer;
		}

		private void populateContent(final int position) {

			// A null item is logged and skipped, which leaves the new content blank and the
			// listener on the item from the earlier bind.
			ForecastNews group = groups.get(position);
			if (null == group) {
				Log.w(getClass().getName() + "::populateContent", "无法取得当前行数据。 行号：" + position);
				return;
			}

			// 标题
			txtTitle.setText(group.getTitle());

			// 摘要
			txtSummary.setText(LotteryUtils.subStringLength(group.getContent(), 25));

			// 默认Logo
			headImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.lt_flash_logo));

			// Logo
			final String drawableURL = group.getDrawable();
			// An empty URL or "0" means no image is loaded.
			if (!AlgorithmicUtils.isEmpty(drawableURL) && !"0".equals(drawableURL)) {
				Drawable drawable = asyncImageLoader.loadDrawable(drawableURL, headImageView,
						new AsyncImageLoader.ImageCallback() {
							// The callback sets the ImageView handed back by the loader, not the
							// wrapper's current field.
							public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
								if (imageDrawable != null) {
									imageView.setImageDrawable(imageDrawable);
								}
							}
						});
				// A non-null return value is shown at once instead of waiting for the callback.
				if (drawable != null) {
					headImageView.setImageDrawable(drawable);
				}
			}
			// 显示记录详情
			onClickListener.setGroup(group);
		}

		private final class OnItemClickListener implements View.OnClickListener {

			private ForecastNews group;

			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// 额外数据
				bundle.putSerializable(ContentTextAreaActivity.Data_Key_Title, group.getTitle());
				String contentString = activity.getResources().getString(R.string.page_notice_detail_content,
						group.getTitle(), LotteryUtils.subStringNoMore(group.getModify(), 19), group.getContent());
				bundle.putSerializable(ContentTextAreaActivity.Data_Key_Content, contentString);
				bundle.putSerializable(ContentTextAreaActivity.Data_Key_Top_Image, group.getDrawable());
				bundle.putSerializable(ContentTextAreaActivity.Data_Key_Link, group.getLink());
				ActivityUtils.changeActivity(activity, ContentTextAreaActivity.class, bundle);
			}

			public void setGroup(ForecastNews group) {
				this.group = group;
			}
		}
	}

	/**
	 * 
	 * <Description> 新增读取更多数据
	 * 
	 * @param list
	 */
	public void appendData(List<ForecastNews> list) {
		// A null list is ignored; new items are added into the current list object, which may be
		// the caller's own list.
		if (null != list) {
			groups.addAll(list);
			this.notifyDataSetChanged();
		}
	}

	/**
	 * 
	 * <Description> 刷新记录
	 * 
	 * @param list
	 */
	public void refreshData(List<ForecastNews> list) {
		if (null != list) {
			// Keeps the caller's list itself, so a later appendData adds into that same list.
			groups = list;
			this.notifyDataSetChanged();
		}
	}

	/**
	 * 
	 * <Description> 构造函数
	 * 
	 * @param activity
	 *            当前Activity实例
	 * @param list
	 *            待显示数据
	 */
	public PelrimexAppAdapter(AbstractBaseActivity activity, List<ForecastNews> list) {
		this.activity = activity;
		this.asyncImageLoader = new AsyncImageLoader();
		if (null == list) {
			list = new ArrayList<ForecastNews>();
		}
		this.groups = list;
	}

	public int getCount() {
		return this.groups.size();
	}

	public Object getItem(int item) {
		// Returns null for an empty list; an out-of-range position throws.
		return this.groups.isEmpty() ? null : this.groups.get(item);
	}

	public long getItemId(int id) {
		return groups.isEmpty() ? -1 : groups.get(id).getId();
	}

	public View getView(int position, View convertView, ViewGroup arg2) {
		ItemViewWrapper itemViewWrapper;
		// A new wrapper supplies the container and is stored in its tag; either way the content is
		// rebuilt on every call.
		if (convertView == null) {
			itemViewWrapper = new ItemViewWrapper(position);
			convertView = itemViewWrapper.getItemView();
			convertView.setTag(itemViewWrapper);
		} else {
			itemViewWrapper = (ItemViewWrapper) convertView.getTag();
		}
		itemViewWrapper.switchAndPopulateView(position);
		return convertView;
	}
}
