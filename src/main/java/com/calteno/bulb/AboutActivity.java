/*
 * Shows the app name and installed version on a screen with the action bar hidden. The version
 * comes from PackageManager's info for this app's own package; if the lookup fails or the manager
 * is null, versionNameString stays null.
 */
package com.calteno.bulb;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Window;
import android.widget.TextView;

public class AboutActivity extends ActionBarActivity {

	PackageManager packageManager;
	String versionNameString;
	TextView versionTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_about);
		
		versionTextView = (TextView) findViewById(R.id.textView_version_about);
		packageManager =  getPackageManager();
		
		if(packageManager != null){
			
			try {
				PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(),0);
				versionNameString=packageInfo.versionName;
				
			} catch (final PackageManager.NameNotFoundException e) {
				versionNameString = null;
			}
		}
		
		// If the version could not be read, this line reads "Version : null".
		versionTextView.setText(getResources().getString(R.string.app_name)+"\n"+"Version : "+versionNameString);
	}
}
