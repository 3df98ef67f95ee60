/*
 * Runs the app once from launch to its first real screen and produces output for a person to read:
 * the screen's class name and text on stdout, and a PNG file. It asserts nothing and fails only if
 * a step throws.
 */
package com.obvetro.memoir;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import com.obvetro.memoir.ui.LauncherActivity;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;

/**
 * The start command (README): starts the server stand-in, lets Robolectric create the real App,
 * starts LauncherActivity, accepts the privacy consent of a first run, lets the launcher chain run
 * to the next screen, prints that screen's visible text and saves a PNG of it to target/start.png.
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		start(LauncherActivity.class, new Intent());
		Dialog consent = latestDialog();
		// The consent dialog appears only on a first run, so it is accepted only when present.
		if (consent != null && consent.isShowing()) {
			consent.findViewById(R.id.tv_btn).performClick();
		}
		Activity screen = next();
		idle(500);
		View root = screen.getWindow().getDecorView();
		System.out.println("screen: " + screen.getClass().getSimpleName());
		System.out.print(visibleText(root));
		// The bitmap takes the decor view's laid-out size, and drawing the decor view captures the
		// whole window.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory; mkdirs creates target if it is missing.
		File png = new File("target/start.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + png.getAbsolutePath());
	}
}
