/*
 * Lists draw history records, showing the first record as a highlighted header with a ball panel
 * and every later record as a compact row with its numbers as colored text. Each recycled row is
 * an ItemViewWrapper whose outer LinearLayout swaps its one child between a header layout and a
 * content layout when the position crosses that boundary, then repopulates it. One click listener
 * per wrapper carries the record last bound and opens ContentDrawDetailActivity with it.
 * appendData adds records to the held list and refreshData replaces it; both redraw, and a null
 * argument is ignored.
 */
package com.os.soft.superlotto.adapters;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.pelrimex.common.utils.ActivityUtils;
import com.pelrimex.common.utils.AlgorithmicUtils;
import com.pelrimex.common.utils.StringUtils;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.activities.ContentDrawDetailActivity;
import com.os.soft.superlotto.beans.HistoryData;
import com.os.soft.superlotto.beans.HistoryNumber;
import com.os.soft.superlotto.beans.LotteryNumber;
import com.os.soft.superlotto.components.ResultBallPanel;
import com.os.soft.superlotto.context.AppContext;
import com.os.soft.superlotto.utils.LayoutUtils;

import java.util.ArrayList;
import java.util.List;

public class DrawInfoListAdapter extends BaseAdapter {
	
	private AbstractBaseActivity activity;

	/**
	 * Never null: the constructor turns a null argument into an empty list, and refreshData
	 * ignores null.
	 */
	private List<HistoryData> histories;
	
	public DrawInfoListAdapter(AbstractBaseActivity activity, List<HistoryData> histories){
		this.activity = activity;
		this.histories = histories == null ? new ArrayList<HistoryData>() : histories;
	}
	
