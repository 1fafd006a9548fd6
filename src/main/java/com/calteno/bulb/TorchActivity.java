/*
 * Drives a single torch screen: a toggle switches the camera flash on or off through a Runner,
 * three buttons start blinking loops on a background thread that shares that same Runner, and the
 * lamp button moves to LampActivity. The Runner is created in onResume and released in onPause, so
 * every handler that touches it relies on the activity being resumed on a device that reports a
 * camera flash. isTorchOn mirrors the toggle and gates the blink buttons. The blink timings live
 * in the Runner's volatile delay fields, which the timing dialog edits while a loop runs.
 */
package com.calteno.bulb;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.calteno.bulb.controller.Runner;

public class TorchActivity extends ActionBarActivity {

    ImageView lampButtonImageView, torchImageView, blinkslowButtonImageView, blinkfastButtonImageView, blinkxyzButtonImageView;
    ToggleButton torchToggleButton;
    /**
     * Set only by the toggle listener and cleared in onPause; the blink buttons do nothing while
     * it is false.
     */
    boolean isTorchOn = false;
    /**
     * Replaced by a fresh instance, with a freshly opened camera, on every onResume; stays null if
     * the device reports no flash.
     */
    Runner runner;
    /**
     * Holds only the most recently started blink thread.
     */
    Thread blinkThread;
    /**
     * Kept from onCreateOptionsMenu so the hardware menu key can open the action_main item.
     */
    private Menu mainMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Action bar drawn over the content, with a transparent background
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        // Window features must be requested before setContentView below, so the overlay request
        // comes first.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000ff")));
        getSupportActionBar().setTitle("");
        getSupportActionBar().setIcon(new ColorDrawable(Color.parseColor("#00000000")));

        // To Keep screen On
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_torch);

        lampButtonImageView = (ImageView) findViewById(R.id.imageView_lamp_torch);
        torchImageView = (ImageView) findViewById(R.id.imageView_torch_torch);
        torchToggleButton = (ToggleButton) findViewById(R.id.toggleButton_torch_torch);
        blinkslowButtonImageView = (ImageView) findViewById(R.id.imageView_blinkslow_torch);
        blinkfastButtonImageView = (ImageView) findViewById(R.id.imageView_blinkfast_torch);
        blinkxyzButtonImageView = (ImageView) findViewById(R.id.imageView_blinkxyz_torch);

        torchImageView.setBackgroundResource(R.drawable.torch_shape);

        lampButtonImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TorchActivity.this, LampActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
                // finish() removes this screen from the back stack, so going back from the lamp
                // screen does not return here; onPause still runs and releases the camera.
                finish();
            }
        });
        torchToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The listener fires only when the checked state actually changes, including the
                // setChecked(false) in onPause.
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                    // Raising the flag ends any running blink loop at its next check, at most one
                    // on/off cycle later, before the steady state is set below.
                    runner.requestStop=true;
                    if (isChecked) {
                        isTorchOn = true;
                        torchImageView.setBackgroundResource(R.drawable.torch_shape_light);
                        runner.flashLightOn();
                    } else {
                        isTorchOn = false;
                        torchImageView.setBackgroundResource(R.drawable.torch_shape);
                        runner.flashLightOff();
                    }
                } else {
                    showAlert("Torch", "Your Device don't have camera led.");
                }
            }
        });
        blinkslowButtonImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs only while the torch is on; the toggle is already checked then, so
                // setChecked(true) changes nothing and does not call the listener, which would
                // otherwise set requestStop.
                if (isTorchOn) {
                    torchToggleButton.setChecked(true);
                    // 1000 ms on and 1000 ms off gives one flash every 2 seconds; if a loop is
                    // already running, the new thread's run returns at once and the running loop
                    // picks up these delays on its next cycle.
                    runner.delayon = 1000;
                    runner.delayoff = 1000;
                    blinkThread = new Thread(runner);
                    blinkThread.start();
                }

            }
        });
        blinkfastButtonImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTorchOn) {
                    torchToggleButton.setChecked(true);
                    // 100 ms each way gives five flashes a second.
                    runner.delayon = 100;
                    runner.delayoff = 100;
                    blinkThread = new Thread(runner);
                    blinkThread.start();
                }
            }
        });
        blinkxyzButtonImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTorchOn) {
                    // Starts a loop with the current delays, then opens the dialog whose sliders
                    // change them while the loop runs.
                    blinkThread = new Thread(runner);
                    blinkThread.start();
                    showAlert();
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.toarch, menu);
        mainMenu=menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean returnValue = true;

        // Handled items return true; any other item goes to the superclass.
        if (id == R.id.action_about) {
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
        } else if (id == R.id.action_privacy_policy) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/torch/privacy_policy.html"));
            startActivity(browserIntent);
        } else {
            returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    @Override
    public boolean onKeyUp(int keycode, KeyEvent e) {
        switch (keycode) {
            case KeyEvent.KEYCODE_MENU:
                if (mainMenu != null) {
                    // The hardware menu key opens the action_main item; the key event still goes
                    // on to the superclass.
                    mainMenu.performIdentifierAction(R.id.action_main, 0);
                }
                break;
        }

        return super.onKeyUp(keycode, e);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            // Constructing a Runner opens the camera, so it is created here and released in
            // onPause, which hands the camera back whenever the screen is left.
            runner = new Runner(this);
        } else {
            showAlert("Torch", "Your Device don't have camera led.");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            // Unchecking first runs the toggle listener, which stops any blink loop and turns the
            // flash off, before the camera is released.
            torchToggleButton.setChecked(false);
            runner.flashLightRelease();
            // Also cleared here for the case where the toggle was already unchecked and the
            // listener did not run.
            isTorchOn = false;
            torchImageView.setBackgroundResource(R.drawable.torch_shape);
        } else {
            showAlert("Torch", "Your Device don't have camera led.");
        }

    }


    /**
     * Each slider starts at the current delay and writes its progress straight into the Runner as
     * milliseconds, so a running loop uses the new value on its next on or off phase; a progress
     * of 0 gives no pause for that phase.
     */
    public void showAlert() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_timesos);

        final SeekBar onSeekBar = (SeekBar) dialog.findViewById(R.id.seekBar_ontime_dialogtimesos);
        final SeekBar offSeekBar = (SeekBar) dialog.findViewById(R.id.seekBar_offtime_dialogtimesos);

        onSeekBar.setProgress(runner.delayon);
        offSeekBar.setProgress(runner.delayoff);

        onSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                runner.delayon = progress;
            }
        });
        offSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                runner.delayoff = progress;
            }
        });
        dialog.show();
    }

    /**
     * Message dialog with a single Ok button that dismisses it; used when no camera flash is
     * reported.
     */
    public void showAlert(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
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
