package com.pritera.galaticAttack;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts the game the way a player does, under Robolectric: mvn -q test -Dtest=Play. The game's own
 * render thread draws the frames; this runner is the host's part of it (a surface to draw on), taps
 * START, holds fire for a few seconds, prints how it went and writes the screen to target/play.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Play.ScreenSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {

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
		ShadowMediaPlayer.addMediaInfo(
				DataSource.toDataSource("android.resource://com.pritera.galaticAttack/" + R.raw.lies),
				new ShadowMediaPlayer.MediaInfo(120000, 0));
		ActivityController<galaticAttack> controller = Robolectric.buildActivity(galaticAttack.class);
		galaticAttack game = controller.get();
		android.util.DisplayMetrics screenSize = game.getResources().getDisplayMetrics();
		ScreenSurfaceView.screen = Bitmap.createBitmap(screenSize.widthPixels, screenSize.heightPixels,
				Bitmap.Config.ARGB_8888);
		controller.setup();
		View panel = ((RelativeLayout) ((android.view.ViewGroup) game.findViewById(android.R.id.content))
				.getChildAt(0)).getChildAt(0);
		float toScreenX = screenSize.widthPixels / 480f, toScreenY = screenSize.heightPixels / 800f;

		run(500);
		touch(panel, MotionEvent.ACTION_DOWN, 240 * toScreenX, 500 * toScreenY);
		touch(panel, MotionEvent.ACTION_UP, 240 * toScreenX, 500 * toScreenY);
		touch(panel, MotionEvent.ACTION_DOWN, 400 * toScreenX, 740 * toScreenY);
		run(5000);
		touch(panel, MotionEvent.ACTION_UP, 400 * toScreenX, 740 * toScreenY);
		run(200);
		System.out.println("score " + field(panel, "score") + ", lives " + field(panel, "lives")
				+ ", wave " + field(panel, "waveNum") + ", aliens killed " + field(panel, "aliensKilled")
				+ ", music playing " + game.mp.isPlaying());
		controller.pause();
		File png = new File("target/play.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			ScreenSurfaceView.screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to " + png.getAbsolutePath());
		controller.stop().destroy();
	}

	private static void run(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private static void touch(View panel, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		panel.dispatchTouchEvent(event);
		event.recycle();
	}

	private static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
