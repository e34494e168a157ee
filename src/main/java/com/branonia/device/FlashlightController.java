/*
 * Toggles the torch through camera2's CameraManager.setTorchMode on the first camera id reported,
 * and needs API 23. The constructor resolves the manager and id. TorchOnTask resolves them again
 * in the background and turns the torch on in onPostExecute only when that succeeded, while
 * TorchOffTask just calls turnOff on the main thread. torchOn mirrors the last successful call,
 * and every failure is swallowed without a result.
 */
package com.branonia.device;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.os.AsyncTask;

@TargetApi(23)
public class FlashlightController {
    private CameraManager cameraManager;
    private String tag = "Camera2FlashLight";
    private String cameraId;
    private Context context;
    /**
     * Changed only after setTorchMode returns without throwing.
     */
    public boolean torchOn = false;

    public FlashlightController(Context context) {
        this.context = context;
        try {
            initCamera();
        }
        catch (Exception ex){

        }
    }

    private boolean initCamera() {
        // 初始化相机
        try {
            cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            if(cameraManager!=null)
            {
                // Uses index 0 of the id list; an empty list throws here and yields false. A null
                // manager still returns true, leaving the fields null for turnOn to check.
                cameraId = cameraManager.getCameraIdList()[0];
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void turnOn() {
        try {
            // Initializes again when the constructor's attempt left a field null; if that fails
            // too, setTorchMode throws and torchOn keeps its old value.
            if (cameraManager == null || cameraId == null) {
                initCamera();
            }
            // 打开闪光灯
            cameraManager.setTorchMode(cameraId, true);
            torchOn=true;
        } catch (Exception ex) {
        }
    }

    private  void turnOff() {
        try {
            // Without a successful initialization this throws, the throw is ignored, and torchOn
            // keeps its old value.
            cameraManager.setTorchMode(cameraId, false);
            torchOn = false;
        } catch (Exception ex) {
        }
    }

    public static class TorchOnTask extends AsyncTask<Void,Void,Boolean>{
        private FlashlightController controller;
        public TorchOnTask(FlashlightController controller){
            this.controller = controller;
        }
        @Override
        protected Boolean doInBackground(Void... voids) {
            // Runs off the main thread; its result decides in onPostExecute whether turnOn is
            // called.
            return controller.initCamera();
        }

        @Override
        protected void onPostExecute(Boolean s) {
            super.onPostExecute(s);
            if(s){
                controller.turnOn();
            }
        }
    }
    public static class TorchOffTask extends AsyncTask<Void,Void,Void>{
        private FlashlightController controller;
        public TorchOffTask(FlashlightController controller){
            this.controller = controller;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void s) {
            super.onPostExecute(s);
            controller.turnOff();
        }
    }
}
