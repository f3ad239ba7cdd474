package com.valvalio.zt4android.common;

import android.view.View;

/**
 * 公共对话框的按钮点击监听，按需重写
 */
public class OnDialogClickListener {

	/**
	 * 提示框确定按钮
	 */
	public void onClick(View v) {
	}

	/**
	 * 确认框左边按钮
	 */
	public void onLeftClick(View v) {
	}

	/**
	 * 确认框右边按钮
	 */
	public void onRightClick(View v) {
	}
}
