/*
 * Caps a ListView's measured height so that a long list scrolls inside a bounded box.
 */
package com.privoto.def.sdk.code.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 高度有上限的ListView，超过上限时列表在其中滚动
 */
public class MyListView extends ListView {
	/**
	 * -1 means no cap; any value from 0 upward becomes an AT_MOST limit in pixels.
	 */
	private int listViewHeight = -1;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListViewHeight(int listViewHeight) {
		this.listViewHeight = listViewHeight;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (listViewHeight > -1) {
			// With AT_MOST 300, a short list shrinks below 300 and a longer one stops at 300 and
			// scrolls.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(listViewHeight, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
