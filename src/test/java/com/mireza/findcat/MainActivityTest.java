/*
 * Robolectric tests that drive MainActivity as a player would. Each test may preset unlock and
 * star flags in the app's preferences, starts the activity through Host, then clicks views and
 * taps the picture pane at screen percentages. It advances the paused main looper's clock with
 * idle before checking visibility, pictures, preferences, started intents and dialogs. The
 * catalog's 15 levels are indexed from 0, so flag opened_N and picture pic__(N+1) belong to
 * level(N). Each started() call consumes one started intent, so a check must follow the click that
 * produced it.
 */
package com.mireza.findcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The VK stand-in's token clock follows the test's clock.
@Config(instrumentedPackages = "com.vk.sdk")
public class MainActivityTest {
	private MainActivity activity;
	/**
	 * The last MediaPlayer the app created, captured by the listener set in setUp; the tests treat
	 * it as the find sound.
	 */
	private MediaPlayer findMusic;

	@Before
	public void setUp() {
		// Makes ShadowLog keep the analytics library's verbose messages, which
		// shareButtonsSendProgressEvents searches for hit deliveries.
		ShadowLog.setLoggable("GAv4", Log.VERBOSE);
		ShadowMediaPlayer.setCreateListener((player, shadow) -> findMusic = player);
	}

	/** nineoldandroids keeps running animations in a static list, where they would hold up the next test's. */
	@After
	public void finishAnimations() {
		idle(5000);
	}

	private void start() {
		activity = Host.start().get();
	}

	/**
	 * Moves the paused looper's clock forward and runs everything that falls due; no real time
	 * passes.
	 */
	private void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private void click(int id) {
		view(id).performClick();
		// Gives the click's posted work and menu transitions 600 ms of looper time before the
		// caller checks anything.
		idle(600);
	}

