/*
 * Tests how the app's list adapter renders rows inside a running MainActivity, reusing
 * MainActivityTest's helpers to start, tap and read rows. They cover the centred HTML text in the
 * asset typeface, the buttons and tiled background on rated rows, pictures placed inline or on the
 * button, clickable links, and the video row's player controls. Before the video row is opened,
 * the video tests give Robolectric's media shadows a fixed clip length and a frame. They then
 * advance the main looper clock so the player's timed updates run.
 */
package ir.dalsaza.tarkiberangemu;

import static ir.dalsaza.cmtemplate.MainActivityTest.content;
import static ir.dalsaza.cmtemplate.MainActivityTest.idle;
import static ir.dalsaza.cmtemplate.MainActivityTest.row;
import static ir.dalsaza.cmtemplate.MainActivityTest.start;
import static ir.dalsaza.cmtemplate.MainActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.text.Layout;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.AlignmentSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import ir.dalsaza.cmtemplate.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class CustomListAdapterTest {

	/**
	 * Casts the shown text to Spanned, so it works only on rows whose text was set as styled
	 * markup.
	 */
	private static <T> T[] spans(TextView view, Class<T> type) {
		Spanned text = (Spanned) view.getText();
		return text.getSpans(0, text.length(), type);
	}

	private static int visibility(MainActivity activity, int i, int id) {
		return row(activity, i).findViewById(id).getVisibility();
	}

	/**
	 * Always reads row 0, the only row in the video list.
	 */
	private static String shown(MainActivity activity, int id) {
		return ((TextView) row(activity, 0).findViewById(id)).getText().toString();
	}

	/** Robolectric decodes no media: it is told the clip's 12 s duration and given a frame. */
	private static MainActivity openVideo() {
		MainActivity activity = start();
		// Media info is keyed by DataSource, so this URI must match the one the row opens, or the
		// player gets no length.
		Uri clip = Uri.parse("android.resource://ir.dalsaza.tarkiberangemu/raw/avs_clip");
		DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), clip);
		// 12000 ms is the duration, and 0 is the preparation delay, so preparing completes at
		// once.
		ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(12000, 0));
		ShadowMediaMetadataRetriever.addFrame(source, -1,
				Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888));
		// Position 2 at the top level is the video lesson row.
		tap(activity, 2);
		return activity;
	}

	private static void click(MainActivity activity, int id) {
		row(activity, 0).findViewById(id).performClick();
		// Each click moves the clock on by 200 ms, so during playback the position grows by that
		// much as well.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	@Test
	public void rowsShowCentredHtmlInTheAssetsFontAndButtonsOnRatedRows() {
		MainActivity activity = start();
		TextView heading = content(activity, 0);
		// The top-level heading carries one bold span and a centre alignment span, and its
		// typeface comes from the assets font.
		assertEquals(1, spans(heading, StyleSpan.class).length);
		assertEquals(Layout.Alignment.ALIGN_CENTER,
				spans(heading, AlignmentSpan.class)[0].getAlignment());
		assertEquals(Typeface.createFromAsset(activity.getAssets(), "fonts/BMitra.ttf"),
				heading.getTypeface());
		assertEquals(View.GONE, visibility(activity, 0, R.id.btnFavorite));
		assertEquals(View.GONE, visibility(activity, 0, R.id.btnImg));

		tap(activity, 0);
		// After the tap, both greeting rows are rated rows: the favorite button shows and the row
		// background is a bitmap tiled horizontally.
		for (int i = 0; i < 2; i++) {
			assertEquals(View.VISIBLE, visibility(activity, i, R.id.btnFavorite));
			BitmapDrawable background = (BitmapDrawable) row(activity, i).getBackground();
			assertEquals(Shader.TileMode.REPEAT, background.getTileModeX());
		}
	}

	@Test
	public void imagesGoInlineOnPlainRowsAndOnTheButtonOnRatedRowsAndLinksAreClickable() {
		MainActivity activity = start();
		tap(activity, 1);
		// A second layout pass after the first draw, as any redraw of the list gives.
		activity.getWindow().getDecorView().invalidate();
		activity.getListView().requestLayout();
		idle();

		// Row 0 of the pictures list is rated, so its picture goes onto the btnImg background
		// instead of inline; the orange corner pixel shows that the picture itself was decoded.
		TextView rated = content(activity, 0);
		assertEquals(0, spans(rated, ImageSpan.class).length);
		BitmapDrawable onButton = (BitmapDrawable) row(activity, 0).findViewById(R.id.btnImg)
				.getBackground();
		assertEquals(Color.rgb(245, 124, 0), onButton.getBitmap().getPixel(0, 0));
		// The 64 px picture is decoded at half size for the 48 px button.
		assertEquals(32, onButton.getBitmap().getWidth());

		// The plain row at position 2 keeps its picture inline as one ImageSpan, 120 px wide, and
		// hides the picture button.
		TextView plain = content(activity, 2);
		ImageSpan[] inline = spans(plain, ImageSpan.class);
		assertEquals(1, inline.length);
		assertEquals(120, inline[0].getDrawable().getBounds().width());
		assertEquals(View.GONE, visibility(activity, 2, R.id.btnImg));

		TextView link = content(activity, 1);
		// LinkMovementMethod is what makes the URLSpan respond to taps; the span's URL comes from
		// the link markup.
		assertTrue(link.getMovementMethod() instanceof LinkMovementMethod);
		assertEquals("https://example.org/shapes", spans(link, URLSpan.class)[0].getURL());
	}

	@Test
	public void videoRowPlaysTheClipAndPausesIt() {
		MainActivity activity = openVideo();
		assertEquals("Watch the short clip below.", content(activity, 0).getText().toString());
		assertEquals(View.VISIBLE, visibility(activity, 0, R.id.videolayout));
		assertEquals(View.VISIBLE, visibility(activity, 0, R.id.videobuttoncontrollayout));

		click(activity, R.id.btnplay);
		// The total time is written as minutes and seconds: 12000 ms becomes "0 min, 12 sec".
		assertEquals("0 min, 12 sec", shown(activity, R.id.txtTotalTime));
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// 200 ms from the click plus 2 s of idling gives about 2200 ms, shown as "2 sec"; the seek
		// bar's max is the length in ms and its progress follows the position.
		assertEquals("0 min, 2 sec", shown(activity, R.id.txtCurrentTime));
		SeekBar seekBar = (SeekBar) row(activity, 0).findViewById(R.id.seekBar);
		assertEquals(12000, seekBar.getMax());
		assertTrue(seekBar.getProgress() >= 2000);

		click(activity, R.id.btnpause);
		// Pausing disables the pause button, and a further 2 s of clock leaves the shown time
		// unchanged.
		assertFalse(row(activity, 0).findViewById(R.id.btnpause).isEnabled());
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("0 min, 2 sec", shown(activity, R.id.txtCurrentTime));

		// The clip opened again, in a new row, plays with its own length on the seek bar.
		activity = openVideo();
		click(activity, R.id.btnplay);
		assertEquals(12000, ((SeekBar) row(activity, 0).findViewById(R.id.seekBar)).getMax());
	}

	@Test
	public void forwardAndBackStayWithinTheClip() {
		MainActivity activity = openVideo();
		click(activity, R.id.btnplay);
		click(activity, R.id.btnpause);

		// Steps are 5 s: back from about 2.2 s stops at 0, two forwards reach 10 s, a third would
		// pass 12 s and is refused, and back then gives 5 s.
		click(activity, R.id.btnbackward);
		assertEquals("0 min, 0 sec", shown(activity, R.id.txtCurrentTime));
		click(activity, R.id.btnforward);
		click(activity, R.id.btnforward);
		assertEquals("0 min, 10 sec", shown(activity, R.id.txtCurrentTime));
		click(activity, R.id.btnforward);
		assertEquals("0 min, 10 sec", shown(activity, R.id.txtCurrentTime));
		click(activity, R.id.btnbackward);
		assertEquals("0 min, 5 sec", shown(activity, R.id.txtCurrentTime));
	}

	@Test
	public void aRecycledRowViewTakesTheNewRowsButtonsBackgroundAndWidth() {
		MainActivity activity = start();
		tap(activity, 1);
		ListAdapter adapter = activity.getListAdapter();
		// Row 2's plain view is rebound as rated position 0, and row 1's rated view as plain
		// position 2, so each rebinding has to reset the button, the background and the content
		// weight.
		View plainThenRated = adapter.getView(0, row(activity, 2), activity.getListView());
		assertEquals(View.VISIBLE, plainThenRated.findViewById(R.id.btnFavorite).getVisibility());
		View ratedThenPlain = adapter.getView(2, row(activity, 1), activity.getListView());
		assertNull(ratedThenPlain.getBackground());
		assertEquals(1f, ((LinearLayout.LayoutParams) ratedThenPlain.findViewById(R.id.content)
				.getLayoutParams()).weight, 0f);
	}

	@Test
	public void aRebindReleasesTheLastPlayerAndTheControlsOutliveTheSurface() {
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Records the shadow of every MediaPlayer created, in creation order, so the older ones
		// can be told from the current one.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		MainActivity activity = openVideo();
		click(activity, R.id.btnplay);
		// Closing the font popup redraws the list, which binds the video row again.
		((BaseAdapter) activity.getListAdapter()).notifyDataSetChanged();
		idle();
		// Rebinding made a new player; every player but the last must have reached END, which
		// release() leaves it in, and play stays enabled.
		assertTrue(players.size() > 1);
		for (ShadowMediaPlayer player : players.subList(0, players.size() - 1))
			assertEquals(ShadowMediaPlayer.State.END, player.getState());
		assertTrue(row(activity, 0).findViewById(R.id.btnplay).isEnabled());

		click(activity, R.id.btnplay);
		ShadowSurfaceView.FakeSurfaceHolder holder = Shadows.shadowOf(
				(SurfaceView) row(activity, 0).findViewById(R.id.surfaceView)).getFakeSurfaceHolder();
		// Iterates over a copy because surfaceDestroyed may change the holder's callback list; the
		// controls pressed afterwards must still leave play enabled.
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks()))
			callback.surfaceDestroyed(holder);
		click(activity, R.id.btnpause);
		click(activity, R.id.btnforward);
		click(activity, R.id.btnbackward);
		assertTrue(row(activity, 0).findViewById(R.id.btnplay).isEnabled());
	}

	@Test
	public void videoPanelShowsOnlyOnPlainRowsCarryingTheTag() {
		MainActivity activity = start();
		// Neither the top-level video lesson row nor the first greeting shows the video panel.
		assertEquals(View.GONE, visibility(activity, 2, R.id.videolayout));
		tap(activity, 0);
		assertEquals(View.GONE, visibility(activity, 0, R.id.videolayout));
	}
}
