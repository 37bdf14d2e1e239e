/*
 * Builds and drives a news card for the forecast page: getView inflates the layout, and getContent
 * fills and styles it, shows a type "1" news item, makes the card open that item's detail page on
 * click, and starts a timer that rotates the item. Timer ticks run off the UI thread and only post
 * a Message. The handler applies each message, so every view update happens on the handler's
 * thread. The hidden txtId view carries the id of the item on screen from setTextContent to the
 * click handler. stop() sets a flag that makes the next tick cancel the timer.
 */
package com.os.soft.superlotto.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.pelrimex.common.utils.ActivityUtils;
import com.pelrimex.common.utils.AlgorithmicUtils;
import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.activities.ContentTextAreaActivity;
import com.os.soft.superlotto.beans.ForecastNews;
import com.os.soft.superlotto.context.AppContext;
import com.os.soft.superlotto.utils.LayoutUtils;
import com.os.soft.superlotto.utils.LotteryUtils;

import java.util.Timer;
import java.util.TimerTask;

public class ForecastNewsView {
	private ImageView newsImg;
	private TextView newsTitle;
	private TextView newsTime;
	private View newsView;
	private TextView txtDrawnContent;
	private TextView txtId;
	private Context context;
	/**
	 * Period number formatted into the drawInfo line by every setTextContent call, with or without
	 * news.
	 */
	private int period;
	private Activity activity;
	
	TextView drawInfo;
	private Timer timer = null;
	/**
	 * Set by stop() on the caller's thread and read by the timer task on the timer thread; once it
	 * is true, the next tick asks the handler to cancel the timer.
	 */
	private boolean isStop = false;

	/**
	 * Created with the no-argument constructor, so it delivers messages on the thread that builds
	 * this object; what 1 rotates the news and any other value cancels the timer.
	 */
	final Handler handler = new Handler() {  
        public void handleMessage(Message msg) { // 在UI线程中轮换显示资讯
            switch (msg.what) {  
            case 1: // 表示任务执行中  	
            	ForecastNews news = new ForecastNews();
            	// count starts at 2, so the first tick shows type "2" and the second shows type
            	// "3". From then on count exceeds 3, and every tick shows type "1" again.
            	if(count <= 3 )
            	{
            		news = ForecastNews.getNewsByType(String.valueOf(count));
            	}else
            	{
            		news = ForecastNews.getNewsByType("1");
            	}
            	setTextContent(news);
            	count  ++ ;
            	break;
            default:  
            	// Reached when the task saw isStop; cancelling discards the pending schedule, so
            	// no more ticks arrive.
            	timer.cancel(); // 已停止,取消定时器
                break;  
            }  
            super.handleMessage(msg);  
        }  
    };  
	
	public ForecastNewsView(Context context,Activity activity,int period)
	{
		this.activity = activity;
		this.context = context;
		this.period = period;
	}
	/**
	 * Must run before getContent, which looks up every child view in the newsView inflated here.
	 */
	public View getView() {
		newsView = ((AbstractBaseActivity)this.context)
				.inflateView(R.layout.lt_common_newsview);
		return newsView;
	}

	/**
	 * Binds the child views, applies sizes from AppContext and ScreenAdapter, shows the first
	 * item, wires the click and starts the rotation timer; each call starts a new Timer.
	 */
	public View getContent() {

		int margin = AppContext.getDefaultMargin();
		int padding = AppContext.getDefaultPadding();
		
		LinearLayout newsContainer = (LinearLayout) newsView
				.findViewById(R.id.newsview_container);
		ImageView drawInfo_img = (ImageView) newsView
				.findViewById(R.id.newsview_drawInfo_img);
		drawInfo = (TextView) newsView
				.findViewById(R.id.newsview_drawInfo);
		newsTitle = (TextView) newsView.findViewById(R.id.newsview_title);
		newsImg = (ImageView) newsView.findViewById(R.id.newsview_image);
		txtDrawnContent = (TextView) newsView.findViewById(R.id.newsview_notice);
		newsTime = (TextView) newsView.findViewById(R.id.newsview_time);
		
		// Side margins plus top padding, with no bottom padding.
		newsContainer.setPadding(margin, padding, margin, 0);
		
		((ViewGroup.MarginLayoutParams) drawInfo_img.getLayoutParams()).width = ScreenAdapter
				.getInstance().ComputeWidth(24);
		((ViewGroup.MarginLayoutParams) drawInfo_img.getLayoutParams()).width = ScreenAdapter
				.getInstance().ComputeWidth(24);
		

		((ViewGroup.MarginLayoutParams) drawInfo_img.getLayoutParams()).leftMargin = margin;
		((ViewGroup.MarginLayoutParams) newsImg.getLayoutParams()).height = ScreenAdapter
				.getInstance().ComputeWidth(134);
		
		// Runs after the fixed image sizes are set and gives every TextView in nested
		// LinearLayouts the content font size and margins.
		formatTextView(newsContainer);
		
		// Never added to a layout; it only stores the id text, and it has to exist before
		// setTextContent writes to it.
		txtId = new TextView(activity);
		txtId.setVisibility(View.GONE);
		
		// The initial item is type "1", which is why count begins at 2.
		setTextContent(ForecastNews.getNewsByType("1"));
		
		newsContainer.setOnClickListener(new View.OnClickListener(){
			// 与上一次点击间隔不足800毫秒时忽略
			private long lastClick = 0;

			@Override
			public void onClick(View v) {
				// Clicks less than 800 ms after the last accepted one are dropped, so a double tap
				// opens only one page.
				if ((System.currentTimeMillis() - lastClick) >= 800L) {
					lastClick = System.currentTimeMillis();
					 String newsIdString = txtId.getText().toString();
			         // setTextContent writes "0" when there is no news, so in that case a click on
			         // the card does nothing.
			         if (AlgorithmicUtils.isEmpty(newsIdString) || "0".equals(newsIdString)) {
			           return;
			         } 
			         ForecastNews news = ForecastNews.getNewsById(newsIdString);
			         if (AlgorithmicUtils.isEmpty(news) || news.getId() <= 0) {
			           return;
			         } 
			         Bundle bundle = new Bundle();
			         // Types "2" and "3" pick their own page titles; any other type, including
			         // null, keeps the default title.
			         int typetitle = R.string.notice_default_title;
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
			         // The detail page's top image uses the same type-to-drawable mapping as the
			         // card itself.
			         int imageSrc = getImageSrc(Integer.valueOf(news.getType()));
			         bundle.putSerializable(ContentTextAreaActivity.Data_Key_Top_Image, imageSrc);
			         bundle.putSerializable(ContentTextAreaActivity.Data_Key_Link,news.getLink());
			         ActivityUtils.changeActivity(activity, ContentTextAreaActivity.class,bundle);
				}
			}
			
		});
	    
	    // Runs on the Timer's background thread, so it touches no views and only posts what 0 or 1
	    // to the handler.
	    TimerTask task = new TimerTask(){
	          public void run() {     
	              Message message = new Message();     
	              if(isStop){//已经停止,通知取消定时器      
	                  message.what = 0;       
	              }else{//未停止,切换下一条资讯      
	                  message.what = 1;      
	              } 
	              handler.sendMessage(message);    
	            }
	        };  
	        
          // A daemon timer, so it does not keep the process alive; the first tick comes 10000 ms
          // after this call and then every 10000 ms.
          this.timer = new Timer(true); 
          this.timer.schedule(task,10000, 10000);          
	      
		return newsContainer;
	}

