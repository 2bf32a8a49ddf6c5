/*
 * Shows the game's settings screen. It loads the settings layout full-screen, sets each on/off
 * radio pair from static fields of MyApp, and writes each tapped choice straight back to those
 * fields. The layout's click handlers are the entry points: the onClick methods plus adsOn and
 * adsOff. The store, share and web buttons open views chosen by MyApp.platformVersion, and if a
 * view can't be started the noNetwork dialog appears. In onCreate a background thread fetches a
 * short text split by carets, then hands it to the UI thread, which labels, tints and pulses the
 * ad button and replaces the static myAdURL that onClickMyAd opens.
 */
package com.pritera.galaticAttack;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.RadioButton;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class settings extends Activity {
	MyApp myapp;
	 RadioButton soundOnRad, soundOffRad, musicOnRad, musicOffRad, tiltOnRad, tiltOffRad, fireOnRightRad, fireOnLeftRad, adsOnRad, adsOffRad;
	 Button proButton, moreButton, gal2Button, shareButton;
	 /**
	  * Raw text of the fetched ad file. The background thread writes it, then the UI-thread parser
	  * cuts it down in place, so after parsing it no longer holds the whole file.
	  */
	 String myAdText;
	 Button myAdButton;
	 /**
	  * Static, so it is shared by every instance of this screen, and a fetched link outlives the
	  * activity being recreated.
	  */
	static String myAdURL= "https://play.google.com/store/apps/details?id=com.pritera.alienSwarm3D";
	
	 /**
	  * The window feature must be requested before setContentView, which is why the title is
	  * removed before the layout is set.
	  */
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        requestWindowFeature(Window.FEATURE_NO_TITLE); 
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                    WindowManager.LayoutParams.FLAG_FULLSCREEN); 
	        setContentView(R.layout.settings);
	        soundOnRad  = findViewById(R.id.soundOnRad);
	        soundOffRad  = findViewById(R.id.soundOffRad);
	        musicOnRad  = findViewById(R.id.musicOnRad);
	        musicOffRad  = findViewById(R.id.musicOffRad);
	        tiltOnRad  = findViewById(R.id.tiltOnRad);
	        tiltOffRad  = findViewById(R.id.tiltOffRad);
	        fireOnRightRad  = findViewById(R.id.fireOnRightRad);
	        fireOnLeftRad  = findViewById(R.id.fireOnLeftRad);
	        proButton = findViewById(R.id.proButton);
	        moreButton = findViewById(R.id.moreButton);
	        gal2Button = findViewById(R.id.gal2);

	     
	        adsOnRad  = findViewById(R.id.adsOn);
	        adsOffRad  = findViewById(R.id.adsOff);
	        
	        // The fetch runs off the UI thread because Android rejects network calls on it. The
	        // rest of onCreate carries on without waiting, so the ad button may change after the
	        // screen is already showing.
	        new Thread(new Runnable() {
				// Becomes true only after the request and the body read both succeed, so any
				// exception on the way skips the UI update below.
				boolean gotAdDetails = false;
		    	public void run() {
		    		try{
		    			myAdButton = findViewById(R.id.myAd);
		    		HttpParams httpParameters = new BasicHttpParams();
		    		// Connecting and reading each time out after 500 ms, so a slow or absent
		    		// server quickly ends in the silently caught exception.
		    		HttpConnectionParams.setConnectionTimeout(httpParameters, 500);
		    		HttpConnectionParams.setSoTimeout(httpParameters, 500);
			    	  
		            HttpClient httpclient = new DefaultHttpClient(httpParameters);
		            HttpPost httppost = new HttpPost("https://www.example-studio.example/myad.txt");

		                // Execute HTTP Post Request
		                HttpResponse response = httpclient.execute(httppost);
		                myAdText = EntityUtils.toString(response.getEntity());
		                // The connection manager is shut down only on the success path. An
		                // exception thrown earlier jumps straight to the catch and skips this
		                // line.
		                httpclient.getConnectionManager().shutdown();
		                gotAdDetails = true;
		                
		      		}
		    		catch(Exception e){
		    			
		    		}
		    		// With no details, the ad button keeps its layout appearance and myAdURL keeps
		    		// its earlier value, which is the default store link on first use.
		    		if (gotAdDetails){
		    		runOnUiThread(new Runnable() {
		    	        public void run() {

		    	        	try{
		    	        	// the ad file contains the name of the ad followed by ^, the button colour in hex, ^ and the URL it opens
		    	        	// i.e. My Ad^A0BC12^https://play.google.com/store/apps/details?id=com.pritera.alienSwarm3D
		    		    		int caretIndex = myAdText.indexOf("^");
		    		    		// For text "Go^FF0000^rest" the first caret is at index 2, so the
		    		    		// label is "Go" and the remainder becomes "FF0000^rest". The
		    		    		// second caret is then at index 6, giving colour "#FF0000" and
		    		    		// link "rest". Text with no caret makes indexOf return -1, so
		    		    		// substring throws and the button is hidden.
		    		    		myAdButton.setText(myAdText.substring(0,caretIndex));
		    		    		myAdText = myAdText.substring(caretIndex+1, myAdText.length());
		    		    		caretIndex = myAdText.indexOf("^");
		    		    		Drawable background = myAdButton.getBackground();
		    		    		// MULTIPLY tints the button's existing background by the parsed
		    		    		// colour. Color.parseColor throws on a malformed hex value, which
		    		    		// also lands in the catch below.
		    		    		background.setColorFilter(Color.parseColor("#" + myAdText.substring(0,caretIndex)), PorterDuff.Mode
		    		    		                .MULTIPLY);
		    		    		myAdButton.setTypeface(null, Typeface.BOLD);
		    		    		myAdButton.setTextScaleX(1.5f);

		    		              // Fades between full and 30% opacity over 700 ms. Each repeat
		    		              // reverses direction, and the cycle never ends while the button
		    		              // is shown.
		    		              Animation mAnimation = new AlphaAnimation(1, 0.3f);
		    		              mAnimation.setDuration(700);
		    		              mAnimation.setInterpolator(new LinearInterpolator());
		    		              mAnimation.setRepeatCount(Animation.INFINITE);
		    		              mAnimation.setRepeatMode(Animation.REVERSE);
		    		              myAdButton.startAnimation(mAnimation);
		    		    		
		    		              String adURL = myAdText.substring(caretIndex+1,myAdText.length()).trim();
		    		              String adScheme = Uri.parse(adURL).getScheme();
		    		              // Only http and https links are accepted. The link is checked
		    		              // and stored trimmed, so a file's last newline is not in it.
		    		              if (!"https".equalsIgnoreCase(adScheme) && !"http".equalsIgnoreCase(adScheme)){
		    		            	  throw new IllegalArgumentException("Unsupported ad link");
		    		              }
		    		              // Assigned only after every step above has succeeded, so a
		    		              // malformed entry or one with another scheme never replaces the
		    		              // link.
		    		              myAdURL = adURL;
		    	        	}
		    	        	catch (Exception e){
		    	        		// Any failure while parsing or checking hides the button entirely
		    	        		// rather than leaving it half styled.
		    	        		myAdButton.setVisibility(View.GONE);
		    	        	}
		    	        }
		    	    });
		    			
		    		}
		    	}
		    }).start();

	        // Values 1, 4 and 8 hide the pro button, and 9 also hides the more button. Every other
	        // value leaves both buttons visible.
	        switch (MyApp.platformVersion){
			case 1:
			case 4:
			case 8:
				proButton.setVisibility(View.GONE);
				break;		
			case 9:
				proButton.setVisibility(View.GONE);			
				 moreButton.setVisibility(View.GONE);
				break;	

			}
	        
	        // Each pair is set both ways, so the button matching the stored flag is checked and
	        // its partner cleared.
	        if (MyApp.musicOn){
	        	musicOnRad.setChecked(true);
		        musicOffRad.setChecked(false); 	
	        }
	        else{
	        	musicOnRad.setChecked(false);
		        musicOffRad.setChecked(true); 
	        }
	        
	        if (MyApp.soundOn){
	        	soundOnRad.setChecked(true);
		        soundOffRad.setChecked(false); 	
	        }
	        else{
	        	soundOnRad.setChecked(false);
		        soundOffRad.setChecked(true); 
	        }
	        
	        if (MyApp.tilt){
	        	tiltOnRad.setChecked(true);
		        tiltOffRad.setChecked(false); 	
	        }
	        else{
	        	tiltOnRad.setChecked(false);
		        tiltOffRad.setChecked(true); 
	        }
	        
	        if (MyApp.fireOnRight){
	        	fireOnRightRad.setChecked(true);
		        fireOnLeftRad.setChecked(false); 	
	        }
	        else{
	        	fireOnRightRad.setChecked(false);
		        fireOnLeftRad.setChecked(true); 
	        }
	        
	        if (MyApp.levelAds){
	        	 
			 adsOnRad.setChecked(true);
		       adsOffRad.setChecked(false); 
	        }
	        else{
		        adsOnRad.setChecked( false);
		        adsOffRad.setChecked(true); 
	        }
	 }
	 
	 /**
	  * Opens whatever myAdURL holds: the default store link, or a fetched http or https link if
	  * parsing succeeded. Any exception from starting the view, such as no app to handle it, shows
	  * the noNetwork dialog.
	  */
	 public void onClickMyAd (View view){

		 try{
		 Intent i = new Intent(Intent.ACTION_VIEW,
	                Uri.parse(myAdURL));
		 startActivity(i);		 
     }
     catch(Exception e){
    	noNetwork();
     }
	 }
	 public void onClickPro (View view){
		 // Only values 0, 2 and 7 open a pro-version page. For any other value a tap does nothing.
		 switch (MyApp.platformVersion){
			case 0:
			{
				 try{
					 Intent i =  new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.pritera.galaticAttackPro"));
					startActivity(i);		 
			 }
			 catch(Exception e){
				noNetwork();
			 }
				break;
			}
			case 2:
			{
				 try{
					 Intent i =  new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=com.pritera.galaticAttackPro"));
					startActivity(i);		 
			 }
			 catch(Exception e){
				noNetwork();
			 }
				break;
			}
			case 7:
			{
				 try{
					 Intent i =  new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.samsungapps.com/appquery/appDetail.as?appId=com.pritera.galaticAttackPro"));
					startActivity(i);		 
			 }
			 catch(Exception e){
				noNetwork();
			 }
				break;
			}

			}
	 }
	 public void onClickShare (View view){
		 // Value 0 falls through to case 1's message. Values 4, 5, 6 and any value above 9 have no
		 // case, so sharing does nothing for them.
		 switch (MyApp.platformVersion){
			case 0:
				
			case 1:
			{
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_TEXT, "Alien Swarm by Example Studio :- https://play.google.com/store/apps/details?id=com.pritera.galaticAttack");

				startActivity(Intent.createChooser(share, "Share with "));
				
				break;
			}
			case 2:
			case 3:
			{
				
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_TEXT, "Galatic Attack by Example Studio :- https://play.google.com/store/apps/details?id=com.pritera.galaticAttack");

				startActivity(Intent.createChooser(share, "Share with "));
				
				break;
			}
			case 7:
			case 8:
			{
				
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_TEXT, "Galatic Attack by Example Studio :- http://www.samsungapps.com/appquery/sellerProductList.as?SellerID=SELLER_ID or http://www.example-studio.example");

				startActivity(Intent.createChooser(share, "Share with "));
				
				break;
			}
			case 9:
			{
				
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_TEXT, "Galatic Attack by Example Studio http://www.example-studio.example/galaticattack.html");

				startActivity(Intent.createChooser(share, "Share with "));
				
				break;
			}

			}
	 }
	 /**
	  * Each on/off handler writes the static MyApp flag first, then sets both buttons of its pair.
	  * Because the flag is static, the choice outlives this screen.
	  */
	 public void onClickMusicOn (View view){

		 	MyApp.musicOn = true;
	        musicOnRad.setChecked(true);
	        musicOffRad.setChecked(false);
	        	
	 }
	 public void onClickMusicOff (View view){
		 	MyApp.musicOn = false;
		 	musicOnRad.setChecked(false);
	        musicOffRad.setChecked(true);		    

	 }
	 
	 public void onClickSoundOn (View view){

		 	MyApp.soundOn = true;
	        soundOnRad.setChecked(true);
	        soundOffRad.setChecked(false);
	        	
	 }
	 public void onClickSoundOff (View view){
		 	 MyApp.soundOn = false;
		 	soundOnRad.setChecked(false);
	        soundOffRad.setChecked(true);		    

	 }
	 public void onClickTiltOn (View view){

		    MyApp.tilt = true;
		   tiltOnRad.setChecked(true);
		   tiltOffRad.setChecked(false);
	        	
	 }
	 public void onClickTiltOff (View view){
		 	MyApp.tilt = false;
		 	tiltOnRad.setChecked(false);
		 	tiltOffRad.setChecked(true);		    

	 }
	 public void onClickFireOnRight (View view){

		    MyApp.fireOnRight = true;
		   fireOnRightRad.setChecked(true);
		   fireOnLeftRad.setChecked(false);
	        	
	 }
	 public void onClickFireOnLeft (View view){
		 	MyApp.fireOnRight = false;
		 	fireOnRightRad.setChecked(false);
		 	fireOnLeftRad.setChecked(true);		    

	 }
	 /**
	  * Follows the same pattern as the other toggles, for MyApp.levelAds.
	  */
	 public void adsOn (View view){

		    MyApp.levelAds = true;
		    adsOnRad.setChecked(true);
		    adsOffRad.setChecked(false);
	        	
	 }
	 public void adsOff (View view){
		 	MyApp.levelAds = false;
		 	adsOnRad.setChecked(false);
		 	adsOffRad.setChecked(true);		    

	 }
	 
	 /**
	  * Built on settings.this so the dialog belongs to this activity. The Ok listener is empty
	  * because pressing a positive button already dismisses an AlertDialog.
	  */
	 public void noNetwork (){
			new AlertDialog.Builder(settings.this)
	        .setTitle("No Network")
	        .setMessage("Sorry cannot compete action, no internet access at this time." )
	        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	     
	            }
	        })
	       .show();		
		}
	 
		/**
		 * Ends this activity and returns to whichever screen started it. No settings work is
		 * needed here, since the handlers have already written every choice.
		 */
		public void onClickB(View view){
			super.finish();
		}
		/**
		 * Opens a fixed page in a viewer. Like the other link handlers, it turns any failure to
		 * start the view into the noNetwork dialog.
		 */
		public void onClickRun(View view){
			try{
				 Intent i = new Intent(Intent.ACTION_VIEW,
			                Uri.parse("https://www.facebook.com/example-page"));
				 startActivity(i);		 
		 }
		 catch(Exception e){
			noNetwork();
		 }
		}
		/**
		 * Opens the sequel's store page whatever the platform value, unlike onClickPro and
		 * onClickMore.
		 */
		public void onClickGal2(View view){
			try{
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.pritera.galaticAttack2"));
					 startActivity(i);		 
			 }
			 catch(Exception e){
				noNetwork();
			 }
		}
		/**
		 * Values 2 and 3 build the link from this app's own package name plus showAll=1. Values
		 * other than 0 to 3, 7 and 8 do nothing; 9 never reaches here because onCreate hides the
		 * more button for it.
		 */
		public void onClickMore(View view){
			switch (MyApp.platformVersion){
			case 0:
			case 1:
			{
				 try{
					 Intent i = new Intent(Intent.ACTION_VIEW,
				                Uri.parse("https://play.google.com/store/apps/developer?id=ExampleStudio"));
					 startActivity(i);		 
			 }
			 catch(Exception e){
				noNetwork();
			 }
				break;
			}
			case 2:
			case 3:
			{
				 try{
					 Intent i = new Intent(Intent.ACTION_VIEW,
				                Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + getBaseContext().getPackageName() + "&showAll=1"));
					 startActivity(i);		 
			 }
			 catch(Exception e){
				noNetwork();
			 }
				break;
			}
			case 7:
			case 8:
			{
				 try{
					 Intent i = new Intent(Intent.ACTION_VIEW,
				                Uri.parse("http://www.samsungapps.com/appquery/sellerProductList.as?SellerID=SELLER_ID"));
					 startActivity(i);		 
			 }
			 catch(Exception e){
				noNetwork();
			 }
				break;
			}
			}
		}
		/**
		 * Opens the studio's web site whatever the platform value, and shows noNetwork if no app
		 * can view it.
		 */
		public void onClickWeb(View view){
			try{
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example-studio.example"));
					 startActivity(i);		 
			 }
			 catch(Exception e){
				noNetwork();
			 }
		}
}
