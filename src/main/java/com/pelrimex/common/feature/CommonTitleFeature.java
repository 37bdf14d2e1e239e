package com.pelrimex.common.feature;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.os.soft.superlotto.R;

/**
 * Title bar around the page: the layout common_title becomes the window's content, and the
 * activity's own content goes into its inner container.
 */
public class CommonTitleFeature extends Feature {

	/**
	 * Short keys for getComponent: the title text, the left button and the right button container.
	 */
	public static final int Component_Title = 223;
	/**
	 * Any other id passed to getComponent is used directly as a view id inside the title layout.
	 */
	public static final int Component_LeftButton = 423;
	public static final int Component_RightContainer = 523;

	private View titleView;

	public CommonTitleFeature(AbstractBaseActivity act) {
		super(act);
	}

	@Override
	public int getFeatureType() {
		return FeatureType.TitleFeature;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The title layout replaces the window content, so it must be inflated before anything is
		// put inside it.
		titleView = targetActivity.inflateView(R.layout.common_title);
		targetActivity.getWindow().setContentView(titleView);
	}

	/**
	 * Returns a view of the title bar, by the short keys above or by its id.
	 */
	public View getComponent(int id) {
		switch (id) {
		case Component_Title:
			id = R.id.commontitle_txtTitle;
			break;
		case Component_LeftButton:
			id = R.id.commontitle_btnLeftBaseButton;
			break;
		case Component_RightContainer:
			id = R.id.commontitle_layoutRightButtonContainer;
			break;
		default:
			break;
		}
		// Before onCreate there is no title view and the result is null.
		return titleView == null ? null : titleView.findViewById(id);
	}

	public void setTitle(CharSequence title) {
		TextView txtTitle = (TextView) getComponent(Component_Title);
		// setTitle does nothing when called before onCreate.
		if (txtTitle != null) {
			txtTitle.setText(title);
		}
	}
}
