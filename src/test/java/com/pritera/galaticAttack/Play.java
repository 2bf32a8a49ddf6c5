package com.pritera.galaticAttack;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Starts the game the way a player does, under Robolectric: mvn -q test -Dtest=Play. The game's own
 * render thread draws the frames; this runner is the host's part of it (a surface to draw on), taps
 * START, holds fire for a few seconds, prints how it went and writes the screen to target/play.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Play.ScreenSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play extends PlayedGame {

	/** A SurfaceView whose holder has a valid surface and a canvas on a screen-sized bitmap. */
	@Implements(SurfaceView.class)
	public static class ScreenSurfaceView extends ShadowSurfaceView {
		static Bitmap screen;

		private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			private final Surface surface = new Surface() {
				@Override
				public boolean isValid() {
					return true;
				}
			};

			@Override
			public Surface getSurface() {
				return surface;
			}

			@Override
			public Canvas lockCanvas(Rect dirty) {
				if (screen == null) {
					DisplayMetrics size = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
					screen = Bitmap.createBitmap(size.widthPixels, size.heightPixels, Bitmap.Config.ARGB_8888);
				}
				return new Canvas(screen);
			}
		};

		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	@Test
	public void play() throws Exception {
		launch();
		panel.rand = new Random();
		run(500);
		tap(240, 500);
		touch(MotionEvent.ACTION_DOWN, 400, 740);
		run(5000);
		touch(MotionEvent.ACTION_UP, 400, 740);
		run(200);
		System.out.println("score " + number("score") + ", lives " + number("lives") + ", wave "
				+ number("waveNum") + ", aliens killed " + number("aliensKilled") + ", music playing "
				+ game.mp.isPlaying());
		controller.pause();
		File png = new File("target/play.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			ScreenSurfaceView.screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to " + png.getAbsolutePath());
		controller.stop().destroy();
	}
}
