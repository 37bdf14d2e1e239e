/*
 * Stacks expandable drawers vertically and, through one shared click listener, lets an expanded
 * drawer take the leftover height while the others collapse to their natural size. Only the
 * constructor that takes the drawer array sets up the drawers and the listener; the other two
 * leave drawers null, which the listener checks for.
 */
package com.os.soft.superlotto.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class FrontPageDrawers extends LinearLayout {
	
	private ExpandableDrawer[] drawers;

	public FrontPageDrawers(Context context) {
		super(context);
	}

	public FrontPageDrawers(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FrontPageDrawers(Context context, ExpandableDrawer[] drawerSequence) {
		super(context);
		this.drawers = drawerSequence;
		setOrientation(VERTICAL);
		PanelOnClickListener panelOnClickListener = new PanelOnClickListener();
		for (ExpandableDrawer drawer : drawerSequence) {
			addView(drawer);
			drawer.setPanelOnClickListener(panelOnClickListener);
		}
	}

	public class PanelOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The listener is only set on drawers, so v is the clicked drawer, and isExpanded is
			// read as the state to lay out for.
			ExpandableDrawer drawerToExpand = (ExpandableDrawer) v;
			if (drawerToExpand.isExpanded()) {
				// Height 0 with weight 1 makes the drawer fill whatever height its wrap-content
				// siblings leave.
				drawerToExpand.getLayoutParams().height = 0;
				((LinearLayout.LayoutParams) drawerToExpand.getLayoutParams()).weight = 1;
				if (drawers != null && drawers.length > 0) {
					for (ExpandableDrawer drawerToCollapse : drawers) {
						if (drawerToCollapse != drawerToExpand) {
							drawerToCollapse.collapse();
							// Each other drawer collapses and goes back to wrap content with
							// weight 0. For example, with three drawers, expanding the second
							// leaves the first and third at their collapsed size.
							drawerToCollapse.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
							((LinearLayout.LayoutParams) drawerToCollapse.getLayoutParams()).weight =0 ;
						}
					}
				}
			} else {
				// A drawer that is not expanded returns to its own content height.
				drawerToExpand.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
				((LinearLayout.LayoutParams) drawerToExpand.getLayoutParams()).weight = 0;
			}
		}
	}
}
