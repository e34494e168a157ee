/*
 * Drives the flash through the legacy Camera API. setFlash records the requested state, then an
 * AsyncTask either opens the camera in the background and sets torch mode in onPostExecute, or
 * turns the torch off and releases the camera. The camera and its parameters stay open between
 * calls, so release is what frees the camera for other users. flashOn reflects the last request,
 * not whether the torch actually lit.
 */
package com.branonia.device;

import android.hardware.Camera;
import android.os.AsyncTask;

@SuppressWarnings("deprecation")
public class CameraFlashController {
	private Camera camera;
	private boolean flashOn = false;
    private Camera.Parameters parameters;


    public void setFlashOn(boolean on){
		flashOn = on;
	}
	public boolean isFlashOn(){
		return flashOn;
	}
	private void openCamera(){
        // Reuses a camera that is already open. A failed open leaves camera or parameters null,
        // and torchOn and torchOff then do nothing.
        if(camera!=null)
        {
            return;
        }
        try {
            camera = Camera.open();
            parameters = camera.getParameters();
            camera.startPreview();
        }
        catch (RuntimeException e){
            return;
        }
    }
	public void release(){
        if(camera!=null){
            try {
                camera.stopPreview();
            }
            catch (Exception ex){}
            camera.release();
            camera = null;
        }
	}
	private class FlashOnTask extends AsyncTask<Void,Void,Void>{
        @Override
        protected Void doInBackground(Void... voids) {
            openCamera();
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            torchOn();
        }
    }
    private class FlashOffTask extends AsyncTask<Void,Void,Void>{
        @Override
        protected Void doInBackground(Void... voids) {
            // No background work; the task exists so that torchOff and release run in
            // onPostExecute on the main thread.
            return null;
        }
        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            torchOff();
            release();
        }
    }
	public void setFlash(boolean flash){
        if(flash){
            setFlashOn(true);
            new FlashOnTask().execute();
            return;
        }
        setFlashOn(false);
        new FlashOffTask().execute();
	}
    public void torchOff(){
        if(camera!=null && parameters !=null){
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
    }
    public void torchOn(){
        if(camera!=null && parameters !=null) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
        }
    }
}