	/**
	 * Adds to the held list itself, which may be a list the caller passed to the constructor or to
	 * refreshData.
	 */
	public void appendData(List<HistoryData> autoRefreshHistories) {
		if(autoRefreshHistories != null) {
			histories.addAll(autoRefreshHistories);
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * Keeps the given list by reference, so later appendData calls add to that same list.
	 */
	public void refreshData(List<HistoryData> autoRefreshHistories){
		if(autoRefreshHistories != null) {
			histories = autoRefreshHistories;
			this.notifyDataSetChanged();
		}
	}

	public int getCount() {
		return histories.size();
	}

	/**
	 * An empty list yields null here and -1 below instead of throwing; any other position goes
	 * straight to List.get.
	 */
	public Object getItem(int position) {
		return histories.isEmpty() ? null : histories.get(position);
	}

	public long getItemId(int position) {
		return histories.isEmpty() ? -1 : histories.get(position).getId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewWrapper itemViewWrapper;
		// The wrapper is stored as the tag, so a recycled view keeps its current child and
		// switches only when the new position needs the other kind.
		if(convertView == null){
			itemViewWrapper = new ItemViewWrapper(position);
			convertView = itemViewWrapper.getItemView();
			convertView.setTag(itemViewWrapper);
		}else{
			itemViewWrapper = (ItemViewWrapper) convertView.getTag();
		}
		itemViewWrapper.switchAndPopulateView(position);
		return convertView;
	}
	
	/**
	 * Holds the views of both layouts, but only the set of the child currently attached is in use;
	 * the other set may point at views already removed.
	 */
	private class ItemViewWrapper{
		//表头专用组件
		private LinearLayout headerPeriodContainer;
		private LinearLayout headerNumbersContainer;
		private TextView headerTxtPeriod;
		private TextView headerTxtDrawDate;
		private ResultBallPanel headerNumbers;
		private ImageView headerIndicator;
		
		//内容主要显示组件
		private LinearLayout periodContainer;
		private LinearLayout numbersContainer;
		private TextView txtPeriod;
		private TextView txtDrawDate;
		private TextView txtNumbers;
		private ImageView indicator;
		
		/**
		 * True while the container holds the header layout; the constructor sets it to the
		 * opposite of what the first position needs, so the first switchAndPopulateView always
		 * inflates.
		 */
		private boolean wasHeader;	//当前行是否为表头
		
		private ViewGroup itemView;
		
		private OnItemClickListener onClickListener;
		
		private ItemViewWrapper(int position){
			// Trace: position 0 gives false, so the header branch below sees !wasHeader and
			// inflates; position 3 gives true, so the content branch sees wasHeader and inflates.
			wasHeader = position > 0;
			// This outer layout is the view the list keeps; only its child changes between header
			// and content.
			itemView = new LinearLayout(activity);	//在切换内容或表头时继承该父布局
			onClickListener = new OnItemClickListener();
		}
		
		private ViewGroup getItemView(){
			return itemView;
		}
		
		private void switchAndPopulateView(int position){
			if(position == 0){
				//如果前一行为普通行则移除，然后添加表头
				if(!wasHeader){
					// A fresh layout is inflated on every switch, which also repoints the header
					// fields, so populating writes into the views now attached.
					final View headerView = initializeHeader();
					wasHeader = !wasHeader;
					itemView.removeAllViews();
					itemView.addView(headerView);
				}
				//填充数据
				populateHeader(position);
			}else{
				//如果前一行为表头则移除，然后添加内容
				if(wasHeader){
					final View contentView = initializeContent();
					wasHeader = !wasHeader;
					itemView.removeAllViews();
					itemView.addView(contentView);
				}
				//填充数据
				populateContent(position);
			}
		}
		
		private View initializeHeader() {
			final View itemView = activity.inflateView(R.layout.lt_page_drawinfo_item_highlight);
			final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams
					(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			itemView.setLayoutParams(params);
			
			this.findHeaderViews(itemView);
			
			final int margin = AppContext.getDefaultMargin();
			// Header rows use double the default padding; e.g. margin 10 and default padding 4
			// give 8, so the number row is inset 18 on the left and the indicator gets a left
			// margin of 16.
			final int padding = AppContext.getDefaultPadding() * 2;
			
			headerPeriodContainer.setPadding(margin, padding, 
						margin, 0);// 填充标准
			headerNumbersContainer.setPadding(margin + padding, 0, 
						margin, margin);// 填充标准
			
			headerTxtPeriod.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getItemFontSize());
			headerTxtDrawDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getItemFontSize());
			
			((MarginLayoutParams)headerTxtPeriod.getLayoutParams()).rightMargin = padding;
			
			LayoutUtils.formatDetailIndicator(headerIndicator);
			((MarginLayoutParams)headerIndicator.getLayoutParams()).leftMargin = padding * 2;
			
			// Both layouts share the wrapper's one listener, so a click opens whatever record the
			// last populate call set.
			itemView.setOnClickListener(onClickListener);
			
			return itemView;
		}
		
		private void findContentViews(View itemView){
			//内容主要显示组件
			this.periodContainer= (LinearLayout)itemView.findViewById(R.id.drawinfo_item_periodContainer);
			this.numbersContainer= (LinearLayout)itemView.findViewById(R.id.drawinfo_item_numbersContainer);
			this.txtPeriod = (TextView)itemView.findViewById(R.id.drawinfo_item_period);
			this.txtDrawDate = (TextView)itemView.findViewById(R.id.drawinfo_item_drawdate);
			this.txtNumbers = (TextView)itemView.findViewById(R.id.drawinfo_item_numbers);
			this.indicator = (ImageView)itemView.findViewById(R.id.drawinfo_item_indicator);
		}
		
		private void findHeaderViews(View itemView){
			//表头专用组件
			this.headerPeriodContainer= (LinearLayout)itemView.findViewById(R.id.drawinfo_item_highlight_periodContainer);
			this.headerNumbersContainer= (LinearLayout)itemView.findViewById(R.id.drawinfo_item_highlight_numbersContainer);
			this.headerTxtPeriod = (TextView)itemView.findViewById(R.id.drawinfo_item_highlight_period);
			this.headerTxtDrawDate = (TextView)itemView.findViewById(R.id.drawinfo_item_highlight_drawdate);
			this.headerNumbers = (ResultBallPanel)itemView.findViewById(R.id.drawinfo_item_highlight_numbers);
			this.headerIndicator = (ImageView)itemView.findViewById(R.id.drawinfo_item_highlight_indicator);
		}

		@SuppressWarnings("deprecation")
		private View initializeContent() {
			final View itemView = activity.inflateView(R.layout.lt_page_drawinfo_item);
			final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams
					(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			itemView.setLayoutParams(params);
			
			this.findContentViews(itemView);
			
			final int margin = AppContext.getDefaultMargin();
			// Content rows use the plain default padding and indent the number line by twice the
			// margin; e.g. a margin of 10 gives a left padding of 20 there.
			final int padding = AppContext.getDefaultPadding();
			
			periodContainer.setPadding(margin, padding, 
					margin, padding);// 填充标准
			numbersContainer.setPadding(margin * 2, padding, 
					margin, padding);// 填充标准
			txtPeriod.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getItemFontSize());
			txtDrawDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getItemFontSize());
			txtNumbers.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getContentFontSize());
			
			((MarginLayoutParams)txtPeriod.getLayoutParams()).rightMargin = padding;
			
			LayoutUtils.formatDetailIndicator(indicator);
			
			itemView.setOnClickListener(onClickListener);
			
			return itemView;
		}

