package com.zenlaren.Activity;

import android.view.WindowManager;

// Only call on API 28 and above.
public final class DisplayCutoutModeHelper
{
	public static void setCutoutMode(WindowManager.LayoutParams params, int mode)
	{
		params.layoutInDisplayCutoutMode = mode;
	}
}
