package com.tordeno.dev.raz0r;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer callbacks run on the GL thread. Native setup is deferred to the first drawn frame, so
 * surface callbacks only act once initialised is true.
 */
public class Raz0rView extends GLSurfaceView implements GLSurfaceView.Renderer
{
	Context   AppContext; // The context of the entire application.
	boolean   initialised = false; // Set to 'true' once the native side of the app has been initialised.

	public Raz0rView(Context context)
	{
		super(context);
		Init(context);
	}

	public Raz0rView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		Init(context);
	}

	private void Init(Context context)
	{
		AppContext = context;
		initialised = false; // When the app first initialises it is not yet initialised.
	}

    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        RazorNativeActivity.Debug("onSurfaceCreated %d %d", getWidth(), getHeight());
        // Before NativeInit succeeds there is nothing to rebuild. First-time setup happens in
        // onDrawFrame, which reads the current size itself.
        if(initialised)
        {
            RazorNativeActivity.Debug("Rebuilding GL surfaces as app is initialised.");
        	// App is already initialised and the GL context has been recreated. All textures and frame buffers are invalid. Need to reinitialise.
            RazorNativeActivity.NativeReloadGL(getWidth(), getHeight());
        }
        else
        {
            RazorNativeActivity.Debug("NOT rebuilding GL surfaces as app is not initialised yet.");
        }
    }

	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		RazorNativeActivity.Debug("onSurfaceChanged to %d %d", width, height);
		if(initialised)
		{
			// The surface size has changed; let the native side know.
			RazorNativeActivity.NativeSurfaceChanged(width, height);
		}
	}

	public void onSurfaceDestroyed(GL10 gl, EGLConfig config)
	{
		RazorNativeActivity.Debug("Surface destroyed");
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		// While the expansion file downloads, frames neither initialise nor tick the native side.
		// Init is simply retried on a later frame.
		if(!RazorNativeActivity.GetExpansionFileIsDownloading())
		{
			if(!initialised)
			{
				// Retried every frame until NativeInit returns true.
				initialised = RazorNativeActivity.NativeInit(getWidth(), getHeight(), AppContext);
				if(initialised)
				{
					// Clear the default framebuffer to opaque black once. Then remove the boot
					// image on the UI thread, because views may only be changed there.
					GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
					GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
					GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

					RazorNativeActivity.CurrentActivity.runOnUiThread(new Runnable() {
						@Override
						public void run()
						{
							RazorNativeActivity.RemoveBootImage();
						}
					});
				}
			}
			// A true result from NativeTick sends the whole task to the background; the activity
			// is not finished.
			if(initialised && RazorNativeActivity.NativeTick(AppContext))
			{
				RazorNativeActivity.CurrentActivity.moveTaskToBack(true);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent mEvent)
	{
		boolean last = false;
		int iNumPointers = mEvent.getPointerCount();
		// One native call per pointer, and last marks the final pointer of this event. The action is
		// the masked action of the whole event, except that when a second finger goes down or up
		// only that finger (the action index) gets it and the others get a move.
		for(int i=0; i<iNumPointers; i++)
		{
			int iPointerID = mEvent.getPointerId(i);
			int iPointerIndex = mEvent.findPointerIndex(iPointerID);
			float x = mEvent.getX(iPointerIndex);
			float y = mEvent.getY(iPointerIndex);
			int iAction = mEvent.getActionMasked();
			if((iAction==MotionEvent.ACTION_POINTER_DOWN || iAction==MotionEvent.ACTION_POINTER_UP) && i!=mEvent.getActionIndex()) iAction = MotionEvent.ACTION_MOVE;

			if(i==iNumPointers-1) last = true;

			RazorNativeActivity.NativeTouchEvent(iPointerID, x, y, iAction, last);
		}

		// Always consumed, so touches never fall through to other views.
		return true;
	}
}
