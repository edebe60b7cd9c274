/*
 * While a gesture is on the map, the enclosing ScrollView is told not to intercept touches, so
 * drags move the map instead of scrolling. The ScrollView must be passed in through setScrollView;
 * until then touches pass through unchanged.
 */
package utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

/**
 * 放在ScrollView里的地图外壳：手指按在地图上时不让ScrollView拦截，地图才能拖动
 */
public class MapContainer extends RelativeLayout {
	private ScrollView scrollView;

	public MapContainer(Context context) {
		super(context);
	}

	public MapContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollView(ScrollView scrollView) {
		this.scrollView = scrollView;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (scrollView != null) {
			int action = ev.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN) {
				// The request is made on ACTION_DOWN, before the ScrollView could take the gesture
				// as a scroll.
				scrollView.requestDisallowInterceptTouchEvent(true);
			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				// Interception is allowed again when the gesture ends or is cancelled, so the page
				// scrolls normally outside the map.
				scrollView.requestDisallowInterceptTouchEvent(false);
			}
		}
		// The event still goes to the children as usual; only the parent's interception changes.
		return super.dispatchTouchEvent(ev);
	}
}
