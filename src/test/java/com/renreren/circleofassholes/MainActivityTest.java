/*
 * Robolectric tests drive MainActivity through its lifecycle and through simulated taps on the
 * card image, checking which drawable resource each tap displays. setUp builds a fresh resumed
 * activity for each test. tap clicks, drains the main looper and returns the shown resource id.
 * dealDeck taps 52 times and checks the counts, and gameOver adds one more tap to reach the end
 * dialog. The sound, store-dialog and new-deck tests depend on this order of taps.
 */
package com.renreren.circleofassholes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioPlaybackConfiguration;
import android.media.SoundPool;
import android.os.Looper;
import android.view.Window;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private ImageView imgCard;

	@Before
	public void setUp() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		imgCard = activity.findViewById(R.id.imgCard);
	}

	private int tap() {
		imgCard.performClick();
		// Runs the work posted by the click before the drawable is read, so the id reflects this
		// tap rather than the previous one.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(imgCard.getDrawable()).getCreatedFromResId();
	}

	/** Taps through a whole deck and checks that it held each rank four times and each thirteen once. */
	private void dealDeck() {
		Map<Integer, Integer> shown = new HashMap<Integer, Integer>();
		for (int i = 0; i < 52; i++) {
			// Counts how many times each resource id appears, starting at 1 for a new id.
			shown.merge(tap(), 1, Integer::sum);
		}
		int[] ranks = {R.drawable.two, R.drawable.three, R.drawable.four, R.drawable.five, R.drawable.six,
				R.drawable.seven, R.drawable.eight, R.drawable.nine, R.drawable.ten, R.drawable.eleven,
				R.drawable.twelve, R.drawable.fourteen};
		for (int rank : ranks) {
			assertEquals(Integer.valueOf(4), shown.get(rank));
		}
		int[] thirteens = {R.drawable.thirteen_one, R.drawable.thirteen_two, R.drawable.thirteen_three,
				R.drawable.thirteen_four};
		for (int thirteen : thirteens) {
			assertEquals(Integer.valueOf(1), shown.get(thirteen));
		}
		// Twelve ranks plus four thirteens give 16 distinct ids, so no title or game-over image
		// can appear within the 52 taps.
		assertEquals(16, shown.size());
	}

	private AlertDialog gameOver() {
		dealDeck();
		assertEquals(R.drawable.gameover, tap());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Try the Hangover Edition Now!", shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	@Test
	public void launchShowsTitleImageWithActionBar() {
		assertEquals(R.drawable.circleofassholes, shadowOf(imgCard.getDrawable()).getCreatedFromResId());
		assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
		assertNotNull(activity.getActionBar());
	}

	@Test
	public void destroyReleasesTheSoundPool() {
		// Keeps the private pool reference before teardown so its state can still be checked after
		// onDestroy.
		SoundPool pool = ReflectionHelpers.getField(activity, "soundPool");
		controller.pause().stop().destroy();
		// The pool's internal state field must equal PLAYER_STATE_RELEASED, which shows that
		// release ran during destroy.
		assertEquals(Integer.valueOf(AudioPlaybackConfiguration.PLAYER_STATE_RELEASED),
				ReflectionHelpers.getField(pool, "mState"));
	}

	@Test
	public void tapsDealTheWholeDeck() {
		dealDeck();
	}

	@Test
	public void sevensAndFoursPlayOnlyOnceBothSoundsLoaded() {
		ShadowSoundPool sounds = shadowOf((SoundPool) ReflectionHelpers.getField(activity, "soundPool"));
		// Only heaven is marked loaded here, so a whole deck must play neither sound while floor
		// is still pending.
		sounds.notifyResourceLoaded(R.raw.heaven, true);
		dealDeck();
		assertFalse(sounds.wasResourcePlayed(R.raw.heaven));
		assertFalse(sounds.wasResourcePlayed(R.raw.floor));

		sounds.notifyResourceLoaded(R.raw.floor, true);
		// The first tap shows the game-over image and the second shows the title, so the next
		// dealDeck starts at a fresh deck.
		tap();
		tap();
		dealDeck();
		// Four playbacks of each sound match one per card of each matching rank in that second
		// deck.
		assertEquals(4, sounds.getResourcePlaybacks(R.raw.heaven).size());
		assertEquals(4, sounds.getResourcePlaybacks(R.raw.floor).size());
	}

	@Test
	public void gameOverDialogOffersTheStore() {
		gameOver().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("market://details?id=com.renreren.circleofassholeshangoveredition", started.getDataString());
	}

	@Test
	public void gameOverDialogCancelStartsNothing() {
		AlertDialog dialog = gameOver();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// A null result means that cancelling the dialog fired no intent.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void tapAfterGameOverStartsANewDeck() {
		gameOver();
		// The first tap after game over shows the title image instead of a card, and the following
		// 52 taps form a complete deck.
		assertEquals(R.drawable.circleofassholes, tap());
		dealDeck();
		assertEquals(R.drawable.gameover, tap());
	}

	@Test
	public void optionsMenuHoldsSettings() {
		RoboMenu menu = new RoboMenu(activity);
		// Asks the activity to fill the options panel into a RoboMenu, and a true result means the
		// menu should be shown.
		assertTrue(activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
		assertEquals("Settings", menu.findItem(R.id.menu_settings).getTitle().toString());
	}
}
