/*
 * Supplies the one SurfaceView that the native renderer draws into. Native receives the surface
 * when it is created, its size on every change and null when it is destroyed, and touch events are
 * passed on as typed pointer events. getInstance creates a single shared instance on first use,
 * bound to the first Context it gets; later calls ignore their Context. On devices that report an
 * OpenGL ES version below 3.0 the callback is never registered, so native never gets a surface.
 */
package com.talderix.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/** 跟OpenGL相关的窗口 */
public final class jzGLWindow extends SurfaceView implements SurfaceHolder.Callback
{
	private static jzGLWindow instance = null;
	public static final jzGLWindow getInstance(Context context)
	{
		if (instance == null) instance = new jzGLWindow(context);
		return instance;
	}

	private jzGLWindow(Context context)
	{
		super(context);
		instance = this;

		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		// reqGlEsVersion keeps the major version in its upper 16 bits, so 0x30000 stands for 3.0.
		if (info.reqGlEsVersion < 0x30000) return;
			
		getHolder().addCallback(this);
		
		setLongClickable(false);
		setOnClickListener(null);
	}
	
	public native void jniEndedInput(String pStr);
	public native void jniOnTouch(int pType, int pIndex, float pX, float pY);
	public native String jniUpdateGLSurface(Surface pSurface);
	public native void jniUpdateGLSurfaceSize(int pWidth, int pHeight);
	


	@Override
	public final void surfaceChanged(SurfaceHolder pSurfaceHolder, int pFormat, int pWidth, int pHeight)
	{
		jniUpdateGLSurfaceSize(pWidth, pHeight);
	}
	@Override
	public final void surfaceCreated(SurfaceHolder pSurfaceHolder)
	{
		jniUpdateGLSurface(pSurfaceHolder.getSurface());
	}
	@Override
	public final void surfaceDestroyed(SurfaceHolder pSurfaceHolder)
	{
		jniUpdateGLSurface(null);
	}
	
	// Touch types passed to native: 0 = down, 1 = moved, 2 = ended, 3 = canceled
	@Override
	public final boolean onTouchEvent(MotionEvent event)
	{
		int lAction = event.getAction();
		// ACTION_MASK strips the pointer index bits, so secondary-finger downs and ups match the
		// cases below.
		int lType = lAction & MotionEvent.ACTION_MASK;
		int lIndex = 0;
		switch (lType)
		{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				lIndex = event.getActionIndex();
				jniOnTouch(0, event.getPointerId(lIndex), event.getX(lIndex), event.getY(lIndex));
				break;

			case MotionEvent.ACTION_MOVE:
				// A move event carries every active pointer, so each one is reported with its own
				// id.
				for (lIndex = 0; lIndex < event.getPointerCount(); lIndex++)
				{
					jniOnTouch(1, event.getPointerId(lIndex), event.getX(lIndex), event.getY(lIndex));
				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				lIndex = event.getActionIndex();
				jniOnTouch(2, event.getPointerId(lIndex), event.getX(lIndex), event.getY(lIndex));
				break;

			case MotionEvent.ACTION_CANCEL:
				// Cancel sends pointer id 0 at the origin, as there is no single pointer to name.
				jniOnTouch(3, 0, 0, 0);
				break;

			default:
		}
		// Returning true consumes every event, so the moves and ups that follow a down keep
		// arriving.
		return true;
	}

}
