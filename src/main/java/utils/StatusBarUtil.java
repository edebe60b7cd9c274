/*
 * Colours the status bar from a colour string such as "#01cd88", and does nothing below API 21,
 * where Window.setStatusBarColor does not exist.
 */
package utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.WindowManager;

public class StatusBarUtil {
	/** 设置状态栏颜色；颜色为空或无效时保持主题默认 */
	public static void setWindowStatusBarColor(Activity activity, String color) {
		if (Build.VERSION.SDK_INT < 21 || color == null || color.isEmpty()) {
			return;
		}
		try {
			// The window must draw system bar backgrounds for the colour to show.
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			activity.getWindow().setStatusBarColor(Color.parseColor(color));
		} catch (IllegalArgumentException e) {
			// 无效颜色
		}
	}
}
