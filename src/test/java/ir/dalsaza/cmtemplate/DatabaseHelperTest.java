/*
 * Opens the app database through DatabaseHelper under Robolectric and reads rows back to check the
 * text conversions the helper applies while loading. The second test swaps in an application
 * context whose getResources returns a Resources that answers every openRawResource call with
 * altered bytes. Those bytes hold the same data with one insert statement repeated. The test then
 * checks the error toast and which rows were kept.
 */
package ir.dalsaza.cmtemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	/**
	 * Returns content1 of the datatable2 row with the given _id; moveToFirst is not checked, so an
	 * id with no row fails at getString.
	 */
	private static String content(SQLiteDatabase db, int id) {
		Cursor c = db.rawQuery("select content1 from datatable2 where _id=?",
				new String[] { String.valueOf(id) });
		c.moveToFirst();
		return c.getString(0);
	}

	@Test
	public void storedAtSignsBecomeTagsAndStoredAtsignWordsBecomeAtSigns() {
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication())
				.getReadableDatabase();
		// Row 2 is expected to come back as bold markup, and row 6 is expected to end in a plain
		// address.
		assertEquals("<b>Greetings</b>", content(db, 2));
		assertTrue(content(db, 6).endsWith("teacher@example.org"));
	}

	@Test
	public void aFailingStatementShowsItsToastAndKeepsTheStatementsBefore() {
		final Context app = RuntimeEnvironment.getApplication();
		String xml = new Scanner(app.getResources().openRawResource(R.raw.avs),
				"UTF-8").useDelimiter("\\A").next();
		// The statement inserting _id 2 twice: the second one breaks the primary key.
		int start = xml.indexOf("<AVSQSTT>", xml.indexOf("<AVSQSTT>",
				xml.indexOf("<AVSQSTT>") + 1) + 1);
		// end falls just past the third statement's closing tag, so the file up to end followed by
		// the file from start repeats that statement; with start 100 and end 150, characters 100
		// to 149 appear twice in a row.
		int end = xml.indexOf("</AVSQSTT>", start) + "</AVSQSTT>".length();
		final byte[] broken = (xml.substring(0, end) + xml.substring(start))
				.getBytes(StandardCharsets.UTF_8);
		final Resources real = app.getResources();
		Context context = new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return new Resources(real.getAssets(), real.getDisplayMetrics(),
						real.getConfiguration()) {
					@Override
					public InputStream openRawResource(int id) {
						return new ByteArrayInputStream(broken);
					}
				};
			}
		};

		SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
		// The toast text is expected to carry the exception's class name; the row count then shows
		// that the two earlier inserts were kept and that row 2 still went through the tag
		// conversion.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("SQLiteConstraintException"));
		Cursor c = db.rawQuery("select _id from datatable2", null);
		assertEquals(2, c.getCount());
		assertEquals("<b>Greetings</b>", content(db, 2));
	}
}
