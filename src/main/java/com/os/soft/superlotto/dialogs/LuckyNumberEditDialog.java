/*
 * Shows a form dialog that collects a person's name, gender, mobile number, birth date, job and
 * favourite digit, and hands them back as a LuckyConfig. The constructor configures the base
 * dialog and calls initialUI, which finds the views, styles them and fills the picker choices. The
 * job choices come from parsing the jobtitles.xml asset. When OK is tapped and validateInput
 * passes, the dialog closes, and the new LuckyConfig is set as the tag of the clicked button
 * before that button is passed to the caller's listener, so the caller reads the result with
 * v.getTag().
 */
package com.os.soft.superlotto.dialogs;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelrimex.common.activities.AbstractBaseActivity;
import com.pelrimex.common.components.CustomDialog;
import com.pelrimex.common.utils.AlgorithmicUtils;
import com.pelrimex.common.utils.AndroidUtils;
import com.pelrimex.common.utils.ScreenAdapter;
import com.os.soft.superlotto.R;
import com.os.soft.superlotto.beans.LuckyConfig;
import com.os.soft.superlotto.beans.LuckyPlan;
import com.os.soft.superlotto.components.ValuePickableEditText;
import com.os.soft.superlotto.context.AppContext;
import com.os.soft.superlotto.utils.LayoutUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LuckyNumberEditDialog extends CustomDialog{
	/**
	 * Layout reference passed to setLayoutId; the base dialog inflates it and getDialogContainer
	 * later returns the result.
	 */
	private String C_String_DialogLayoutId="R.layout.lt_dialog_new_lucky_number";
	private ViewGroup totalContainer=null;
	
	private ViewGroup contentContainer=null;
	private TextView txtTitle=null;
	private EditText txtUserName=null;
	private ValuePickableEditText txtUserSex=null;
	private EditText txtMobile=null;
	private ValuePickableEditText txtBirthDate=null;
	private ValuePickableEditText txtJob=null;
	private ValuePickableEditText txtFavorNumber=null;
	private Button btnOK=null;
	private View.OnClickListener listener=null;
	/**
	 * 构造函数
	 */
	public LuckyNumberEditDialog(AbstractBaseActivity activity,Bundle data,View.OnClickListener listener) {
		super(activity);
		this.listener=listener;
		
		// Back key and outside taps both close the dialog, and the window is centred on both axes
		// over a mask with alpha 0.7.
		setDisableBackKey(false);
		setCustomWindowStyle(true);
		setMaskalpha(0.7f);
		setCancelOnTouchOutside(true);
		setCenterX(true);
		setCenterY(true);
		setLayoutId(C_String_DialogLayoutId);
		initialUI();
	}
	
	/**
	 * Runs once from the constructor after setLayoutId, so the container already exists. If any
	 * expected view is missing, the dialog is dismissed instead of styled and filled.
	 */
	private void initialUI() {
		initialize();
		totalContainer=this.getDialogContainer();
		if(this.totalContainer==null){
			Log.e("PelrimexAndroidCommon", "无法获取对话框容器！初始化界面失败！");
			return;
		}
		if(findViews(totalContainer)){
			initialComponents();
			initialData();
		}
		else{
			getDialog().dismiss();
			Log.e("PelrimexAndroidCommon", "无法初始化对话框界面，不能编辑幸运号码！");
		}
		this.setWindowAnimation(R.anim.dialog_anim);
		
		// A blurred bitmap from LayoutUtils is used as the full-window background when one is
		// available; otherwise the default background stays.
		Bitmap bmpBlurBg=LayoutUtils.getBlurBg(activity);
		if(bmpBlurBg!=null)
			totalContainer.setBackgroundDrawable(new BitmapDrawable(bmpBlurBg));
			
		ViewGroup container=(ViewGroup)totalContainer.findViewById(R.id.luckynumber_editdialog_container);
		
		ViewGroup.MarginLayoutParams params=(ViewGroup.MarginLayoutParams)container.getLayoutParams();
		// The form is 90% of the device width, for example 648 px on a 720 px screen.
		params.width=(int)(ScreenAdapter.getInstance().getDeviceWidth()*0.9f);
		
		// Any touch that reaches the outer container closes the dialog. Returning false leaves the
		// event unconsumed.
		totalContainer.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				getDialog().dismiss();
				return false;
			}
		});
	}
	
	/**
	 * Returns false if any of the nine views is not found, so later code can use them without null
	 * checks.
	 */
	private boolean findViews(ViewGroup container) {
		contentContainer=(ViewGroup)container.findViewById(R.id.luckynumber_editdialog_contentContainer);
		this.txtTitle=(TextView)container.findViewById(R.id.luckynumber_editdialog_txtTitle);
		this.txtUserName=(EditText)container.findViewById(R.id.luckynumber_editdialog_txtUserName);
		this.txtUserSex=(ValuePickableEditText)container.findViewById(R.id.luckynumber_editdialog_txtSex);
		this.txtMobile=(EditText)container.findViewById(R.id.luckynumber_editdialog_txtMobile);
		this.txtBirthDate=(ValuePickableEditText)container.findViewById(R.id.luckynumber_editdialog_txtBirthDay);
		this.txtJob=(ValuePickableEditText)container.findViewById(R.id.luckynumber_editdialog_txtJob);
		this.txtFavorNumber=(ValuePickableEditText)container.findViewById(R.id.luckynumber_editdialog_txtFavorNumber);
		this.btnOK=(Button)container.findViewById(R.id.luckynumber_editdialog_btnOk);
		
		if(AlgorithmicUtils.hasEmpty(this.contentContainer,this.txtTitle,this.txtUserName,this.txtUserSex,
													this.txtMobile,this.txtBirthDate,this.txtJob,this.txtFavorNumber,this.btnOK))
			return false;
		else
			return true;
	}
	private void initialComponents() {
		LayoutUtils.formatDialogTitle(getContext(),this.txtTitle);
		int margin=AppContext.getDefaultMargin();
		this.contentContainer.setPadding(margin,margin,margin,margin);
		formatTable(contentContainer);
		formatButton();
		// Taps that come less than 800 ms after the last accepted tap are ignored. lastClick
		// starts at 0, so the first tap always passes.
		this.btnOK.setOnClickListener(new View.OnClickListener() {//通过设置时间间隔避免重复点击。
			private long lastClick=0L;
			@Override
			public void onClick(View v) {
				if(System.currentTimeMillis()-lastClick<800)
					return;
				else
					lastClick=System.currentTimeMillis();
				
				// The dialog is dismissed before the listener runs, so the listener sees a closed
				// dialog.
				if(LuckyNumberEditDialog.this.validateInput()){
					LuckyNumberEditDialog.this.getDialog().dismiss();
					
					LuckyConfig luckyConfig=new LuckyConfig();
					luckyConfig.setRealname(txtUserName.getText().toString());
					luckyConfig.setGender(txtUserSex.getText().toString());
					luckyConfig.setBirthday(txtBirthDate.getText().toString());
					luckyConfig.setCellphone(txtMobile.getText().toString());
					luckyConfig.setJob(txtJob.getText().toString());
					// The favourite-number field is filled from the picker choices 0 to 9, so this
					// parse normally receives a single digit.
					luckyConfig.setFavor(Integer.valueOf(txtFavorNumber.getText().toString()));
					
					v.setTag(luckyConfig);
					LuckyNumberEditDialog.this.listener.onClick(v);
				}
			}
		});
	}
	
	/**
	 * Styles labels and inputs, recursing into each TableRow. Rows get vertical padding, labels a
	 * right margin, and inputs a vertical padding of margin minus padding.
	 */
	private void formatTable(ViewGroup container) {
		if(container!=null){
			int padding=AppContext.getDefaultPadding();
			int margin=AppContext.getDefaultMargin();;
			
			View view=null;
 			int total=container.getChildCount();
			for (int i = 0; i <total; i++) {
				view=container.getChildAt(i);
				// EditText must be tested before TextView because EditText extends TextView; in
				// the other order the input styling would never apply.
				if(view instanceof EditText){
					((EditText)view).setTextSize(TypedValue.COMPLEX_UNIT_PX,AppContext.getContentFontSize());
					((EditText)view).setTextColor(getContext().getResources().getColor(R.color.text_button_highlight));
					view.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.edt_bg_selector));
					
					view.setPadding(margin,margin-padding,0,margin-padding);
				}
				else if(view instanceof TextView){
					((TextView)view).setTextSize(TypedValue.COMPLEX_UNIT_PX,AppContext.getContentFontSize());
					((TextView)view).setTextColor(getContext().getResources().getColor(R.color.dialog_lbl));
					((TextView)view).setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
					((ViewGroup.MarginLayoutParams)view.getLayoutParams()).rightMargin=margin;
				}
				else if(view instanceof TableRow){
					view.setPadding(0,padding,0,padding);
					formatTable((ViewGroup)view);
				}
			}
		}
	}
	
	private void formatButton(){
		int margin=AppContext.getDefaultMargin();
		// Applies the shared dialog-button style, then uses the larger margin on the left, right
		// and bottom and the normal margin on top.
		LayoutUtils.formatDialogButton(this.activity, this.btnOK, R.drawable.lt_common_bg_orange_selector,R.color.txt_magnet_selector);
		
		ViewGroup.MarginLayoutParams params=(ViewGroup.MarginLayoutParams)this.btnOK.getLayoutParams();
		params.setMargins(AppContext.getBigMargin(),margin, AppContext.getBigMargin(), AppContext.getBigMargin());
	}
	
	/**
	 * Sets each picker's mode and choices. Gender and favourite number take a comma-separated
	 * list, job takes the parsed category map, and birth date takes a starting Calendar.
	 */
	private void initialData(){
		Map<String, Object> mapdata=getJobTitles();
			
		this.txtJob.setMode("String");
		this.txtJob.setChoices(mapdata);
		
		this.txtUserSex.setMode("String");
		this.txtUserSex.setChoices("男,女");
		
		this.txtBirthDate.setMode("Date");
		Calendar initialDate=Calendar.getInstance();
		// The date picker starts at 1 January 1980; Calendar months are zero-based, so MONTH 0 is
		// January.
		initialDate.set(Calendar.YEAR,1980);
		initialDate.set(Calendar.MONTH,0);
		initialDate.set(Calendar.DAY_OF_MONTH,1);
		this.txtBirthDate.setChoices(initialDate);
		
		this.txtFavorNumber.setMode("String");
		// The loop builds "0,1,2,3,4,5,6,7,8," and the appended "9" completes ten choices without
		// a trailing comma.
		String numbers="";
		for(int i=0;i<9;i++){
			numbers+=i+",";
		}
		numbers+="9";
		this.txtFavorNumber.setChoices(numbers);
	}
	
	/**
	 * Maps each Category element's name attribute to the text of the Title elements inside it. If
	 * opening or parsing fails, the error is logged and whatever was collected so far is returned,
	 * which may be an empty map.
	 */
	private Map<String, Object> getJobTitles() {
		String currentTag="";
		String currentKey="";
		ArrayList<String> lstCategory=null;
		Map<String, Object> mapdata=new HashMap<String, Object>();
		try {
			InputStream is=activity.getResources().getAssets().open("jobtitles.xml");
			XmlPullParser xpp=Xml.newPullParser();
			xpp.setInput(is,"UTF-8");
			int evtType=XmlPullParser.START_DOCUMENT;
			while((evtType=xpp.next())!=XmlPullParser.END_DOCUMENT){
				switch (evtType) {
				case XmlPullParser.START_TAG:
					currentTag=xpp.getName();
					// A new list starts at each Category start tag and is stored in the map at the
					// matching end tag, after which the key and list are reset.
					if(currentTag.equals("Category")){
						currentKey=xpp.getAttributeValue(null,"name");
						lstCategory=new ArrayList<String>();
					}
					break;
				case XmlPullParser.END_TAG:
					String strTag=xpp.getName();
					if(strTag.equals("Category")){
						mapdata.put(currentKey,lstCategory);
						currentTag="";
						currentKey="";
						lstCategory=null;
					}
					break;
				case XmlPullParser.TEXT:
					if(currentTag.equals("Title"))
					{
						// Whitespace-only text, such as line breaks between tags, is skipped so
						// that only real titles are added.
						if(xpp.getText()!=null&&xpp.getText().trim().length()!=0)
							lstCategory.add(xpp.getText());
					}
					break;
				default:
					break;
				}
			}
		} catch (IOException e) {
			Log.e(this.getClass().getName()+"::getJobTitles", "打开jobtitles.xml文件失败。",e);
		} catch (XmlPullParserException e) {
			Log.e(this.getClass().getName()+"::getJobTitles", "解析jobtitles.xml文件失败。",e);
		}
		return mapdata;
	}
	
	/**
	 * Checks the fields in a fixed order and stops at the first failure, showing a toast and
	 * focusing that field. The duplicate-name check runs only when all fields are filled.
	 */
	private boolean validateInput() {
		boolean ret=true;
		// Accepts exactly 11 digits: a 1, then a digit from 2 to 9, then nine more digits. For
		// example, "13912345678" matches, but "12345" and "11912345678" do not.
		String strMobilePattern="^1[2-9][0-9]\\d{8}$";
		// A name must be 1 to 6 characters long.
		if(txtUserName.getText().length()==0||txtUserName.length()>6){
			AndroidUtils.Toast("请输入正确的姓名。");
			txtUserName.requestFocus();
			ret=false;
		}
		else if(!txtMobile.getText().toString().matches(strMobilePattern)){
			AndroidUtils.Toast("请输入正确的手机号码。");
			txtMobile.requestFocus();
			ret=false;
		}
		else if(txtUserSex.getText().length()==0){
			AndroidUtils.Toast("请输入性别。");
			txtUserSex.requestFocus();
			ret=false;
		}
		else if(txtBirthDate.getText().length()==0){
			AndroidUtils.Toast("请输入出生日期。");
			txtBirthDate.requestFocus();
			ret=false;
		}
		else if(txtJob.getText().length()==0){
			AndroidUtils.Toast("请输入职业。");
			txtJob.requestFocus();
			ret=false;
		}
		else if(txtFavorNumber.getText().length()==0){
			AndroidUtils.Toast("请输入喜欢的数字。");
			txtFavorNumber.requestFocus();
			ret=false;
		}
		else{
			// Rejects a name already used by an existing lucky plan; plans without a config are
			// skipped.
			List<LuckyPlan> plans=LuckyPlan.getLuckyPlans();
			for (LuckyPlan luckyplan : plans) {
				if(luckyplan.getLuckyConfig()==null)
					continue;
				String realname=luckyplan.getLuckyConfig().getRealname();
				if(realname!=null&&realname.equals(txtUserName.getText().toString())){
					AndroidUtils.Toast("这个姓名已经创建过幸运号码了哦。");
					ret=false;
					break;
				}
			}
		}
		return ret;
	}
}
