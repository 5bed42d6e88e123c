/*
 * Supplies the Cocos2d-x GL surface view that zbMainActivity creates, using only the base class's
 * behaviour.
 */
package com.zenlaren.Activity;

import android.content.Context;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

class LuaGLSurfaceView extends Cocos2dxGLSurfaceView
{
	public LuaGLSurfaceView(Context context)
	{
		super(context);
	}
}
