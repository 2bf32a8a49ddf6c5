/*
 * Tests the settings activity under NetworkTestRunner, so its real HttpClient fetches the promoted
 * ad from the local AdServer. Each test opens a fresh screen, clicks its buttons and checks
 * MyApp's statics or the intents started. platformVersion is reset after every test because it is
 * static and outlives the screen.
 */
package com.pritera.galaticAttack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import adserver.AdServer;

@RunWith(NetworkTestRunner.class)
public class SettingsTest extends PlayedGame {
	settings screen;

	@After
	public void defaultBuild() {
		MyApp.platformVersion = 0;
	}

	void open() {
		// setup() takes the activity through create, start and resume.
		screen = Robolectric.buildActivity(settings.class).setup().get();
	}

	Button button(int id) {
		return screen.findViewById(id);
	}

	/** Lets the ad fetch finish: until the button changes, or 5 s have passed. */
	void fetch() throws InterruptedException {
		Button ad = button(R.id.myAd);
		// Polls every 20 ms for up to 250 rounds (5 s), running the main looper, while the button
		// is shown with its default text.
		for (int i = 0; i < 250 && ad.isShown() && "New game".contentEquals(ad.getText()); i++) {
			Thread.sleep(20);
			idle();
		}
	}

	/** The stand-in server, its TLS warmed by a first request, so that settings' 500 ms timeouts hold. */
	static AdServer serving(String text) throws Exception {
		AdServer server = new AdServer();
		new URL("https://www.example-studio.example/myad.txt").openStream().close();
		server.serve(text);
		return server;
	}

	String opened(int id) {
		button(id).performClick();
		// Returns the data URL of the activity the click started.
		return shadowOf(screen).getNextStartedActivity().getDataString();
	}

	@Test
	public void settingsOpensFromTheGameOverScreenShowingTheValues() {
		launch();
		MyApp.soundOn = false;
		MyApp.tilt = true;
		steps(2);
		// x 400, y 150 on the game-over screen starts settings.
		tap(400, 150);
		assertEquals(settings.class.getName(),
				shadowOf(game).getNextStartedActivity().getComponent().getClassName());
		open();
		// Each radio in on is checked and its partner in off is not: sound off and tilt on as set
		// above, the rest at their defaults.
		int[] on = { R.id.soundOffRad, R.id.musicOnRad, R.id.tiltOnRad, R.id.fireOnRightRad, R.id.adsOn };
		int[] off = { R.id.soundOnRad, R.id.musicOffRad, R.id.tiltOffRad, R.id.fireOnLeftRad, R.id.adsOff };
		for (int i = 0; i < on.length; i++) {
			assertTrue(((RadioButton) screen.findViewById(on[i])).isChecked());
			assertFalse(((RadioButton) screen.findViewById(off[i])).isChecked());
		}
	}

	@Test
	public void eachRadioSetsItsValueAndBackCloses() throws Exception {
		open();
		String[] values = { "soundOn", "musicOn", "tilt", "fireOnRight", "levelAds" };
		int[][] pairs = { { R.id.soundOnRad, R.id.soundOffRad }, { R.id.musicOnRad, R.id.musicOffRad },
				{ R.id.tiltOnRad, R.id.tiltOffRad }, { R.id.fireOnRightRad, R.id.fireOnLeftRad },
				{ R.id.adsOn, R.id.adsOff } };
		// Each pair's off button (choice 1) is clicked first, then the on button, so every value
		// ends true and each click unchecks its partner.
		for (int i = 0; i < pairs.length; i++)
			for (int choice = 1; choice >= 0; choice--) {
				button(pairs[i][choice]).performClick();
				assertEquals(values[i], choice == 0, MyApp.class.getField(values[i]).getBoolean(null));
				assertTrue(((RadioButton) button(pairs[i][choice])).isChecked());
				assertFalse(((RadioButton) button(pairs[i][1 - choice])).isChecked());
			}
		// onClickB with a null view closes the screen.
		screen.onClickB(null);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void thePromotedAdComesFromTheStudiosServer() throws Exception {
		settings.myAdURL = "https://play.google.com/store/apps/details?id=com.pritera.alienSwarm3D";
		open();
		// With no server, after 600 ms the button still shows New game and opens myAdURL.
		Thread.sleep(600);
		idle();
		assertEquals("New game", button(R.id.myAd).getText().toString());
		assertEquals(settings.myAdURL, opened(R.id.myAd));

		// The served line's first field becomes the button's bold title and its last field the
		// page the button opens.
		try (AdServer server = serving("Space Race^A0BC12^https://www.example-studio.example/space\n")) {
			open();
			fetch();
			assertEquals("Space Race", button(R.id.myAd).getText().toString());
			assertEquals(Typeface.BOLD, button(R.id.myAd).getTypeface().getStyle());
			assertEquals("https://www.example-studio.example/space", opened(R.id.myAd));
		}
	}

	@Test
	public void aBadAdFileHidesTheButton() throws Exception {
		try (AdServer server = serving("")) {
			// Three malformed lines: a different middle field, a single field, and a market: link;
			// each hides the button.
			for (String bad : new String[] { "Space Race^nocolour^https://www.example-studio.example/",
					"Space Race", "Space Race^A0BC12^market://details?id=space" }) {
				server.serve(bad);
				open();
				fetch();
				assertEquals(bad, View.GONE, button(R.id.myAd).getVisibility());
			}
		}
	}

	@Test
	public void linksOpenTheirPagesOrSayNoNetwork() {
		open();
		assertEquals("https://play.google.com/store/apps/details?id=com.pritera.galaticAttackPro", opened(R.id.proButton));
		assertEquals("https://play.google.com/store/apps/developer?id=ExampleStudio", opened(R.id.moreButton));
		assertEquals("https://play.google.com/store/apps/details?id=com.pritera.galaticAttack2", opened(R.id.gal2));
		screen.onClickRun(null);
		assertEquals("https://www.facebook.com/example-page", shadowOf(screen).getNextStartedActivity().getDataString());
		screen.onClickWeb(null);
		assertEquals("http://www.example-studio.example", shadowOf(screen).getNextStartedActivity().getDataString());
		screen.onClickShare(null);
		Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.pritera.galaticAttack"));
		// With activity checking on, no handler resolves the link and a dialog shows instead.
		shadowOf(screen.getApplication()).checkActivities(true);
		button(R.id.gal2).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void buildVariantsHideProAndMore() {
		// Each row is platformVersion, whether Pro shows and whether More shows.
		int[][] shown = { { 0, 1, 1 }, { 1, 0, 1 }, { 4, 0, 1 }, { 8, 0, 1 }, { 9, 0, 0 } };
		for (int[] variant : shown) {
			MyApp.platformVersion = variant[0];
			open();
			assertEquals(variant[1] == 1, button(R.id.proButton).getVisibility() == View.VISIBLE);
			assertEquals(variant[2] == 1, button(R.id.moreButton).getVisibility() == View.VISIBLE);
		}
	}
}
