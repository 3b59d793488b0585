/*
 * Holds one progress dialog per Context, created lazily and reused across show and hide calls.
 */
package cn.ralnelin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/** 加载中提示；对话框在第一次 show() 时才建，非 Activity 的 Context 不显示 */
public class Loading {

	Context _context;
	ProgressDialog dialog;

	public Loading(Context context) {
		_context = context;
	}

	public void show() {
		if (!(_context instanceof Activity))
			return;
		// Created once and reused, so repeated show calls never stack dialogs.
		if (dialog == null) {
			dialog = new ProgressDialog(_context);
			dialog.setMessage("加载中...");
		}
		if (!dialog.isShowing())
			dialog.show();
	}

	/**
	 * Safe to call before show or when already hidden; it then does nothing.
	 */
	public void hide() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}
}
