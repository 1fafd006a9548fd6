/*
 * Runs a full-screen lamp: a random background colour that swipes can recolour, brighten or dim,
 * and that can blink on a timed pattern. The touch listener shares r, g, b, color, lp and
 * lampConstant with the blink thread's UI runnables, so each blink frame redraws with whatever
 * colour and lamp image are current. startBlink spawns one thread per pattern and stopBlink
 * interrupts it, and every handler calls stopBlink before startBlink so the old thread is
 * interrupted first. Speed buttons act only while the toggle has set isBlinkOn, and onPause clears
 * both.
 */
package com.calteno.bulb;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.Random;

public class LampActivity extends ActionBarActivity {

	RelativeLayout backRelativeLayout;
	ImageView torchButtonImageView,blinkToggleButtonImageView,blinkslowButtonImageView,blinkfastButtonImageView,blinksosButtonImageView,blinkxyzButtonImageView,lampImageView;
	LinearLayout lampLinearLayout;
	
	/**
	 * Blink patterns are sleep durations in milliseconds, cycled in order; a one-element array
	 * gives an even blink.
	 */
	private static final int[] SPEED_SLOW = { 1000};
	/**
	 * Each entry is one toggle, so with 19 entries the on and off phases swap durations on each
	 * pass through the pattern.
	 */
	private static final int[] SPEED_SOS = { 1000, 3000, 300, 300, 300, 300, 300, 2000, 300, 1000, 300, 1000, 2000, 300, 300, 300, 300, 300, 1000};
	private static final int[] SPEED_FAST = { 100};
	private static final int[] SPEED_NORMAL = { 500};
	/**
	 * Lamp images ordered by brightness step; lampConstant indexes them and must stay within 0..3.
	 */
	private static final int[] LAMP = { R.drawable.lamp_1,R.drawable.lamp_2,R.drawable.lamp_3,R.drawable.lamp_4};
	
	public Handler uiHandler = new Handler();
	private Menu mainMenu = null;
	int[] SPEED_NAME;
	
	/**
	 * Touch coordinates from the last down and up events, screen size in pixels, and the current
	 * background colour with its components.
	 */
	int downx,downy,upx,upy,screenheight,screenwidth,color,r,g,b;
	float screenratio;
	boolean isBlinkOn = false;
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	private Thread blinkThread;
	/**
	 * One shared attributes object; the swipe handler edits screenBrightness on it and re-applies
	 * it to the window.
	 */
	WindowManager.LayoutParams lp;
	
