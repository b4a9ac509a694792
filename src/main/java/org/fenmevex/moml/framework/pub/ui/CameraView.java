/*
 * Shows a live camera preview on a surface: as its own holder callback it opens the camera and
 * binds it to the surface on creation, starts the preview on each surface change, and stops and
 * releases the camera on destruction.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class
CameraView extends SurfaceView
	implements SurfaceHolder.Callback 
{
    /**
     * Set during field initialization, after the SurfaceView constructor has run, so the
     * constructor can register the callback on it.
     */
    private SurfaceHolder holder = getHolder();
    private Camera camera;
    
    public 
    CameraView(Context c)
    {
    	super(c);
    	holder.addCallback(this);
    	holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);    	
    }
	
	@Override
	public void
	surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		if (camera == null) return;
		Camera.Parameters p;
		p = camera.getParameters();
		camera.setParameters(p);
		camera.startPreview();		
	}

	@Override
	public void
	surfaceCreated(SurfaceHolder holder)
	{
		camera = Camera.open();
		Camera.Parameters mParamters = camera.getParameters();
		camera.setDisplayOrientation(90);
    	camera.setParameters(mParamters);          	
		try{
			camera.setPreviewDisplay(holder);
		}
		catch(IOException e)
		{
			// After a failed bind the camera is released and nulled, so surfaceChanged and
			// surfaceDestroyed skip it.
			camera.release();
			camera = null;
		}		
	}

	@Override
	public void
	surfaceDestroyed(SurfaceHolder holder)
	{
		if (camera == null) return;
		camera.stopPreview();
        camera.release();
        camera = null;		
	}

}
