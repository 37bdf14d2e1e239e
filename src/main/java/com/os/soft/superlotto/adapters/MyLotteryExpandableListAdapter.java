/*
 * Feeds an expandable list in which each group is one drawn period from the history list, and its
 * children are the bought plans of that period led by a header row. The constructor buckets the
 * plans by period into a SparseArray once, and every other method looks plans up by the period of
 * the group at the given position. Each group reports one extra child: row 0 is a header showing
 * the drawn balls or a not-drawn note, and row n maps to plan index n minus one. Views are built
 * through holder classes kept as view tags, and a child holder swaps its inner layout when a
 * recycled row changes between the header kind and the plan kind. Tapping a plan row opens the
 * detail activity with that plan.
 */
package com.os.soft.superlotto.adapters;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.pelrimex.common.utils.ActivityUtils;
import com.pelrimex.common.utils.ScreenAdapter;
import com.pelrimex.common.utils.StringUtils;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.activities.ContentLotteryDetailActivity;
import com.os.soft.superlotto.beans.BoughtPlan;
import com.os.soft.superlotto.beans.HistoryData;
import com.os.soft.superlotto.beans.HistoryNumber;
import com.os.soft.superlotto.components.ResultBallPanel;
import com.os.soft.superlotto.context.AppContext;
import com.os.soft.superlotto.utils.LayoutUtils;
import com.os.soft.superlotto.utils.LotteryUtils;
import com.os.soft.superlotto.utils.ParseUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义可展开的数据列表适配器。
 */
public class MyLotteryExpandableListAdapter extends BaseExpandableListAdapter {
	/** 当前Activity */
	private AbstractBaseActivity activity;
	/** 历史开奖信息列表 */
	private List<HistoryData> histories;
	/** 已购买彩票列表 */
	private SparseArray<List<BoughtPlan>> plans;
	
	/**
	 * Builds the period-to-plans map once, and a null history list becomes empty. Only periods
	 * present in histories get an entry, so plans whose period matches no history are never shown.
	 * When plans is null or empty the map stays empty, and every group then shows only its header
	 * row. Every plan is compared against every history, so the work grows with histories times
	 * plans.
	 */
	public MyLotteryExpandableListAdapter(AbstractBaseActivity activity, List<HistoryData> histories, List<BoughtPlan> plans) {
		this.activity = activity;
		this.histories = (null == histories) ? new ArrayList<HistoryData>() : histories;
		this.plans = new SparseArray<List<BoughtPlan>>();

		if (null != plans && !plans.isEmpty()) {
			List<BoughtPlan> childrenInGroup;
			for (HistoryData history : this.histories) {
				childrenInGroup = new ArrayList<BoughtPlan>();
				for (BoughtPlan plan : plans) {
					if (history.getPeriod() == plan.getPeriod()) {
						childrenInGroup.add(plan);
					}
				}
				// A period listed twice in histories is put again with the same matching plans, so
				// the later put replaces the earlier one with equal content.
				this.plans.put(history.getPeriod(), childrenInGroup);
			}
		}
	}

	@Override
	public int getGroupCount() {
		return histories.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int count = 0;
		
		// An out-of-range position gives zero children. A period with no map entry falls back to
		// an empty list, so its count is 1; two plans for a period give 3 rows, a header plus two
		// plans.
		if (groupPosition >= 0 && groupPosition < histories.size()) {
			HistoryData history = histories.get(groupPosition);
			//加一个作为标题行。
			count = plans.get(history.getPeriod(), new ArrayList<BoughtPlan>()).size() + 1;
		}
		
		return count;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns null for every position, so the views read histories and plans directly instead
		// of going through this method.
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The group id is the period number, which stays with the data rather than with the
		// position, as hasStableIds claims; -1 marks an out-of-range position.
		long id = -1;
		
		if (groupPosition >= 0 && groupPosition < histories.size()) {
			id = histories.get(groupPosition).getPeriod();
		}
		
		return id;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		long id = -1;
		
		// The header row (child 0) keeps id -1. Other rows look up the map entry without a
		// default. getChildrenCount only offers rows past 0 when the period has plans in the map.
		if (childPosition != 0 && groupPosition >= 0 && groupPosition < histories.size()) {
			int period = histories.get(groupPosition).getPeriod();
			//减一表示第一行为标题行，每个分组的第一行均是标题。
			id = plans.get(period).get(childPosition - 1).getId(); 
		}
		
		return id;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Header rows cannot be selected; plan rows react to taps through the click listener set
		// in populateContent.
		boolean isSelectable = childPosition > 0;
		
		return isSelectable;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewWrapper itemViewWrapper;
		
		// New group rows are inflated and sized once, while recycled rows reuse the holder from
		// the tag and only receive new data.
		if (null == convertView) {
			convertView = activity.inflateView(R.layout.lt_common_plan_history_item_group);
			itemViewWrapper = new GroupViewWrapper(convertView);
			itemViewWrapper.initializeView();
			convertView.setTag(itemViewWrapper);
		} else {
			itemViewWrapper = (GroupViewWrapper) convertView.getTag();
		}
		
		itemViewWrapper.populateViewData(groupPosition, isExpanded);
		
		return convertView;
	}