	/**
	 * The app's own flag file: a flag counts as set only when it holds the string "true", so a
	 * missing key reads as false.
	 */
	private SharedPreferences vars() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("var_com.mireza.findcat", Context.MODE_PRIVATE);
	}

	private void setVar(String name) {
		vars().edit().putString(name, "true").commit();
	}

	private boolean getVar(String name) {
		return vars().getString(name, "").equals("true");
	}

	private View level(int i) {
		return ((ViewGroup) view(R.id.catalog)).getChildAt(i);
	}

	/**
	 * Compares pictures by the resource id the drawable was made from, read through its shadow.
	 */
	private int picture(View v) {
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	/** Taps the pane at the given percent of the screen's width and height. */
	private void tap(float xPercent, float yPercent) {
		View root = view(R.id.rootView);
		// The percentages are taken of rootView's size, but the event goes to pane. For example,
		// on a 1000-pixel-wide root, 58 % gives x = 580.
		view(R.id.pane).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				root.getWidth() * xPercent / 100, root.getHeight() * yPercent / 100, 0));
	}

	private Intent started() {
		// Returns the oldest started intent not yet taken, or null when there is none.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Clicks a share button that finds no app of its own: a chooser opens; returns the intent it offers. */
	private Intent chosen(int button) {
		click(button);
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	private void assertShown(int shown, int... hidden) {
		assertEquals(View.VISIBLE, view(shown).getVisibility());
		// Hidden views must be INVISIBLE; GONE would fail this check.
		for (int id : hidden) assertEquals(View.INVISIBLE, view(id).getVisibility());
	}

	private void addActivity(Intent intent, String packageName, String className) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = className;
		// Makes the package manager resolve this intent, so the app's branch for an installed app
		// is taken instead of the fallback.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
	}

	@Test
	public void startOpensMainMenuWithAdsAndAnalytics() {
		start();
		assertShown(R.id.mainMenu, R.id.levelMenu, R.id.pane);
		assertTrue(activity.interstitial.isLoading());
		assertTrue(((AdView) view(R.id.adVi)).isLoading());
		// &cd is the tracker's screen-name field, which must already be set once start returns.
		assertEquals("MainActivity", activity.tracker.get("&cd"));
	}

	@Test
	public void levelMenuShowsOpenStarredAndLockedLevels() {
		setVar("opened_3");
		setVar("openeds_3");
		setVar("opened_5");
		start();
		click(R.id.start_btn);
		assertShown(R.id.levelMenu, R.id.mainMenu, R.id.pane);
		// Level 0 shows as open with no flag; openeds_N adds the star and opened_N opens level N.
		assertEquals(15, ((ViewGroup) view(R.id.catalog)).getChildCount());
		int cell = view(R.id.catalog).getWidth() / 5;
		// The catalog is 5 cells wide, so level index 7 sits in column 7 % 5 = 2, at a left margin
		// of 2 cells.
		assertEquals(2 * cell, ((RelativeLayout.LayoutParams) level(7).getLayoutParams()).leftMargin);
		assertEquals(R.drawable.level_on, picture(level(0)));
		assertEquals(R.drawable.level_star, picture(level(3)));
		assertEquals(R.drawable.level_on, picture(level(5)));
		assertEquals(R.drawable.level_off, picture(level(1)));
		// performClick returns false when no click listener is set, so a locked cell must have
		// none and must leave the menu as it is.
		assertFalse(level(1).performClick());
		assertShown(R.id.levelMenu, R.id.pane);
		level(5).performClick();
		assertShown(R.id.pane, R.id.levelMenu);
		assertEquals(R.drawable.pic__06, picture(view(R.id.pane)));
	}

	@Test
	public void findingTheCatMarksItStarsAndOpensTheNextLevel() {
		start();
		click(R.id.start_btn);
		level(0).performClick();
		assertEquals(R.drawable.pic__01, picture(view(R.id.pane)));
		// Level 1's cat is at 58 %, 71.7 %: 3 % off on either axis misses.
		tap(61.5f, 71.7f);
		// Likewise, 68.2 % is 3.5 points above the cat.
		tap(58, 68.2f);
		assertShown(R.id.back2, R.id.finded);
		// Two points and 1.7 points off still count as a find.
		tap(60, 70);
		assertShown(R.id.finded, R.id.back2);
		RelativeLayout.LayoutParams marker = (RelativeLayout.LayoutParams) view(R.id.finded).getLayoutParams();
		// The marker is centred on the tap, not on the cat: on a 1000-pixel root, leftMargin +
		// width / 2 must be 600, within 1 pixel.
		assertEquals(view(R.id.rootView).getWidth() * 60 / 100, marker.leftMargin + marker.width / 2, 1);
		assertTrue(findMusic.isPlaying());
		// Taps during the animation are ignored.
		idle(100);
		// A direct hit on the same cat. The checks below still expect level 2, so this tap must
		// change nothing.
		tap(58, 71.7f);
		// About 2.1 s after the find, the flash is up, the star and the next level's flag are
		// stored, and the pane already shows level 2.
		idle(2000);
		assertShown(R.id.flash);
		assertTrue(getVar("openeds_0"));
		assertTrue(getVar("opened_1"));
		assertEquals(R.drawable.pic__02, picture(view(R.id.pane)));
		// One more second ends the flash and brings the back button back.
		idle(1000);
		assertShown(R.id.back2, R.id.flash);
		// Found after 10 s: no star.
		idle(10000);
		// Level 2's cat, found more than 10 s after the level started, so openeds_1 stays unset.
		tap(38.5f, 64.5f);
		idle(3000);
		assertFalse(getVar("openeds_1"));
		assertEquals(R.drawable.pic__03, picture(view(R.id.pane)));
		// Returning to the menu must redraw the cells from the new flags.
		click(R.id.back2);
		assertEquals(R.drawable.level_on, picture(level(1)));
		assertEquals(R.drawable.level_star, picture(level(0)));
	}

	@Test
	public void findingTheLastCatBringsBackTheLevelMenu() {
		setVar("opened_14");
		start();
		click(R.id.start_btn);
		// Level index 14 is the last of the 15, so its find must end in the level menu instead of
		// a 16th picture.
		level(14).performClick();
		tap(91.5f, 80);
		idle(3000);
		assertShown(R.id.levelMenu, R.id.pane);
	}

	@Test
	public void backStepsFromGameToLevelMenuToMainMenuAndLeaves() {
		start();
		click(R.id.start_btn);
		level(0).performClick();
		click(R.id.back2);
		assertShown(R.id.levelMenu, R.id.pane);
		click(R.id.back1);
		assertShown(R.id.mainMenu, R.id.pane);
		click(R.id.start_btn);
		level(0).performClick();
		for (int state : new int[] {R.id.levelMenu, R.id.mainMenu}) {
			// Each back press is a down/up pair. The first pair leaves the game for the level
			// menu, the second leaves the level menu for the main menu, and neither finishes the
			// activity.
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			idle(600);
			assertShown(state, R.id.pane);
			assertFalse(activity.isFinishing());
		}
		// The menu key is consumed, so the event reports handled, yet the activity stays open.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertFalse(activity.isFinishing());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void soundToggleSilencesTheFindAndSwapsThePicture() {
		start();
		click(R.id.music);
		// After one click of the toggle, the button shows but_sound_on and the find below plays no
		// sound; a second click shows but_sound_off.
		assertEquals(R.drawable.but_sound_on, picture(view(R.id.music)));
		click(R.id.start_btn);
		level(0).performClick();
		tap(58, 71.7f);
		assertShown(R.id.finded);
		assertFalse(findMusic.isPlaying());
		click(R.id.music);
		assertEquals(R.drawable.but_sound_off, picture(view(R.id.music)));
	}

	@Test
	public void moreGamesOpensTheStoreSearchOrTheWeb() {
		start();
		click(R.id.more_btn);
		assertEquals(Uri.parse("market://search?q=pub:ExamplePublisher"), started().getData());
		// From here an intent that no activity resolves makes startActivity throw. The
		// unregistered market link then fails and the web search, registered next, is the one
		// started.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:ExamplePublisher"));
		addActivity(web, "com.example.browser", "com.example.browser.Browser");
		click(R.id.more_btn);
		assertEquals(web.getData(), started().getData());
	}

	@Test
	public void shareSendsTheLogoPngWithTheCaption() throws Exception {
		start();
		click(R.id.share);
		Intent share = started();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The caption is title, description, hashtag and link, joined by single spaces.
		assertEquals(activity.getString(R.string.post_title) + " " + activity.getString(R.string.post_desc) + " "
				+ activity.getString(R.string.hash) + " " + activity.getString(R.string.def_url), share.getStringExtra(Intent.EXTRA_TEXT));
		Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
		File file = new File(image.getPath());
		assertEquals("examplepub_findCat.png", file.getName());
		byte[] header = new byte[4];
		try (FileInputStream in = new FileInputStream(file)) {
			in.read(header);
		}
		// A PNG file's signature has the letters PNG in bytes 1 to 3 (byte 0 is not ASCII).
		assertEquals("PNG", new String(header, 1, 3));
		click(R.id.share);
		// A second share must hand over the same Uri, so the picture is written to the same place
		// each time.
		assertEquals(image, started().getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void instagramGoesToItsAppElseToAChooser() {
		start();
		Intent share = chosen(R.id.instagram);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(activity.getString(R.string.in_url)));
		assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
		addActivity(share, "com.instagram.android", "com.instagram.share.ShareActivity");
		click(R.id.instagram);
		// With the share intent registered to Instagram's package, the app starts it with that
		// package set instead of opening a chooser.
		assertEquals("com.instagram.android", started().getPackage());
	}

	@Test
	public void twitterGoesToItsActivityElseToAChooserOrNowhere() {
		start();
		Intent tweet = chosen(R.id.twitter);
		addActivity(tweet, "com.twitter.android", "com.twitter.composer.ComposerActivity");
		click(R.id.twitter);
		assertEquals("com.twitter.composer.ComposerActivity", started().getComponent().getClassName());
		shadowOf(activity.getPackageManager()).removeResolveInfosForIntent(tweet, "com.twitter.android");
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click(R.id.twitter);
		// With Twitter's activity removed and unresolved intents throwing, the click must start
		// nothing and must not throw out of performClick.
		assertNull(started());
	}

	@Test
	public void vkLogsInThenOpensTheShareDialogAndLogsInAgainWhenExpired() {
		start();
		click(R.id.vk);
		Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The login request carries the scope as one comma-joined string.
		assertEquals("wall,photos", login.getStringExtra("scope"));
		// A refused login opens nothing.
		shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);
		// Lets the posted result handling run before checking that no dialog came up.
		idle(300);
		assertNull(ShadowDialog.getLatestDialog());
		click(R.id.vk);
		login = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(login, Activity.RESULT_OK,
				new Intent().putExtra("access_token", "token").putExtra("expires_in", "60"));
		idle(300);
		// The share dialog's view text must contain the description and the VK link.
		String shown = ShadowView.innerText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(shown.contains(activity.getString(R.string.post_desc)));
		assertTrue(shown.contains(activity.getString(R.string.vk_url)));
		// The token was given a 60 s life, so 61 s later it counts as expired by the test's clock,
		// and the next click asks for a login again.
		idle(61000);
		click(R.id.vk);
		assertEquals("wall,photos", shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("scope"));
	}

	@Test
	public void shareButtonsSendProgressEvents() throws Exception {
		start();
		// Clicks all four share buttons first, so their hits can be delivered while the checks
		// below wait.
		for (int id : new int[] {R.id.vk, R.id.instagram, R.id.share, R.id.twitter}) click(id);
		for (String action : new String[] {"VkMenu", "Instagram", "Share", "Twitter"}) {
			boolean sent = false;
			for (int i = 0; i < 100 && !sent; i++) {
				for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
					// The trailing comma keeps an action from matching a longer one: ea=Share,
					// does not match ea=ShareX.
					sent |= item.msg.startsWith("Hit delivery requested") && item.msg.contains("ea=" + action + ",")
							&& item.msg.contains("ec=Progress");
				}
				// Delivery is not driven by the paused looper, so the test waits in real time, up
				// to 100 waits of 100 ms for each action.
				if (!sent) Thread.sleep(100);
			}
			assertTrue(action, sent);
		}
	}
}
