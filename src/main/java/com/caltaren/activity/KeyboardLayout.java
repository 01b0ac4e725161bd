/*
 * Tells its listener that the soft keyboard opened when its height shrinks (-3) or closed when it
 * grows (-2).
 */
package com.caltaren.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 根据自身高度的变化报告软键盘的弹出(-3)与收起(-2)
 */
public class KeyboardLayout extends RelativeLayout {

	public interface OnKeyboardStateListener {
		void onKeyboardStateChanged(int state);
	}

	private OnKeyboardStateListener listener;

	public KeyboardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnkbdStateListener(OnKeyboardStateListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// oldh is 0 on the first layout, so the initial sizing is never reported; a width-only
		// change is skipped too.
		if (listener != null && oldh != 0 && h != oldh) {
			listener.onKeyboardStateChanged(h < oldh ? -3 : -2);
		}
	}
}
