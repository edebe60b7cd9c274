/*
 * Draws a rounded track and a white knob from one boolean. A tap flips the state and then notifies
 * the listener with the new value. setState changes the state with no notification, which suits
 * restoring saved values.
 */
package view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** 开关：开为绿色、圆钮在右，关为灰色、圆钮在左；点一下切换 */
public class SlideSwitch extends View {
	private static final int COLOR_ON = Color.parseColor("#01cd88");
	private static final int COLOR_OFF = Color.parseColor("#c7c7c7");

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private boolean mOpen;
	private SlideListener mListener;

	public SlideSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without this, taps never reach performClick.
		setClickable(true);
	}

	public void setSlideListener(SlideListener l) {
		mListener = l;
	}

	/** 只改状态并重画，不回调 */
	public void setState(boolean open) {
		mOpen = open;
		invalidate();
	}

	@Override
	public boolean performClick() {
		setState(!mOpen);
		if (mListener != null) {
			if (mOpen) {
				mListener.open();
			} else {
				mListener.close();
			}
		}
		// super.performClick runs any OnClickListener and sends the accessibility click event.
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// wrap_content 时默认 50dp x 28dp
		float d = getResources().getDisplayMetrics().density;
		// An exact size from the layout wins, and an AT_MOST limit caps the default; at density 2
		// the wrap_content size is 100×56 px.
		setMeasuredDimension(resolveSize((int) (50 * d), widthMeasureSpec),
				resolveSize((int) (28 * d), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		float r = h / 2f;
		// 轨道
		mPaint.setColor(mOpen ? COLOR_ON : COLOR_OFF);
		mRect.set(0, 0, w, h);
		canvas.drawRoundRect(mRect, r, r, mPaint);
		// 白色圆钮
		mPaint.setColor(Color.WHITE);
		// The knob centre sits r from the left or right end, and its radius leaves h/10 of track
		// around it: for h 56, r is 28 and the knob radius is 22.4.
		canvas.drawCircle(mOpen ? w - r : r, r, r - h / 10f, mPaint);
	}

	public interface SlideListener {
		void open();

		void close();
	}
}
