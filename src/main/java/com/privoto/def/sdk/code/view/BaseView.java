/*
 * Base for click-handling views; subclasses fill content_view and inflater and return the view.
 */
package com.privoto.def.sdk.code.view;

import android.view.LayoutInflater;
import android.view.View;

public abstract class BaseView implements View.OnClickListener{

	protected View content_view;
	protected LayoutInflater inflater;
	
	public abstract View getContentView();
}
