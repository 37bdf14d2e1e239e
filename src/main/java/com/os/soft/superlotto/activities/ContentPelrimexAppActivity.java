/*
 * Shows a list of ForecastNews items of type "98". doLoadData fetches them through the base
 * loader, and onLoadDataCompleted then finds the list view, formats it and binds the items with a
 * PelrimexAppAdapter. The title is set in onCreate, and no click handling is attached.
 */
package com.os.soft.superlotto.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.os.soft.superlotto.R;
import com.os.soft.superlotto.adapters.PelrimexAppAdapter;
import com.os.soft.superlotto.beans.ForecastNews;
import com.os.soft.superlotto.utils.LayoutUtils;

import java.util.List;

public class ContentPelrimexAppActivity extends OSContentBaseActivity<Void,List<ForecastNews>> {

	public static String Data_Key_Title="title";
	public static String Data_Key_Content="content";
	
	/**
	 * Because the adapter is static, all instances of this activity share it, and each completed
	 * load replaces it with a new one.
	 */
	private static PelrimexAppAdapter adapter=null;
	
	private ListView listview=null;
	
	@Override
	protected boolean isLoaderEnabled() {
		return true;
	}

	@Override
	protected View getContentView() {
		return inflateView(R.layout.lt_page_pelrimex_app);
	}

	@Override
	protected boolean displayLeftLogo() {
		return false;
	}

	@Override
	protected boolean displayRightButton() {
		return false;
	}

	@Override
	protected List<ForecastNews> doLoadData(Void[] params) {
		// The list is filtered by the type string "98"; changing it changes which news items this
		// screen lists.
		return ForecastNews.getNewsListByType("98");
	}

	@Override
	protected void onLoadDataCompleted(List<ForecastNews> result) {
		findViews();
		formatViews();
		populateData(result);
		setEventListeners();
	}

	private void findViews(){
		listview = (ListView)findViewById(R.id.pelrimex_app_listview);
	}
	
	private void formatViews(){
		LayoutUtils.formatListView(this, listview);
	}
	
	private void populateData(List<ForecastNews> result){
		adapter = new PelrimexAppAdapter(this, result);
		listview.setAdapter(adapter);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.pelrimex_app_recommend);
	}

	private void setEventListeners(){
	}
}
