/*
 * Binds each cursor row to a list item whose "content1" column holds HTML, renders that HTML with
 * inline images loaded from assets, and plays a raw video inside rows that carry one. bindView
 * reads the row, cuts the video placeholder out into videoName, stores the row's favorite value in
 * globalFavorite, and then parses the HTML through ImageGetter, which reads globalFavorite to
 * decide how large each image is decoded and drawn. The favorite column also acts as a mode: 0
 * marks a plain row with no buttons, while 1 and -1 mark a liked or disliked row with a toggle
 * button and a thumbnail. For video rows, videoReady wires a single shared MediaPlayer,
 * SurfaceHolder, button set and seek bar, so playback belongs to whichever video item was bound
 * last.
 */
package ir.dalsaza.tarkiberangemu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AlignmentSpan;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import ir.dalsaza.cmtemplate.DatabaseHelper;
import ir.dalsaza.cmtemplate.MainActivity;

public class CustomListAdapter extends SimpleCursorAdapter {
	Cursor items;
	private Context context;
	private int layout;
	private Button btnForward, btnPause, btnPlay, btnBackward;
	private TextView txtCurrentTime, txtTotalTime;
	private SurfaceHolder holder;
	private SurfaceHolder.Callback surfaceCallback;
	private MediaPlayer mediaPlayer;
	private WindowManager wm;
	private Display display;
	private DisplayMetrics metrics;
	private Drawable favoriteD;
	private int displayWidth, displayHeight;
	private int mSelectedPosition;

