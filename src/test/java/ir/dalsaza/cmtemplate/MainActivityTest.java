package ir.dalsaza.cmtemplate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.TypedValue;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class)
				.setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static String rowText(ListView list, int i) {
		return content(list, i).getText().toString();
	}

	private static TextView content(ListView list, int i) {
		return (TextView) list.getChildAt(i).findViewById(R.id.content);
	}

	@Test
	public void startListsTopLevelAtStoredFontSize() {
		MainActivity activity = start();
		ListView list = activity.getListView();

		assertEquals(3, list.getChildCount());
		assertEquals("Greetings", rowText(list, 0));
		assertEquals("Pictures and links", rowText(list, 1));
		assertEquals("Video lesson", rowText(list, 2));
		float stored = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
				activity.getResources().getDisplayMetrics());
		assertEquals(stored, content(list, 0).getTextSize(), 0.01f);
	}
}
