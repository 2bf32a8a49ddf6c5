package com.pritera.galaticAttack;

import android.app.Application;

/**
 * The values both screens share. They are static, so each screen reads and writes them as
 * MyApp.x; the game's Panel reads them back from its preferences and saves them on every pause.
 */
public class MyApp extends Application {
	// 0 is the build with ads; 1, 4 and 8 hide Pro, 9 hides Pro and More.
	public static int platformVersion = 0;
	public static int hiScore;
	public static boolean musicOn, soundOn, tilt, fireOnRight, levelAds;
}