	/**
	 * Recurses only into LinearLayout children. A TextView tagged "newsdrawinfo" gets margins
	 * (margin/2, margin, margin, margin), and every other TextView gets (margin, 2*padding,
	 * margin, 2*padding). For example, margin 10 and padding 4 give 5,10,10,10 and 10,8,10,8.
	 */
	private void formatTextView(LinearLayout container) {
		int margin = AppContext.getDefaultMargin();
		int padding = AppContext.getDefaultPadding();

		for (int i = 0; i < container.getChildCount(); i++) {
			View view = container.getChildAt(i);
			if (view instanceof TextView) {
				((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX,
						AppContext.getContentFontSize());
				if(view.getTag() != null &&  view.getTag().toString().equals("newsdrawinfo")){
					((ViewGroup.MarginLayoutParams) view.getLayoutParams())
					.setMargins(margin/2, margin, margin, margin);
				}else
				{
					((ViewGroup.MarginLayoutParams) view.getLayoutParams())
					.setMargins(margin, padding*2, margin, padding*2);
				}				
			} else if (view instanceof LinearLayout) {
				formatTextView((LinearLayout) view);
			}
		}
	}

	/**
	 * Type of the next item the handler shows; see the trace in handleMessage.
	 */
	private int count = 2;
    
	/**
	 * Takes effect at the next tick, up to 10000 ms later, when the task posts what 0.
	 */
	public void stop(){
		isStop = true;
	}
	
	/**
	 * Maps a 1-based type to its drawable: type 2 gives index 1, the second drawable, and types
	 * above 3 fall back to the first.
	 */
	private int getImageSrc(int type){
		Integer[] drawableArray = {R.drawable.lt_page_forecastint_type_1,
				R.drawable.lt_page_forecastint_type_2,R.drawable.lt_page_forecastint_type_3};
		if(type <= drawableArray.length){
			return drawableArray[type - 1];
		}
		return R.drawable.lt_page_forecastint_type_1;
	}
	private void setTextContent(ForecastNews news){

		// With no news, the card shows the default title, text and footer and a placeholder image
		// padded inside a black background. The id is set to "0", so clicks are ignored.
		if(news == null){
			drawInfo.setText(context.getString(R.string.page_forecast_period_info, period));
			newsTitle.setText(activity.getResources().getString(R.string.notice_default_title));
			txtDrawnContent.setText(activity.getResources().getString(R.string.notice_default_content));
			newsImg.setImageDrawable(activity.getResources().getDrawable(R.drawable.news_nodata));
			newsImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.black));
			newsImg.setPadding(ScreenAdapter.getInstance().ComputeWidth(176), 
					ScreenAdapter.getInstance().ComputeWidth(32), 
					ScreenAdapter.getInstance().ComputeWidth(176), 
					ScreenAdapter.getInstance().ComputeWidth(32));
			newsTime.setText(activity.getResources().getString(R.string.notice_default_biko));
			txtId.setText("0");
		}else
		{
			txtId.setText(news.getId()+"");
			// Card text is limited to 100 through LotteryUtils.subStringLength; the full content
			// goes to the detail page.
			txtDrawnContent.setText(LotteryUtils.subStringLength(news.getContent(), 100));
			drawInfo.setText(context.getString(R.string.page_forecast_period_info, period));
			newsTitle.setText(news.getTitle());
			newsTime.setText(news.getBiko());
			// Clears the foreground image so that the rounded type drawable set as background
			// shows; the news type must parse as an integer here.
			newsImg.setImageDrawable(null);
			
			Drawable drawable = context.getResources().getDrawable( this.getImageSrc(Integer.valueOf(news.getType())));
			// Assumes the type drawable is a BitmapDrawable; LayoutUtils.toRoundCorner rounds its
			// bitmap with radius 10.
			BitmapDrawable bit = new BitmapDrawable(LayoutUtils.toRoundCorner(((BitmapDrawable)drawable).getBitmap(), 10));
			newsImg.setBackgroundDrawable(bit);
		}
	}
	
	
}
