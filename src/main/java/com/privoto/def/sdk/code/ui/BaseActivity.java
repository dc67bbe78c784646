/*
 * Keeps an activity's screens on a view stack and always shows its top view.
 */
package com.privoto.def.sdk.code.ui;

import android.app.Activity;
import android.view.View;

import java.util.Stack;

/**
 * 以视图栈切换界面的Activity：新界面压栈显示，返回时出栈显示下一层，栈空时关闭
 */
public class BaseActivity extends Activity {
	private Stack<View> viewStack = new Stack<View>();

	public void pushView2Stack(View view) {
		viewStack.push(view);
		setContentView(view);
	}

	/**
	 * Popping the last view, or popping an empty stack, finishes the activity.
	 */
	public void popViewFromStack() {
		if (!viewStack.isEmpty()) {
			viewStack.pop();
		}
		if (viewStack.isEmpty()) {
			finish();
		} else {
			setContentView(viewStack.peek());
		}
	}
}
