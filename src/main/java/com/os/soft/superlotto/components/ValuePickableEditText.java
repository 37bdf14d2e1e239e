/*
 * An EditText that takes no keyboard input. A click opens a DataPickerDialog built from the
 * current mode and choices, and the dialog is given this field so it can write the picked value
 * back.
 */
package com.os.soft.superlotto.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

/**
 * 不能直接输入的文本框，点击后弹出DataPickerDialog选择值，选中的值写回本文本框。
 * 模式："Date"为日期，"String"为一至两列文本选项。
 */
public class ValuePickableEditText extends EditText {

	private int mode = 2442;

	private Object choices = null;

	public ValuePickableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setKeyListener(null);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DataPickerDialog(mode, ValuePickableEditText.this, choices).show();
			}
		});
	}

	/**
	 * @param mode "Date"或"String"
	 */
	public void setMode(String mode) {
		// Any value other than "Date", including null, selects the other mode code.
		this.mode = "Date".equals(mode) ? 1938 : 2442;
	}

	/**
	 * @param choices 日期模式为初始日期（Calendar）；文本模式为逗号分隔的字符串或“分类-选项列表”的Map
	 */
	public void setChoices(Object choices) {
		this.choices = choices;
	}
}
