/*
 * Button subclass with no AttributeSet constructor, so XML layouts can't inflate it.
 */
package com.renrirex.panataxi.util;

import android.content.Context;
import android.widget.Button;

public class CustomButton extends Button {

	public CustomButton(Context context) {
		super(context);
	}
}
