/*
 * Runs outside the normal assertions as a way to look at the first screen. NATIVE graphics mode
 * makes draw() render real pixels into the bitmap instead of a blank one. The main looper is idled
 * after launch, so the rows and the saved picture show the filled list.
 */
package ir.dalsaza.cmtemplate;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, outside the default test run: launches MainActivity in its host, Robolectric,
 * as the launcher does, prints the text of each row the list shows and saves the screen to
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(org.robolectric.RuntimeEnvironment.getApplication(),
						MainActivity.class);
		// Building from a launcher intent means getIntent() in the activity returns the same
		// action and category a real launch gives.
		MainActivity activity = Robolectric
				.buildActivity(MainActivity.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		ListView list = activity.getListView();
		// Only the children the list has laid out are printed, so rows below the visible area are
		// left out.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView content = (TextView) list.getChildAt(i).findViewById(
					R.id.content);
			System.out.println("row " + i + ": " + content.getText());
		}

		// The decor view is the whole window, action bar included, and the bitmap is sized to its
		// laid-out width and height.
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(),
				screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory; if no target folder exists there,
		// FileOutputStream throws and the test fails.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved to target/start.png");
	}
}
