/*
 * Shows datatable2 as a drill-down list. The root lists rows with refid 0, and tapping a row lists
 * rows whose refid equals its _id. Two parallel stacks, backList and positionList, record which
 * list to return to and its scroll position, and the back key pops them. Search lists non-zero
 * favorite rows whose content1 contains the text, and favorites lists rows with favorite 1. Font
 * size lives in content1 of the refid -1 row: it is read at start and rewritten by the popup's
 * radio group. All queries use the one database opened in onCreate.
 */
package ir.dalsaza.cmtemplate;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import ir.dalsaza.tarkiberangemu.CustomListAdapter;

public class MainActivity extends ListActivity {

	/**
	 * Updated at startup and by the font radio group.
	 */
	public static int fontSize;
	public static int fontType = 0;

	protected EditText searchText;
	protected SQLiteDatabase db;
	protected Cursor cursor;
	public ListAdapter adapter;
	protected ListView baseListView;
	/**
	 * Kept the same length as backList. Each index pairs a refid to relist with the first visible
	 * position to restore.
	 */
	protected List<Integer> backList;
	protected List<Integer> positionList;
	protected Context mainContext;
	private PopupWindow popupWindow;
	Button btnClosePopup;
	TextView txvFontSample;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_main);
		// Clearing this platform field makes the overflow menu appear even on devices with a menu
		// key. Any failure, such as the field not existing, is ignored.
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception ex) {
			// Ignore
		}

		baseListView = getListView();
		mainContext = this;

		searchText = (EditText) findViewById(R.id.searchText);
		DatabaseHelper dbhelper = new DatabaseHelper(this);
		db = dbhelper.getWritableDatabase();
		// Startup needs the refid -1 row with a numeric content1, otherwise moveToFirst/getString
		// or parseInt throws.
		Cursor fontCursor = db.rawQuery(
				"select content1 from datatable2 where refid=?",
				new String[] { "-1" });
		fontCursor.moveToFirst();
		fontSize = Integer.parseInt(fontCursor.getString(0));
		fontCursor.close();

		backList = new ArrayList<Integer>();
		positionList = new ArrayList<Integer>();

		// Seeds both stacks with the root list (refid 0) at position 0.
		backList.add(0);
		positionList.add(0);
		runSql(0, -1, "", 0);
	}

	public void search(View view) {
		String searchString = searchText.getText().toString();

		if (searchString.equals("")) {
			Toast.makeText(mainContext, "متن جستجو را وارد کنید",
					Toast.LENGTH_SHORT).show();
		} else {
			runSql(-1, -1, searchString, 0);
		}

	}

	/**
	 * inputID is the refid to list. refID is the value to push on the back stack, where -1 means
	 * push nothing and scroll to positionID instead. A non-empty searchString switches to the
	 * search query. If the query returns no rows, the adapter and stacks stay as they were, so
	 * tapping a leaf row does nothing. The search bar is hidden after every call.
	 */
	public void runSql(int inputID, int refID, String searchString,
			int positionID) {

		if (searchString == "") {
			cursor = db.rawQuery("SELECT * FROM datatable2 WHERE refid=?",
					new String[] { String.valueOf(inputID) });
		} else {
			// Matches rows with a non-zero favorite whose content1 contains the text. '%' and '_'
			// typed by the user act as LIKE wildcards.
			cursor = db
					.rawQuery("SELECT * FROM datatable2 WHERE favorite!=0 AND content1 LIKE ?",
							new String[] { "%" + searchString + "%" });
		}

		if (cursor.getCount() >= 1) {

			adapter = new CustomListAdapter(this, R.layout.content_list_item,
					cursor, new String[] { "content1", "favorite" }, new int[] {
							R.id.content, R.id.btnFavorite });
			setListAdapter(adapter);
			// Example: tapping a row with _id 7 and refid 3 while position 5 is first visible
			// lists refid 7 and pushes (3, 5). Back later pops (3, 5) and relists refid 3 scrolled
			// to 5.
			if (refID != -1)
			{
				backList.add(refID);
				positionList.add(positionID); // Add the position of list view
												// for later use
			} else { // Scroll the listview to the position saved before
				baseListView.setSelection(positionID);
			}
		}

		// for collapse menu item search
		findViewById(R.id.search).setVisibility(View.GONE);
	}

	private void showFavorite() {
		// Shows only rows with favorite 1 and leaves both stacks unchanged. The adapter is set
		// even when no rows match.
		cursor = db.rawQuery("SELECT * FROM datatable2 WHERE favorite=1", null);
		adapter = new CustomListAdapter(this, R.layout.content_list_item,
				cursor, new String[] { "content1", "favorite" }, new int[] {
						R.id.content, R.id.btnFavorite });
		setListAdapter(adapter);
	}

	@Override
	public void onListItemClick(ListView parent, View view, int position, long id) {
		// The adapter returns its cursor moved to the tapped row.
		Cursor cursor = (Cursor) adapter.getItem(position);

		int rowID = cursor.getInt(cursor.getColumnIndex("_id"));
		int refID = cursor.getInt(cursor.getColumnIndex("refid"));

		// The current scroll position is saved so that back can restore it.
		int positionID = baseListView.getFirstVisiblePosition();

		runSql(rowID, refID, "", positionID);

	}

	@Override
	public void onBackPressed() {

		// Finishes when the stack is empty, then relists the root.
		if (backList.isEmpty())
			finish();

		runSql(0, -1, "", 0);
	}

	// For the back key
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) { // if hardware back button on
												// device
			int backBak = 0;
			int positionBak = 0;
			if (backList.isEmpty()) {
				finish();
			} else {
				// Both stacks are popped together to stay aligned. At the root the stacks hold
				// only (0, 0): the first back pops it and relists the root, and the next back
				// finds the stacks empty and finishes.
				backBak = backList.remove(backList.size() - 1);
				positionBak = positionList.remove(positionList.size() - 1);
			}

			runSql(backBak, -1, "", positionBak);

		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_activity_actions, menu);
		return super.onCreateOptionsMenu(menu);

	}

	private void shareOption() {
		// Sends a fixed plain-text subject and body through the system chooser.
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		String shareBody = "Here is the share content body";
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		startActivity(Intent.createChooser(sharingIntent, "Share via"));

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean result = true;

		switch (item.getItemId()) {

		case R.id.action_home:
			// removeAll with the list itself empties it. Home resets both stacks to the single
			// root entry (0, 0).
			backList.removeAll(backList);
			backList.add(0);
			positionList.removeAll(positionList);
			positionList.add(0);
			runSql(0, -1, "", 0);
			break;

		case R.id.action_search:
			searchSetting();
			break;

		case R.id.action_fontSettings:
			fontSettings();
			break;

		case R.id.action_showAll:
			// Relists the root without touching the stacks; refID -1 makes it scroll to position
			// 0.
			runSql(0, -1, "", 0);
			break;

		case R.id.action_showFavorite:
			showFavorite();
			break;

		case R.id.action_exit:
			finish();
			break;

		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	private void upgradeProgram() {

		// The OK handler is empty, so the dialog simply closes.
		new AlertDialog.Builder(this)
				.setTitle("ارتقای برنامه")
				.setMessage("روش ارتقا")
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	private void aboutProgram() {
		// Same pattern as upgradeProgram: a single OK button that only closes the dialog.
		new AlertDialog.Builder(this)
				.setTitle("درباره برنامه")
				.setMessage("توضیحاتی درباره برنامه")
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).setIcon(android.R.drawable.ic_dialog_alert).show();

	}

	public boolean fontSettings() {

		try {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.fontlayout,
					(ViewGroup) findViewById(R.id.popup_element));

			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			int width = metrics.widthPixels;
			int height = metrics.heightPixels;

			// The popup is about 71% of each screen dimension, and focusable so it takes input.
			// Example: 1080x1920 gives 771x1371.
			popupWindow = new PopupWindow(layout, (int) (width / 1.4),
					(int) (height / 1.4), true);
			popupWindow.showAtLocation(layout, Gravity.CENTER, 0, 0);

			btnClosePopup = (Button) layout.findViewById(R.id.btn_close_popup);
			btnClosePopup.setOnClickListener(cancel_button_click_listener);

			// /// Read the saved font size
			String line = "14";
			// The size defaults to "14" if the refid -1 row cannot be read; the error is shown in
			// a toast.
			try {
				cursor = db.rawQuery(
						"select content1 from datatable2 where refid=-1", null);
				cursor.moveToFirst();
				line = cursor.getString(0);
				cursor.close();
			} catch (Exception e) {
				Toast.makeText(mainContext,
						"Error in Font reading from database",
						Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}

			txvFontSample = (TextView) popupWindow.getContentView().findViewById(
					R.id.txvFontSample10);
			txvFontSample.setText("این یک نمونه است");
			int fontSize = Integer.parseInt(line);
			txvFontSample.setTextSize(fontSize);

			// Only the stored values 14, 20, 25 and 30 preselect a button; any other value leaves
			// none checked.
			if (fontSize == 14)
				((RadioButton) popupWindow.getContentView().findViewById(
						R.id.rdbFontSmall)).setChecked(true);
			else if (fontSize == 20)
				((RadioButton) popupWindow.getContentView().findViewById(
						R.id.rdbFontMedium)).setChecked(true);
			else if (fontSize == 25)
				((RadioButton) popupWindow.getContentView().findViewById(
						R.id.rdbFontLarge)).setChecked(true);
			else if (fontSize == 30)
				((RadioButton) popupWindow.getContentView().findViewById(
						R.id.rdbFontXLarge)).setChecked(true);

			RadioGroup radioGroup = (RadioGroup) popupWindow.getContentView()
					.findViewById(R.id.rdbFontGroup);
			// On each change the checked button is mapped to a size, with 20 if none matches. The
			// sample text, the static fontSize and the refid -1 row are all updated. A failed
			// database update is silently ignored.
			radioGroup
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@SuppressLint("ShowToast")
						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {

							// Default font Size
							int fontSize = 20;

							RadioButton rdbFontSizeSmall = (RadioButton) popupWindow
									.getContentView().findViewById(
											R.id.rdbFontSmall);
							RadioButton rdbFontSizeMedium = (RadioButton) popupWindow
									.getContentView().findViewById(
											R.id.rdbFontMedium);
							RadioButton rdbFontSizeLarge = (RadioButton) popupWindow
									.getContentView().findViewById(
											R.id.rdbFontLarge);
							RadioButton rdbFontSizeXLarge = (RadioButton) popupWindow
									.getContentView().findViewById(
											R.id.rdbFontXLarge);

							if (rdbFontSizeSmall.isChecked())
								fontSize = 14;
							else if (rdbFontSizeMedium.isChecked())
								fontSize = 20;
							else if (rdbFontSizeLarge.isChecked())
								fontSize = 25;
							else if (rdbFontSizeXLarge.isChecked())
								fontSize = 30;

							// List rows keep their old size until the popup closes and
							// updateListview rebinds them.
							txvFontSample.setTextSize(fontSize);
							MainActivity.fontSize = fontSize;

							// Execute update application font size in database
							try {
								String fontSaveQuery = "update datatable2 set content1 = '"
										+ String.valueOf(fontSize)
										+ "' where refid=-1";
								db.execSQL(fontSaveQuery);
							} catch (Exception e) {
							}

						}
					});

		} // try
		catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	// ///////////// Cancel Button Click Listener ///////////////////
	private View.OnClickListener cancel_button_click_listener = new View.OnClickListener() {
		// Dismissing triggers a rebind, and bindView rereads the saved size for each visible row.
		public void onClick(View v) {

			// dismiss the popup window
			popupWindow.dismiss();
			updateListview();
		}
	};

	/**
	 * Shows the search bar; runSql hides it again after each query.
	 */
	private void searchSetting() {

		// for collapse menu item search
		findViewById(R.id.search).setVisibility(View.VISIBLE);
	}

	/* Update the listview become after pop-up window is closed */
	public void updateListview() {
		((BaseAdapter) adapter).notifyDataSetChanged();
	}

}// for Main Class