	/**
	 * Caches the screen size once, at construction. ImageGetter and videoReady use displayWidth
	 * and displayHeight as the limits for images and video, and nothing shown here updates them
	 * after a rotation.
	 */
	public CustomListAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);
		this.context = context;
		this.layout = layout;
		favoriteD = context.getResources().getDrawable(R.drawable.icon_like);
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
		metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		displayWidth = metrics.widthPixels;
		displayHeight = metrics.heightPixels;
	}

	/**
	 * This method overrides setViewText() in {@link SimpleCursorAdapter}. The
	 * text will be converted to an HTML Spannable and used as the text in the
	 * TextView.
	 */
	@Override
	public void setViewText(TextView view, String text) {
		// Applies to the columns mapped through from and to, so HTML markup in those columns is
		// rendered instead of shown as raw text.
		view.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		return inflater.inflate(layout, parent, false);
	}

	/**
	 * Toggles the favorite flag of the row whose _id bindView stored in the button tag. The
	 * database value is multiplied by -1, so 1 becomes -1 and -1 becomes 1. The new icon is chosen
	 * from the value read before the update: for example, a stored 1 now shows icon_dislike. The
	 * requery re-runs the adapter cursor so bindView sees the new value.
	 */
	private Button.OnClickListener btnFavorite_click_listener = new Button.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The app's versionCode is passed to DatabaseHelper as the database version, and 1 is
			// used if the package lookup throws.
			int databaseVersion = 1;
			try {
				databaseVersion = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0).versionCode;

			} catch (Exception e) {
				e.printStackTrace();
			}
			DatabaseHelper dbOpenHelper = new DatabaseHelper(context,
					databaseVersion);
			SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
			String sql = "select favorite from datatable2 where _id=?";
			Cursor cursor = db.rawQuery(sql,
					new String[] { String.valueOf(v.getTag()) });
			cursor.moveToFirst();
			int favorite = Integer.parseInt(cursor.getString(0));
			cursor.close();
			String updateFavorite = "update datatable2 set favorite= favorite * -1 where _id='"
					+ v.getTag() + "'";
			db.execSQL(updateFavorite);
			db.close();
			Button currentButton = (Button) v;
			if (favorite == 1)
				currentButton.setBackgroundResource(R.drawable.icon_dislike);
			else
				currentButton.setBackgroundResource(R.drawable.icon_like);
			getCursor().requery();
		}
	};

	@Override
	public void bindView(View v, Context context, Cursor c) {

		View view = v;
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.content_list_item, null);
		}

		Button btnFavorite = (Button) view.findViewById(R.id.btnFavorite);
		Button btnImg = (Button) view.findViewById(R.id.btnImg);

		// One listener instance is shared by every row and tells the rows apart only by the _id
		// tag set further down.
		btnFavorite.setOnClickListener(btnFavorite_click_listener);

		int columnIndex = c.getColumnIndex("content1");
		String name = c.getString(columnIndex);
		String mainStr = name;
		boolean haveVideo = false;
		// The text between VIDEOSTARTTAGPLACEHOLDER and VIDEOENDTAGPLACEHOLDER becomes videoName,
		// and the whole tagged run, markers included, is removed from the HTML. For example, "A
		// VIDEOSTARTTAGPLACEHOLDERclipVIDEOENDTAGPLACEHOLDER B" yields videoName "clip" and the
		// text "A  B". Only the first start marker and the first end marker are located.
		if(mainStr.contains("VIDEOSTARTTAGPLACEHOLDER")){
			haveVideo=true;
			int videoTagStartIndex=mainStr.indexOf("VIDEOSTARTTAGPLACEHOLDER");
			int videoTagEndIndex=mainStr.indexOf("VIDEOENDTAGPLACEHOLDER");
			videoName=(mainStr.substring(videoTagStartIndex+"VIDEOSTARTTAGPLACEHOLDER".length(),videoTagEndIndex));
			String videoSubstring=mainStr.substring(videoTagStartIndex,videoTagEndIndex+"VIDEOENDTAGPLACEHOLDER".length());
			mainStr=mainStr.replace(videoSubstring, "");
			name=mainStr;
		}
		final TextView name_text = (TextView) v.findViewById(R.id.content);
		// Rows that contain links get clickable text, and FOCUS_BLOCK_DESCENDANTS stops the item's
		// child views from taking focus.
		if(name.contains("href")){
			name_text.setMovementMethod(LinkMovementMethod.getInstance());	
			((ViewGroup) v).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		}
		name_text.setTextSize(MainActivity.fontSize);
		Typeface t2;
		// A fontType of 0 selects BMitra and any other value selects BYekan. The Typeface is
		// created from assets again on every bind.
		if (MainActivity.fontType == 0) {
			t2 = Typeface.createFromAsset(context.getAssets(),
					"fonts/BMitra.ttf");
			name_text.setTypeface(t2);
		} else {
			t2 = Typeface.createFromAsset(context.getAssets(),
					"fonts/BYekan.ttf");
			name_text.setTypeface(t2);
		}
		columnIndex = c.getColumnIndex("favorite");
		final int favorite = c.getInt(columnIndex);
		// globalFavorite must be set before Html.fromHtml runs below, because ImageGetter reads it
		// to size the images for this row.
		globalFavorite = favorite;
		// Rows with favorite 0 hide both buttons, drop the background, and give the text a weight
		// of 1 so it fills the row.
		if (favorite == 0) {
			btnFavorite.setVisibility(View.GONE);
			btnImg.setVisibility(View.GONE);
			v.setBackgroundResource(0);
			name_text.setLayoutParams(new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		} else
			btnFavorite.setVisibility(View.VISIBLE);
		if (favorite == 1)
			btnFavorite.setBackgroundResource(R.drawable.icon_like);
		else if (favorite == -1)
			btnFavorite.setBackgroundResource(R.drawable.icon_dislike);
		columnIndex = c.getColumnIndex("_id");
		int btnID = c.getInt(columnIndex);
		btnFavorite.setTag(btnID);
		name_text.setTypeface(t2);
		if (name_text != null) {
			// Html.fromHtml calls ImageGetter once for each img tag while it builds the Spanned
			// text.
			Spanned htmlStr = Html.fromHtml(name, new ImageGetter(), null);
			SpannableStringBuilder result = new SpannableStringBuilder(htmlStr);
			ImageSpan[] spans = result.getSpans(0, result.length(),
					ImageSpan.class);

			// In favorite rows, the first image becomes the background of btnImg at the size of
			// the like icon, and every image span is then removed from the text, so the images
			// appear only in the button. Rows with favorite 0 keep their images inline.
			if (spans.length > 0 && favorite != 0) {
				btnImg.setVisibility(View.VISIBLE);
				favoriteD = context.getResources().getDrawable(
						R.drawable.icon_like);
				btnImg.setLayoutParams(new LinearLayout.LayoutParams(favoriteD
						.getIntrinsicWidth(), favoriteD.getIntrinsicHeight()));
				btnImg.setBackgroundDrawable(spans[0].getDrawable());
			} else
				btnImg.setVisibility(View.GONE);
			mainStr = htmlStr.toString();
			SpannableString styledResultText = new SpannableString(htmlStr);
			if (favorite != 0)
				for (ImageSpan span : spans)
					styledResultText.removeSpan(span);
			styledResultText.setSpan(new AlignmentSpan.Standard(
					Layout.Alignment.ALIGN_CENTER), 0, mainStr.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			name_text.setText(styledResultText);
			if (favorite != 0) {
				Display display = ((WindowManager) context
						.getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay();
				DisplayMetrics metrics = new DisplayMetrics();
				display.getMetrics(metrics);
				int width = metrics.widthPixels;
				TextView contentTV = (TextView) view
						.findViewById(R.id.content);
				// The text width is the screen width minus 2.1 like-icon widths, which leaves
				// about two icon widths for the buttons. For example, a 1080 px screen and a 96 px
				// icon give 1080 - 201 = 879 px.
				contentTV.setLayoutParams(new LinearLayout.LayoutParams(width
						- (int) (2.1 * favoriteD.getIntrinsicWidth()),
						LinearLayout.LayoutParams.WRAP_CONTENT));
				v.setBackgroundResource(R.drawable.listbg);

				// Retrieve background Drawable.
				Drawable bg = view.getBackground();
				// With REPEAT on both axes, listbg is tiled across the item instead of stretched.
				if (bg != null && bg instanceof BitmapDrawable) {
					BitmapDrawable bmp = (BitmapDrawable) bg;

					// Changes tiling mode.
					bmp.mutate(); // make sure that we aren't sharing state
									// anymore
					bmp.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				}
			}
		}
		// All four video layouts are hidden first because list items are recycled. Without this, a
		// view reused from a video row would keep its player controls visible.
		LinearLayout videolayout = (LinearLayout) view.findViewById(R.id.videolayout); 
		videolayout.setVisibility(View.GONE); 
		LinearLayout videotextcontrollayout = (LinearLayout) view.findViewById(R.id.videotextcontrollayout); 
		videotextcontrollayout.setVisibility(View.GONE); 
		LinearLayout videobuttoncontrollayout = (LinearLayout) view.findViewById(R.id.videobuttoncontrollayout); 
		videobuttoncontrollayout.setVisibility(View.GONE); 
		LinearLayout videoseekbarlayout = (LinearLayout) view.findViewById(R.id.videoseekbarlayout); 
		videoseekbarlayout.setVisibility(View.GONE); 
		// Only rows with favorite 0 and a video placeholder get a player.
		if(favorite==0&&haveVideo){
			videolayout.setVisibility(View.VISIBLE); 
			videotextcontrollayout.setVisibility(View.VISIBLE); 
			videobuttoncontrollayout.setVisibility(View.VISIBLE); 
			videoseekbarlayout.setVisibility(View.VISIBLE); 
			videoReady(view);
		}

	}

	/**
	 * The img source must have the form "folder/file". The first two slash-separated parts name an
	 * asset, and any deeper segments are dropped. For favorite 0 rows the image is decoded to fit
	 * roughly the screen size minus 200 px; otherwise it is decoded to the like icon size. Its
	 * drawing bounds are set afterwards.
	 */
	private class ImageGetter implements Html.ImageGetter {
		@Override
		public Drawable getDrawable(String source) {

			String[] sourceArray = source.split(Pattern.quote("/"));
			String folder = sourceArray[0];
			String fileName = sourceArray[1];
			AssetManager assetManager = context.getAssets();
			InputStream istr = null;
			try {
				istr = assetManager.open(folder + "/" + fileName);
			} catch (IOException e) {
				e.printStackTrace();
			}

			Bitmap bitmap;
			if (globalFavorite == 0)
				bitmap = shrinkBitmap(istr, displayWidth - 200,
						displayHeight - 200);
			else {
				bitmap = shrinkBitmap(istr, favoriteD.getIntrinsicWidth(),
						favoriteD.getIntrinsicHeight());
			}
			try {
				if (istr != null)
					istr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Drawable d = new BitmapDrawable(context.getResources(), bitmap);
			// Favorite rows get zero-size bounds, so the image takes no space inline; btnImg shows
			// it instead.
			if (globalFavorite == 1 || globalFavorite == -1)
				d.setBounds(0, 0, 0, 0);
			else if (displayWidth >= d.getIntrinsicWidth()
					&& displayHeight >= d.getIntrinsicHeight()) {
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			} else {
				// An image larger than the screen in either dimension is divided by the larger of
				// the two ratios, so it fits on both axes with its proportions kept. For example,
				// 2160x1000 on a 1080x1920 screen gives widthRatio 2.0 and heightRatio about 0.52,
				// so the bounds become 1080x500.
				float widthRatio = (float) d.getIntrinsicWidth()
						/ (float) displayWidth;
				float heightRatio = (float) d.getIntrinsicHeight()
						/ (float) displayHeight;
				float tempWidth, tempHeight;
				if (widthRatio > heightRatio) {
					tempWidth = d.getIntrinsicWidth() / widthRatio;
					tempHeight = d.getIntrinsicHeight() / widthRatio;
				} else {
					tempWidth = d.getIntrinsicWidth() / heightRatio;
					tempHeight = d.getIntrinsicHeight() / heightRatio;
				}
				d.setBounds(0, 0, (int) tempWidth, (int) tempHeight);
			}

			return d;
		}
	}

	/**
	 * Stores the position and notifies observers so the list rebinds its visible items.
	 */
	public void setSelectedPosition(int position) {
		mSelectedPosition = position;
		notifyDataSetChanged();
	}

	/**
	 * Decodes in two passes. The first pass reads only the dimensions; the stream is then rewound
	 * with mark and reset and decoded again with inSampleSize set to the larger of the two
	 * rounded-up ratios. For example, a 3000x2000 image with limits of 880x1720 gives w = 4 and h
	 * = 2, so the sample size is 4 and the result is about 750x500. If both ratios are 1 or less,
	 * inSampleSize stays at its default and the image is decoded at full size.
	 */
	Bitmap shrinkBitmap(InputStream file, int width, int height) {
		BitmapFactory.Options bitopt = new BitmapFactory.Options();
		bitopt.inJustDecodeBounds = true;
		Bitmap bit = null;
		try {
			file.mark(Integer.MAX_VALUE);
			BitmapFactory.decodeStream(file, null, bitopt);
			file.reset();
		} catch (Exception e) {
			e.printStackTrace();
		}
		int h = (int) Math.ceil(bitopt.outHeight / (float) height);
		int w = (int) Math.ceil(bitopt.outWidth / (float) width);

		if (h > 1 || w > 1) {

			if (h > w) {

				bitopt.inSampleSize = h;

			} else {

				bitopt.inSampleSize = w;
			}
		}
		bitopt.inJustDecodeBounds = false;
		bit = BitmapFactory.decodeStream(file, null, bitopt);
		return bit;
	}

	private SeekBar seekbar;
	/**
	 * The playback position and duration, in milliseconds, shared by the controls of the current
	 * video item and by updateCurrentTime.
	 */
	private double startTime = 0;
	private double finalTime = 0;
	private Handler myHandler = new Handler();
	/**
	 * Forward and backward each step by 5000 ms.
	 */
	private int forwardTime = 5000;
	private int backwardTime = 5000;
	private String videoName;
	/**
	 * The favorite value of the row being bound, handed from bindView to ImageGetter.
	 */
	private int globalFavorite;

	/**
	 * Scales the video to the screen width while keeping its aspect ratio. For example, a 640x360
	 * first frame on a 1080 px screen gives a ratio of 1.6875 and a surface of 1080x607. It then
	 * creates a fresh player for the raw resource named by videoName and attaches the controls
	 * found in this view.
	 */
	private void videoReady(View view) {
		btnForward = (Button) view.findViewById(R.id.btnforward);
		btnPause = (Button) view.findViewById(R.id.btnpause);
		btnPlay = (Button) view.findViewById(R.id.btnplay);
		btnBackward = (Button) view.findViewById(R.id.btnbackward);
		txtCurrentTime = (TextView) view.findViewById(R.id.txtCurrentTime);
		txtTotalTime = (TextView) view.findViewById(R.id.txtTotalTime);
		int videoWidth = 0;
		int videoHeight = 0;

		String videoPath = "android.resource://" + mContext.getPackageName()
				+ "/raw/" + videoName;
		Uri videoUri = Uri.parse(videoPath);

		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(mContext, videoUri);
			Bitmap bmp = retriever.getFrameAtTime();
			videoHeight = bmp.getHeight();
			videoWidth = bmp.getWidth();
			float videoRatio = (float) displayWidth / (float) videoWidth;
			videoWidth = displayWidth;
			videoHeight = (int) (videoHeight * videoRatio);
			retriever.release();
		} catch (Exception ex) {
			Toast.makeText(mContext, ex.toString(), Toast.LENGTH_LONG).show();
		}

		// Releasing the previous player first means at most one player exists across all the video
		// rows.
		if (mediaPlayer != null)
			mediaPlayer.release();
		mediaPlayer = MediaPlayer.create(mContext, videoUri);

		try {
			SurfaceView surfaceView = (SurfaceView) view
					.findViewById(R.id.surfaceView);
			holder = surfaceView.getHolder();
			holder.removeCallback(surfaceCallback);
			holder.setFixedSize(videoWidth, videoHeight);
			holder.addCallback(surfaceCallback = new SurfaceHolder.Callback() {

				@Override
				public void surfaceChanged(SurfaceHolder surfaceHolder, int format,
						int width, int height) {
				}

				@Override
				public void surfaceCreated(SurfaceHolder surfaceHolder) {
				}

				@Override
				public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
					// Once the surface is gone the player is released and nulled. Later Play
					// clicks then fail inside their catch and show a toast; the other buttons
					// leave the player alone.
					if (mediaPlayer != null) {
						try {
							mediaPlayer.stop();
							mediaPlayer.release();
							mediaPlayer = null;
						} catch (Exception ex) {

						}
					}
				}
			});

			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		} catch (Exception ex) {
			Toast.makeText(mContext, ex.toString(), Toast.LENGTH_LONG).show();
		}

		seekbar = (SeekBar) view.findViewById(R.id.seekBar);
		seekbar.setClickable(false);
		// Playback starts with only Play enabled, and Play and Pause swap their enabled states on
		// each click.
		btnPause.setEnabled(false);
		btnPlay.setEnabled(true);

		btnPlay.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			public void onClick(View view) {
				try {
					// Play attaches the surface, starts playback, and sets the seek bar maximum to
					// the duration. Times are shown as whole minutes and leftover seconds, so
					// 125000 ms reads "2 min, 5 sec".
					mediaPlayer.setDisplay(holder);
					mediaPlayer.start();
					finalTime = mediaPlayer.getDuration();
					startTime = mediaPlayer.getCurrentPosition();

					seekbar.setMax((int) finalTime);

					txtTotalTime.setText(String.format(
							"%d min, %d sec",
							TimeUnit.MILLISECONDS.toMinutes((long) finalTime),
							TimeUnit.MILLISECONDS.toSeconds((long) finalTime)
									- TimeUnit.MINUTES
											.toSeconds(TimeUnit.MILLISECONDS
													.toMinutes((long) finalTime))));

					txtCurrentTime.setText(String.format(
							"%d min, %d sec",
							TimeUnit.MILLISECONDS.toMinutes((long) startTime),
							TimeUnit.MILLISECONDS.toSeconds((long) startTime)
									- TimeUnit.MINUTES
											.toSeconds(TimeUnit.MILLISECONDS
													.toMinutes((long) startTime))));

					seekbar.setProgress((int) startTime);
					// Starts the 100 ms refresh loop in updateCurrentTime.
					myHandler.postDelayed(updateCurrentTime, 100);
					btnPause.setEnabled(true);
					btnPlay.setEnabled(false);
				} catch (Exception ex) {
					Toast.makeText(mContext, ex.toString(), Toast.LENGTH_LONG)
							.show();
				}
			}
		});

		btnPause.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				if (mediaPlayer != null)
					mediaPlayer.pause();
				btnPause.setEnabled(false);
				btnPlay.setEnabled(true);
			}
		});

		btnForward.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// Forward moves only if a full 5000 ms step stays within the duration. For
				// example, at 58000 of 60000, the target 63000 is past the end, so nothing
				// happens.
				int temp = (int) startTime;

				// check if we can go forward at forwardTime seconds before the
				// clip ends
				if ((temp + forwardTime) <= finalTime && mediaPlayer != null) {
					startTime = startTime + forwardTime;
					mediaPlayer.seekTo((int) startTime);
				}

			}
		});

		btnBackward.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// Backward moves only if the position is more than 5000 ms in, so at exactly 5000
				// the click does nothing.
				int temp = (int) startTime;

				// check if we can go back at backwardTime seconds after the
				// clip starts
				if ((temp - backwardTime) > 0 && mediaPlayer != null) {
					startTime = startTime - backwardTime;
					mediaPlayer.seekTo((int) startTime);
				}

			}
		});

	}

	/**
	 * Re-posts itself every 100 ms and copies the live position into startTime, so the forward and
	 * backward steps start from where playback really is. Once mediaPlayer is null, the call
	 * throws before the re-post, and the loop ends.
	 */
	private Runnable updateCurrentTime = new Runnable() {
		@SuppressLint("NewApi")
		public void run() {
			try {
				startTime = mediaPlayer.getCurrentPosition();
				txtCurrentTime.setText(String.format(
						"%d min, %d sec",
						TimeUnit.MILLISECONDS.toMinutes((long) startTime),
						TimeUnit.MILLISECONDS.toSeconds((long) startTime)
								- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
										.toMinutes((long) startTime))));
				seekbar.setProgress((int) startTime);
				myHandler.postDelayed(this, 100);
			} catch (Exception ex) {
			}
		}
	};
}