	/**
	 * Brightness step: 0 at brightness 0.4, rising by one per 0.2 up to 3 at 1.0.
	 */
	int lampConstant = 0;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000ff")));
		getSupportActionBar().setTitle("");
		getSupportActionBar().setIcon(new ColorDrawable(Color.parseColor("#00000000")));
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_lamp);
		
		lp = getWindow().getAttributes();
		// The starting brightness matches lampConstant 0, and the swipe clamps assume the two move
		// together.
		lp.screenBrightness = 0.4F;
	    getWindow().setAttributes(lp);
		
		backRelativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout_back_lamp);
		torchButtonImageView = (ImageView) findViewById(R.id.imageView_torch_lamp);
		blinkToggleButtonImageView = (ImageView) findViewById(R.id.imageView_blinkonoff_lamp);
		blinkslowButtonImageView = (ImageView) findViewById(R.id.imageView_blinkslow_lamp);
		blinkfastButtonImageView = (ImageView) findViewById(R.id.imageView_blinkfast_lamp);
		blinksosButtonImageView = (ImageView) findViewById(R.id.imageView_blinksos_lamp);
		blinkxyzButtonImageView = (ImageView) findViewById(R.id.imageView_blinkxyz_lamp);
		lampImageView = (ImageView) findViewById(R.id.imageView_lamp_lamp);
		lampImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		lampLinearLayout = (LinearLayout) findViewById(R.id.linearLayout_first_lamp);
		
		lampImageView.setImageResource(LAMP[lampConstant]);
		pref=getApplicationContext().getSharedPreferences("pref_data", MODE_PRIVATE);
   	 	editor=pref.edit();
   	 	// On first launch the hint overlay is shown. The flag is committed at once, so later
   	 	// launches skip the overlay even if it is never tapped.
   	 	if(pref.getBoolean("isNotFirstTime", false)==false){
   	 		lampLinearLayout.setVisibility(View.VISIBLE);
   	 		editor.putBoolean("isNotFirstTime", true);	
   	 		editor.commit();
   	 		lampLinearLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {					
					lampLinearLayout.setVisibility(View.GONE);					
				}
			});
   	 	}else{
   	 		lampLinearLayout.setVisibility(View.GONE);
   	 	}
   	    	 	
   	    // Display.getSize exists from API 13; older devices fall back to getWidth and getHeight.
   	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
   	    	Display display = getWindowManager().getDefaultDisplay();
   	        Point size = new Point();
   	        display.getSize(size);
   	        screenwidth = size.x;
   	        screenheight = size.y;
   	    }else{
   	    	Display display = getWindowManager().getDefaultDisplay();
   	    	screenwidth = display.getWidth();
   	    	screenheight = display.getHeight();
   	    }
   	    
   	    screenratio = ( screenheight / (float) screenwidth );
   	    
   	    Random rnd = new Random();
   	    
   	 	r = rnd.nextInt(256);
	 	g = rnd.nextInt(256);
	 	b =  rnd.nextInt(256);
   	 	
   	 	// Alpha 255 keeps the random colour fully opaque.
   	 	color = Color.argb(255, r, g, b);
       	backRelativeLayout.setBackgroundColor(color);
		
		// Horizontal swipe picks a new colour, vertical swipe changes brightness and lamp image
		backRelativeLayout.setOnTouchListener(new View.OnTouchListener() {
			
			   public boolean onTouch(View v, MotionEvent event) {
				    
			        switch(event.getAction()) {
			        
			        case MotionEvent.ACTION_DOWN: {
			        	downx = (int) event.getX();
			        	downy = (int) event.getY();
			        	break;
			        }
			        case MotionEvent.ACTION_UP:{
			        	upx = (int) event.getX();
			        	upy = (int) event.getY(); 
			        	
			        	// A horizontal move longer than a third of the width, in either direction,
			        	// picks a new random colour. For example, on a 1080 px wide screen the
			        	// finger must travel more than 360 px.
			        	if(upx > downx && (upx-downx) > (screenwidth / 3)){			        		
			        		Random rnd = new Random();			       	   	 	
			       	   	 	r = rnd.nextInt(256);
			       	   	 	g = rnd.nextInt(256);
			       	   	 	b =  rnd.nextInt(256);
			        	}else if(downx > upx && (downx-upx) > (screenwidth / 3)){
			        		Random rnd = new Random();			       	   	 	
			       	   	 	r = rnd.nextInt(256);
			       	   	 	g = rnd.nextInt(256);
			       	   	 	b =  rnd.nextInt(256);
			        	}
			        	
			        	// Screen y grows downward, so this branch is a downward swipe and dims by
			        	// one step. Stepping below the floor resets brightness to 0.4 and the
			        	// index to 0.
			        	if(upy > downy && (upy-downy) > (screenheight / 3)){
			        		
			        		lp.screenBrightness = lp.screenBrightness - 0.2F;
			        		lampConstant = lampConstant - 1;
			        		if(lp.screenBrightness < 0.4F){
			        			lp.screenBrightness = 0.4F;
			        			lampConstant = 0;
			        			getWindow().setAttributes(lp);
			        			lampImageView.setImageResource(LAMP[lampConstant]);
			        		}else{
			        			getWindow().setAttributes(lp);
			        			lampImageView.setImageResource(LAMP[lampConstant]);
			        		}
			        	}else if(downy > upy && (downy-upy) > (screenheight / 3)){
			        		
			        		// An upward swipe brightens by one step. From 0.4, three swipes reach
			        		// 1.0 and lamp image 3, and further swipes stay clamped there.
			        		lp.screenBrightness = lp.screenBrightness + 0.2F;
			        		lampConstant = lampConstant + 1;
			        		if(lp.screenBrightness > 1.0F){
			        			lp.screenBrightness = 1.0F;
			        			lampConstant = 3;
			        			getWindow().setAttributes(lp);
			        			lampImageView.setImageResource(LAMP[lampConstant]);
			        		}else{
			        			getWindow().setAttributes(lp);
			        			lampImageView.setImageResource(LAMP[lampConstant]);
			        		}
			        	}
			        	
			        	System.out.println("ssdsd"+r+" "+g+" "+b+" "+downx+" "+downy+" "+upx+" "+upy);
			        	
			        	// The colour is re-applied on every up event, whether or not the
			        	// components changed.
			        	color = Color.argb(255, r, g, b);
				       	backRelativeLayout.setBackgroundColor(color);	
			        	
			        	break;
			        }		        
			        }
			        
			        // Returning true consumes ACTION_DOWN, which is what makes Android deliver the
			        // matching ACTION_UP to this listener.
			        return true;
			    }
		});
		
		torchButtonImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				// Switches to the torch screen with a slide animation and finishes this one, so
				// back does not return here.
				Intent intent = new Intent(LampActivity.this,TorchActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
				finish();				
			}
		});
		
		blinkToggleButtonImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
							
				// Turning blink on always starts at the 500 ms pattern; stopBlink also resets the
				// lamp image and toggle icon.
				if(isBlinkOn==false){
					isBlinkOn = true;
					stopBlink();
					startBlink(SPEED_NORMAL);
				}else{
					isBlinkOn = false;
					stopBlink();
				}
				
			}
		});
		
		blinkslowButtonImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				// The speed buttons are ignored unless blink is already on.
				if(isBlinkOn==true){
	            	stopBlink();
					startBlink(SPEED_SLOW);
				}
				
			}
		});
		
		blinkfastButtonImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				if(isBlinkOn==true){
					stopBlink();
					startBlink(SPEED_FAST);
				}
				
			}
		});
		
		blinksosButtonImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				if(isBlinkOn==true){
					stopBlink();
					startBlink(SPEED_SOS);
				}				
			}
		});

		blinkxyzButtonImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				// A custom pattern is only offered while blinking; the dialog starts it on
				// confirm.
				if(isBlinkOn==true){					
					showAlert();
				}				
			}
		});
		
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.lamp, menu);
		// The menu is kept so the hardware menu key can open it in onKeyUp.
		mainMenu = menu;
        return true;
    }
	 
	 public boolean onOptionsItemSelected(MenuItem item) {
	        
	        int id = item.getItemId();
	        
	        if(id == R.id.action_about){
	        	Intent intent = new Intent(this,AboutActivity.class);
        		startActivity(intent);
	        }
	        else if(id == R.id.action_privacy_policy){
				// Opens the privacy policy page in the default browser.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://developer.example/Torch_Flashlight_Bulb/privacy_policy.html"));
        		startActivity(browserIntent);
			}else{
				return super.onOptionsItemSelected(item);
			}
	        
			return true;
	 }
	 
	 public boolean onKeyUp(int keycode, KeyEvent e) {
	        switch(keycode) {
	            case KeyEvent.KEYCODE_MENU:
	                if(mainMenu != null){
	        	         // The hardware menu key opens the action_main item, once the menu has
	        	         // been created.
	        	         mainMenu.performIdentifierAction(R.id.action_main, 0);
	                }
	                break;
	        }

	        return super.onKeyUp(keycode, e);
	}
	 
	 public void startBlink(final int[] speed) {
	        // The index starts at -1, so the first increment makes the first sleep use speed[0].
	        // MutableInt lets the anonymous thread update it even though the reference is final.
	        final MutableInt index = new MutableInt();
	        final int blinkSwitch =  speed.length;
	        blinkToggleButtonImageView.setImageResource(R.drawable.button_lamp_on_selector);	        
	        blinkThread = new Thread() {
	            // onoff belongs to this thread object and is flipped only inside posted runnables,
	            // so the first frame goes dark.
	            boolean onoff = true;

	            @Override
	            public void run() {
	                try {
	                    for (; ; ) {
	                      	                    	
	                    	// Drawing is posted to the UI thread because views may only be changed
	                    	// there.
	                    	uiHandler.post(new Runnable() {
								@Override
								public void run() {							 										
                            		if (onoff) {
                            			backRelativeLayout.setBackgroundColor(Color.BLACK);
                            			lampImageView.setImageResource(R.color.Black);
                            		} else {
                            			backRelativeLayout.setBackgroundColor(color);
                            			lampImageView.setImageResource(LAMP[lampConstant]);
                            		}
                            		onoff = !onoff;                    
	                            } 
	                        });
	                    	
	                        // With SPEED_SOS the sleeps run 1000, 3000, 300, and so on, then wrap
	                        // from index 18 back to 0.
	                        index.value = (index.value + 1) % blinkSwitch;
	                        Thread.sleep(speed[index.value]);
	                    }
	                } catch (InterruptedException e) {
	                	
	                	// An interrupt from stopBlink lands here, usually during sleep, ending the
	                	// loop and restoring the colour background; stopBlink has already reset
	                	// the lamp image.
	                	uiHandler.post(new Runnable() {
							@Override
							public void run() {							 										
	                           backRelativeLayout.setBackgroundColor(color);
	                        } 
	                    });
	                	
	                }
	            }
	        };

	        blinkThread.start();
	    }
	 
	 public void stopBlink(){
		 // Clearing the reference makes a second stopBlink skip the interrupt. The lamp image and
		 // toggle icon are reset even when no thread was running.
		 if(blinkThread!=null){
	            blinkThread.interrupt();
	            blinkThread = null; 
	     }
	     lampImageView.setImageResource(LAMP[lampConstant]);
	     blinkToggleButtonImageView.setImageResource(R.drawable.button_lamp_off_selector);
	 }
	 
	 /**
	  * Mutable holder for the pattern index used by the blink thread.
	  */
	 static class MutableInt { int value = -1; }

	 @Override
	 protected void onResume() {
		super.onResume();
	 }
	 
	 protected void onPause() {
		super.onPause();
		// Stopping on pause ends the thread so it stops posting frames while hidden. Clearing
		// isBlinkOn makes the toggle start fresh on return.
		stopBlink();
		isBlinkOn = false;
	 }
	 
	 public void showAlert() {

			final Dialog dialog = new Dialog(LampActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_namesos);
			
			final EditText editText = (EditText) dialog.findViewById(R.id.editText_dialognamaesos);
			Button button = (Button) dialog.findViewById(R.id.button_dialognamesos);
			
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					// The text is trimmed, and blank input leaves the dialog open.
					String editTextString = editText.getText().toString().trim();	

					if(!editTextString.equals("") && !editTextString.matches("")){
						
						// Each character code, times ten, becomes a blink interval in ms
						SPEED_NAME = new int[editTextString.length()];
						
						for(int i=0;i<editTextString.length();i++){
							int ascii = editTextString.charAt(i);
							// For example, 'A' (65) gives 650 ms and 'a' (97) gives 970 ms.
							SPEED_NAME[i] = ascii * 10 ;
							System.out.println("sdsds "+SPEED_NAME[i]);
						}
						
						stopBlink();
						startBlink(SPEED_NAME);
						
						dialog.dismiss();
					}else{
						return;
					}				
				}
			});
			
			dialog.show();
	 }
}
