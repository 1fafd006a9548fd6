/*
 * Controls the camera flash: the constructor opens the camera and prepares two parameter sets, one
 * with torch mode and one with the flash off, and the other methods switch between them. run()
 * blinks the flash in a loop on whatever thread runs it, reading the volatile delays and stop flag
 * that the UI thread sets. flashLightRelease frees the camera, after which the instance holds no
 * camera.
 */
package com.calteno.bulb.controller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Camera;

public class Runner implements Runnable {

	/**
	 * Set by the UI to end the loop; run() clears it again both when it starts and when it exits.
	 */
	public volatile boolean requestStop = false;
	/**
	 * Guards run(): a thread that enters run() while this is set returns at once.
	 */
	public volatile boolean isRunning = false;
	/**
	 * On and off durations in milliseconds, read afresh on every cycle.
	 */
	public volatile int delayon = 500;
	public volatile int delayoff = 500;

	Camera camera;
	Camera.Parameters flashOnParameters, flashOffParameters;
	public volatile Context context;

	public Runner(Context context) {
		this.context = context;
		// Camera.open() takes the first back-facing camera; flashLightRelease must be called to
		// hand it back.
		camera = Camera.open();
		flashOnParameters = camera.getParameters();
		flashOffParameters = camera.getParameters();
		flashOnParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		flashOffParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		// Preview starts on its own thread so the constructor returns without waiting for it.
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				camera.startPreview();
				
			}
		});
		t.start();

	}

	@Override
	public void run() {
		if (!isRunning) {
			requestStop = false;
			isRunning = true;
			// The flag is checked only between full cycles, so stopping takes up to delayon plus
			// delayoff; with 1000 and 1000, that is at most about 2 seconds.
			while (!requestStop) {
				try {
					camera.setParameters(flashOnParameters);
					Thread.sleep(delayon);
					camera.setParameters(flashOffParameters);
					Thread.sleep(delayoff);
				} catch (InterruptedException e) {
					// keep blinking until requestStop is set
				}catch (RuntimeException e) {
					// Any camera failure, including use after release when camera is null, ends
					// the loop.
					requestStop = true;
				}

			}
			// Resetting both flags lets a later thread start a new loop.
			isRunning = false;
			requestStop = false;
		}

	}

	/**
	 * Applies torch mode and restarts the preview; any exception is only logged.
	 */
	public void flashLightOn() {
		try {
			if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
				camera.setParameters(flashOnParameters);
				camera.startPreview();
			} else {
				showAlert("Torch", "Your Device don't have camera led.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void flashLightOff() {
		try {
			if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
				camera.setParameters(flashOffParameters);
				camera.startPreview();
			} else {
				showAlert("Torch", "Your Device don't have camera led.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void flashLightRelease() {
		try {
			if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
				// The preview is stopped before release, and the field is cleared so later calls
				// fail and are caught rather than touch a freed camera.
				camera.stopPreview();
				camera.release();
				camera = null;
			} else {
				showAlert("Torch", "Your Device don't have camera led.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showAlert(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Close the dialog
				dialog.dismiss();
			}
		});
		builder.create();
		builder.show();
	}

}
