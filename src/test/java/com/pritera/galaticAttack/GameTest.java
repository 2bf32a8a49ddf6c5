package com.pritera.galaticAttack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.android.gms.ads.AdView;

@RunWith(RobolectricTestRunner.class)
public class GameTest extends PlayedGame {

	@Test
	public void launchShowsTheStartScreenWithTheDefaults() {
		launch();
		assertEquals(1000, MyApp.hiScore);
		assertTrue(MyApp.musicOn && MyApp.soundOn && MyApp.fireOnRight && MyApp.levelAds);
		assertFalse(MyApp.tilt);
		assertTrue(flag("gameOver"));
		List<String> drawn = frame();
		for (String text : new String[] { "Score", "Hi-score", "Settings", "On", "START", "0", "1000" })
			assertTrue(text, drawn.contains(text));
		String bitmaps = drawn.get(drawn.size() - 1);
		assertTrue(bitmaps.contains("drawable/fire") && bitmaps.contains("drawable/online_s"));
		assertTrue(game.rl.getChildAt(1) instanceof AdView);
	}

	@Test
	public void startBeginsANewGameWithMusic() {
		launch();
		start();
		assertFalse(flag("gameOver"));
		assertEquals(3, number("lives"));
		assertEquals(1, number("waveNum"));
		for (int i = 0; i < 30; i++) {
			assertTrue(flag("aliens." + i + ".live"));
			assertEquals(313 - 37 * (i / 10), get(panel, "aliens." + i + ".rect.top"));
		}
		assertTrue(game.mp.isPlaying());
		assertTrue(frame().contains("Pause"));
	}
}
