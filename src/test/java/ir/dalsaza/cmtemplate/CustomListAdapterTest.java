/*
 * Builds a CustomListAdapter over an in-memory MatrixCursor and checks what getView binds into a
 * row. One test moves a single view from one row to another and back, to see that the second row's
 * button and background replace the first's. The other checks that a picture tag whose file cannot
 * be opened still leaves the row's own text in place.
 */
package ir.dalsaza.cmtemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.MatrixCursor;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomListAdapterTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Each row array must follow the three cursor columns in order; only content1 and favorite are
	 * bound, to the content text and the favorite button.
	 */
	private CustomListAdapter adapter(Object[]... rows) {
		MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "content1", "favorite" });
		for (Object[] row : rows)
			cursor.addRow(row);
		return new CustomListAdapter(context, R.layout.content_list_item, cursor,
				new String[] { "content1", "favorite" }, new int[] { R.id.content, R.id.btnFavorite });
	}

	@Test
	public void aRecycledRowViewTakesTheNewRowsButtonsAndBackground() {
		CustomListAdapter adapter = adapter(new Object[] { 1, "Heading", 0 },
				new Object[] { 2, "Liked", 1 });
		LinearLayout parent = new LinearLayout(context);
		// Row 0 has favorite 0 and row 1 has favorite 1; the same view is handed back as
		// convertView each time, so whatever row 1 set must be undone when row 0 is bound again.
		View view = adapter.getView(0, null, parent);
		adapter.getView(1, view, parent);
		assertEquals(View.VISIBLE, view.findViewById(R.id.btnFavorite).getVisibility());
		adapter.getView(0, view, parent);
		assertNull(view.getBackground());
	}

	@Test
	public void aPictureThatCannotBeOpenedLeavesTheRowsText() {
		CustomListAdapter adapter = adapter(new Object[] { 1,
				"Picture <img src=\"images/missing.png\">", 0 });
		View view = adapter.getView(0, null, new LinearLayout(context));
		// Only the first seven characters are compared, because what follows the word depends on
		// what the adapter puts in place of the missing picture.
		assertEquals("Picture", ((TextView) view.findViewById(R.id.content)).getText()
				.toString().substring(0, 7));
	}
}