	/**
	 * 初始化，填充分组包含的一条子项目数据。
	 * 
	 * @param groupPosition		分组索引。
	 * @param childPosition		分组所包含的子行索引。
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewWrapper itemViewWrapper;
		
		if (null == convertView) {
			// The holder starts with an empty LinearLayout, and switchAndPopulateView below fills
			// it with the header or plan layout on this first bind.
			itemViewWrapper = new ChildViewWrapper(childPosition);
			convertView = itemViewWrapper.getItemView();
			convertView.setTag(itemViewWrapper);
		} else {
			itemViewWrapper = (ChildViewWrapper) convertView.getTag();
		}
		
		itemViewWrapper.switchAndPopulateView(groupPosition, childPosition);
		
		return convertView;
	}
	
	private void applyStyle(TextView textView) {
		// Text size is set in raw pixels (COMPLEX_UNIT_PX) from AppContext, so every styled item
		// text shares one size.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getItemFontSize());
	}
	
	/**
	 * 分组项目视图辅助类。
	 */
	private class GroupViewWrapper {
		/** 分组视图的内容容器。 */
		private LinearLayout container;
		/** 彩票期号。 */
		private TextView txtPeriod;
		/** 彩票开奖日期。 */
		private TextView txtDrawnDate;
		/** 展开状态指示箭头。 */
		private ImageView indicator;
		
		private GroupViewWrapper(View itemView) {
			findViews(itemView);
		}
		
		/**
		 * 查找并记录重要的视图组件。
		 * 
		 * @param itemView 视图实例。
		 */
		private void findViews(View itemView) {
			container = (LinearLayout) itemView.findViewById(R.id.planHistory_itemGroup_container);
			txtPeriod = (TextView) itemView.findViewById(R.id.planHistory_itemGroup_period);
			txtDrawnDate = (TextView) itemView.findViewById(R.id.planHistory_itemGroup_drawnDate);
			indicator = (ImageView) itemView.findViewById(R.id.planHistory_itemGroup_indicator);
		}
		
		/**
		 * 初始化分组项的视图组件。
		 * 主要包括边界，文字大小等信息。
		 */
		private void initializeView() {
			int margin = AppContext.getDefaultMargin();
			
			container.setPadding(margin, margin, margin, margin);
			applyStyle(txtPeriod);
			applyStyle(txtDrawnDate);
			
			// The indicator is a square whose side ScreenAdapter computes from 28, and its layout
			// params are changed in place before the row is first returned to the list.
			int width = ScreenAdapter.getInstance().ComputeWidth(28);
			ViewGroup.MarginLayoutParams lpIndicator = (ViewGroup.MarginLayoutParams)indicator.getLayoutParams();
			lpIndicator.width = width;
			lpIndicator.height = width;
			lpIndicator.leftMargin = margin;
		}
		
		/**
		 * 填充分组列表数据。填充内容包括开奖期号和开奖日期。
		 * 
		 * @param position		当前行号。
		 * @param isExpanded	分组列表是否已展开。
		 */
		private void populateViewData(int position, boolean isExpanded) {
			HistoryData history = histories.get(position);

			// Guards against a null element in histories; the row then keeps whatever text it
			// showed before.
			if (null == history) {
				Log.w(getClass().getName() + "::populateViewData", "无法取得当前行数据。 行号：" + position);
			} else {
				int period = history.getPeriod();
				String drawnDate = history.getOpendate();
			
				txtPeriod.setText(activity.getString(R.string.page_drawinfo_period, period));
				// An empty or null open date shows the no-date text instead of being passed to the
				// formatter.
				if (!TextUtils.isEmpty(drawnDate)) {
					drawnDate = StringUtils.formatSpecificDate(drawnDate, activity.getResources().getString(R.string.format_date_short));
					txtDrawnDate.setText(activity.getString(R.string.page_forecasthistory_drawndate, drawnDate));
				} else {
					txtDrawnDate.setText(activity.getString(R.string.page_forecasthistory_nodrawndate));
				}
				
				if (isExpanded) {
					//向下箭头
					indicator.setImageResource(R.drawable.arrow_down);
				} else {
					//向右箭头
					indicator.setImageResource(R.drawable.arrow_right);
				}
			}
		}
	}
	
	/**
	 * 子项目视图辅助类。
	 */
	private class ChildViewWrapper {
		/** 项目视图容器 */
		private ViewGroup itemView;
		
