/*
 * Static helpers shared by the pages: a click debouncer, switchable logging, one tracked progress
 * dialog, a popup dim reset and a plain alert. The progress dialog lives in a single static slot
 * that showDialog fills and dismisDialog empties on the main thread.
 */
package utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class Util {
	private static long lastClickTime;
	private static ProgressDialog dialog;
	private static final Handler main = new Handler(Looper.getMainLooper());

	/** 500毫秒内再次点击返回true（时钟回拨不算） */
	public static boolean isFastDoubleClick() {
		long time = SystemClock.uptimeMillis();
		// A rejected click leaves lastClickTime unchanged: clicks at 1000, 1300 and 1600 ms return
		// false, true and false, because 1600 is measured from 1000.
		if (time >= lastClickTime && time - lastClickTime < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	public static void isOutLog(String tag, String msg, boolean enabled) {
		if (enabled) {
			// String.valueOf turns a null message into the text "null".
			Log.i(tag, String.valueOf(msg));
		}
	}

	/** 模态进度框，由 dismisDialog 关闭 */
	public static void showDialog(Context context, String title, String message) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// The dialog is indeterminate and not cancelable, so the back key cannot close it; a
		// dialog still showing is dismissed first, so the slot never loses track of one.
		dialog = ProgressDialog.show(context, title, message, true, false);
	}

	/** 可在任意线程调用，没有进度框时不做任何事 */
	public static void dismisDialog() {
		// Captured now so that the posted task dismisses this dialog, and leaves the slot alone if
		// showDialog has replaced it in the meantime.
		final ProgressDialog d = dialog;
		if (d == null) {
			return;
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				if (d.isShowing()) {
					try {
						d.dismiss();
					} catch (IllegalArgumentException e) {
						// 所属页面已关闭
					}
				}
				if (dialog == d) {
					dialog = null;
				}
			}
		});
	}

	/** 弹窗无论怎样关闭（按钮、返回键、点外面），变暗的背景都恢复 */
	public static void lightenOnDismiss(PopupWindow popWin, final Window window) {
		popWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = window.getAttributes();
				lp.alpha = 1.0f;
				window.setAttributes(lp);
			}
		});
	}

	public static void alertdialog(Context context, String title, String message) {
		if (context == null) {
			return;
		}
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("确定", null).show();
	}
}
