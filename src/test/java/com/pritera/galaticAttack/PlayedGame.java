package com.pritera.galaticAttack;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The game as a player meets it: launched, touched in screen pixels, stepped as run() steps it. */
abstract class PlayedGame {
	/** Never dives or shoots: every draw is 0. */
	static final Random CALM = new Random() {
		@Override
		public int nextInt(int bound) {
			return 0;
		}
	};
	/** Dives and shoots whenever it may: every draw is the highest. */
	static final Random WILD = new Random() {
		@Override
		public int nextInt(int bound) {
			return bound - 1;
		}
	};

	ActivityController<galaticAttack> controller;
	galaticAttack game;
	galaticAttack.Panel panel;

	void launch() {
		launch(true);
	}

	/** Created, and unless told otherwise started and resumed. */
	void launch(boolean started) {
		ShadowMediaPlayer.addMediaInfo(
				DataSource.toDataSource("android.resource://com.pritera.galaticAttack/" + R.raw.lies),
				new ShadowMediaPlayer.MediaInfo(100000, 0));
		controller = Robolectric.buildActivity(galaticAttack.class).create();
		if (started)
			controller.start().postCreate(null).resume().visible();
		game = controller.get();
		panel = (galaticAttack.Panel) game.rl.getChildAt(0);
		DisplayMetrics screen = game.getResources().getDisplayMetrics();
		panel.canvas = new Canvas(Bitmap.createBitmap(screen.widthPixels, screen.heightPixels,
				Bitmap.Config.ARGB_8888));
		panel.rand = CALM;
	}

	/** Taps START once the post-game delay has passed. */
	void start() {
		steps(52);
		tap(240, 500);
	}

	/** Taps the fire pad; a step later the shot has left the muzzle. */
	void fire() {
		tap(400, 740);
		steps(1);
	}

	/** Moves alien a (its dive path when diving) onto shot s, so that the next step hits it. */
	void onShot(int a, int s) {
		int x = number("myShot." + s + ".xPos"), y = number("myShot." + s + ".yPos");
		((Rect) get(panel, "aliens." + a + (flag("aliens." + a + ".dive") ? ".diveRect" : ".rect")))
				.set(x - 10, y - 10, x + 20, y + 14);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the game's render thread run for a while, answering what it posts to the main thread. */
	static void run(long millis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			idle();
			Thread.sleep(20);
		}
	}

	void steps(int n) {
		for (int i = 0; i < n; i++)
			panel.updatePhysics();
	}

	/** A touch at x, y of the game's 480x800 frame, sent in screen pixels. */
	void touch(int action, int x, int y) {
		DisplayMetrics screen = game.getResources().getDisplayMetrics();
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action,
				(x + 0.5f) * screen.widthPixels / 480, (y + 0.5f) * screen.heightPixels / 800, 0);
		panel.dispatchTouchEvent(event);
		event.recycle();
	}

	void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** Draws a frame; returns the texts drawn, then the description of the bitmaps drawn. */
	List<String> frame() {
		ShadowCanvas canvas = shadowOf((Canvas) get(panel, "frameCanvas"));
		canvas.resetCanvasHistory();
		panel.onDraw();
		List<String> drawn = new ArrayList<String>();
		for (int i = 0; i < canvas.getTextHistoryCount(); i++)
			drawn.add(canvas.getDrawnTextEvent(i).text);
		drawn.add(canvas.getDescription());
		return drawn;
	}

	/** A private field of the game's objects, by a path such as "aliens.3.rect". */
	static Object get(Object owner, String path) {
		try {
			for (String name : path.split("\\.")) {
				if (owner instanceof Object[]) {
					owner = ((Object[]) owner)[Integer.parseInt(name)];
					continue;
				}
				Field f = owner.getClass().getDeclaredField(name);
				f.setAccessible(true);
				owner = f.get(owner);
			}
			return owner;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static void set(Object owner, String path, Object value) {
		int dot = path.lastIndexOf('.');
		if (dot > 0) {
			owner = get(owner, path.substring(0, dot));
			path = path.substring(dot + 1);
		}
		try {
			Field f = owner.getClass().getDeclaredField(path);
			f.setAccessible(true);
			f.set(owner, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	int number(String path) {
		return (Integer) get(panel, path);
	}

	boolean flag(String path) {
		return (Boolean) get(panel, path);
	}
}
