/*
 * Starts a StubServer, launches the app through AppRunner and prints the class of the screen it
 * settles on and each of that screen's visible texts. It then draws the screen's decor view into a
 * bitmap and writes it as a PNG.
 */
package com.pelranex.clan;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: launches the app under Robolectric with the stand-in server
 * running, prints the screen that is up and saves a screenshot to target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		stubserver.StubServer server = stubserver.StubServer.start(90);
		AppRunner app = new AppRunner();
		app.launch();
		System.out.println("Screen: " + app.current.getClass().getName());
		for (String text : app.visibleTexts()) {
			System.out.println("  " + text);
		}
		View decor = app.current.getWindow().getDecorView();
		// Math.max keeps the bitmap at least 1×1 pixel, because createBitmap rejects a zero width
		// or height, which a decor view reports before it has been laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File out = new File("target/screenshots/start.png");
		// mkdirs creates target/screenshots when it is missing, because FileOutputStream cannot
		// open a file in a folder that does not exist.
		out.getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("Screenshot: " + out.getPath());
		server.stop();
	}
}
