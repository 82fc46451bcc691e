package com.lorrimex.android.kone;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app as a phone would (this is the host's part, and no more): a first run, then a later run, and for
 * each prints the screen reached with its texts and saves it as target/start-*.png.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		show("first-run", AppHost.start());
		// What the app has written by the time it is started again: it has run before.
		Ui.ranBefore();
		show("later-run", AppHost.start());
	}

	private static void show(String run, Activity activity) throws Exception {
		File png = new File("target/start-" + run + ".png");
		AppHost.screenshot(activity, png);
		System.out.println(run + ": " + activity.getClass().getName());
		System.out.println("  texts: " + AppHost.texts(activity));
		System.out.println("  screen: " + png.getPath());
	}
}