		//==============项目行数据==============
		/** 项目行内容视图的容器 */
		private LinearLayout container;
		/** 购买时间信息。 */
		private TextView txtCreatedDate;
		/** 购买来源类型 */
		private TextView txtSourceType;
		/** 获奖级别信息。 */
		private TextView txtAwardInfo;
		//==============项目行数据==============
		
		//==============标题行数据==============
		/** 标题描述。开奖时间或开奖号码。 */
		private TextView txtHeaderDescription;
		/** 开奖号码列表。 */
		private ResultBallPanel headerDrawnNumbers;
		//==============标题行数据==============
		
		/** 项目行父视图 */
		private View contentContainer;
		/** 详情指示器 */
		private ImageView imgDetail;
	
		/** 视图行是否为标题行。 */
		private boolean wasHeader;
		
		private ViewGroup getItemView() {
			return itemView;
		}
		
		private ChildViewWrapper(int childPosition) {
			// Starts with the opposite of the row kind, so child 0 gives false. The first
			// switchAndPopulateView call therefore always sees a mismatch and builds the matching
			// layout.
			wasHeader = childPosition > 0;
			itemView = new LinearLayout(activity);
		}
		
		/**
		 * 查找并记录项目行重要的视图组件。
		 * 
		 * @param itemView 视图实例。
		 */
		private void findContentViews(View itemView) {
			container = (LinearLayout)itemView.findViewById(R.id.mylottery_item_container);
			txtCreatedDate = (TextView)itemView.findViewById(R.id.mylottery_item_createdDate);
			txtSourceType = (TextView)itemView.findViewById(R.id.mylottery_item_sourceType);
			txtAwardInfo = (TextView)itemView.findViewById(R.id.mylottery_item_awardInfo);
			imgDetail = (ImageView)itemView.findViewById(R.id.mylottery_item_detail);
		}
		
		/**
		 * 填充子行列表数据，以及决定显示标题行还是项目内容行。
		 * 
		 * @param groupPosition			分组索引。
		 * @param childPosition			分组行索引。
		 */
		private void switchAndPopulateView(int groupPosition, int childPosition) {
			// A recycled row can come back as the other kind. The inner view is then rebuilt and
			// the flag flipped, while a row of the same kind only gets new data. Each rebuild
			// replaces the header or content field references, so the fields of the other kind
			// point at views that are no longer shown.
			if (0 == childPosition) {
				if (!wasHeader) {
					View headerView = initializeHeader();
					wasHeader = !wasHeader;
					itemView.removeAllViews();
					itemView.addView(headerView);
				}
				populateHeader(groupPosition);
			} else {
				if (wasHeader) {
					View contentView = initializeContent();
					wasHeader = !wasHeader;
					itemView.removeAllViews();
					itemView.addView(contentView);
				}
				populateContent(groupPosition, childPosition);
			}
		}
		
		/**
		 * 初始化标题视图行，包括视图边界等其它信息。
		 * 
		 * @return	标题视图行。
		 */
		private View initializeHeader() {
			int margin = AppContext.getDefaultMargin();
			int padding = AppContext.getDefaultPadding();
			
			LinearLayout container = new LinearLayout(activity);
			LinearLayout.LayoutParams lpContainer = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			container.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.item_head_bg));
			container.setLayoutParams(lpContainer);
			container.setGravity(Gravity.CENTER_VERTICAL);
			// Left padding is twice the margin, and top and bottom are margin minus padding; with
			// margin 10 and padding 4 this gives 20, 6, 4, 6.
			container.setPadding(margin * 2, margin - padding, padding, margin - padding);
			View result = container;
			
