/*
 * Shows short messages as toasts, or as alert, confirm and forced-update dialogs when the Context
 * is an Activity. For any other Context each dialog method falls back to a toast. The warning
 * overloads can run on any thread, because they post the toast to the main looper. Each instance
 * keeps the Context it was built with and uses it for every message.
 */
package cn.ralnelin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/** 提示类：toast / alert / confirm。AlertDialog 需要 Activity，其他 Context 只能 toast。 */
public class Dialog {

	/**
	 * Kept for the life of this helper; only an Activity can host the AlertDialog variants.
	 */
	Context _context;

	public Dialog(Context context) {
		_context = context;
	}

	public void toast(String message) {
		Toast.makeText(_context, message, Toast.LENGTH_SHORT).show();
	}

	public void centerToast(String message) {
		Toast toast = Toast.makeText(_context, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	public void alert(String message) {
		alert(message, null);
	}

	public void alert(String message, final CallBack callback) {
		// The callback still runs here, so callers waiting on the alert carry on even when no
		// dialog could be shown.
		if (!(_context instanceof Activity)) {
			toast(message);
			if (callback != null)
				callback.run(false, null);
			return;
		}
		new AlertDialog.Builder(_context).setMessage(message)
				.setPositiveButton("确定", null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						if (callback != null)
							callback.run(false, null);
					}
				}).show();
	}

	public void confirm(String message, final CallBack callback) {
		// With no Activity the message is only toasted and the callback is never called.
		if (!(_context instanceof Activity)) {
			toast(message);
			return;
		}
		// OK reports (false, null) and Cancel reports (true, null); closing the dialog with the
		// back key calls neither.
		new AlertDialog.Builder(_context).setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.run(false, null);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.run(true, null);
					}
				}).show();
	}

	/** 强制更新：不能取消，只有“更新”按钮 */
	public void alertForUpdate(String message, final CallBack callback) {
		if (!(_context instanceof Activity)) {
			toast(message);
			return;
		}
		// Not cancelable, so the Update button is the only way to close it and the callback always
		// runs when it is closed.
		new AlertDialog.Builder(_context).setMessage(message).setCancelable(false)
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.run(false, null);
					}
				}).show();
	}

	/** 可在后台线程调用：转到主线程 toast */
	public void warning(boolean isSilence, final String message) {
		if (isSilence)
			return;
		// Toasts must be shown from a looper thread, so the call is posted to the main thread even
		// when already on it.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				toast(message);
			}
		});
	}

	public void warning(boolean isSilence, Exception ex) {
		// The text is the exception's toString, which is its class name followed by the message.
		warning(isSilence, ex.toString());
	}

	public void warning(Exception ex) {
		warning(false, ex);
	}
}
