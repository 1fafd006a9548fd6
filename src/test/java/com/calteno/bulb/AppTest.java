/*
 * Checks the app's screen navigation under Robolectric: the main screen hands off to the torch
 * screen, and the torch and lamp menus lead to the about screen or to each screen's privacy policy
 * page. Each check sets up a real activity and then reads back the next intent it started from its
 * shadow, so nothing is actually launched; the about screen is then built from the captured
 * intent.
 */
package com.calteno.bulb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@Test
	public void startLaunchesTorchAndFinishes() {
		// setupActivity carries the activity through create, start and resume, so a launch and
		// finish done in those callbacks are already recorded.
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(TorchActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void aboutMenuOpensAboutWithNameAndVersion() {
		// The same menu item ids are checked on both screens, so both must define them.
		for (Class<? extends Activity> screen : new Class[] { TorchActivity.class, LampActivity.class }) {
			ShadowActivity shadow = shadowOf(Robolectric.setupActivity(screen));
			assertTrue(shadow.clickMenuItem(R.id.action_about));
			Intent about = shadow.getNextStartedActivity();
			assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
			// The about screen is built from the captured intent, so it sees whatever the calling
			// screen put into it; the expected text has the name and the version on separate
			// lines.
			AboutActivity activity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
			TextView version = (TextView) activity.findViewById(R.id.textView_version_about);
			assertEquals("Bulb\nVersion : 1.0", version.getText().toString());
		}
	}

	@Test
	public void privacyPolicyMenuViewsTheScreensUrl() {
		assertPrivacyPolicy(TorchActivity.class, "https://privacy.example/torch/privacy_policy.html");
		assertPrivacyPolicy(LampActivity.class, "https://developer.example/Torch_Flashlight_Bulb/privacy_policy.html");
	}

	private void assertPrivacyPolicy(Class<? extends Activity> screen, String url) {
		ShadowActivity shadow = shadowOf(Robolectric.setupActivity(screen));
		// The assertion requires the screen to report the privacy item as handled, not just to
		// have it.
		assertTrue(shadow.clickMenuItem(R.id.action_privacy_policy));
		Intent view = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The URI is compared after parsing, so the intent's data must match the full address
		// exactly.
		assertEquals(Uri.parse(url), view.getData());
	}
}
