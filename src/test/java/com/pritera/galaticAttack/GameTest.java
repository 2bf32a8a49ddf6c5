/*
 * Drives the game activity through PlayedGame: each test launches it, steps updatePhysics by hand,
 * taps in the 480x800 frame, and reads or sets the panel's private fields by dotted path. MyApp's
 * statics carry settings between the activity and the tests, so the tests that change
 * platformVersion or fireOnRight set them back. Most tests leave panel.rand at CALM, so no alien
 * dives or shoots unless a test picks WILD.
 */
package com.pritera.galaticAttack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.games.Games;

@RunWith(RobolectricTestRunner.class)
public class GameTest extends PlayedGame {

	@Test
	public void launchShowsTheStartScreenWithTheDefaults() {
		launch();
		// A fresh launch holds these defaults, with the hi-score starting at 1000.
		assertEquals(1000, MyApp.hiScore);
		assertTrue(MyApp.musicOn && MyApp.soundOn && MyApp.fireOnRight && MyApp.levelAds);
		assertFalse(MyApp.tilt);
		// The game opens with gameOver set, on the screen that carries START and Settings.
		assertTrue(flag("gameOver"));
		List<String> drawn = frame();
		for (String text : new String[] { "Score", "Hi-score", "Settings", "On", "START", "0", "1000" })
			assertTrue(text, drawn.contains(text));
		// frame() puts the canvas description last, after the drawn texts, so the bitmaps drawn
		// are read from there.
		String bitmaps = drawn.get(drawn.size() - 1);
		assertTrue(bitmaps.contains("drawable/fire") && bitmaps.contains("drawable/online_s"));
		// The panel is the layout's first child and the banner its second.
		assertTrue(game.rl.getChildAt(1) instanceof AdView);
	}

