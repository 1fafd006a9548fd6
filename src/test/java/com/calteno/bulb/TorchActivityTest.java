/*
 * Tests the torch screen under Robolectric, setting the flash feature per test through the
 * shadowed package manager before the activity is set up. The Camera is read by reflection from
 * torch.runner, and the flash mode comes from that camera's parameters; isRunning, delayon and
 * delayoff are read straight from the runner. The blink tests poll the flash mode from the test
 * thread for up to 3 seconds, and seeing two distinct modes shows that the runner really
 * alternates the flash. The tests finish by switching the torch off and waiting for the runner to
 * stop, so no blink thread outlives them.
 */
package com.calteno.bulb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.widget.SeekBar;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TorchActivityTest {

	private ActivityController<TorchActivity> start(boolean hasFlash) {
		// The feature flag must be set before setup, because the flash check already runs during
		// the lifecycle callbacks.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, hasFlash);
		return Robolectric.buildActivity(TorchActivity.class).setup();
	}

	private static Camera camera(TorchActivity torch) {
		return ReflectionHelpers.getField(torch.runner, "camera");
	}

	private static String flashMode(TorchActivity torch) {
		return camera(torch).getParameters().getFlashMode();
	}

	private static int torchImage(TorchActivity torch) {
		// The torch image is compared through its background drawable's resource id, not through a
		// source image.
		return shadowOf(torch.torchImageView.getBackground()).getCreatedFromResId();
	}

	private static Set<String> flashModesWithin(TorchActivity torch, long millis) throws InterruptedException {
		Set<String> seen = new HashSet<>();
		// Collects distinct modes until two are seen or time runs out; 5 ms sampling is finer than
		// the shortest delays used here, 50 ms and 100 ms.
		for (long end = System.currentTimeMillis() + millis; seen.size() < 2 && System.currentTimeMillis() < end; Thread.sleep(5)) {
			seen.add(flashMode(torch));
		}
		return seen;
	}

	private static void awaitStopped(TorchActivity torch) throws InterruptedException {
		// The loop has no body and only waits, for at most 3 seconds, for the runner's own thread
		// to clear isRunning.
		for (long end = System.currentTimeMillis() + 3000; torch.runner.isRunning && System.currentTimeMillis() < end; Thread.sleep(5)) {
		}
		assertFalse(torch.runner.isRunning);
	}

	@Test
	public void toggleTurnsTheFlashOnAndOff() {
		TorchActivity torch = start(true).get();
		torch.torchToggleButton.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode(torch));
		assertEquals(R.drawable.torch_shape_light, torchImage(torch));
		torch.torchToggleButton.performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode(torch));
		assertEquals(R.drawable.torch_shape, torchImage(torch));
	}

	@Test
	public void withoutFlashToggleAlertsAndOpensNoCamera() {
		TorchActivity torch = start(false).get();
		// Without a flash an alert is already shown on resume; the toggle must raise a second
		// alert, hence assertNotSame.
		AlertDialog onResume = ShadowAlertDialog.getLatestAlertDialog();
		torch.torchToggleButton.performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(onResume, alert);
		assertEquals("Your Device don't have camera led.", shadowOf(alert).getMessage().toString());
		// A null runner shows that no camera was opened.
		assertNull(torch.runner);
	}

	@Test
	public void blinkSlowAndFastAlternateTheFlashUntilTheTorchIsOff() throws InterruptedException {
		TorchActivity torch = start(true).get();
		torch.blinkslowButtonImageView.performClick();
		assertFalse(torch.runner.isRunning);
		// Slow pressed while the torch is off neither starts the runner nor applies 1000; the
		// delay stays at 500.
		assertEquals(500, torch.runner.delayon);

		torch.torchToggleButton.performClick();
		torch.blinkslowButtonImageView.performClick();
		assertEquals(1000, torch.runner.delayon);
		assertEquals(1000, torch.runner.delayoff);
		torch.blinkfastButtonImageView.performClick();
		assertEquals(100, torch.runner.delayon);
		assertEquals(100, torch.runner.delayoff);
		assertEquals(2, flashModesWithin(torch, 3000).size());

		torch.torchToggleButton.performClick();
		// Switching the torch off stops the runner and leaves the flash off, and a later fast
		// press does not restart it.
		awaitStopped(torch);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode(torch));
		torch.blinkfastButtonImageView.performClick();
		assertFalse(torch.runner.isRunning);
	}

	@Test
	public void customBlinkSeekBarsSetTheDelays() throws InterruptedException {
		TorchActivity torch = start(true).get();
		torch.torchToggleButton.performClick();
		torch.blinkxyzButtonImageView.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		SeekBar on = (SeekBar) dialog.findViewById(R.id.seekBar_ontime_dialogtimesos);
		SeekBar off = (SeekBar) dialog.findViewById(R.id.seekBar_offtime_dialogtimesos);
		// Both seek bars start at 500, matching the default delays.
		assertEquals(500, on.getProgress());
		assertEquals(500, off.getProgress());
		on.setProgress(50);
		off.setProgress(80);
		// setProgress calls the listener at once, and the progress is used as milliseconds: 50 and
		// 80 become delayon and delayoff.
		assertEquals(50, torch.runner.delayon);
		assertEquals(80, torch.runner.delayoff);
		assertEquals(2, flashModesWithin(torch, 3000).size());

		torch.torchToggleButton.performClick();
		awaitStopped(torch);
	}

	@Test
	public void pauseTurnsOffAndReleasesResumeReopens() {
		ActivityController<TorchActivity> controller = start(true);
		TorchActivity torch = controller.get();
		torch.torchToggleButton.performClick();
		Camera camera = camera(torch);
		controller.pause();
		assertFalse(torch.torchToggleButton.isChecked());
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
		// Pausing unchecks the toggle, turns the flash off and releases the camera.
		assertTrue(shadowOf(camera).isReleased());
		controller.resume();
		// The camera is fetched again after resume, and the new one must be open, not released.
		assertFalse(shadowOf(camera(torch)).isReleased());
	}

	@Test
	public void lampButtonOpensTheLampAndFinishes() {
		TorchActivity torch = start(true).get();
		torch.lampButtonImageView.performClick();
		Intent started = shadowOf(torch).getNextStartedActivity();
		assertEquals(LampActivity.class.getName(), started.getComponent().getClassName());
		// The lamp button starts the lamp screen and finishes the torch screen, mirroring the lamp
		// screen's torch button.
		assertTrue(torch.isFinishing());
	}
}