			txtHeaderDescription = new TextView(activity);
			LinearLayout.LayoutParams lpDescription = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lpDescription.rightMargin = padding;
			txtHeaderDescription.setLayoutParams(lpDescription);
			txtHeaderDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getItemFontSize());
			txtHeaderDescription.setTextColor(activity.getResources().getColor(R.color.expandable_item_head));
			container.addView(txtHeaderDescription);
			
			headerDrawnNumbers = new ResultBallPanel(activity);
			// Width 0 with weight 1 lets the ball panel take the width left over after the
			// description text.
			LinearLayout.LayoutParams lpDrawnNumbers = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
			lpDrawnNumbers.weight = 1;
			headerDrawnNumbers.setLayoutParams(lpDrawnNumbers);
			headerDrawnNumbers.setMultiMode(false);
			headerDrawnNumbers.setEventOn(false);
			container.addView(headerDrawnNumbers);

			return result;
		}
		
		/**
		 * 初始化子行视图，调整视图的边界调整等信息。
		 * 
		 * @return	子行视图。
		 */
		private View initializeContent() {
			// A fresh plan layout is inflated each time a row switches from the header kind to the
			// plan kind.
			contentContainer = activity.inflateView(R.layout.lt_page_mylottery_item);
			ViewGroup.LayoutParams lpContainer =
					new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			contentContainer.setLayoutParams(lpContainer);
			
			// This must run before the margin code below, since container and the text fields are
			// looked up inside the newly inflated layout.
			findContentViews(contentContainer);
			
			//设置视图边界等信息。
			int margin = AppContext.getDefaultMargin();
			container.setPadding(0, margin, margin, margin);
			// Every direct child of the row container gets the same right margin; the cast relies
			// on each child having margin-capable layout params, as children of a LinearLayout do.
			for (int i = 0; i < container.getChildCount(); i++) {
				View child = container.getChildAt(i);
				((ViewGroup.MarginLayoutParams)child.getLayoutParams()).rightMargin = margin;
			}
			
			applyStyle(txtCreatedDate);
			applyStyle(txtSourceType);
			applyStyle(txtAwardInfo);
			((ViewGroup.MarginLayoutParams)txtCreatedDate.getLayoutParams()).leftMargin = margin * 2;
			((ViewGroup.MarginLayoutParams)txtSourceType.getLayoutParams()).leftMargin = margin * 2;
			LayoutUtils.formatDetailIndicator(imgDetail);
			
			return contentContainer;
		}
		
		/**
		 * 填充分组标题数据。
		 * 
		 * @param groupPosition	分组索引。
		 */
		private void populateHeader(int groupPosition) {
			HistoryData history = histories.get(groupPosition);
			//如果开奖号码为空
			if (null == history.getNumbers() || history.getNumbers().isEmpty()) {
				// An undrawn period shows the draw-time text and hides the ball panel. A drawn one
				// sets the panel visible again, because a recycled header may have hidden it.
				txtHeaderDescription.setText(R.string.page_planhistory_drawtime);
				headerDrawnNumbers.setVisibility(View.GONE);
			} else {
				txtHeaderDescription.setText(R.string.page_planhistory_drawnumbers);
				headerDrawnNumbers.setVisibility(View.VISIBLE);
				// A recycled header still holds the balls of the group it showed before.
				headerDrawnNumbers.clearBalls();
				for (HistoryNumber num : history.getNumbers()) {
					// Each ball's color comes from a color string parsed by Color.parseColor. That
					// call throws on a string it cannot parse; a number with no color counts as red.
					headerDrawnNumbers.addBall(LayoutUtils.ballColor(num), num.getNumber());
				}
			}
		}
		
		/**
		 * 填充子行数据。
		 * 
		 * @param groupPosition		分组索引。
		 * @param childPosition		子行索引。
		 */
		private void populateContent(int groupPosition, int childPosition) {
			// Child rows start at 1 because row 0 is the header, so childPosition 1 reads plan
			// index 0.
			int rowIndex = childPosition - 1;
			HistoryData history = histories.get(groupPosition);
			final BoughtPlan plan = plans.get(history.getPeriod()).get(rowIndex);
			
			//数据不一致时
			if (null == plan) {
				Log.w("PelrimexAndroidCommon", "无法取得当前行数据。 groupPosition: " + groupPosition + ", childPosition: " + childPosition);
			} else {
				String createdDate = StringUtils.formatSpecificDateTime(plan.getCreatedate(), activity.getResources().getString(R.string.format_date_short));
				txtCreatedDate.setText(createdDate);
				// 填充彩票数据的数据来源。
				txtSourceType.setText(ParseUtil.parseFlagColumn(plan.getSourcetype(), "sourcetypegroup"));
				//如果开奖号码为空，则获奖级别栏提示【未开奖】
				if (history.getNumbers() == null || history.getNumbers().isEmpty()) {
					txtAwardInfo.setText(activity.getString(R.string.lottery_hasnotdrawn));
				} else {
					int awardLevel = plan.getAwardlevel();
					// Only levels 1 to 8 get a text from LotteryUtils; zero, negative or larger
					// values show the no-award text.
					if (awardLevel > 0 && awardLevel < 9) {
						txtAwardInfo.setText(LotteryUtils.getAwardLevelText(activity, awardLevel));	
					} else {
						txtAwardInfo.setText(activity.getString(R.string.lt_noaward));
					}
				}
				
				// A new listener replaces the previous one on every bind, so a recycled row always
				// opens the plan it currently shows.
				container.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The period's history is attached to the plan before the plan goes into
						// the bundle under the key plan, so the detail activity receives both in
						// one Serializable.
						plan.setHistoryData(history);
						
						Bundle bundle = new Bundle();
						bundle.putSerializable("plan", plan);
						
						ActivityUtils.changeActivity(activity, ContentLotteryDetailActivity.class, bundle);
					}
				});
			}
		}
	}
}
