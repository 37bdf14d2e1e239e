/*
 * Shows one news item in an expandable drawer: a table row with the item's shortened content and a
 * hidden row holding its id. A click on the table opens the full item in ContentTextAreaActivity.
 * The item is looked up from the id passed in, and an id of 0 or below, or one with no stored
 * news, leaves the default notice text. A click does nothing when the hidden id is "0" or when the
 * lookup finds no item with a positive id.
 */
package com.os.soft.superlotto.components;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.pelrimex.common.utils.ActivityUtils;
import com.pelrimex.common.utils.AlgorithmicUtils;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.activities.ContentTextAreaActivity;
import com.os.soft.superlotto.beans.ForecastNews;
import com.os.soft.superlotto.utils.DrawerUtils;
import com.os.soft.superlotto.utils.LotteryUtils;

public class MainNewsDrawer extends ExpandableDrawer {

	private TextView txtDrawnContent;
	private TextView txtId;
	/**
	 * Id of the item to show; 0 means none.
	 */
	private long newsId = 0;
	private Activity activity;

	public MainNewsDrawer(Context context, Activity activity, boolean expandable, long newsId) {
		super(context, expandable);
		// Both fields are set before addContent(getContent()), which reads them through
		// initTextView.
		this.activity = activity;
		this.newsId = newsId;
		addContent(getContent(), true);
	}

	@Override
	protected View getContent() {
		TableLayout table = new TableLayout(getContext());

		DrawerUtils.formatDrawerContentContainer(getContext(), table);

		// generateTableRowOne adds a single-cell row and returns its TextView; the hidden second
		// row only stores the id for the click handler.
		txtDrawnContent = DrawerUtils.generateTableRowOne(getContext(), table, 19);
		txtId = DrawerUtils.generateTableRowOne(getContext(), table, 21);
		txtId.setVisibility(View.GONE);

		// Fills both rows before the listener is attached and can read txtId.
		initTextView();
		table.setOnClickListener(new View.OnClickListener() {
			// 与上一次点击间隔不足800毫秒时忽略
			private long lastClick = 0;

			@Override
			public void onClick(View v) {
				// Clicks less than 800 ms after the last accepted one are ignored, so one tap
				// opens one detail page.
				if ((System.currentTimeMillis() - lastClick) >= 800L) {
					lastClick = System.currentTimeMillis();

					String newsIdString = txtId.getText().toString();
			         // Stops on an empty id or "0", and again below if the lookup gives no item or
			         // one with an id of 0 or below.
			         if (AlgorithmicUtils.isEmpty(newsIdString) || "0".equals(newsIdString)) {
			           return;
			         } 
			         ForecastNews news = ForecastNews.getNewsById(newsIdString);
			         if (AlgorithmicUtils.isEmpty(news) || news.getId() <= 0) {
			           return;
			         } 
			         Bundle bundle = new Bundle();
			         int typetitle = R.string.notice_default_title;
			         // Type "2" gets the knowledge title and "3" the joke title; any other type
			         // keeps the default title.
			         if("2".equals(news.getType())){
			           typetitle = R.string.notice_knowledge_title;
			          }
			         else if("3".equals(news.getType())){
			           typetitle = R.string.notice_joke_title;
			          } 
			         bundle.putSerializable(ContentTextAreaActivity.Data_Key_Title, activity.getResources().getString(typetitle));
			         String contentString = activity.getResources().getString(R.string.page_notice_detail_content,
			        		 news.getTitle(), news.getModify(), news.getContent());
			         bundle.putSerializable(ContentTextAreaActivity.Data_Key_Content,
			        		 contentString);
			         // A missing or non-numeric type falls back to type 1.
			         int type = 1;
			         try {
			           type = Integer.parseInt(news.getType());
			         } catch (NumberFormatException e) {
			           type = 1;
			         }
			         int imageSrc = getImageSrc(type);
			         bundle.putSerializable(ContentTextAreaActivity.Data_Key_Top_Image, imageSrc);
			         bundle.putSerializable(ContentTextAreaActivity.Data_Key_Link,news.getLink());
					// Opens the detail page with the title, formatted content, top image and link
					// collected in the bundle.
					ActivityUtils.changeActivity(activity,
							ContentTextAreaActivity.class, bundle);
				}
			}
		});

		return table;
	}
	
	/**
	 * Same mapping as in ForecastNewsView: types 1 to 3 are 1-based, and anything above 3 or
	 * 0 or below falls back to type 1.
	 */
	private int getImageSrc(int type){
		Integer[] drawableArray = {R.drawable.lt_page_forecastint_type_1,
				R.drawable.lt_page_forecastint_type_2,R.drawable.lt_page_forecastint_type_3};
		if(type > 0 && type <= drawableArray.length){
			return drawableArray[type - 1];
		}
		return R.drawable.lt_page_forecastint_type_1;
	}

	private void initTextView() {
		// The default text stays when newsId is 0 or below or when no item is found.
		String contentString = activity.getResources().getString(R.string.notice_default_content);
		if(newsId > 0){
			ForecastNews news = ForecastNews.getNewsById(String.valueOf(newsId));
			if(news != null){
				// Drawer text is limited to 30 through LotteryUtils.subStringLength, shorter than
				// the 100 used on the forecast news card.
				contentString = LotteryUtils.subStringLength(news.getContent(), 30);
			}
		}
		txtDrawnContent.setText(contentString);
		// Stores the raw id even when no item was found. For example, newsId 7 with no item still
		// writes "7", and a click then stops at the lookup.
		txtId.setText(String.valueOf(newsId));
	}

}
