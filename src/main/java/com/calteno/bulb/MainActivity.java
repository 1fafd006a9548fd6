/*
 * Launcher entry point: on create it opens TorchActivity and finishes itself, so the back button
 * never returns to it.
 */
package com.calteno.bulb;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Window;

public class MainActivity extends ActionBarActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getSupportActionBar().hide();
		Intent intent = new Intent(MainActivity.this,TorchActivity.class);
		startActivity(intent);
		finish();
	}
}
