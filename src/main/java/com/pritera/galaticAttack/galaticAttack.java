/*
 * Runs a fixed-size arcade shooter: an Activity hosts a SurfaceView panel whose own thread steps
 * the game and renders it into a 480x800 off-screen bitmap, which is then scaled to the display.
 * The Activity adds banner and interstitial ads only when MyApp.platformVersion is 0 or 3. It also
 * connects a Play Games client, used to submit scores and open a leaderboard from the game-over
 * screen. The panel owns all game state (aliens, shots, ship, stars, timers), which touch handling
 * on the UI thread and the accelerometer callback also read and write. Settings and the high score
 * are read from SharedPreferences when the panel is built and written back when it pauses.
 * onResume starts the render thread and onPause stops and joins it.
 */
package com.pritera.galaticAttack;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.Random;

/**
 * Implements both client callback interfaces, so this same Activity reacts to the connect, suspend
 * and failure events of mGoogleApiClient.
 */
public class galaticAttack extends Activity implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	/**
	 * The single game surface, created in onCreate. Ad callbacks, the lifecycle methods and the
	 * online-button helpers all reach into it, so it must exist before any of them run.
	 */
	private Panel _panel;
	private AdView ad;
	private InterstitialAd interstitial;
	MyApp myapp;
	RelativeLayout rl;

	/**
	 * Starts as an unprepared player. startMusic in state 0 releases it and replaces it with one
	 * created from the music resource, and onDestroy releases whichever player is current.
	 */
	MediaPlayer mp = new MediaPlayer();

	private RelativeLayout.LayoutParams params;

	/**
	 * Cleared by setupAliens at every wave and set by fire(). While it is false, updatePhysics
	 * starts no dives and aliens fire no shots, so a new wave stays quiet until the player shoots.
	 */
	private boolean firedAfterAd = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, which is called further
		// down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		_panel = new Panel(this);

		rl = new RelativeLayout(this);
		rl.addView(_panel);

		// Ads are built only for platform versions 0 and 3. For any other value, ad and
		// interstitial stay null, which is why every later ad call sits behind this same switch or
		// a null check.
		switch (MyApp.platformVersion) {
		case 0:
		case 3:
			ad = new AdView(this);

			ad.setAdSize(AdSize.SMART_BANNER);
			ad.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");

			ad.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					ad.setVisibility(View.GONE);
					ad.setVisibility(View.VISIBLE);
				}
			});

			AdRequest adRequest1 = new AdRequest.Builder().build();
			// The banner is added to rl after the panel, so it is drawn on top of the game
			// surface.
			ad.loadAd(adRequest1);
			// Put view on screen
			rl.addView(ad);

			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
			// Create ad request.
			AdRequest adRequest2 = new AdRequest.Builder().build();

			// Once an interstitial closes, a fresh one is requested so the next showInterstitial
			// has an ad ready. Music restarts only if a game is in progress, because
			// showInterstitial stopped the player before showing the ad.
			interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					AdRequest adRequest2 = new AdRequest.Builder().build();
					interstitial.loadAd(adRequest2);
					if (!_panel.gameOver) {
						_panel.startMusic();
					}
				}
			});

			// Begin loading your interstitial.
			interstitial.loadAd(adRequest2);

			break;
		}

		setContentView(rl);

		// The client is connected in onStart and disconnected in onStop. It is needed for score
		// submission, the leaderboard and achievements.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Games.API)
				.addScope(Games.SCOPE_GAMES).build();

		onlineScore = BitmapFactory.decodeResource(getResources(),
				R.drawable.online_scores);
		onlineSignin = BitmapFactory.decodeResource(getResources(),
				R.drawable.online_signin);
		// The source rect is taken from the sign-in bitmap, but drawOnlineButtons uses it for both
		// images. The destination rect is in 480x800 frame coordinates, and onTouchEvent tests
		// taps against the same rect.
		onlinePicSrc = new Rect(0, 0, onlineSignin.getWidth(),
				onlineSignin.getHeight());
		onlinePicDst = new Rect(0, 175, 200, 235);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mGoogleApiClient.connect();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mGoogleApiClient.disconnect();
		// Clearing the flag stops the reconnect in the next onStart from opening the leaderboard
		// when the player never asked for it.
		clickedHighScore = false;
	}

	public GoogleApiClient mGoogleApiClient;
	public Bitmap onlineScore, onlineSignin;
	Rect onlinePicSrc, onlinePicDst;
	public int RC_SIGN_IN = 9001;
	public String myLeaderboardId = "YOUR_LEADERBOARD_ID";

	@Override
	public void onConnected(Bundle connectionHint) {
		// Marks the player signed in, which switches the game-over button to the scores image. If
		// the player had tapped that button, the leaderboard opens now that the client is
		// connected.
		signedIn = true;
		if (clickedHighScore)
			showLeaderboard();
	}

	@Override
	public void onConnectionSuspended(int i) {
		// Attempt to reconnect
		mGoogleApiClient.connect();
	}

	public boolean clickedHighScore = false, signedIn = false;

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// The sign-in resolution is launched only after the player has asked for the leaderboard.
		// A failure that has a resolution but arrives without that request, such as the automatic
		// connect in onStart, is ignored. A failure with no resolution always shows a toast.
		if (clickedHighScore && result.hasResolution()) {
			try {
				result.startResolutionForResult(this, RC_SIGN_IN);
				if (clickedHighScore)
					showLeaderboard();
			} catch (IntentSender.SendIntentException e) {
				// There was an error with the resolution intent. Try again.
				signedIn = false;
				Toast.makeText(this, "Sorry, please try later",
						Toast.LENGTH_LONG).show();
			}
		} else if (!result.hasResolution()) {
			Toast.makeText(this, "Sorry, please try later.", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * When connected, submits the panel's current score and opens the leaderboard activity with
	 * request code 1; if either call throws, the client reconnects instead. When not connected, it
	 * only starts connecting, and onConnected calls back here because clickedHighScore is set.
	 */
	private void showLeaderboard() {
		if (mGoogleApiClient.isConnected()) {
			try {
				postScore(_panel.score);
				Toast.makeText(this, "Please Wait", Toast.LENGTH_SHORT).show();
				startActivityForResult(Games.Leaderboards.getLeaderboardIntent(
						mGoogleApiClient, myLeaderboardId), 1);
			} catch (Exception e) {
				Toast.makeText(this, "Connecting ...", Toast.LENGTH_SHORT)
						.show();
				mGoogleApiClient.reconnect();
			}
		} else {
			Toast.makeText(this, "Connecting, Please Wait", Toast.LENGTH_SHORT)
					.show();
			mGoogleApiClient.connect();
		}
	}

	void postScore(int s) {
		// Post the score to the leaderboard.
		Games.Leaderboards.submitScore(mGoogleApiClient, myLeaderboardId, s);
	}

	/**
	 * Called at the end of onDraw on the render thread, so it draws into the frame bitmap before
	 * that bitmap is scaled. It draws only while the game is over, choosing the image by signedIn.
	 */
	void drawOnlineButtons() {
		if (_panel.gameOver) {
			if (signedIn)
				_panel.frameCanvas.drawBitmap(onlineScore, onlinePicSrc,
						onlinePicDst, _panel.paint);
			else
				_panel.frameCanvas.drawBitmap(onlineSignin, onlinePicSrc,
						onlinePicDst, _panel.paint);
		}
	}

	void clickOnlineButtons() {
		// The flag is set first so that onConnected and onConnectionFailed know the player asked.
		// When not signed in, showLeaderboard runs right after connect() and finds the client not
		// yet connected, so the leaderboard waits for onConnected.
		clickedHighScore = true;
		if (signedIn)
			showLeaderboard();
		else {
			mGoogleApiClient.connect();
			showLeaderboard();
		}

	}

	void unlockAchievement() {
		Games.Achievements.unlock(mGoogleApiClient, "dummy");
	}

	@Override
	protected void onResume() {
		super.onResume();

		switch (MyApp.platformVersion) {
		case 0:
		case 3:
			if (ad != null) {
				ad.resume();
			}
			break;
		}
		// resume() starts a fresh render thread on every call, so each onResume must be matched by
		// an onPause.
		_panel.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		switch (MyApp.platformVersion) {
		case 0:
		case 3:
			if (ad != null) {
				ad.pause();
			}
			break;
		}
		// pause() blocks until the render thread has finished, so no game step runs after onPause
		// returns.
		_panel.pause();
	}

	@Override
	public void onDestroy() {
		// Destroy the AdView.
		switch (MyApp.platformVersion) {
		case 0:
		case 3:
			if (ad != null) {
				ad.destroy();
			}
			break;
		}
		if (mp != null)
			mp.release();
		// The SoundPool was created in the Panel constructor and is released only here.
		_panel.soundPool.release();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back does not close the Activity. It ends the current game and clears the pause flag so
		// updatePhysics runs the game-over countdown.
		_panel.gameOver = true;
		_panel.pause = false;
		switch (MyApp.platformVersion) {
		case 0:
		case 3:
			// updatePhysics decrements adTimer during game over and shows an interstitial only
			// when it reaches exactly 0. Starting from -1, the count moves away from 0, so
			// quitting with Back does not trigger that ad.
			_panel.adTimer = -1;
			break;
		}
	}

	public void noNetwork() {
		// The OK handler is empty; the dialog's own button dismisses it.
		new AlertDialog.Builder(this)
				.setTitle("No Network")
				.setMessage(
						"Sorry cannot compete action, no internet access at this time.")
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * Holds all the game work: run() loops, calling updatePhysics twice and onDraw once per frame.
	 * onDraw renders into the 480x800 frame bitmap and scales it onto the locked surface canvas.
	 * Touches arrive on the UI thread, and accelerometer events only store a tilt value for the
	 * ship.
	 */
	class Panel extends SurfaceView implements Runnable, SurfaceHolder.Callback,
			SensorEventListener {
		private Thread _thread;
		/**
		 * Read by the render thread and written by resume and pause on the UI thread, hence
		 * volatile.
		 */
		volatile boolean running = false;

		SoundPool soundPool;
		public static final String PREFS_NAME = "galaticAttack";

		// this is what is drawn on ------------------------------------------
		private Canvas frameCanvas;

		// these are objects used by the panel ---------------------------------
		private Paint paint = new Paint();
		private Rect fromrec = new Rect();
		private Rect torec = new Rect();
		Random rand = new Random();

		/**
		 * Three rows of ten. setupAliens, startDive and the kill handling rely on this layout:
		 * indices 0, 10 and 20 start a row, and 9, 19 and 29 end one.
		 */
		private int totalAliens = 30;
		private alienObject[] aliens = new alienObject[totalAliens];
		/**
		 * Target time per frame in ms, set per wave by setupAliens. iUpdate and kUpdate are loop
		 * indexes inside updatePhysics.
		 */
		private int millis_per_tick = 0, iUpdate, kUpdate;

		private myShipObject myShip = new myShipObject();
		/**
		 * Four shot slots, each tied to a barrel. fire() walks nextBarrel through them in order.
		 */
		private int numMyShots = 4;
		private myShotObject[] myShot = new myShotObject[numMyShots];
		private int numAlienShots = 4;
		private alienShotObject[] alienShot = new alienShotObject[numAlienShots];
		private Bitmap leftPic = BitmapFactory.decodeResource(getResources(),
				R.drawable.left);
		private Bitmap rightPic = BitmapFactory.decodeResource(getResources(),
				R.drawable.right);
		private Bitmap firePic = BitmapFactory.decodeResource(getResources(),
				R.drawable.fire);
		private Bitmap flag = BitmapFactory.decodeResource(getResources(),
				R.drawable.flag), flame1 = BitmapFactory.decodeResource(
				getResources(), R.drawable.flame1);
		/**
		 * Used both as barrel identifiers and as ship directions; direction 0 means the ship
		 * stands still.
		 */
		private static final int left = 1, right = 2;
		/**
		 * bottLine is the frame y used to place the wave flags and spare-life icons. bang counts
		 * frames of the explosion image (positive) or of the bonus text (negative).
		 */
		private int lives = 0, score = 0, bottLine = 635, bang = 0, bangX,
				bangY;
		private Bitmap bangPic = BitmapFactory.decodeResource(getResources(),
				R.drawable.bang);
		private boolean hitMe = false;
		private Bitmap[] alienPics = new Bitmap[4];
		private boolean newWave = false;
		private int waveNum = 1;
		private boolean gameOver = true;
		private int timer = 0;
		private Matrix matrix = new Matrix();
		Bitmap rotBitmap;
		private int bonusPoints = 0;
		Canvas canvas = null;
		private boolean hadBonus = false;

		// -------------------------------star stuff========================
		private int whichDive = 0;
		int xDive = 0, yDive = 0;
		private int numStars = 70;
		/**
		 * Row 0 holds each star's x, row 1 its y, and row 2 its colour, for 70 stars.
		 */
		private int[][] stars = new int[3][numStars];
		private int drawLoop;
		/**
		 * Per-side cooldowns, decremented every physics step. A side may fire only while its value
		 * is negative, and firing sets it to 15. The right side starting at 15 keeps it
		 * unavailable for the first 16 steps.
		 */
		private int leftDelay = 0;
		private int rightDelay = 15;
		/**
		 * Index of the shot slot fire() will use next. If that slot's side is cooling down, fire()
		 * does nothing rather than trying the other side. For example, with nextBarrel 1 and
		 * rightDelay 5, no shot leaves even if leftDelay is negative.
		 */
		private int nextBarrel = 0;
		/**
		 * pointerCount through tempY are scratch fields for onTouchEvent, and i is the loop index
		 * used by the constructor, newGame and setupAliens. musicState follows the scheme
		 * described above startMusic. pauseInvaders counts down the steps of a freeze after a
		 * death, a cleared wave or a game over.
		 */
		private int pointerCount, actionCode, pointerIndex, iTouch, action,
				pointerId, tempX, tempY, i, yspacing, xspacing, ypos,
				musicState = 0, xAxis, diffMult = 12, musicPos, autoFire,
				pauseInvaders;
		private boolean pause = false, fireDown;
		SensorManager mSensorManager;
		Sensor mAccelerometer;
		/**
		 * During game over, updatePhysics decrements this every step, and reaching 0 shows an
		 * interstitial. START sets it to 100, so the ad comes 100 steps (about 50 frames) after
		 * the next game ends.
		 */
		private int adTimer = -1;
		public Panel(Context context) {
			super(context);

			fireDown = false;
			autoFire = 0;
			mSensorManager = (SensorManager) getContext().getSystemService(
					Context.SENSOR_SERVICE);
			mAccelerometer = mSensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			// -------------------- window size and thing for drawing and
			// scaling -----------------
			frame = Bitmap.createBitmap(480, 800, Bitmap.Config.RGB_565);

			fromrec.left = 1;
			fromrec.top = 1;
			fromrec.right = frame.getWidth();
			fromrec.bottom = frame.getHeight();

			torec.left = 1;
			torec.top = 1;
			torec.right = getContext().getResources().getDisplayMetrics().widthPixels;
			torec.bottom = getContext().getResources().getDisplayMetrics().heightPixels;

			scaleX = ((float) frame.getWidth())
					/ getContext().getResources().getDisplayMetrics().widthPixels;
			scaleY = ((float) frame.getHeight())
					/ getResources().getDisplayMetrics().heightPixels;
			frameCanvas = new Canvas(frame);
			// --------------------
			paint.setStrokeWidth(3);
			paint.setTextSize(25);
			paint.setColor(Color.RED);

			holder = getHolder();
			// Keeps the display awake while the game Activity is shown.
			galaticAttack.this.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			for (i = 0; i < totalAliens; i++) {
				aliens[i] = new alienObject();
			}

			for (i = 0; i < numMyShots; i++) {
				myShot[i] = new myShotObject();
				myShot[i].live = false;
			}
			// Slots alternate left, right, left, right, so consecutive shots leave from
			// alternating sides of the ship.
			myShot[0].barrel = left;
			myShot[1].barrel = right;
			myShot[2].barrel = left;
			myShot[3].barrel = right;
			for (i = 0; i < numAlienShots; i++) {
				alienShot[i] = new alienShotObject();
				alienShot[i].live = false;
			}
			// Only three images are loaded; setupAliens assigns picNumber 0, 1 or 2 by row.
			alienPics[0] = BitmapFactory.decodeResource(getResources(),
					R.drawable.invader0);
			alienPics[1] = BitmapFactory.decodeResource(getResources(),
					R.drawable.invader1);
			alienPics[2] = BitmapFactory.decodeResource(getResources(),
					R.drawable.invader2);
			// Allows five sounds at once. load returns the ids stored in the sound fields at the
			// end of the class, and each of those ids is passed to play. Loading is asynchronous,
			// so a play issued before a load completes gives no sound.
			soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
			myShotSound = soundPool.load(context, R.raw.myshot, 0);
			alienBangSound = soundPool.load(context, R.raw.gotalien, 0);
			gotMeSound = soundPool.load(context, R.raw.gotme, 0);
			alienSound = soundPool.load(context, R.raw.alienshot, 0);
			diveSound = soundPool.load(context, R.raw.dive, 0);

			// These keys and defaults must match those written back in pause(). The high score
			// defaults to 1000.
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

			MyApp.hiScore = settings.getInt("hs", 1000);
			MyApp.musicOn = settings.getBoolean("music", true);
			MyApp.soundOn = settings.getBoolean("sound", true);
			MyApp.tilt = settings.getBoolean("tilt", false);
			MyApp.fireOnRight = settings.getBoolean("fire", true);
			MyApp.levelAds = settings.getBoolean("levelads", true);
			// Index into the accelerometer values, read once here, so a later rotation change does
			// not switch the axis.
			xAxis = getTiltAxis();
			// A formation is laid out behind the first game-over screen, because gameOver starts
			// true. The thread created next is replaced in resume() before anything starts it.
			newGame();
			_thread = new Thread(this);
			setFocusable(true);
		}

		/**
		 * Returns 1 (the Y reading) when the display is rotated 90 or 270 degrees, and 0 (X)
		 * otherwise, so tilt steering uses the axis that runs across the screen.
		 */
		public int getTiltAxis() {
			WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			switch (wm.getDefaultDisplay().getRotation()) {
			case Surface.ROTATION_90:
			case Surface.ROTATION_270:
				return 1;
			case Surface.ROTATION_0:
			case Surface.ROTATION_180:
			default:
				return 0; // X axis
			}
		}

		/**
		 * Called from the render thread. The ad and player work is posted to the UI thread, and it
		 * is skipped when no interstitial has loaded yet.
		 */
		private void showInterstitial() {

			// Show the ad if available.
			galaticAttack.this.runOnUiThread(new Runnable() {
				@SuppressWarnings("incomplete-switch")
				public void run() {
					switch (MyApp.platformVersion) {
					case 0:
					case 3:
						if (interstitial.isLoaded()) {
							// The position is saved before stopping. Stopped music is state 3, so
							// onAdClosed, or the next START, prepares it again and seeks back.
							musicPos = mp.getCurrentPosition();
							mp.stop();
							if (musicState == 2)
								musicState = 3;
							interstitial.show();
						}
					}
				}
			});
		}

		// ---------------------------------------------------------------------------------------------------------------------
		private void newGame() {

			// Resets the per-game counters. setupAliens then rebuilds wave 1 and clears
			// firedAfterAd and all shots.
			hadBonus = false;
			hitMe = false;
			score = 0;
			waveNum = 1;

			setupAliens();
			myShip.rect.left = 170;
			lives = 3;
			// These platform versions give the player a fourth life.
			switch (MyApp.platformVersion) {
			case 1:
			case 4:
			case 8:
			case 9:
				lives++;
				break;
			}
			// All shots are dead after setupAliens, so move() just parks each slot at its barrel
			// beside the ship, which has just been placed at x 170.
			for (i = 0; i < numMyShots; i++) {
				myShot[i].move();
			}
		}

		// ---------------------------------------------------------------------------------------------------------------------
		private void setupAliens() {
			firedAfterAd = false;

			// The frame time shrinks by 1 ms every two waves: wave 1 gives 40, wave 5 gives 38,
			// wave 20 gives 30, and from wave 22 the clamp holds it at 30.
			millis_per_tick = 40 - (waveNum / 2);
			if (millis_per_tick < 30) {
				millis_per_tick = 30;
			}
			aliensKilled = 0;
			for (i = 0; i < numMyShots; i++) {
				myShot[i].live = false;
			}

			for (i = 0; i < numAlienShots; i++) {
				alienShot[i].live = false;
			}
			// xspacing is (int)43.2, which is 43, and yspacing is 37. ypos drops by 37 at indices
			// 0, 10 and 20, so the rows sit at y 313, 276 and 239. Within a row, x runs from 43 to
			// 430.
			xspacing = (int) (0.9 * 480 / 10);
			ypos = 350;
			int xpos = xspacing;
			yspacing = xspacing - 6;
			for (i = 0; i < totalAliens; i++) {
				aliens[i].dive = false;
				aliens[i].yDir = 1;
				aliens[i].bendPos = 0;
				aliens[i].bendTimer = 0;
				aliens[i].hits = 0;
				aliens[i].points = 30;

				if (i == 0 || i == 10 || i == 20) {
					xpos = xspacing;
					ypos = ypos - yspacing;
				}
				aliens[i].picNumber = 0;
				if (i > 9 && i < 20) {
					aliens[i].picNumber = 1;
				}
				if (i > 19) {
					aliens[i].picNumber = 2;
				}
				aliens[i].rect.left = xpos;
				aliens[i].rect.top = ypos;
				aliens[i].rect.bottom = aliens[i].rect.top
						+ alienPics[aliens[i].picNumber].getHeight();
				aliens[i].rect.right = aliens[i].rect.left
						+ alienPics[aliens[i].picNumber].getWidth();

				// Every row moves right at 2 by default. Later waves override this per row
				// (bottom, middle, top): wave 2 is 2, -2, 2; wave 3 is -2, 2, -2; wave 4 is 3, -3,
				// -3; and wave 5 onward is 2, -3, 4.
				if (i < 10)
					aliens[i].xSpeed = 2;
				if (i > 9 && i < 20)
					aliens[i].xSpeed = 2;
				if (i > 19 && i < 30)
					aliens[i].xSpeed = 2;
				if (waveNum == 2) {
					if (i < 10)
						aliens[i].xSpeed = 2;
					if (i > 9 && i < 20)
						aliens[i].xSpeed = -2;
					if (i > 19 && i < 30)
						aliens[i].xSpeed = 2;
				}
				if (waveNum == 3) {
					if (i < 10)
						aliens[i].xSpeed = -2;
					if (i > 9 && i < 20)
						aliens[i].xSpeed = 2;
					if (i > 19 && i < 30)
						aliens[i].xSpeed = -2;
				}
				if (waveNum == 4) {
					if (i < 10)
						aliens[i].xSpeed = 3;
					if (i > 9 && i < 20)
						aliens[i].xSpeed = -3;
					if (i > 19 && i < 30)
						aliens[i].xSpeed = -3;
				}
				if (waveNum > 4) {
					if (i < 10)
						aliens[i].xSpeed = 2;
					if (i > 9 && i < 20)
						aliens[i].xSpeed = -3;
					if (i > 19 && i < 30)
						aliens[i].xSpeed = 4;
				}
				aliens[i].live = true;

				aliens[i].side = 0;

				xpos = xpos + xspacing;
				aliens[i].rejoin = false;// tectical retreat
				aliens[i].rot = 90;

			}
			// Marks the left end (-1) and right end (+1) of each row. Only marked aliens may dive
			// until 25 are dead. When a marked alien is killed, updatePhysics passes its mark to
			// the neighbour beside it.
			aliens[0].side = -1;
			aliens[10].side = -1;
			aliens[20].side = -1;
			aliens[9].side = 1;
			aliens[19].side = 1;
			aliens[29].side = 1;
			// The starfield is re-randomised for each wave, with one of six colours per star.
			for (i = 0; i < numStars; i++) {
				stars[0][i] = rand.nextInt(480);
				stars[1][i] = rand.nextInt(800);
				switch (rand.nextInt(6)) {
				case 0:
					stars[2][i] = Color.DKGRAY;
					break;
				case 1:
					stars[2][i] = Color.RED;
					break;
				case 2:
					stars[2][i] = Color.BLUE;
					break;
				case 3:
					stars[2][i] = Color.YELLOW;
					break;
				case 4:
					stars[2][i] = Color.LTGRAY;
					break;
				case 5:
					stars[2][i] = Color.MAGENTA;
					break;
				}
			}
		}

		/**
		 * The surface callbacks do nothing; run() instead checks isValid on every pass before
		 * locking the canvas.
		 */
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {

		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {

		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {

		}

		/**
		 * Each pass locks the canvas, runs two physics steps and one draw, then waits out the rest
		 * of millis_per_tick. For example, at 40 ms with 12 ms of work it waits 28 ms, which gives
		 * about 25 frames and 50 physics steps per second.
		 */
		@Override
		public void run() {
			long startTime, timeTaken;
			while (running) {
				if (holder.getSurface().isValid()) {// We have a surface and it's good to draw on.
					canvas = null;
					try {
						canvas = holder.lockCanvas(null);
						// START in onTouchEvent takes this same lock, so newGame never interleaves
						// with a step or a draw.
						synchronized (holder) {
							startTime = System.currentTimeMillis();

							updatePhysics();
							updatePhysics();
							onDraw();

							timeTaken = System.currentTimeMillis() - startTime;

							if (timeTaken < millis_per_tick) {
								synchronized (this) {
									this.wait(millis_per_tick - timeTaken);
								}
							}
						}
					} catch (Exception e) {
						// An exception in a step or draw is printed and the loop continues; the
						// finally block still posts the canvas.
						e.printStackTrace();
					} finally {
						if (canvas != null) {
							holder.unlockCanvasAndPost(canvas);
						}
					}
				}
			}
		}

		// ----------------------------------------------------------------------------------------------------------------------
		public void resume() {

			// Called from onResume. It registers for tilt events and starts a new thread,
			// replacing the one made in the constructor.
			running = true;
			mSensorManager.registerListener(this, mAccelerometer,
					SensorManager.SENSOR_DELAY_GAME);
			_thread = new Thread(this);
			_thread.start();
		}

		// -----------------------------------------------------------------------------------------------------------------------
		public void pause() {
			try {
				mSensorManager.unregisterListener(this);
				// Stopped music is marked state 3 so startMusic prepares it again.
				if (musicState == 2) {
					mp.stop();
					musicState = 3;
				}
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("hs", MyApp.hiScore);
				editor.putBoolean("music", MyApp.musicOn);
				editor.putBoolean("sound", MyApp.soundOn);
				editor.putBoolean("tilt", MyApp.tilt);
				editor.putBoolean("fire", MyApp.fireOnRight);
				editor.putBoolean("levelads", MyApp.levelAds);
				// After the settings are saved, running is cleared and the thread is joined. The
				// join retries after an interrupt, so pause returns only once the loop has ended.
				editor.commit();
			} catch (Exception e) {
			}
			running = false;

			while (true) {
				try {
					_thread.join();
					break;
				} catch (InterruptedException e) {
				}
			}
		}

		// musicState: 0 = no player yet, 1 = ready to start, 2 = playing,
		// 3 = stopped and needs preparing again
		public void startMusic() {
			try {
				if (MyApp.musicOn) {
					// Case 0 creates the player and falls through to start it. Case 3 prepares the
					// player asynchronously, and onPrepared seeks to musicPos and starts it. Case
					// 2, already playing, does nothing. All errors are swallowed, and nothing
					// happens while music is turned off.
					switch (musicState) {
					case 0:
						if (mp != null)
							mp.release();
						mp = MediaPlayer.create(galaticAttack.this, R.raw.lies);
						mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								// At the end of the track, the position is reset so the next start
								// plays from the beginning.
								mp.stop();
								musicPos = 0;
								musicState = 3;
							}
						});
						mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
							@Override
							public boolean onError(MediaPlayer mp, int what,
									int extra) {
								// Returning true marks the error as handled, so the player does
								// not go on to call the completion listener.
								return true;
							}
						});
						mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer mp) {
								mp.seekTo(musicPos);
								mp.start();
								musicState = 2;
							}
						});
						// create() returns a prepared player, so it starts at once below.
					case 1:
						mp.start();
						musicState = 2;
						break;
					case 3:
						mp.prepareAsync();
						break;
					}
				}
			} catch (Exception e) {
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			try {
				// Sleeping 16 ms on the UI thread throttles how often touches are handled.
				Thread.sleep(16);
			} catch (InterruptedException e) {
			}
			action = event.getAction();
			actionCode = action & MotionEvent.ACTION_MASK;
			// The upper bits give the index of the pointer that changed; for plain DOWN and UP it
			// is 0.
			pointerIndex = action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			pointerId = event.getPointerId(pointerIndex);
			pointerCount = event.getPointerCount();
			tempX = (int) (event.getX(pointerIndex) * scaleX);
			tempY = (int) (event.getY(pointerIndex) * scaleY);

			switch (actionCode) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				// The tap area matches the "Pause" label drawn at 380,130.
				if (!gameOver && tempY > 100 && tempY < 190 && tempX > 360)
					pause = !pause;
				if (gameOver && onlinePicDst.contains(tempX, tempY))
					clickOnlineButtons();

				// hi-score area or the "submit high score" message
				if ((tempX > 170 && tempX < 300 && tempY > 100 && tempY < 180)
						|| (score >= MyApp.hiScore && tempY < 450
								&& tempY > 350 && gameOver)) {
					clickOnlineButtons();
					return true;
				}

				// The game-over menu responds only after its freeze has counted below 0. After the
				// last life is lost, pauseInvaders is 50, so taps are ignored for about 51 physics
				// steps.
				if (pauseInvaders < 0 && gameOver) {
					// The Settings label area opens the settings activity; if starting it fails,
					// the no-network dialog is shown.
					if (tempX > 300 && tempY > 100 && tempY < 180) {
						try {
							Intent intent = new Intent(
									galaticAttack.this.getApplicationContext(),
									settings.class);
							galaticAttack.this.startActivity(intent);
						} catch (Exception e) {
							noNetwork();
						}
						return true;
					}
					// The tap area matches the underline drawn from x 120 to 180 under the music
					// credit. It opens a web page.
					if (tempY > 620 && tempX > 120 && tempX < 180) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse("https://www.facebook.com/ExampleBand"));
							galaticAttack.this.startActivity(intent);
						} catch (Exception e) {
							noNetwork();
						}
						return true;
					}
					// The area next to the On/Off label drawn at 400,680 toggles music. Turning
					// music off stops a playing track and marks it state 3.
					if (tempY > 620 && tempX > 380) {
						MyApp.musicOn = !MyApp.musicOn;
						try {
							if (MyApp.musicOn) {
								startMusic();
							} else if (musicState == 2) {
								mp.stop();
								musicState = 3;
							}
						} catch (Exception e) {
						}
						return true;
					}
					// The START band surrounds the text drawn at y 520. musicPos is reset so the
					// track starts from the beginning, and adTimer is armed for the end of this
					// game.
					if (tempY > 450 && tempY < 550) {
						// Held as the render loop holds it, so no step runs mid-setup.
						synchronized (holder) {
							musicPos = 0;
							startMusic();
							gameOver = false;
							adTimer = 100;
							newGame();
						}
					}
					// Any other tap on the game-over menu is consumed.
					return true;
				}

				// The fire zones are the lower right with fireOnRight, the lower left without it,
				// or the bottom strip in tilt mode. autoFire is reset so holding restarts the
				// delay before repeat fire.
				if ((tempX > 340 && tempY > 200 && MyApp.fireOnRight)
						|| (tempX < 130 && tempY > 200 && !MyApp.fireOnRight)
						|| (MyApp.tilt && tempY > 600)) {
					autoFire = 0;
					fireDown = true;
					fire();
				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				// Lifting the steering finger, or lifting a finger away from the fire side, stops
				// the ship.
				if (!MyApp.tilt) {
					if (myShip.goPointId == pointerId
							|| (tempX < 340 && MyApp.fireOnRight)
							|| (tempX > 200 && !MyApp.fireOnRight))
						myShip.direction = 0;
				}
				if ((tempX > 340 && tempY > 200 && MyApp.fireOnRight)
						|| (tempX < 130 && tempY > 200 && !MyApp.fireOnRight)
						|| (MyApp.tilt && tempY > 600)) {
					autoFire = 0;
					fireDown = false;
				}
				return true;

			case MotionEvent.ACTION_MOVE:
				break;

			default:
				return true;
			}

			// steer the ship from every pointer on screen
			for (iTouch = 0; iTouch < pointerCount; iTouch++) {
				pointerId = event.getPointerId(iTouch);
				tempX = (int) (event.getX(iTouch) * scaleX);
				tempY = (int) (event.getY(iTouch) * scaleY);
				if (!MyApp.tilt) {
					if (tempX < 150 && MyApp.fireOnRight) {
						myShip.goPointId = pointerId;
						myShip.direction = left;
					} else if (tempX > 200 && tempX < 300 && !MyApp.fireOnRight) {
						myShip.goPointId = pointerId;
						myShip.direction = left;
					}
					if (tempX > 150 && tempX < 300 && MyApp.fireOnRight) {
						myShip.goPointId = pointerId;
						myShip.direction = right;
					} else if (tempX > 350 && !MyApp.fireOnRight) {
						myShip.goPointId = pointerId;
						myShip.direction = right;
					}
				}
			}
			return true;
		}

		// barrels 0 and 2 are on the left, 1 and 3 on the right
		void fire() {
			// Fires only the slot at nextBarrel, then advances it 0, 1, 2, 3, 0. For example, with
			// nextBarrel 0 and leftDelay -3, slot 0 launches, leftDelay becomes 15 and nextBarrel
			// becomes 1.
			firedAfterAd = true;
			if ((nextBarrel == 0 || nextBarrel == 2) && leftDelay < 0) {
				if (MyApp.soundOn)
					soundPool.play(myShotSound, 1.0f, 1.0f, 0, 0, 1.0f);
				myShot[nextBarrel].shoot();
				leftDelay = 15;
				if (nextBarrel < 3)
					nextBarrel++;
				else
					nextBarrel = 0;
			} else if ((nextBarrel == 1 || nextBarrel == 3) && rightDelay < 0) {
				if (MyApp.soundOn)
					soundPool.play(myShotSound, 1.0f, 1.0f, 0, 0, 1.0f);
				myShot[nextBarrel].shoot();
				rightDelay = 15;
				if (nextBarrel < 3)
					nextBarrel++;
				else
					nextBarrel = 0;
			}
		}

		class myShipObject {
			/**
			 * mX holds the latest tilt value from onSensorChanged. yPos is where the ship is
			 * drawn, and it equals rect.top.
			 */
			private float mX;
			private int yPos = 600;
			private int xSpeed = 5;
			private int ySpeed = 0;
			private int direction = 0;
			private int goPointId = -1;
			private int speedMult = 3;
			private Rect fromBoomRect, toBoomRect;

			private Bitmap pic1 = BitmapFactory.decodeResource(getResources(),
					R.drawable.myship), lilPic = BitmapFactory.decodeResource(
					getResources(), R.drawable.mylilship), boom = BitmapFactory
					.decodeResource(getResources(), R.drawable.boom);

			private Rect rect = new Rect();// contains all the above
											// dimentions.

			public myShipObject() {

				rect.left = 150;
				rect.top = 600;
				rect.bottom = rect.top + pic1.getHeight();
				rect.right = rect.left + pic1.getWidth();

				fromBoomRect = new Rect();
				fromBoomRect.top = 1;
				fromBoomRect.left = 1;
				fromBoomRect.right = boom.getWidth();
				fromBoomRect.bottom = boom.getHeight();

				toBoomRect = new Rect();
				toBoomRect.top = 1;
				toBoomRect.left = 1;
				toBoomRect.right = boom.getWidth();
				toBoomRect.bottom = boom.getHeight();
			}

			public void move() {

				if (MyApp.tilt) {
					// Subtracting mX moves the ship against the sign of the reading. With
					// speedMult 3, a reading of 2 moves it 6 px per step, clamped to x 10..430.
					rect.left = (int) (rect.left - mX);
					if (rect.left < 10)
						rect.left = 10;
					if (rect.left > 430)
						rect.left = 430;
				} else {
					// In button mode the ship moves xSpeed, 5 px, per step, which is 10 px per
					// frame.
					switch (direction) {

					case left:
						if (rect.left > 10)
							rect.left = rect.left - xSpeed;
						break;

					case right:
						if (rect.left < 430)
							rect.left = rect.left + xSpeed;
						break;
					}
				}
				rect.right = rect.left + pic1.getWidth();
			}

			public void startBoom() {
				// The explosion starts 10 px larger than the ship on every side. goBoom then grows
				// it by 1 px per side each frozen step.
				toBoomRect.left = rect.left - 10;
				toBoomRect.top = yPos - 10;
				toBoomRect.right = rect.right + 10;
				toBoomRect.bottom = yPos + pic1.getHeight() + 10;
			}

			public void goBoom() {
				toBoomRect.left = toBoomRect.left - 1;
				toBoomRect.top = toBoomRect.top - 1;
				toBoomRect.right = toBoomRect.right + 1;
				toBoomRect.bottom = toBoomRect.bottom + 1;
			}
		}

		// ---------------------------------------------------------------------------------------------------------------------
		class myShotObject {

			private int xPos, yPos;

			private int xSpeed = 0;
			private int ySpeed = 18;
			private boolean live = false;
			private int barrel = 0;

			private Bitmap pic1;

			public myShotObject() {
				pic1 = BitmapFactory.decodeResource(getResources(),
						R.drawable.myshot);
			}

			public void move() {
				if (live) {
					// A live shot rises 18 px per step and dies above y 140, below the score
					// header.
					yPos = yPos - ySpeed;
					if (yPos < 140) {
						live = false;
					}
				} else {
					// The left barrel sits 18 px left of the ship's centre; any other barrel sits
					// 13 px right.
					yPos = myShip.rect.top - 3;
					if (barrel == left)
						xPos = myShip.rect.left + myShip.pic1.getWidth() / 2
								- 18;
					else
						xPos = myShip.rect.left + myShip.pic1.getWidth() / 2
								+ 13;
				}
			}

			public void shoot() {
				live = true;

			}
		}

		// ---------------------------------------------------------------------------------------------------------------------
		class alienShotObject {

			private int xPos, yPos;

			private int xSpeed = 0;
			private int ySpeed = 6;
			private boolean live = false;

			private Bitmap pic1;

			public alienShotObject() {
				pic1 = BitmapFactory.decodeResource(getResources(),
						R.drawable.alienshot);
			}

			public void move() {
				// The caller sets the position before calling shoot(). A live shot falls 6 px per
				// step and dies once it passes y 800.
				if (live) {
					yPos = yPos + ySpeed;
					if (yPos > 800)
						live = false;
				}
			}

			public void shoot() {
				live = true;
			}
		}

		// ---------------------------------------------------------------------------------------------------------------------
		class alienObject {

			/**
			 * rect is the alien's slot in the moving formation. diveRect is where it is drawn and
			 * hit-tested while dive is set. rot is its heading in degrees, and 90 means no
			 * rotation.
			 */
			private int picNumber = 1;
			private int xSpeed = 0;
			private int ySpeed = 0;
			private boolean live = true;
			private boolean dive = false;
			private int rot = 0;
			private boolean rejoin = false;
			private int diveXSpeed = 0, diveYSpeed = 0, side = 0, bendPos = 0,
					bendTimer = 0, bendDir = 1, yDir = 1, hits = 0, points;
			private Rect rect = new Rect();
			private Rect diveRect = new Rect();

			public alienObject() {
			}

			public void startDive() {
				// Once 25 or more aliens are dead, any live alien may dive, and an unmarked one is
				// treated as a right end. Because xDive is negative, a left end (side -1) starts
				// drifting right and a right end drifts left; bendDir is the opposite of side.
				if (live && (side != 0 || aliensKilled >= totalAliens - 5)
						&& !dive) {// could have gone already
					if (!gameOver)
						if (MyApp.soundOn)
							soundPool.play(diveSound, 1.0f, 1.0f, 0, 0, 1.0f);
					if (side == 0)
						side = 1;

					diveRect.top = rect.top;
					diveRect.bottom = rect.bottom;
					diveRect.left = rect.left;
					diveRect.right = rect.right;
					rot = 90;
					diveYSpeed = yDive;
					diveXSpeed = xDive * side;
					bendDir = -side;
					bendTimer = 0;
					dive = true;
					rejoin = false;
				}
			}

			public void moveAlien() {

				// The formation moves even while an alien is diving, so a rejoining alien aims at
				// its moving slot.
				rect.left = rect.left + xSpeed;
				rect.right = rect.right + xSpeed;

				// Wrapping shifts by 550: an alien whose left edge passes 482 reappears at -68.
				if (rect.right < 0) {
					rect.left = rect.left + 550;
					rect.right = rect.right + 550;
				} else if (rect.left > 480) {
					rect.left = rect.left - 550;
					rect.right = rect.right - 550;
				}
				// Vertical bob: sin of left read as degrees, times 2, truncated. This gives mostly
				// -1, 0 or 1 px per step, and yDir reverses the direction outside y 200..370.
				rect.top = rect.top
						+ (int) (Math.sin(Math.toRadians(rect.left)) * 2)
						* yDir;
				rect.bottom = rect.bottom
						+ (int) (Math.sin(Math.toRadians(rect.left)) * 2)
						* yDir;

				if (rect.top > 370)
					yDir = -1;
				if (rect.top < 200)
					yDir = 1;

				if (dive) {

					// While rejoining, the alien comes down from y 60 at 4 px per step, following
					// its slot's x, and the dive ends once it reaches the slot's top.
					if (rejoin) {

						diveRect.left = rect.left;
						diveRect.right = rect.right;
						diveRect.top = diveRect.top + 4;
						diveRect.bottom = diveRect.bottom + 4;
						if (diveRect.top >= rect.top) {
							dive = false;
						}

					} else {// we are diving
						// Loop phase: rot turns 8 degrees per step toward side, and the alien
						// moves 7 px along that heading. For side -1, rot runs 90, 82, ..., 2, -6,
						// ..., -126, where the test fails and straight flight begins.
						if (bendTimer == 0 && ((rot < 315 && rot > 0)
								|| (rot < 0 && rot > -125))) {
							rot = rot + side * 8;
							diveRect.top = diveRect.top
									- (int) (Math.sin(Math.toRadians(rot)) * 7);
							diveRect.bottom = diveRect.bottom
									- (int) (Math.sin(Math.toRadians(rot)) * 7);
							diveRect.left = diveRect.left
									- (int) (Math.sin(Math
											.toRadians(rot + 90.0)) * 7);
							diveRect.right = diveRect.right
									- (int) (Math.sin(Math
											.toRadians(rot + 90.0)) * 7);
						} else {
							if (bendTimer > 0) {

								// A bend lasts nine steps and shifts the horizontal speed by
								// -bendDir each step. For example, with side 1, -3 becomes 6, so
								// the alien swings from leftward to rightward. bendTimer -1 then
								// blocks any further bend.
								diveXSpeed = diveXSpeed - bendDir;
								rot = rot + bendDir * 8;

								diveRect.top = diveRect.top + diveYSpeed;
								diveRect.bottom = diveRect.bottom + diveYSpeed;
								diveRect.left = diveRect.left + diveXSpeed;
								diveRect.right = diveRect.right + diveXSpeed;
								bendTimer++;
								if (bendTimer == 10)
									bendTimer = -1;
							} else {
								diveRect.top = diveRect.top + diveYSpeed;
								diveRect.bottom = diveRect.bottom + diveYSpeed;
								diveRect.left = diveRect.left + diveXSpeed;
								diveRect.right = diveRect.right + diveXSpeed;

								// With the default bendPos of 1000 the alien normally leaves the
								// 800-high frame before bending. Only updatePhysics' 1-in-4 case sets
								// 400..499 and makes a mid-screen bend.
								if (bendTimer == 0 && diveRect.bottom > bendPos)
									bendTimer = 1;
							}
						}
						// Leaving the bottom sends the alien back to y 60 in rejoin mode.
						if (diveRect.top > 800) {

							// end the dive or tectical retreat and rejoin
							// the formation
							diveRect.left = rect.left;
							diveRect.right = rect.right;
							diveRect.top = 60;
							diveRect.bottom = diveRect.top
									+ alienPics[picNumber].getHeight();
							rejoin = true;
							rot = 90;
						}
					}
				}
			}
		}

		float scaleX,scaleY;

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				// Only stores the tilt value; myShip.move applies it on the next physics step.
				myShip.mX = event.values[xAxis] * myShip.speedMult;
			}

		}

		private Bitmap frame;

		/**
		 * One game step, called twice per frame, which does nothing while paused. Order:
		 * cooldowns, auto-fire, a possible new dive, freeze handling, aliens (move, shoot,
		 * collide), the ship and its shots, then alien shots.
		 */
		public void updatePhysics() {

			if (!pause) {
				if (MyApp.tilt) {
					mAccelerometer = mSensorManager
							.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				}
				leftDelay--;
				rightDelay--;
				timer++;
				if (!gameOver && (fireDown)) {
					autoFire++;
					// While fire is held, repeat fire starts after 30 steps and then tries every
					// 10th step (40, 50, 60...), but never during a freeze.
					if (autoFire > 30 && autoFire % 10 == 0
							&& pauseInvaders < 1)
						fire();
				}

				// In wave 1, nextInt(100) gives 97..99 in 3 of 100 steps, and in wave 10 it gives
				// 8 of 105. A dive is also forced every step once aliensKilled + waveNum exceeds
				// 26. startDive ignores a picked alien that is dead, already diving or not
				// eligible.
				if ((rand.nextInt(100 + (waveNum / 2)) > 96 || aliensKilled
						+ waveNum > (totalAliens - 4)) && firedAfterAd) {
					whichDive = rand.nextInt(totalAliens);
					xDive = -(rand.nextInt(2) + 3);
					yDive = rand.nextInt(2) + 3;
					// bendPos 1000 lies past the 800-high frame; 400..499 gives a bend mid-screen.
					aliens[whichDive].bendPos = 1000;
					if (rand.nextInt(4) > 2)
						aliens[whichDive].bendPos = rand.nextInt(100) + 400;
					aliens[whichDive].startDive();
				}

				// During game over this branch always returns unless a wave was just cleared, so
				// the formation stands still behind the menu.
				if (pauseInvaders > 0 || gameOver) {// wait till new wave
					if (gameOver) {
						adTimer--;
						if (adTimer == 0)
							showInterstitial();
					}
					pauseInvaders--;
					if (!newWave) {
						myShip.goBoom();
						// The life is taken on the last frozen step. Alien shots and dives are
						// then cleared so play resumes without an immediate hit, and losing the
						// last life freezes 50 more steps before the menu accepts taps.
						if (pauseInvaders == 0 && hitMe) {
							lives--;
							hitMe = false;
							// rid of bullets
							for (iUpdate = 0; iUpdate < numAlienShots; iUpdate++)
							{
								alienShot[iUpdate].live = false;
							}
							for (iUpdate = 0; iUpdate < totalAliens; iUpdate++) {
								aliens[iUpdate].dive = false;// no hangers on
								aliens[iUpdate].rejoin = false;
							}
							if (lives == 0) {
								gameOver = true;
								pauseInvaders = 50;
								postScore(score);
								return;
							}

						}
						return;

					}
					// Reached only when newWave is set. During those 70 steps the code falls
					// through, so the ship and shots keep moving.
					if (pauseInvaders == 0) {
						waveNum++;
						if (MyApp.levelAds)
							showInterstitial();
						setupAliens();
						newWave = false;
						hitMe = false;
					}
				}

				for (iUpdate = 0; iUpdate < totalAliens; iUpdate++) {
					if (aliens[iUpdate].live) {
						aliens[iUpdate].moveAlien();
						// In wave 1, nextInt(4002) fires only on 4001, 1 chance in 4002 per live
						// alien per step; in wave 10 it is 19 in 4020. Only the first free slot is
						// used: setting kUpdate to the count ends the loop. The sound plays even
						// when all four slots are busy.
						if (rand.nextInt(4000 + (waveNum * 2)) > 4000
								&& firedAfterAd) {

							if (MyApp.soundOn)
								soundPool.play(alienSound, 1.0f, 1.0f, 0, 0,
										1.0f);
							for (kUpdate = 0; kUpdate < numAlienShots; kUpdate++) {
								if (!alienShot[kUpdate].live) {
									if (aliens[iUpdate].dive) {
										alienShot[kUpdate].xPos = aliens[iUpdate].diveRect.left + 14;
										alienShot[kUpdate].yPos = aliens[iUpdate].diveRect.bottom;
										alienShot[kUpdate].shoot();
									} else {

										alienShot[kUpdate].xPos = aliens[iUpdate].rect.left + 14;
										alienShot[kUpdate].yPos = aliens[iUpdate].rect.bottom;
										alienShot[kUpdate].shoot();
									}
									kUpdate = numAlienShots;

								}
							}
						}
						if (aliens[iUpdate].dive) {
							if (myShip.rect.contains(
									aliens[iUpdate].diveRect.left + 14,
									aliens[iUpdate].diveRect.bottom)) {
								gotMe();
							}
						}
						for (kUpdate = 0; kUpdate < numMyShots; kUpdate++) {
							// The first two tests take the formation rect or diveRect, depending
							// on dive, against a live shot. The third does not involve the shot at
							// all: a diving alien touching the ship also counts as hit.
							if ((!aliens[iUpdate].dive && myShot[kUpdate].live && (aliens[iUpdate].rect
									.contains(myShot[kUpdate].xPos,
											myShot[kUpdate].yPos)))
									|| (aliens[iUpdate].dive && myShot[kUpdate].live && aliens[iUpdate].diveRect
											.contains(myShot[kUpdate].xPos,
													myShot[kUpdate].yPos))
									|| (aliens[iUpdate].dive && myShip.rect
											.contains(
													aliens[iUpdate].diveRect.left + 14,
													aliens[iUpdate].diveRect.bottom))) {

								if (MyApp.soundOn)
									soundPool.play(alienBangSound, 1.0f, 1.0f,
											0, 0, 1.0f);
								aliens[iUpdate].hits++;
								myShot[kUpdate].live = false;
								// Each hit scores 30, or 60 while diving; three hits kill. Killing
								// a diving alien from the top row (index above 19) adds 150 to 750
								// in steps of 150 (a roll of 2 gives 450), shown as text for 10
								// frames.
								if (aliens[iUpdate].dive)
									score = score + aliens[iUpdate].points * 2;
								else
									score = score + aliens[iUpdate].points;
								if (aliens[iUpdate].hits == 3) {
									aliens[iUpdate].live = false;
									bang = 3;
									if (aliens[iUpdate].dive) {
										bangX = aliens[iUpdate].diveRect.left;
										bangY = aliens[iUpdate].diveRect.top;
										if (iUpdate > 19) {
											bang = -10;
											bonusPoints = (rand.nextInt(5)) * 150 + 150;
											score = score + bonusPoints;
										}
									} else {
										bangX = aliens[iUpdate].rect.left;
										bangY = aliens[iUpdate].rect.top;
									}
									aliens[iUpdate].dive = false;
									aliensKilled++;
									// The end marker passes inward: killing alien 9 (side 1) makes
									// alien 8 a right end, and killing alien 0 makes alien 1 a
									// left end.
									if (aliens[iUpdate].side == 1 && iUpdate > 0) {

										aliens[iUpdate - 1].side = 1;
									}
									if (aliens[iUpdate].side == -1
											&& iUpdate < totalAliens - 1) {

										aliens[iUpdate + 1].side = -1;
									}
									// All 30 dead starts a 70-step pause. When it ends, waveNum
									// advances and setupAliens runs.
									if (aliensKilled == totalAliens) {
										pauseInvaders = 70;
										newWave = true;
									}
									// One extra life, granted only the first time the score passes
									// 10000.
									if (score > 10000 && !hadBonus) {
										lives++;
										hadBonus = true;
									}
								}

							}
						}
					}
				}
				// The ship and shots move after the alien checks, so this step's hits use the shot
				// positions from the previous step.
				myShip.move();
				for (iUpdate = 0; iUpdate < numMyShots; iUpdate++)
					myShot[iUpdate].move();

				for (iUpdate = 0; iUpdate < numAlienShots; iUpdate++) {
					if (alienShot[iUpdate].live) {
						// The test point is the bottom edge of the alien shot.
						if (myShip.rect.contains(alienShot[iUpdate].xPos,
								alienShot[iUpdate].yPos
										+ alienShot[iUpdate].pic1.getHeight()))
						{
							gotMe();
							alienShot[iUpdate].live = false; // give him another
																// chance ;)
						}
						alienShot[iUpdate].move();
					}
				}

			}
		}

		/**
		 * Starts the 50-step death freeze. updatePhysics grows the explosion during it and takes
		 * the life at its end.
		 */
		public void gotMe() {
			if (MyApp.soundOn)
				soundPool.play(gotMeSound, 1.0f, 1.0f, 0, 0, 1.0f);
			myShip.startBoom();
			hitMe = true;
			pauseInvaders = 50;
		}

		private int aliensKilled;

		/**
		 * Draws in layers: stars, header, aliens, wave flags, shots, ship and explosions, control
		 * buttons, then game-over text or spare lives and the online button. Last, the frame is
		 * scaled onto the canvas that run() locked, so this may only be called from that loop.
		 */
		public void onDraw() {
			frameCanvas.drawColor(Color.BLACK);
			for (drawLoop = 0; drawLoop < numStars; drawLoop++) {
				paint.setColor(stars[2][drawLoop]);
				// Each star shows in 27 of 32 frames, which makes it twinkle. It drifts 2 px down
				// and 1 px right per frame, wrapping at the frame edges.
				if (rand.nextInt(32) > 4)
					frameCanvas.drawPoint(stars[0][drawLoop], stars[1][drawLoop],
							paint);
				stars[1][drawLoop] = stars[1][drawLoop] + 2;
				stars[0][drawLoop] = stars[0][drawLoop] + 1;
				if (stars[1][drawLoop] > 800)
					stars[1][drawLoop] = 0;
				if (stars[0][drawLoop] > 480)
					stars[0][drawLoop] = 0;
			}
			paint.setColor(Color.BLUE);
			frameCanvas.drawLine(0, 98, 480, 98, paint);
			paint.setColor(Color.LTGRAY);
			frameCanvas.drawText("Score", 20, 130, paint);
			frameCanvas.drawText("Hi-score", 180, 130, paint);
			if (gameOver) {
				frameCanvas.drawText("Settings", 360, 130, paint);
				frameCanvas.drawText("Music by \"Example Band\"", 10, 680,
						paint);
				frameCanvas.drawLine(120, 685, 180, 685, paint);

				if (MyApp.musicOn) {
					frameCanvas.drawText("On", 400, 680, paint);
				} else {
					frameCanvas.drawText("Off", 400, 680, paint);
				}
					
			} else {
				frameCanvas.drawText("Pause", 380, 130, paint);

			}

			// ----------------------------------------------------------------------------------

			frameCanvas.drawText("" + score, 20, 165, paint);
			frameCanvas.drawText("" + MyApp.hiScore, 190, 165, paint);

			// ----------------------------------------------- Draw aliens and
			// their diving bombs ---------------------
			for (drawLoop = 0; drawLoop < totalAliens; drawLoop++) {
				if (aliens[drawLoop].live) {
					if (aliens[drawLoop].dive) {
						// Rotating by rot - 90 leaves the image unrotated at the resting heading
						// of 90. A new rotated bitmap is made for each diving alien every frame.
						matrix.setRotate(aliens[drawLoop].rot - 90, 0, 0);
						// createBitmap(source, x, y, width, height, matrix, filter)
						rotBitmap = Bitmap.createBitmap(
								alienPics[aliens[drawLoop].picNumber], 0, 0,
								alienPics[aliens[drawLoop].picNumber]
										.getWidth(),
								alienPics[aliens[drawLoop].picNumber]
										.getHeight(), matrix, false);
						frameCanvas.drawBitmap(rotBitmap,
								aliens[drawLoop].diveRect.left,
								aliens[drawLoop].diveRect.top, paint);
						// Flames flicker at random once an alien has been hit, with a second flame
						// at two hits.
						if (aliens[drawLoop].hits != 0 && rand.nextInt(2) == 0)
							frameCanvas.drawBitmap(flame1,
									aliens[drawLoop].diveRect.left,
									aliens[drawLoop].diveRect.top, paint);
						if (aliens[drawLoop].hits == 2 && rand.nextInt(2) == 0)
							frameCanvas.drawBitmap(
									flame1,
									aliens[drawLoop].diveRect.left - 10,
									aliens[drawLoop].diveRect.top, paint);
					} else {
						frameCanvas.drawBitmap(
								alienPics[aliens[drawLoop].picNumber],
								aliens[drawLoop].rect.left,
								aliens[drawLoop].rect.top, paint);
						if (aliens[drawLoop].hits != 0 && rand.nextInt(2) == 0)
							frameCanvas.drawBitmap(flame1, aliens[drawLoop].rect.left,
									aliens[drawLoop].rect.top, paint);
						if (aliens[drawLoop].hits == 2 && rand.nextInt(2) == 0)
							frameCanvas.drawBitmap(flame1, aliens[drawLoop].rect.left
									- 10, aliens[drawLoop].rect.top, paint);

					}
				}
			}
			// ========================Flags=----------------------------------------------------------------
			for (drawLoop = 1; drawLoop < waveNum; drawLoop++)
				frameCanvas.drawBitmap(flag, ((flag.getWidth() + 3) * (drawLoop - 1))
						+ 2, bottLine + 23, paint);

			// -----------------------------------------------paint the
			// shots--------------------------
			for (drawLoop = 0; drawLoop < numMyShots; drawLoop++) {
				if (myShot[drawLoop].live)
					frameCanvas.drawBitmap(myShot[drawLoop].pic1,
							myShot[drawLoop].xPos,
							myShot[drawLoop].yPos, paint);

				// A parked shot is drawn while its side's cooldown has run out, showing that the
				// barrel is ready.
				if ((drawLoop == 0 || drawLoop == 2) && leftDelay < 0)
					frameCanvas.drawBitmap(myShot[drawLoop].pic1,
							myShot[drawLoop].xPos,
							myShot[drawLoop].yPos, paint);

				if ((drawLoop == 1 || drawLoop == 3) && rightDelay < 0)
					frameCanvas.drawBitmap(myShot[drawLoop].pic1,
							myShot[drawLoop].xPos,
							myShot[drawLoop].yPos, paint);
			}

			// ------------------------the player's
			// ship--------------------------------------------------------------------------
			frameCanvas.drawBitmap(myShip.pic1, myShip.rect.left, myShip.yPos, paint);
			if (hitMe)
				frameCanvas.drawBitmap(myShip.boom, myShip.fromBoomRect,
						myShip.toBoomRect, paint);

			for (drawLoop = 0; drawLoop < numAlienShots; drawLoop++) {// << alien
																		// shots
				if (alienShot[drawLoop].live)
					frameCanvas.drawBitmap(alienShot[drawLoop].pic1,
							alienShot[drawLoop].xPos, alienShot[drawLoop].yPos,
							paint);
			}

			// The explosion image shows for three frames after a kill; a negative bang shows the
			// bonus text instead and counts up to 0.
			if (bang > 0) {
				frameCanvas.drawBitmap(bangPic, bangX, bangY, paint);
				bang--;
			}
			if (bang < 0) {
				paint.setColor(Color.RED);
				frameCanvas.drawText("" + bonusPoints, bangX, bangY, paint);
				bang++;
			}

			// The button positions match the touch zones in onTouchEvent.
			if (MyApp.fireOnRight) {

				if (!MyApp.tilt) {
					frameCanvas.drawBitmap(leftPic, 30, 700, paint);
					frameCanvas.drawBitmap(rightPic, 175, 700, paint);
				}
				frameCanvas.drawBitmap(firePic, 350, 700, paint);
			} else {

				frameCanvas.drawBitmap(firePic, 30, 700, paint);
				if (!MyApp.tilt) {
					frameCanvas.drawBitmap(leftPic, 200, 700, paint);
					frameCanvas.drawBitmap(rightPic, 350, 700, paint);
				}
			}
			if (gameOver) {
				frameCanvas.drawText("START", 196, 520, paint);
				// The comparison includes equality, so once hiScore is raised to the final score
				// the high-score message stays up. With a final score of 1200 and a stored 1000,
				// hiScore becomes 1200 and pause() later saves it.
				if (score >= MyApp.hiScore) {
					frameCanvas.drawText("GAME OVER - High Score!", 100, 390, paint);
					frameCanvas.drawText("Submit to Global high score table", 60,
							430, paint);
					MyApp.hiScore = score;

				} else
					frameCanvas.drawText("GAME OVER", 160, 390, paint);

			} else {
				// Spare lives only: with 3 lives, two small ships are drawn from x 430 leftward.
				for (drawLoop = 0; drawLoop < lives - 1; drawLoop++)
					frameCanvas.drawBitmap(
							myShip.lilPic,
							((480 - 50)) - ((myShip.lilPic.getWidth() + 10) * drawLoop),
							(bottLine + 15), paint);

			}
			drawOnlineButtons(); 
			canvas.drawBitmap(frame, fromrec, torec, null);
		}

		/**
		 * Sound ids returned by soundPool.load in the constructor.
		 */
		private int myShotSound;
		private int alienBangSound;
		private int gotMeSound;
		private int alienSound;
		private SurfaceHolder holder;
		private int diveSound;

	}

}
