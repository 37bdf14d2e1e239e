/*
 * Base for collapsible sections: a clickable header row with an icon, a caption and an optional
 * arrow, with one content view stacked below it. Subclasses build the content in getContent and
 * hand it to addContent, which also sets the starting state; the base class never calls getContent
 * itself. When the drawer is expandable, tapping the header flips between expand and collapse,
 * which change the content's visibility, swap the arrow image and record the state, then an
 * optional outside listener is notified. A drawer built as not expandable has no arrow and ignores
 * expand and collapse.
 */
package com.os.soft.superlotto.components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.context.AppContext;

public abstract class ExpandableDrawer extends LinearLayout {
	private ImageView img;
	private TextView text;
	private LinearLayout drawerPanel;
	private ImageView indicator;
	
	private View content;
	
	private boolean isExpanded;
	private OnClickListener panelOnClickListener;
	
	private boolean expandable;
	
	public ExpandableDrawer(Context context) {
		this(context, null, true);
	}
	
	public ExpandableDrawer(Context context, boolean expandable) {
		this(context, null, expandable);
	}
	
	public ExpandableDrawer(Context context, AttributeSet attrs) {
		this(context, attrs, true);
	}
	
	/**
	 * Every constructor ends up here, with attrs null when the view is created from code. Vertical
	 * orientation puts the header first and any content added later underneath it.
	 */
	public ExpandableDrawer(Context context, AttributeSet attrs, boolean expandable) {
		super(context, attrs);
		this.expandable = expandable;
		this.setOrientation(LinearLayout.VERTICAL);
		
		initializePanel(context, expandable);
		
		this.addView(drawerPanel);
		
		if (expandable) {
			drawerPanel.setOnClickListener(new DrawerOnClickListener());
		}
	}
	
	private void initializePanel(Context context, boolean initializeExpandedButton) {
		// Twice the default padding serves as both the header's top and bottom padding and the
		// caption's side margins.
		int imgSize = AppContext.getDefaultPadding() * 2;
		int margins = AppContext.getDefaultMargin();
		
		drawerPanel = new LinearLayout(context);
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		drawerPanel.setLayoutParams(layout);
		drawerPanel.setBackgroundResource(R.drawable.lt_common_titlebar_border_selector);
		drawerPanel.setOrientation(LinearLayout.HORIZONTAL);
		drawerPanel.setPadding(margins, imgSize, margins, imgSize);
		
		img = new ImageView(context);
		LinearLayout.LayoutParams imgLayout = new LinearLayout.LayoutParams(ScreenAdapter.getInstance().ComputeWidth(32), ScreenAdapter.getInstance().ComputeWidth(32));
		imgLayout.gravity = Gravity.CENTER_VERTICAL;
		img.setLayoutParams(imgLayout);
		
		text = new TextView(context);
		// Zero width with weight 1 lets the caption fill the space between the icon and the arrow,
		// which pushes the arrow to the right edge.
		LinearLayout.LayoutParams txtLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		txtLayout.gravity = Gravity.CENTER_VERTICAL|Gravity.LEFT;
		txtLayout.leftMargin = imgSize;
		txtLayout.rightMargin = imgSize;
		text.setLayoutParams(txtLayout);
		
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)AppContext.getContentFontSize());
		text.setTextColor(getResources().getColor(R.color.text_caption));
		
		drawerPanel.addView(img);
		drawerPanel.addView(text);
		
		// The arrow exists only when this flag is true. The constructor passes the same value as
		// expandable, so collapse and expand, which check expandable first, never touch a null
		// indicator.
		if (initializeExpandedButton) {
			indicator = new ImageView(context);
			LinearLayout.LayoutParams indicatorLayout = new LinearLayout.LayoutParams(ScreenAdapter.getInstance().ComputeWidth(32), ScreenAdapter.getInstance().ComputeWidth(32));
			indicatorLayout.gravity = Gravity.CENTER_VERTICAL;
			indicator.setLayoutParams(indicatorLayout);
			
			indicator.setImageResource(R.drawable.arrow_right);
			
			drawerPanel.addView(indicator);
		}
	}
	
	public void setImgResId(int resId) {
		img.setImageResource(resId);
	}
	
	public CharSequence getText() {
		return text.getText();
	}
	
	public boolean isExpanded() {
		return isExpanded;
	}
	
	public void setText(CharSequence txt) {
		text.setText(txt);
	}
	
	public void setPanelOnClickListener(OnClickListener panelOnClickListener) {
		this.panelOnClickListener = panelOnClickListener;
	}
	
	/**
	 * The view is appended below the header and kept as the content that expand and collapse show
	 * or hide. A subclass calls this after setting its own fields.
	 */
	protected void addContent(View view, boolean expand) {
		this.addView(view);
		content = view;
		if (expand) {			
			this.expand();
		} else {
			this.collapse();
		}
	}
	
	protected abstract View getContent();
	
	/**
	 * This does nothing for a drawer that is not expandable, so isExpanded stays false and the
	 * content keeps its current visibility.
	 */
	public void collapse() {
		if (expandable) {
			if (content != null && content.getVisibility() == View.VISIBLE) {
				content.setVisibility(View.GONE);
			}

			indicator.setImageResource(R.drawable.arrow_right);
			isExpanded = false;
		}
	}
	
	public void expand() {
		if (expandable) {
			if (content != null && content.getVisibility() == View.GONE) {
				content.setVisibility(View.VISIBLE);
			}

			indicator.setImageResource(R.drawable.arrow_down);

			isExpanded = true;
		}
	}
	
	/**
	 * The state flips first, so the outside listener sees the new isExpanded value. The listener
	 * is given the drawer itself, not the header row that was tapped.
	 */
	private final class DrawerOnClickListener implements OnClickListener {
		public void onClick(View view) {
			if (isExpanded) {
				collapse();	
			} else {
				expand();		
			}
			
			if (panelOnClickListener != null) {
				panelOnClickListener.onClick(ExpandableDrawer.this);
			}
		}
	}
}
