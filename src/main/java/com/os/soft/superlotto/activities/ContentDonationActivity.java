/*
 * Shows a donation screen with instructions, a tappable image and a tip line, all sized through
 * ScreenAdapter and the app default margin. Tapping the image opens a full-width popup with save
 * and cancel buttons. Saving decodes a bundled drawable, inserts it into the system image store,
 * requests a media scan and confirms with a toast. Cancelling or tapping the empty area of the
 * popup closes it.
 */
package com.os.soft.superlotto.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelrimex.common.utils.AndroidUtils;
import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.context.AppContext;
import com.os.soft.superlotto.utils.LayoutUtils;

public class ContentDonationActivity extends OSContentBaseActivity<Void, Void>{
	private TextView txtInstruction;
	private ImageView alipayImage;
	private TextView tipTxt;
	
	private LinearLayout container;
	private ScrollView scrollView;
	
	@Override
	protected boolean isLoaderEnabled() {
		return false;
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
	protected View getContentView() {
		return inflateView(R.layout.lt_page_donation);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.donation);
		findViews();
		formatViews();
		setEventListener();
	}
	
	/**
	 * Besides looking up the views, this scales the image to a 200-unit square and the tip text to
	 * 16 units, both with ComputeWidth so they follow the screen width.
	 */
	private void findViews(){
		container = (LinearLayout)findViewById(R.id.donation_container);
		scrollView = (ScrollView)findViewById(R.id.donation_scrollView);
		txtInstruction = (TextView)findViewById(R.id.donation_instruction);
		alipayImage = (ImageView)findViewById(R.id.donation_img);
		tipTxt = (TextView)findViewById(R.id.donation_tip_txt);
		
		alipayImage.getLayoutParams().width = ScreenAdapter.getInstance().ComputeWidth(200);
		alipayImage.getLayoutParams().height = ScreenAdapter.getInstance().ComputeWidth(200);
		tipTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenAdapter.getInstance().ComputeWidth(16));
		
		((ViewGroup.MarginLayoutParams)tipTxt.getLayoutParams()).setMargins(0, AppContext.getDefaultMargin(), 0, 0);
		
	}
	
	/**
	 * Applies the default margin as padding on the container and as margin on the scroll view. The
	 * instruction text gets twice that margin below it.
	 */
	private void formatViews(){
		//paddings
		int margin = AppContext.getDefaultMargin();
		container.setPadding(margin, margin, margin, margin);
		
		((ViewGroup.MarginLayoutParams)scrollView.getLayoutParams()).setMargins(margin, margin, margin, margin);
		
		//paddings and margins
		((ViewGroup.MarginLayoutParams)txtInstruction.getLayoutParams()).bottomMargin = margin * 2;
		
		//text sizes
		int fontSize = AppContext.getContentFontSize();
		txtInstruction.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
	}
	
	
	private void setEventListener(){
		
		alipayImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				showSaveSelect();
			}
		});
		
	}
	/**
	 * A new popup and view tree are built on every tap, so no popup state carries over between
	 * taps.
	 */
	private void showSaveSelect() {
	    final PopupWindow popupWindow;
        View v = View.inflate(this, R.layout.donation_save, null);
        Button saveToPhotoExitBtn = (Button) v.findViewById(R.id.donation_save_tophoto_exit);
        Button saveToPhotoSavebtn = (Button) v.findViewById(R.id.donation_save_tophoto_save);

        RelativeLayout saveEmpty = (RelativeLayout) v.findViewById(R.id.donation_save_empty);
        LinearLayout saveContent = (LinearLayout) v.findViewById(R.id.donation_save_content);
        
        // The popup content padding is 12 width-scaled units on every side.
        int margin = ScreenAdapter.getInstance().ComputeWidth(12);
        saveContent.setPadding(margin, margin, margin, margin);
        
        LayoutUtils.formatBottomDialogItem(saveToPhotoExitBtn, this);
        LayoutUtils.formatBottomDialogItem(saveToPhotoSavebtn, this);
        
        ((ViewGroup.MarginLayoutParams)saveToPhotoSavebtn.getLayoutParams())
        .bottomMargin = ScreenAdapter.getInstance().ComputeWidth(3);
        
        
        // The popup spans the device width and fills the parent's height. The area outside the
        // content is the empty view, whose tap listener below dismisses the popup.
        popupWindow = new PopupWindow(v);
        int width = ScreenAdapter.getInstance().getDeviceWidth();
        popupWindow.setWidth(width);
        popupWindow.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        // PopupWindow needs a background drawable for outside touches and the back key to dismiss
        // it on many platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The popup is anchored under the instruction text with no offset.
        popupWindow.showAsDropDown(txtInstruction, 0,0);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.update();
        
        // The content panel slides in from the top when it is first drawn.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);
		saveContent.setAnimation(anim);
        
        /*
         * 点击popupwindow周围的区域，消失
         */
        saveEmpty .setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                popupWindow.dismiss();
            }
        });
        
        // The cancel button and the empty area both just dismiss the popup without saving.
        saveToPhotoExitBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                popupWindow.dismiss();
            }
        });
        
        saveToPhotoSavebtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                // The image is saved before the popup is dismissed, and the confirmation toast
                // comes from saveImageToLocation.
                saveImageToLocation(R.drawable.donation);
                popupWindow.dismiss();
            }
        });
	    
    }
	/**
	 * 
	 * @param id
	 * 传入图片的drawable的id
	 */
	private void saveImageToLocation(int id){
		// Decodes the drawable at full size and inserts it into the MediaStore image collection
		// with the title "myPhoto" and an empty description.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), id);
		MediaStore.Images.Media.insertImage(this.getContentResolver(), bmp, "myPhoto", "");
		// Requests a media scan of a path under the public DCIM directory, with no MIME types and
		// no completion callback.
		MediaScannerConnection.scanFile(
				this,
				 new String[]{Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/" + "ccc"} , null, null);
		// The confirmation toast is shown as soon as these calls return.
		AndroidUtils.Toast(R.string.donation_msg_save);
	}
}
