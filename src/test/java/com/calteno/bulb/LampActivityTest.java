/*
 * Drives the lamp screen through its views under Robolectric: the first-run hint, swipes on the
 * background for colour and brightness, the blink buttons and name dialog, the torch button and
 * pausing. Swipes send only a down and an up event, so a gesture is judged from its two end
 * points. Helpers read the activity's public fields directly and use reflection for its private
 * blinkThread and the speed array that thread captured, so rhythms are checked without timing the
 * blinks. Colour checks idle the main looper while polling, so work queued on the main thread gets
 * applied.
 */
package com.calteno.bulb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LampActivityTest {

	/** Launches the lamp screen and taps the first-run hint away. */
	private static LampActivity start() {
		LampActivity lamp = Robolectric.setupActivity(LampActivity.class);
		// Tapping here clears the hint so that it cannot take the touches meant for the
		// background.
		lamp.lampLinearLayout.performClick();
		return lamp;
	}

	/**
	 * Coordinates are fractions of the screen, scaled by the activity's own width and height, so
	 * the same swipe works on any configured screen size.
	 */
	private static void swipe(LampActivity lamp, float fromX, float fromY, float toX, float toY) {
		lamp.backRelativeLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX * lamp.screenwidth, fromY * lamp.screenheight, 0));
		lamp.backRelativeLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX * lamp.screenwidth, toY * lamp.screenheight, 0));
	}

	private static int background(LampActivity lamp) {
		// The background is expected to be a plain ColorDrawable; any other drawable makes this
		// cast fail.
		return ((ColorDrawable) lamp.backRelativeLayout.getBackground()).getColor();
	}

	private static int image(ImageView view) {
		// getCreatedFromResId gives the resource id a drawable was loaded from, which lets images
		// be compared against R.drawable ids.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/** The rhythm, in ms, of the running blink thread. */
	private static int[] rhythm(LampActivity lamp) {
		Thread blinkThread = ReflectionHelpers.getField(lamp, "blinkThread");
		// A null thread means no blink is running; otherwise the array the thread captured under
		// the name speed is returned as the same object the thread uses.
		return blinkThread == null ? null : ReflectionHelpers.getField(blinkThread, "val$speed");
	}

	private static void awaitBackground(LampActivity lamp, int color) throws InterruptedException {
		// Polls for at most 3 seconds with 5 ms sleeps, idling the main looper each round; the
		// final assertion then reports the actual colour if time ran out.
		for (long end = System.currentTimeMillis() + 3000; background(lamp) != color && System.currentTimeMillis() < end; Thread.sleep(5)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(color, background(lamp));
	}

	@Test
	public void firstRunShowsTheHintUntilTappedAndOnlyOnce() {
		LampActivity first = Robolectric.setupActivity(LampActivity.class);
		assertEquals(View.VISIBLE, first.lampLinearLayout.getVisibility());
		first.lampLinearLayout.performClick();
		assertEquals(View.GONE, first.lampLinearLayout.getVisibility());
		// A second launch within the same test starts with the hint gone, so the tap is remembered
		// beyond the activity instance.
		assertEquals(View.GONE, Robolectric.setupActivity(LampActivity.class).lampLinearLayout.getVisibility());
	}

	@Test
	public void horizontalSwipeLongerThanAThirdChangesTheColour() {
		LampActivity lamp = start();
		int color = background(lamp);
		assertEquals(lamp.color, color);
		// From 0.1 to 0.4 moves 0.3 of the width, under a third, so the colour stays; from 0.9 to
		// 0.1 moves 0.8 and changes it.
		swipe(lamp, 0.1f, 0.5f, 0.4f, 0.5f);
		assertEquals(color, background(lamp));
		swipe(lamp, 0.9f, 0.5f, 0.1f, 0.5f);
		assertNotEquals(color, background(lamp));
	}

	@Test
	public void verticalSwipesStepBrightnessAndLampWithinBounds() {
		LampActivity lamp = start();
		assertEquals(R.drawable.lamp_1, image(lamp.lampImageView));
		// An upward swipe, from 0.75 to 0.4 of the height, raises the brightness to 0.6 and swaps
		// the image to lamp_2.
		swipe(lamp, 0.5f, 0.75f, 0.5f, 0.4f);
		assertEquals(0.6f, lamp.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(R.drawable.lamp_2, image(lamp.lampImageView));
		for (int i = 0; i < 3; i++) {
			swipe(lamp, 0.5f, 0.75f, 0.5f, 0.1f);
		}
		// After three more upward swipes the brightness is 1.0 and the image is lamp_4; the
		// surplus swipes are held at this upper bound.
		assertEquals(1.0f, lamp.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(R.drawable.lamp_4, image(lamp.lampImageView));
		for (int i = 0; i < 4; i++) {
			swipe(lamp, 0.5f, 0.1f, 0.5f, 0.75f);
		}
		// Four downward swipes stop at 0.4 and lamp_1, the lower bound; the last swipe changes
		// nothing.
		assertEquals(0.4f, lamp.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(R.drawable.lamp_1, image(lamp.lampImageView));
	}

	@Test
	public void blinkButtonBlinksAndPatternsChangeTheRhythmWhileBlinking() throws InterruptedException {
		LampActivity lamp = start();
		lamp.blinkslowButtonImageView.performClick();
		// A pattern button pressed while blinking is off starts no thread.
		assertNull(rhythm(lamp));

		lamp.blinkToggleButtonImageView.performClick();
		// Switching blinking on starts the default 500 ms rhythm; the background then alternates
		// between black and lamp.color.
		assertArrayEquals(new int[] { 500 }, rhythm(lamp));
		assertEquals(R.drawable.button_lamp_on_selector, image(lamp.blinkToggleButtonImageView));
		awaitBackground(lamp, Color.BLACK);
		awaitBackground(lamp, lamp.color);
		lamp.blinkslowButtonImageView.performClick();
		assertArrayEquals(new int[] { 1000 }, rhythm(lamp));
		lamp.blinkfastButtonImageView.performClick();
		assertArrayEquals(new int[] { 100 }, rhythm(lamp));
		lamp.blinksosButtonImageView.performClick();
		// SOS hands the thread the class's own static array, so assertSame checks identity rather
		// than contents.
		assertSame(ReflectionHelpers.getStaticField(LampActivity.class, "SPEED_SOS"), rhythm(lamp));

		// The thread is kept before switching off, because the field is cleared; joining lets its
		// last colour change land before the looper is idled.
		Thread blinkThread = ReflectionHelpers.getField(lamp, "blinkThread");
		lamp.blinkToggleButtonImageView.performClick();
		assertNull(rhythm(lamp));
		assertEquals(R.drawable.button_lamp_off_selector, image(lamp.blinkToggleButtonImageView));
		blinkThread.join(3000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(lamp.color, background(lamp));
	}

	@Test
	public void nameSetsTheRhythmFromItsCharacters() {
		LampActivity lamp = start();
		lamp.blinkxyzButtonImageView.performClick();
		// The name button opens no dialog while blinking is off.
		assertNull(ShadowDialog.getLatestDialog());

		lamp.blinkToggleButtonImageView.performClick();
		lamp.blinkxyzButtonImageView.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText name = (EditText) dialog.findViewById(R.id.editText_dialognamaesos);
		name.setText("  ");
		dialog.findViewById(R.id.button_dialognamesos).performClick();
		// A whitespace-only name is rejected: the dialog stays open and the rhythm stays at 500
		// ms.
		assertTrue(dialog.isShowing());
		assertArrayEquals(new int[] { 500 }, rhythm(lamp));

		name.setText("AB");
		dialog.findViewById(R.id.button_dialognamesos).performClick();
		assertFalse(dialog.isShowing());
		// Two characters give a rhythm of two durations.
		assertArrayEquals(new int[] { 650, 660 }, rhythm(lamp));
		// Switching blinking off ends the thread before the test finishes.
		lamp.blinkToggleButtonImageView.performClick();
	}

	@Test
	public void torchButtonOpensTheTorchAndFinishes() {
		LampActivity lamp = start();
		lamp.torchButtonImageView.performClick();
		Intent started = shadowOf(lamp).getNextStartedActivity();
		assertEquals(TorchActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(lamp.isFinishing());
	}

	@Test
	public void pauseStopsBlinking() {
		// setup() is used without start(), so the hint is still showing; the toggle is clicked
		// directly on its view.
		ActivityController<LampActivity> controller = Robolectric.buildActivity(LampActivity.class).setup();
		LampActivity lamp = controller.get();
		lamp.blinkToggleButtonImageView.performClick();
		controller.pause();
		// Pausing clears the thread and the flag, and puts the button back to its off image.
		assertNull(rhythm(lamp));
		assertFalse(lamp.isBlinkOn);
		assertEquals(R.drawable.button_lamp_off_selector, image(lamp.blinkToggleButtonImageView));
	}
}
