/*
 * Binds rows of the datatable2 cursor into list items. Each row's content1 HTML is parsed with an
 * asset image loader, centered, and shown in a custom asset font at a size read from the row whose
 * refid is -1. The row's favorite column decides the layout. A value of 0 hides both buttons and
 * leaves images inline. Any other value shows the favorite button with a like or dislike icon,
 * shows the first inline image on a side button instead of in the text, and tiles a background.
 * bindView stores favorite in globalFavorite before parsing, because the nested ImageGetter reads
 * it during the parse.
 */
package ir.dalsaza.cmtemplate;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.regex.Pattern;

public class CustomListAdapter extends SimpleCursorAdapter {

	private Context context;
	private int layout;
	private int mSelectedPosition;
	/**
	 * Favorite value of the row currently being bound. It is written in bindView just before
	 * Html.fromHtml, so the ImageGetter calls made during that parse see this row's value.
	 */
	private int globalFavorite;
	Cursor items;
	
	/**
	 * Keeps the context for resource, asset and database access, and the layout id that newView
	 * inflates.
	 */
	public CustomListAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
		this.context = context;
		this.layout = layout;
	}

	@Override
	public void setViewText(TextView v, String text) {
		v.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		return inflater.inflate(layout, parent, false);

	}

	/**
	 * Resolves img sources as paths inside the app's assets.
	 */
	private class ImageGetter implements Html.ImageGetter {

		@Override
		public Drawable getDrawable(String source) {
			// Sources must contain a slash, since the second segment is read unconditionally.
			// Deeper paths keep only the first two segments, so "img/a.png" opens "img/a.png" but
			// "img/x/a.png" opens "img/x".
			String[] sourceArray = source.split(Pattern.quote("/"));
			String folder = sourceArray[0];
			String fileName = sourceArray[1];

			Drawable d = null;

			try {

				// A missing asset raises IOException, which leaves d null.
				d = Drawable.createFromResourceStream(context.getResources(),
						new TypedValue(), context.getResources().getAssets()
								.open(folder + "/" + fileName), null);
				
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Html shows its own placeholder when no drawable is given.
			if (d == null)
				return null;

			// Rows with favorite 1 or -1 get zero-size bounds, so the image takes no room in the
			// text. bindView then strips these spans and puts the first drawable on btnImg.
			if ((globalFavorite == 1) ||(globalFavorite == -1)) {
				d.setBounds(0, 0, 0, 0);
			} else {

				// Scale the image down to fit the screen
				WindowManager wm = (WindowManager) context
						.getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				DisplayMetrics metrics = new DisplayMetrics();
				display.getMetrics(metrics);
				int width = metrics.widthPixels;
				int height = metrics.heightPixels;

				// An image that fits the screen in both dimensions keeps its intrinsic size.
				if ((width >= d.getIntrinsicWidth())
						&& (height >= d.getIntrinsicHeight())) {
					d.setBounds(0, 0, d.getIntrinsicWidth(),
							d.getIntrinsicHeight());
				} else {
					// Otherwise the image is divided by the larger of the two ratios, so both
					// sides fit and the aspect is kept. Example: a 2160x1000 image on a 1080x1920
					// screen gives widthRatio 2.0 and heightRatio about 0.52, so it becomes
					// 1080x500.
					float widthRatio = (float) d.getIntrinsicWidth() / width;
					float heightRatio = (float) d.getIntrinsicHeight() / height;
					float newWidth=0;
					float newHeight=0;
					
					if (widthRatio > heightRatio) {

						newWidth = (float) d.getIntrinsicWidth() / widthRatio;
						newHeight = (float) d.getIntrinsicHeight() / widthRatio;
					} else {
						newWidth = (float) d.getIntrinsicWidth() / heightRatio;
						newHeight = (float) d.getIntrinsicHeight() / heightRatio;
					}

					d.setBounds(0, 0, (int) newWidth, (int) newHeight);
				}
			}// images are shown inline only when favorite is neither 1 nor -1

			return d;
		}
	}// End of Imagegetter class

	// -----------------------------------------------//
	@Override
	public void bindView(View v, Context context, Cursor cursor) {
		// Falls back to inflating the row layout when no view is supplied.
		View view = v;
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.content_list_item, null);
		}

		Button btnFavorite = (Button) view.findViewById(R.id.btnFavorite);
		Button btnImg = (Button) view.findViewById(R.id.btnImg);
		Drawable favoriteD = context.getResources().getDrawable(
				R.drawable.icon_like);
		// One shared listener serves every row. The row's _id, stored in the tag below, tells it
		// which record to change.
		btnFavorite.setOnClickListener(btnFavorite_click_listener);

		int columnIndex = cursor.getColumnIndex("content1");
		String name = cursor.getString(columnIndex);

		TextView name_text = (TextView) v.findViewById(R.id.content);

		// Set Custom Font
		Typeface type = Typeface.createFromAsset(context.getAssets(),
				"fonts/BMitra.ttf");
		// SetFont Size from database
		String line = "14";
		SQLiteDatabase db=null;
		Cursor fontCursor = null;
		try {
			DatabaseHelper dbhelper = new DatabaseHelper(context);
			db = dbhelper.getWritableDatabase();

			fontCursor = db.rawQuery("select content1 from datatable2 where refid=-1", null);
			fontCursor.moveToFirst();
			line = fontCursor.getString(0);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// The stored text must be an integer string, otherwise parseInt throws
		// NumberFormatException.
		name_text.setTextSize(Integer.parseInt(line));
		fontCursor.close();
		db.close();

		// ///////// Button show or gone ////////////
		columnIndex = cursor.getColumnIndex("favorite");
		int favorite = cursor.getInt(columnIndex);
		// This must happen before Html.fromHtml below, because ImageGetter sizes images from this
		// field.
		this.globalFavorite = favorite;

		// Rows with favorite 0 hide both buttons and clear the background. Zero width with weight
		// 1 makes the text fill the row.
		if (favorite == 0) {
			btnFavorite.setVisibility(View.GONE);
			btnImg.setVisibility(View.GONE);
			v.setBackgroundResource(0);
			name_text.setLayoutParams(new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		} else {
			btnFavorite.setVisibility(View.VISIBLE);
		}

		if (favorite == 1)
			btnFavorite.setBackgroundResource(R.drawable.icon_like);
		else if (favorite == -1)
			btnFavorite.setBackgroundResource(R.drawable.icon_dislike);

		columnIndex = cursor.getColumnIndex("_id");
		int rowID = cursor.getInt(columnIndex);
		// The tag carries _id so the click listener can query and update this exact row.
		btnFavorite.setTag(rowID);
		name_text.setTypeface(type);

		if (name_text != null) {
			// fromHtml calls ImageGetter.getDrawable once for each img tag while building the
			// spans.
			Spanned htmlStr = Html.fromHtml(name, new ImageGetter(), null);
			SpannableStringBuilder result = new SpannableStringBuilder(htmlStr);
			ImageSpan[] spans = result.getSpans(0, result.length(),
					ImageSpan.class);

			// Only non-zero rows with at least one image show btnImg. It is sized to the like
			// icon's intrinsic size and shows the first image span's drawable.
			if ((spans.length > 0) && (favorite != 0)) {
				btnImg.setVisibility(View.VISIBLE);
				favoriteD = context.getResources().getDrawable(
						R.drawable.icon_like);
				btnImg.setLayoutParams(new LinearLayout.LayoutParams(favoriteD
						.getIntrinsicWidth(), favoriteD.getIntrinsicHeight()));

				btnImg.setBackgroundDrawable(spans[0].getDrawable());
			} else {
				btnImg.setVisibility(View.GONE);
			}

			String str = htmlStr.toString();
			SpannableString styledResultText = new SpannableString(htmlStr);

			// Image spans are removed only for non-zero rows. Rows with favorite 0 keep their
			// screen-scaled images inline.
			if (favorite != 0) {
				for (ImageSpan span : spans)
					styledResultText.removeSpan(span);
			}

			// Centers the whole text, from 0 to its full length.
			styledResultText.setSpan(new AlignmentSpan.Standard(
					Layout.Alignment.ALIGN_CENTER), 0, str.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			name_text.setText(styledResultText);
			if (favorite != 0)
			{
				Display display = ((WindowManager) context
						.getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay();
				DisplayMetrics metrics = new DisplayMetrics();
				display.getMetrics(metrics);

				int width = metrics.widthPixels;

				TextView contentTV = (TextView) view.findViewById(R.id.content);
				// The text width is the screen width minus 2.1 icon widths, leaving room for the
				// two buttons. Example: a 1080 px screen with a 96 px icon gives 1080 - 201 = 879
				// px.
				contentTV.setLayoutParams(new LinearLayout.LayoutParams(width
						- ((int) (2.1 * favoriteD.getIntrinsicWidth())),
						LinearLayout.LayoutParams.WRAP_CONTENT));

				// Set list item background
				v.setBackgroundResource(R.drawable.listbg);
				Drawable bg = view.getBackground();
				if (bg != null) {
					// Only bitmap backgrounds are set to tile in both directions; other drawable
					// types are left unchanged.
					if (bg instanceof BitmapDrawable) {
						BitmapDrawable bmp = (BitmapDrawable) bg;
						bmp.mutate(); // make sure that we aren't sharing state
										// anymore

						bmp.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
					}
				}

			} // end of if(favorite!=0)

		}

	}

	/**
	 * Reads the row's current favorite by the button tag, then multiplies the stored value by -1.
	 * The icon is chosen from the value read before the update: 1 becomes -1 and shows dislike,
	 * and any other value shows like.
	 */
	private View.OnClickListener btnFavorite_click_listener = new View.OnClickListener() {
		public void onClick(View view) {

			DatabaseHelper dbhelper = new DatabaseHelper(context);
			SQLiteDatabase db = dbhelper.getWritableDatabase();

			String sql = "select favorite from datatable2 where _id=?";
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(view
					.getTag()) });
			cursor.moveToFirst();

			int favorite = Integer.parseInt(cursor.getString(0));
			cursor.close();

			sql = "update datatable2 set favorite= favorite * -1 "
					+ "where _id='" + view.getTag() + "'";
			db.execSQL(sql);
			db.close();

			Button currentButton = (Button) view;
			if (favorite == 1) {
				currentButton.setBackgroundResource(R.drawable.icon_dislike);
			} else {
				currentButton.setBackgroundResource(R.drawable.icon_like);
			}

			// Requery so the next bind of this row sees the flipped value.
			getCursor().requery();
		}

	};
	// <<End Click Listener>>

	// ---------------------------------------//
	public void setSelectedPosition(int position) {
		// Stores the position and asks the list to rebind its rows.
		mSelectedPosition = position;
		notifyDataSetChanged();
	}
}
