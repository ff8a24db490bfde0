/*
 * Robolectric tests drive HomeActivity through its controller by clicking views by id, then check
 * the status text, button visibility, the media player's shadow state, dialogs and started
 * intents. The launch helper keeps the controller so a test can destroy the activity later. The
 * player helper reads the activity's private player by reflection, so each call returns whatever
 * instance the activity holds at that moment. The started helper registers the stream source with
 * ShadowMediaPlayer, presses play and runs the main looper so the asynchronous prepare finishes.
 */
package com.ralvonor.streaming;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.RadioStation;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	/**
	 * Set on every launch, so a test can drive later lifecycle steps such as destroy on the
	 * activity it last built.
	 */
	private ActivityController<HomeActivity> controller;

	private HomeActivity launch() {
		controller = Robolectric.buildActivity(HomeActivity.class).setup();
		return controller.get();
	}

	private static String text(HomeActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Read fresh on each call, because the activity can swap in a new player when playback
	 * restarts.
	 */
	private static MediaPlayer player(HomeActivity a) throws Exception {
		Field f = HomeActivity.class.getDeclaredField("player");
		f.setAccessible(true);
		return (MediaPlayer) f.get(a);
	}

	private HomeActivity started() {
		// The shadow player must know a data source before the activity sets it; the duration of
		// Integer.MAX_VALUE keeps playback from completing during a test, and a preparation delay
		// of 0 lets prepare finish on the next looper idle.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://yayin2.canliyayin.org:8854"),
				new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE, 0));
		HomeActivity a = launch();
		a.findViewById(R.id.imageButton1).performClick();
		// Checked before idling, so this is the text shown while the player is still preparing.
		assertEquals("Bağlanılıyor..", text(a, R.id.textView3));
		// Runs the posted prepare completion, after which the activity starts the player and
		// updates the status.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static void assertStopped(HomeActivity a) throws Exception {
		assertFalse(player(a).isPlaying());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.imageButton2).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.imageButton1).getVisibility());
	}

	@Test
	public void volumeBarFollowsAndSetsMusicVolume() {
		HomeActivity a = launch();
		AudioManager am = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
		SeekBar bar = a.findViewById(R.id.seekBar1);
		// The bar's range must equal the music stream's maximum, and it must start at the current
		// volume; setting progress to 3 must reach AudioManager through the bar's listener.
		assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());
		assertEquals(am.getStreamVolume(AudioManager.STREAM_MUSIC), bar.getProgress());
		bar.setProgress(3);
		assertEquals(3, am.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void startPlaysStation() throws Exception {
		HomeActivity a = started();
		assertTrue(player(a).isPlaying());
		assertEquals("Bağlandı", text(a, R.id.textView3));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.imageButton1).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.imageButton2).getVisibility());
		controller.destroy();
		// END is the shadow state after release, so destroying the activity must release the
		// player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player(a)).getState());
	}

	@Test
	public void stopButtonStops() throws Exception {
		HomeActivity a = started();
		a.findViewById(R.id.imageButton2).performClick();
		assertEquals("Durduruldu!", text(a, R.id.textView3));
		assertStopped(a);
		// Captured before play is pressed again, because a restart must release this instance and
		// the helper would then return the new one.
		MediaPlayer first = player(a);
		a.findViewById(R.id.imageButton1).performClick();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
	}

	@Test
	public void backStopsAndStaysOpen() throws Exception {
		HomeActivity a = started();
		// Back must stop playback without finishing the activity.
		a.onBackPressed();
		assertStopped(a);
		assertFalse(a.isFinishing());
	}

	@Test
	public void invitationOnFirstRunOnly() {
		HomeActivity a = launch();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Salavat Zinciri", shadowOf(d).getTitle().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets any work the click handler posted run before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("market://details?id=com.peygamber.kutludogum", i.getDataString());

		// Clears the recorded dialogs; the second launch must not show one, because the first run
		// is remembered within the same application.
		ShadowAlertDialog.reset();
		launch();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void invitationNoStartsNothing() {
		HomeActivity a = launch();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void nowPlayingShowsStationsLastSong() throws Exception {
		RadioStation station = new RadioStation("Radyo Dost", "Barış Manço - Dönence");
		try {
			HomeActivity a = launch();
			a.findViewById(R.id.textView4).performClick();
			// Asserted straight after the click, so the song must already be set by the time
			// performClick returns.
			assertEquals("Barış Manço - Dönence", text(a, R.id.textView2));
		} finally {
			station.stop();
		}
	}

	@Test
	public void nowPlayingWithoutStationStaysEmpty() {
		HomeActivity a = launch();
		a.findViewById(R.id.textView4).performClick();
		// With no server listening, the field stays empty and the failed fetch must not finish the
		// activity.
		assertEquals("", text(a, R.id.textView2));
		assertFalse(a.isFinishing());
	}

	@Test
	public void aboutShowsAppName() {
		hakkinda h = Robolectric.buildActivity(hakkinda.class).setup().get();
		ViewGroup content = h.findViewById(android.R.id.content);
		assertEquals("Radyo", ((TextView) content.getChildAt(0)).getText().toString());
	}

	@Test
	public void pageTextRules() throws Exception {
		// The tag markup and the label text are dropped, the apostrophe and quote become entities,
		// CRLF becomes a br tag, and everything from Played onward is cut.
		assertEquals(": a&#39;b&quot;c<br/> d ",
				new HomeActivity().removeHTML("<td>Current Song: </td>a'b\"c\r\nd Played @Song Title"));
		// Bytes in ISO-8859-9 must decode back to the Turkish letters, and every line, the last
		// one included, gets a trailing newline.
		assertEquals("Şarkı\nğü\n", HomeActivity.convertStreamToString(
				new ByteArrayInputStream("Şarkı\nğü".getBytes("ISO-8859-9"))));
	}
}