	@Test
	public void startBeginsANewGameWithMusic() {
		launch();
		// Keeps the player made at launch: start replaces game.mp, and the old player must already
		// be released (END).
		MediaPlayer unused = game.mp;
		start();
		assertFalse(flag("gameOver"));
		assertEquals(3, number("lives"));
		assertEquals(1, number("waveNum"));
		for (int i = 0; i < 30; i++) {
			assertTrue(flag("aliens." + i + ".live"));
			// Three rows of ten: aliens 0-9 have top 313, 10-19 have 276 and 20-29 have 239.
			assertEquals(313 - 37 * (i / 10), get(panel, "aliens." + i + ".rect.top"));
		}
		assertTrue(game.mp.isPlaying());
		assertTrue(frame().contains("Pause"));
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(unused).getState());
		// Destroying the activity releases the current player too.
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(game.mp).getState());
	}

	/**
	 * ScreenSurfaceView gives the panel a valid surface, so the game's own render thread moves it
	 * in real time instead of steps().
	 */
	@Test
	@Config(shadows = Play.ScreenSurfaceView.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void proBuildsPlayOnTheRenderThreadWithFourLives() throws InterruptedException {
		// Build 1 starts with four lives rather than three; the static is reset in finally so
		// later tests get build 0.
		MyApp.platformVersion = 1;
		try {
			launch();
			int x = number("aliens.0.rect.left");
			run(600);
			tap(240, 500);
			run(3000);
			assertTrue(flag("running") && !flag("gameOver"));
			assertEquals(4, number("lives"));
			// The aliens have moved, so the render thread has been running physics.
			assertTrue(x != number("aliens.0.rect.left"));
			controller.pause();
		} finally {
			MyApp.platformVersion = 0;
		}
	}

	@Test
	public void padsSteerAndShotsScoreAndKill() {
		launch();
		start();
		// x 60, y 740 is the left pad; four steps leave the ship at 150.
		touch(MotionEvent.ACTION_DOWN, 60, 740);
		steps(4);
		assertEquals(150, get(panel, "myShip.rect.left"));
		touch(MotionEvent.ACTION_UP, 60, 740);
		// With fire on the left, x 400 steers instead, and the same four steps take the ship from
		// 150 to 170.
		MyApp.fireOnRight = false;
		touch(MotionEvent.ACTION_DOWN, 400, 740);
		steps(4);
		assertEquals(170, get(panel, "myShip.rect.left"));
		touch(MotionEvent.ACTION_UP, 400, 740);
		MyApp.fireOnRight = true;

		// fire() taps x 400 again, which is the fire pad once fireOnRight is restored.
		fire();
		assertTrue(flag("myShot.0.live"));
		// A first hit scores 30 and leaves the alien alive.
		onShot(5, 0);
		steps(1);
		assertEquals(30, number("score"));
		assertTrue(flag("aliens.5.live"));
		set(panel, "aliens.5.hits", 2);
		set(panel, "aliens.5.dive", true);
		// With hits at 2 and the alien diving, the next hit kills it and adds 60, taking the score
		// from 30 to 90.
		fire();
		onShot(5, 1);
		steps(1);
		assertEquals(90, number("score"));
		assertFalse(flag("aliens.5.live"));
		assertTrue(frame().get(frame().size() - 1).contains("drawable/bang"));
	}

	@Test
	public void barrelsTakeTurnsAndHoldingFireAutoFires() {
		launch();
		start();
		// Three quick taps: only two shots leave and the third tap fires nothing.
		tap(400, 740);
		tap(400, 740);
		tap(400, 740);
		assertTrue(flag("myShot.0.live") && flag("myShot.1.live"));
		assertFalse(flag("myShot.2.live"));
		// After 16 steps a press fires shot 2 at once; held down, the next shot comes on the 40th
		// step, not the 39th.
		steps(16);
		touch(MotionEvent.ACTION_DOWN, 400, 740);
		assertTrue(flag("myShot.2.live"));
		steps(39);
		assertFalse(flag("myShot.3.live"));
		steps(1);
		assertTrue(flag("myShot.3.live"));
	}

	@Test
	public void aliensAttackOnceFiredAndTheLastLifeEndsTheGame() {
		launch();
		game.myLeaderboardId = "aliensAttack";
		start();
		// WILD makes every random draw the highest, yet nothing dives or shoots until the player
		// has fired once.
		panel.rand = WILD;
		steps(1);
		assertFalse(flag("aliens.29.dive") || flag("alienShot.0.live"));
		tap(400, 740);
		steps(1);
		assertTrue(flag("aliens.29.dive") && flag("alienShot.0.live"));

		// CALM starts no new attack; the diving alien is moved to 170,600, where the next step
		// sets hitMe.
		panel.rand = CALM;
		((Rect) get(panel, "aliens.29.diveRect")).set(170, 600, 200, 624);
		steps(1);
		assertTrue(flag("hitMe"));
		// hitMe costs a life only on the 50th step, which also clears the alien's shot and dive.
		steps(49);
		assertEquals(3, number("lives"));
		steps(1);
		assertEquals(2, number("lives"));
		assertFalse(flag("alienShot.0.live") || flag("aliens.29.dive"));

		set(panel, "lives", 1);
		set(panel, "score", 4321);
		set(panel, "alienShot.0.xPos", 180);
		set(panel, "alienShot.0.yPos", 600);
		set(panel, "alienShot.0.live", true);
		// An alien shot at 180,600 with one life left: one step to hit and 50 to resolve end the
		// game, sending 4321 to the leaderboard and keeping it as hi-score.
		steps(51);
		assertTrue(flag("gameOver"));
		assertEquals(4321L, Games.Leaderboards.getLeaderboardIntent(game.mGoogleApiClient, "aliensAttack")
				.getLongExtra(Games.Leaderboards.EXTRA_BEST_SCORE, 0));
		assertTrue(frame().contains("GAME OVER - High Score!"));
		assertEquals(4321, MyApp.hiScore);
		// A tap 50 steps after game over is ignored; one step later the same tap starts a game.
		steps(50);
		tap(240, 500);
		assertTrue(flag("gameOver"));
		steps(1);
		tap(240, 500);
		assertFalse(flag("gameOver"));
	}

	@Test
	public void theLastKillPausesThenTheNextWaveComesFaster() {
		launch();
		start();
		// Only alien 15 is left, one hit from death, with 29 already killed.
		for (int i = 0; i < 30; i++)
			set(panel, "aliens." + i + ".live", i == 15);
		set(panel, "aliensKilled", 29);
		set(panel, "aliens.15.hits", 2);
		set(panel, "score", 9990);
		fire();
		onShot(15, 0);
		steps(1);
		assertEquals(4, number("lives"));
		// Wave 2 comes on the 71st step after the kill, with ticks cut to 39 ms and the aliens
		// alive again.
		steps(69);
		assertEquals(1, number("waveNum"));
		steps(1);
		assertEquals(2, number("waveNum"));
		assertEquals(39, number("millis_per_tick"));
		assertTrue(flag("aliens.15.live") && flag("aliens.0.live"));

		set(panel, "aliens.15.hits", 2);
		// A kill in wave 2 adds no further life.
		fire();
		onShot(15, 1);
		steps(1);
		assertFalse(flag("aliens.15.live"));
		assertEquals(4, number("lives"));
	}

	@Test
	public void tappingPauseFreezesAndResumesTheGame() {
		launch();
		start();
		// x 420, y 150 toggles pause: the aliens stay put while paused and move 2 px on the first
		// step after.
		tap(420, 150);
		Object left = get(panel, "aliens.0.rect.left");
		steps(5);
		assertEquals(left, get(panel, "aliens.0.rect.left"));
		tap(420, 150);
		steps(1);
		assertEquals((Integer) left + 2, get(panel, "aliens.0.rect.left"));
	}

	@Test
	public void tiltSteersTheShipInsteadOfThePads() {
		// The accelerometer is registered before launch so the game can find it.
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		launch();
		MyApp.tilt = true;
		start();
		// A reading of -4 on x with tilt on puts the ship at 182 after one step and at 430 after
		// 31.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setTimestamp(1).setValues(new float[] { -4, 0, 9 }).build());
		steps(1);
		assertEquals(182, get(panel, "myShip.rect.left"));
		steps(30);
		assertEquals(430, get(panel, "myShip.rect.left"));
		// Level again, the left pad no longer moves the ship: tilt replaces the pads.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setTimestamp(2).setValues(new float[] { 0, 0, 9 }).build());
		touch(MotionEvent.ACTION_DOWN, 60, 500);
		steps(4);
		assertEquals(430, get(panel, "myShip.rect.left"));
	}

	@Test
	public void musicOnOffOnTheGameOverScreen() {
		launch();
		// Two steps into the game-over screen, x 420, y 700 toggles music.
		steps(2);
		tap(420, 700);
		assertFalse(MyApp.musicOn);
		assertTrue(frame().contains("Off"));
		tap(420, 700);
		assertTrue(MyApp.musicOn && game.mp.isPlaying());
		tap(420, 700);
		assertFalse(game.mp.isPlaying());
		tap(420, 700);
		// The fourth toggle's playback shows only after the main looper runs.
		idle();
		assertTrue(game.mp.isPlaying());
	}

	@Test
	public void musicByLinkOpensTheBandsPageOrSaysNoNetwork() {
		launch();
		steps(2);
		tap(150, 650);
		Intent page = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("https://www.facebook.com/ExampleBand", page.getDataString());
		// With activity checking on, the view intent has no handler, so the game shows a dialog
		// instead.
		shadowOf(game.getApplication()).checkActivities(true);
		tap(150, 650);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void backEndsTheGameAndCancelsTheInterstitial() {
		launch();
		start();
		// Paused, then back: the game ends, pause is cleared, and music is playing 150 steps
		// later.
		tap(420, 150);
		game.onBackPressed();
		assertTrue(flag("gameOver"));
		assertFalse(flag("pause"));
		steps(150);
		assertTrue(game.mp.isPlaying());
	}

	@Test
	public void pausingSavesTheSettingsForTheNextLaunch() {
		launch();
		MyApp.hiScore = 5000;
		MyApp.tilt = true;
		MyApp.soundOn = false;
		// Pausing writes the MyApp values to preferences; clearing them shows that the relaunch
		// reads them back.
		controller.pause();
		MyApp.hiScore = 0;
		MyApp.tilt = false;
		MyApp.soundOn = true;
		launch();
		assertEquals(5000, MyApp.hiScore);
		assertTrue(MyApp.tilt);
		assertFalse(MyApp.soundOn);
	}

	@Test
	public void onlineButtonSignsInThenOpensTheLeaderboard() {
		// Created but not started, so the client is not connected and the button asks to sign in.
		launch(false);
		assertTrue(frame().get(frame().size() - 1).contains("drawable/online_signin"));
		// The tap begins sign-in; the connection completes on the main looper after restart and
		// opens no activity for a result.
		tap(100, 200);
		controller.stop();
		idle();
		controller.restart();
		idle();
		assertNull(shadowOf(game).getNextStartedActivityForResult());
		assertTrue(frame().get(frame().size() - 1).contains("drawable/online_scores"));

		// While stopped, the tap opens nothing; after restart the leaderboard opens with request
		// code 1 and at least 777 as best score.
		controller.stop();
		set(panel, "score", 777);
		tap(100, 200);
		assertNull(shadowOf(game).getNextStartedActivityForResult());
		controller.restart();
		idle();
		ShadowActivity.IntentForResult leaderboard = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(1, leaderboard.requestCode);
		assertEquals(game.myLeaderboardId,
				leaderboard.intent.getStringExtra(Games.Leaderboards.EXTRA_LEADERBOARD_ID));
		assertTrue(leaderboard.intent.getLongExtra(Games.Leaderboards.EXTRA_BEST_SCORE, 0) >= 777);
	}

	@Test
	public void interstitialsStopTheMusicAndItPlaysOnAfter() {
		launch();
		start();
		// Five seconds of music; the wave-change interstitial stops it, and once the looper runs
		// it resumes at 5000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		nextWave();
		assertEquals(2, number("waveNum"));
		assertFalse(game.mp.isPlaying());
		idle();
		assertTrue(game.mp.isPlaying());
		assertEquals(5000, game.mp.getCurrentPosition());

		set(panel, "lives", 1);
		// Last life lost: the game ends after 50 steps, and music plays on for 99 more and stops
		// on the 100th, until START is tapped.
		panel.gotMe();
		steps(50);
		steps(99);
		assertTrue(game.mp.isPlaying());
		steps(1);
		assertFalse(game.mp.isPlaying());
		tap(240, 500);
		idle();
		assertTrue(game.mp.isPlaying());
	}

	@Test
	public void musicLeftOffThroughAnInterstitialStillTurnsOn() {
		launch();
		// With music off through an interstitial and back pressed, the music toggle still starts
		// the player.
		MyApp.musicOn = false;
		start();
		nextWave();
		game.onBackPressed();
		steps(2);
		tap(420, 700);
		assertTrue(game.mp.isPlaying());
	}

	/** The last kill's pause ends at the next step. */
	void nextWave() {
		set(panel, "aliensKilled", 30);
		set(panel, "newWave", true);
		set(panel, "pauseInvaders", 1);
		steps(1);
	}
}
