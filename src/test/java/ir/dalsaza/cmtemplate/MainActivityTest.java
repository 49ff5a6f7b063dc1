/*
 * Drives MainActivity end to end through Robolectric and checks it against the app's bundled data.
 * Static helpers start the activity, tap list rows, fire options-menu items, send the back key and
 * run a search. Each helper that triggers work ends with idle(), so work posted to the main looper
 * has run before the next assertion. Other helpers read back the visible rows' text, text size,
 * like icon and stored database values. The helpers are public or package-level so the adapter
 * tests in the tarkiberangemu package can reuse them.
 */
package ir.dalsaza.cmtemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * TOP holds the top-level row texts in list order, and GREETINGS holds the children of the
	 * first top row.
	 */
	static final List<String> TOP = Arrays.asList("Greetings",
			"Pictures and links", "Video lesson");
	static final List<String> GREETINGS = Arrays.asList(
			"Hello (سلام): a word said when people meet.",
			"Goodbye: a word said when people part. Questions to teacher@example.org");

	/**
	 * setup() takes the activity through create, start, resume and its first layout; idle() then
	 * runs what it posted, so the list is filled before any reads.
	 */
	public static MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class)
				.setup().get();
		idle();
		return activity;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * getChildAt counts the views on screen, not adapter positions, so i starts at the first
	 * visible row, and rows() lists only what fits.
	 */
	public static View row(MainActivity activity, int i) {
		return activity.getListView().getChildAt(i);
	}

	public static TextView content(MainActivity activity, int i) {
		return (TextView) row(activity, i).findViewById(R.id.content);
	}

	public static List<String> rows(MainActivity activity) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < activity.getListView().getChildCount(); i++)
			texts.add(content(activity, i).getText().toString());
		return texts;
	}

	public static void tap(MainActivity activity, int position) {
		shadowOf(activity.getListView()).performItemClick(position);
		idle();
	}

	public static void menu(MainActivity activity, int id) {
		// Runs the activity's options-item handling for id as if that menu entry were picked; the
		// menu must already have been created by setup().
		shadowOf(activity).getOptionsMenu().performIdentifierAction(id, 0);
		idle();
	}

	static void back(MainActivity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK));
		idle();
	}

	/**
	 * The bar must be visible after the menu action, or the typed text would go to a hidden field.
	 */
	static void search(MainActivity activity, String text) {
		menu(activity, R.id.action_search);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.search)
				.getVisibility());
		((EditText) activity.findViewById(R.id.searchText)).setText(text);
		activity.findViewById(R.id.searchButton).performClick();
		idle();
	}

	/**
	 * Converts sp to pixels with the activity's display metrics; at a scaled density of 1.0, 20 sp
	 * is 20 px, and sizes are compared within 0.01.
	 */
	static float sp(MainActivity activity, int size) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
				activity.getResources().getDisplayMetrics());
	}

	/**
	 * Reads the first column of the first result row; an empty result fails at getString.
	 */
	static String stored(MainActivity activity, String sql) {
		Cursor c = activity.db.rawQuery(sql, null);
		c.moveToFirst();
		String value = c.getString(0);
		c.close();
		return value;
	}

	/**
	 * getCreatedFromResId gives the drawable resource the button's background was loaded from, so
	 * the icon can be compared with resource ids.
	 */
	static int likeIcon(MainActivity activity, int i) {
		Button button = (Button) row(activity, i).findViewById(R.id.btnFavorite);
		return shadowOf(button.getBackground()).getCreatedFromResId();
	}

	@Test
	public void startListsTopLevelAtStoredFontSize() {
		MainActivity activity = start();

		assertEquals(TOP, rows(activity));
		// The font size is stored in content1 of the refid -1 row, as the font settings test reads
		// it, and a fresh start expects 20 sp.
		assertEquals(sp(activity, 20), content(activity, 0).getTextSize(), 0.01f);
	}

	@Test
	public void tappingARowListsItsChildren() {
		MainActivity activity = start();
		tap(activity, 0);
		assertEquals(GREETINGS, rows(activity));

		activity = start();
		tap(activity, 1);
		assertEquals(3, rows(activity).size());
		assertTrue(rows(activity).get(1).startsWith("Read more on the shapes page"));
	}

	@Test
	@Config(qualifiers = "w320dp-h150dp")
	public void backKeyReturnsToTheLevelBeforeAtItsScrollPositionThenFinishes() {
		MainActivity activity = start();
		ListView list = activity.getListView();
		list.setSelection(2);
		idle();
		int scrolled = list.getFirstVisiblePosition();
		// Guards the check below: if the list had not scrolled, restoring position 0 would pass
		// trivially.
		assertTrue(scrolled > 0);

		tap(activity, 2);
		assertEquals(Arrays.asList("Watch the short clip below."), rows(activity));
		back(activity);
		assertEquals(scrolled, list.getFirstVisiblePosition());
		// After returning, the first visible child is the row at the saved position, so its text
		// is TOP.get(scrolled).
		assertEquals(TOP.get(scrolled), rows(activity).get(0));
		assertFalse(activity.isFinishing());

		// At the top level, one back press still leaves the activity running, and only the next
		// one finishes it.
		back(activity);
		assertFalse(activity.isFinishing());
		back(activity);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void searchListsRatedRowsHoldingTheWordsAndHidesTheBar() {
		MainActivity activity = start();

		search(activity, "a word said");
		assertEquals(GREETINGS, rows(activity));
		assertEquals(View.GONE, activity.findViewById(R.id.search).getVisibility());

		search(activity, "square");
		assertEquals(1, rows(activity).size());
		assertTrue(rows(activity).get(0).startsWith("An orange square"));

		// An empty search shows the toast text below, keeps the previous one-row result and leaves
		// the bar open.
		search(activity, "");
		assertEquals("متن جستجو را وارد کنید", ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows(activity).size());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.search).getVisibility());
	}

	@Test
	public void homeAndShowAllReturnToTheTopLevel() {
		MainActivity activity = start();
		tap(activity, 0);
		menu(activity, R.id.action_home);
		assertEquals(TOP, rows(activity));

		tap(activity, 1);
		menu(activity, R.id.action_showAll);
		assertEquals(TOP, rows(activity));
	}

	@Test
	public void showFavouritesListsLikedRows() {
		MainActivity activity = start();
		// The favourites list is expected to hold the first greeting and the orange square row, in
		// that order.
		menu(activity, R.id.action_showFavorite);

		List<String> liked = rows(activity);
		assertEquals(2, liked.size());
		assertEquals(GREETINGS.get(0), liked.get(0));
		assertTrue(liked.get(1).startsWith("An orange square"));
	}

	@Test
	public void favouriteButtonFlipsTheRowAndItsIcon() {
		MainActivity activity = start();
		tap(activity, 0);
		// The first greeting (_id 5) starts liked and the second (_id 6) does not; each press
		// flips the stored favorite, 5 to -1 and 6 to 1, and swaps the icon.
		assertEquals(ir.dalsaza.tarkiberangemu.R.drawable.icon_like, likeIcon(activity, 0));
		assertEquals(ir.dalsaza.tarkiberangemu.R.drawable.icon_dislike, likeIcon(activity, 1));

		row(activity, 0).findViewById(R.id.btnFavorite).performClick();
		idle();
		assertEquals("-1", stored(activity, "select favorite from datatable2 where _id=5"));
		assertEquals(ir.dalsaza.tarkiberangemu.R.drawable.icon_dislike, likeIcon(activity, 0));

		row(activity, 1).findViewById(R.id.btnFavorite).performClick();
		idle();
		assertEquals("1", stored(activity, "select favorite from datatable2 where _id=6"));
		assertEquals(ir.dalsaza.tarkiberangemu.R.drawable.icon_like, likeIcon(activity, 1));
	}

	@Test
	public void fontSettingsStoresThePickedSizeAndCloseRedrawsTheList() {
		MainActivity activity = start();
		menu(activity, R.id.action_fontSettings);
		// The popup is the one the menu action has just shown; its content view holds the radio
		// buttons and the sample text.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication())
				.getLatestPopupWindow();
		View layout = popup.getContentView();
		TextView sample = (TextView) layout.findViewById(R.id.txvFontSample10);
		assertTrue(((RadioButton) layout.findViewById(R.id.rdbFontMedium)).isChecked());
		assertEquals(sp(activity, 20), sample.getTextSize(), 0.01f);

		// Each radio click resizes the sample at once (large 25 sp, extra large 30 sp) and writes
		// the size into the refid -1 row before the popup closes.
		layout.findViewById(R.id.rdbFontLarge).performClick();
		assertEquals(sp(activity, 25), sample.getTextSize(), 0.01f);
		assertEquals("25", stored(activity, "select content1 from datatable2 where refid=-1"));
		layout.findViewById(R.id.rdbFontXLarge).performClick();
		assertEquals(sp(activity, 30), sample.getTextSize(), 0.01f);
		assertEquals("30", stored(activity, "select content1 from datatable2 where refid=-1"));

		layout.findViewById(R.id.btn_close_popup).performClick();
		idle();
		assertFalse(popup.isShowing());
		// Closing redraws the list, so rows already on screen take the new 30 sp size.
		assertEquals(sp(activity, 30), content(activity, 0).getTextSize(), 0.01f);
	}

	@Test
	public void exitFinishesTheActivity() {
		MainActivity activity = start();
		menu(activity, R.id.action_exit);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anEmptyResultKeepsTheListAndTheBackStacks() {
		MainActivity activity = start();
		tap(activity, 0);

		// The second greeting has no children, so the tap leaves the list unchanged; so does a
		// search with no matches, and a single back then returns straight to the top level.
		tap(activity, 1);
		assertEquals(GREETINGS, rows(activity));
		search(activity, "purple");
		assertEquals(GREETINGS, rows(activity));

		back(activity);
		assertEquals(TOP, rows(activity));
	}
}
