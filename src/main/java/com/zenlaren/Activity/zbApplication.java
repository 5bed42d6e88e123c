/*
 * Application subclass that adds nothing beyond the default startup.
 */
package com.zenlaren.Activity;

import android.app.Application;

public class zbApplication extends Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
}
