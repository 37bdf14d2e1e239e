/*
 * Generic screen that shows a title and a block of text from the intent extras, with an optional
 * image above the text and an optional link button below it. The image is shown only for a
 * positive resource id and is drawn with rounded corners. The button appears only for a non-empty
 * link; tapping it opens ContentCommonWebViewActivity with the link and a title built from the
 * page title.
 */
package com.os.soft.superlotto.activities;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelrimex.common.utils.ActivityUtils;
import com.pelrimex.common.utils.AlgorithmicUtils;
import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.context.AppContext;
import com.os.soft.superlotto.utils.LayoutUtils;

/**
 * <p>
 * 纯文本显示区域。
 * </p>
 *
 * - 使用注意：

 * 是否显示超链接按代码控制。
 * 
 */
public class ContentTextAreaActivity extends OSContentBaseActivity<Void, Void> {
	/**
	 * Extras keys read in onCreate; callers such as ContentScoreDetailActivity use them to fill
	 * the bundle.
	 */
	public static String Data_Key_Title = "title";
	public static String Data_Key_Content = "content";
	public static String Data_Key_Top_Image = "image";
	public static String Data_Key_Link = "link";
	
	@Override
	protected boolean isLoaderEnabled() {
		return false;
	}
	
	@Override
	protected View getContentView() {
		return inflateView(R.layout.lt_common_text_area);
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();
		String title = bundle.getString(Data_Key_Title);
		String content = bundle.getString(Data_Key_Content);
		// getInt yields 0 when no image was passed, which setText treats as no image.
		int image = bundle.getInt(Data_Key_Top_Image);
		String link = bundle.getString(Data_Key_Link);
		setText(title, content, image, link);
	}

	private void setText(final String title, String content, int image, final String link) {
		TextView txt = (TextView) findViewById(R.id.textarea_text);
		Button btnlink = (Button) findViewById(R.id.textarea_link);
		ImageView imageView = (ImageView) findViewById(R.id.textarea_image);
		ScrollView container = (ScrollView) findViewById(R.id.textarea_container);
		
		int margin = AppContext.getDefaultMargin();
		container.setPadding(margin, margin, margin, margin);
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppContext.getContentFontSize());
		LayoutUtils.formatHighlightButton(this, btnlink);
		
		this.setTitle(title);
		txt.setText(content);
		// Only a positive id shows the image, at full width and with a height scaled from 134 by
		// ScreenAdapter.
		if (image > 0) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			int deviceWidth = ScreenAdapter.getInstance().getDeviceWidth();
			int defaultPadding = AppContext.getDefaultPadding();
			TableRow.LayoutParams params = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.height = ScreenAdapter.getInstance().ComputeWidth(134);
			imageView.setLayoutParams(params);
			((ViewGroup.MarginLayoutParams) imageView.getLayoutParams()).setMargins(margin, margin, margin, margin);
			
			imageView.setPadding(ScreenAdapter.getInstance().ComputeWidth(176),
					ScreenAdapter.getInstance().ComputeWidth(32),
					ScreenAdapter.getInstance().ComputeWidth(176),
					ScreenAdapter.getInstance().ComputeWidth(32));

			if (image != 0) {
				imageView.setImageDrawable(null);
				imageView.setPadding(0, 0, 0, 0);
				// The resource must be a bitmap, since it is cast to BitmapDrawable; its bitmap is
				// rounded with radius 10 and set as the background after the image content and
				// padding are cleared.
				Drawable drawable = getResources().getDrawable(image);
				BitmapDrawable bit = new BitmapDrawable(LayoutUtils.toRoundCorner(
						((BitmapDrawable) drawable).getBitmap(), 10));
				imageView.setBackgroundDrawable(bit);
			}
		}
		
		if (!AlgorithmicUtils.isEmpty(link)) {
			btnlink.setVisibility(View.VISIBLE);
			// A link ending in .apk gets the download label; any other link gets the browse label.
			if(link.endsWith(".apk")){
				btnlink.setText(R.string.text_area_apk_url);
			}else{
				btnlink.setText(R.string.text_area_click_url);
			}
		
			((ViewGroup.MarginLayoutParams) btnlink.getLayoutParams()).topMargin = margin;
			btnlink.setOnClickListener(new View.OnClickListener() {
				private long lastClick = 0;

				@Override
				public void onClick(View v) {
					// Taps closer than 800 ms to the last accepted tap are ignored.
					if (System.currentTimeMillis() - lastClick >= 800) {
						lastClick = System.currentTimeMillis();
						Bundle bundle = new Bundle();
						// The page title plus a suffix, chosen by the same .apk test, becomes the
						// title passed to the web view screen.
						String titleString="网页浏览";
						if(link.endsWith(".apk")){
							titleString="文件下载";
						}
						bundle.putSerializable("title",title+titleString);
						// Passed under the literal keys title, url and supportZoom, with zoom set
						// to true.
						bundle.putSerializable("url", link);
						bundle.putSerializable("supportZoom", true);
						ActivityUtils.changeActivity(ContentTextAreaActivity.this,
								ContentCommonWebViewActivity.class, bundle);
					}
				}
			});
		}
	}
}