		private void populateContent(int position){
			// Reached only for positions above 0, since switchAndPopulateView sends 0 to the
			// header; a null record is logged and the row is left as it was.
			final HistoryData history = histories.get(position);
			if(history == null){
				Log.w(getClass().getName() + "::populateContent", "无法取得当前行数据。 行号：" + position);
				return;
			}
			txtPeriod.setText(activity.getString(R.string.page_drawinfo_period, history.getPeriod()));
			String drawDate = StringUtils.formatSpecificDate(history.getOpendate(), 
					activity.getResources().getString(R.string.format_date_long));
			txtDrawDate.setText(drawDate);
			txtNumbers.setText(this.getNumberSpannableString(history.getNumbers()));
			
			onClickListener.setHistory(history);
		}
		
		/**
		 * Sorts the list in place with LayoutUtils.sortBalls, puts every red number before every
		 * blue one, and colors only the blue part; the red part keeps the view's text color.
		 */
		public SpannableString getNumberSpannableString(List<? extends LotteryNumber> numbers) {
			String redString = "";
			String blueString = "";
			// Each number becomes two zero-padded digits, an ideographic space and an ordinary
			// space, four chars in all; e.g. 7 becomes 07 followed by both spaces.
			String format = "%1$02d\u3000 ";
			if(!AlgorithmicUtils.isEmpty(numbers)){
				LayoutUtils.sortBalls(numbers);
				for(LotteryNumber number : numbers){
					String color = number.getColor();
					// A null or empty color counts as red, and the check ignores case, so any
					// other color string goes into the blue part.
					if(AlgorithmicUtils.isEmpty(color)){
						color = "red";
					}
					if(color.toLowerCase().equals("red")){
						redString += String.format(format, number.getNumber());
					}else{
						blueString += String.format(format, number.getNumber());
					}
				}
			}
			// The color is read through AppContext.activeActivity rather than the adapter's own
			// activity.
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(AppContext
					.activeActivity.getResources().getColor(
							R.color.number_blue));
			SpannableString spanString = new SpannableString(redString
					+ blueString);
			// The span runs from the end of the red text to the end; e.g. reds 3 and 12 with blue
			// 7 give 12 chars, with blue covering 8 to 12.
			spanString.setSpan(colorSpan, redString.length(), (redString + blueString).length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			return spanString;
		}

		private void populateHeader(int position){
			final HistoryData history = histories.get(position);
			if(history == null){
				Log.w(getClass().getName() + "::populateHeader", "无法取得当前行数据。 行号：" + position);
				return;
			}
			headerTxtPeriod.setText(activity.getString(R.string.page_drawinfo_period, history.getPeriod()));
			String drawDate = StringUtils.formatSpecificDate(history.getOpendate(), 
					activity.getResources().getString(R.string.format_date_long));
			headerTxtDrawDate.setText(drawDate);
			final List<HistoryNumber> balls = history.getNumbers();
			// The balls of an earlier bind, such as the latest draw before a search, are cleared
			// first. Color.parseColor throws on an unknown color, while a null or empty color
			// defaults to red as in content rows.
			headerNumbers.clearBalls();
			// Balls are added in the order getNumbers returns them, unlike content rows, which
			// sort before formatting.
			for(HistoryNumber number : balls){
				headerNumbers.addBall(LayoutUtils.ballColor(number), number.getNumber());
			}
			
			onClickListener.setHistory(history);
		}
		
		/**
		 * 内部类，Item视图单击事件监听器 
		 */
		private final class OnItemClickListener implements OnClickListener {
			
			/**
			 * Replaced on every populate, so it holds the record of the position this wrapper last
			 * showed.
			 */
			private HistoryData history;

			@Override
			public void onClick(View v) {
				//将信息传递到ContentDrawDetailActivity
				Bundle bundle = new Bundle();
				// The whole record goes through the Bundle as a Serializable under the key
				// history, so the reading side has to use that same key.
				bundle.putSerializable("history", history);
				
				ActivityUtils.changeActivity(activity,
						ContentDrawDetailActivity.class, bundle);
			}
			
			public void setHistory(HistoryData history){
				this.history = history;
			}
			
		}		
	}
	
}
