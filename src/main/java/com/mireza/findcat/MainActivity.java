/*
 * Runs a picture game across three screens: a main menu, a grid of fifteen level cells, and a game
 * pane where the player taps the one target point of the current picture. setGameState switches
 * the screens and stores 0, 1 or 2 in gameState, and the back key steps down one state. A tap on
 * the pane is scaled to percentages and checked against the level's target. A hit plays a marker
 * and flash animation, stores the star and the unlock in shared preferences, and moves to the next
 * level. Interstitial and banner ads, analytics events and image sharing all hang off the same
 * activity.
 */
package com.mireza.findcat;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nineoldandroids.animation.Animator;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;
import com.vk.sdk.dialogs.VKShareDialog;
import com.vk.sdk.util.VKUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends ActionBarActivity {
	private String vkAppId="";
	/**
	 * Log tag for the tap positions and distances that checkPoint writes.
	 */
	private String TAG="findcatt";
	public InterstitialAd interstitial;
	/**
	 * Counts finds. The interstitial is shown on every even count, that is on the second, fourth
	 * and later finds, if one has loaded by then.
	 */
	private int adcnt=0;
	//user parameters
	private SharedPreferences sPref;
	//music
	private boolean musicEnabled=true;
	/**
	 * Started on a find only when it is not already playing, so a sound still running from the
	 * last find is not restarted.
	 */
	private MediaPlayer findMusic=null;
	//game_options
	private int gameState=0; //0-main menu; 1-level menu; 2-game
	private int gameLevel=0; //current game level : def-0
	/**
	 * Picture resources by level index. levelResult holds the target for the same index, so both
	 * lists must keep the same order and length, since checkPoint and setGameState index them by
	 * gameLevel.
	 */
	private ArrayList<Integer> levels = new ArrayList<Integer>();
	private ArrayList<LevelResult> levelResult = new ArrayList<LevelResult>();
	/**
	 * Half the height left over once the pane, width / proportion tall, sits in the root view; set
	 * by createCatalog.
	 */
	private float yOffset=0;
	/**
	 * Set by createCatalog, first to the catalog size for the grid cells and then to the root view
	 * size, which checkPoint uses to scale taps.
	 */
	private int width=0, height=0;
	//other options
	private boolean animating=false;
	/**
	 * Written by createShareFile and passed as a file Uri to every share intent.
	 */
	private File imageFile=null;
	/**
	 * The pane's height is its width divided by this value, so with 1 the pane is square.
	 */
	private static final float proportion=1f; //x:y
	/**
	 * Tolerance in percentage points on each axis: a tap hits only when both its x and y distances
	 * from the target are under 3.
	 */
	private static final float delta=3f; //percent
	/**
	 * Time in milliseconds, 10 * 1000 = 10 s, after a level is shown during which a find still
	 * earns its star.
	 */
	private static final int STAR_TIME=10 * 1000;
	//vk
	private static final String VK_SCOPE[] = new String[] {"wall", "photos"};
	//end vk
	private class LevelResult
	{
		/**
		 * Target point as a percentage of the pane's width (x) and height (y), compared in
		 * checkPoint against the scaled tap.
		 */
		public float x=0;
		public float y=0;
		LevelResult(float x,float y){
			this.x=x;
			this.y=y;
		}
	}
	/**
	 * Image attached to a VK post. The VK button clears it, so postVKWall attaches the launcher
	 * icon instead.
	 */
	private Bitmap vk_bitmap	;
	private String vk_link	;
	private String vk_text	="";
	private String vk_title	="";
	/**
	 * True from the moment a level is shown until timerRun fires STAR_TIME later; read when the
	 * find animation ends.
	 */
	private boolean withStar=true;
	private Handler timer=new Handler();
	private Runnable timerRun=new Runnable() {
		@Override
		public void run() {
			withStar=false;			
		}
	};
	/**
	 * Lets onWindowFocusChanged build the catalog only on the first focus change.
	 */
	private boolean catalogCreated=false;
	/**
	 * Fills the two parallel lists. It runs once near the end of onCreate, before the first screen
	 * is set; a second call would append duplicate entries.
	 */
	private void generateLevels()
	{
		levels.add(R.drawable.pic__01);
		levels.add(R.drawable.pic__02);
		levels.add(R.drawable.pic__03);
		levels.add(R.drawable.pic__04);
		levels.add(R.drawable.pic__05);
		levels.add(R.drawable.pic__06);
		levels.add(R.drawable.pic__07);
		levels.add(R.drawable.pic__08);
		levels.add(R.drawable.pic__09);
		levels.add(R.drawable.pic__10);
		levels.add(R.drawable.pic__11);
		levels.add(R.drawable.pic__12);
		levels.add(R.drawable.pic__13);
		levels.add(R.drawable.pic__14);
		levels.add(R.drawable.pic__15);
		// Targets in percent of pane width and height, in the same order as the pictures above, so
		// entry 0 belongs to pic__01.
		levelResult.add(new LevelResult(58,71.7f));
		levelResult.add(new LevelResult(38.5f,64.5f));
		levelResult.add(new LevelResult(81.2f,5));
		levelResult.add(new LevelResult(37,77));
		levelResult.add(new LevelResult(44,64));
		levelResult.add(new LevelResult(29,37));
		levelResult.add(new LevelResult(30,34));
		levelResult.add(new LevelResult(16.5f,55));
		levelResult.add(new LevelResult(10,67));
		levelResult.add(new LevelResult(88,71));
		levelResult.add(new LevelResult(96.5f,74.5f));
		levelResult.add(new LevelResult(92,60));
		levelResult.add(new LevelResult(56.3f,80));
		levelResult.add(new LevelResult(57.7f,52.7f));
		levelResult.add(new LevelResult(91.5f,80));
	}
	public Tracker tracker;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		vkAppId=getString(R.string.vk_id);
		VKUIHelper.onCreate(this);
		// The listener passed here drives reauthorization and the retry of postVKWall once a token
		// arrives.
		VKSdk.initialize(sdkListener, vkAppId);
		vk_link="https://play.google.com/store/apps/details?id="+getPackageName();
		GoogleAnalyticsApp application = (GoogleAnalyticsApp) getApplication();
		tracker = application.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		tracker.setScreenName("MainActivity");		
		Log.d("vk hash key", String.valueOf(VKUtil.getCertificateFingerprint(this, getPackageName())[0]));
		findMusic=MediaPlayer.create(this, R.raw.find);
		interstitial=new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.banner_inter));
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		// Every id in this resource array is added as a test device to both the interstitial
		// request and the banner request.
		String testers[]=getResources().getStringArray(R.array.testersId);
		for(int i=0;i<testers.length;i++)
		{
			adRequestBuilder.addTestDevice(testers[i]);
		}
		final AdRequest adRequest=adRequestBuilder.build();
		// Closing a shown interstitial starts loading the next one with the same request, so
		// isLoaded can be true again by a later find.
		interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					interstitial.loadAd(adRequest);
				}
				@Override
				public void onAdLoaded() {}
			});
		interstitial.loadAd(adRequest);
		//init banner
		AdView adView = (AdView)findViewById(R.id.adVi);
		AdRequest.Builder adRequestBannerBuilder = new AdRequest.Builder();
		for(int i=0;i<testers.length;i++)
		{
			adRequestBannerBuilder.addTestDevice(testers[i]);
		}
		adView.loadAd(adRequestBannerBuilder.build());
		//register events
		findViewById(R.id.vk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tracker.send(new HitBuilders.EventBuilder().setCategory("Progress").setAction("VkMenu").setLabel("").build());
				// Sets the text and title that postVKWall reads. If postVKWall returns early to
				// authorize, vkRunnable calls it again later with these same values.
				vk_text=getString(R.string.post_desc)+" "+ getString(R.string.hash)+" "+getString(R.string.vk_url);
				vk_title=getString(R.string.post_title);
				vk_bitmap=null;
				postVKWall();					
			}
		});
		findViewById(R.id.instagram).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tracker.send(new HitBuilders.EventBuilder().setCategory("Progress").setAction("Instagram").setLabel("").build());
				// Runs before Uri.fromFile, since that call reads the imageFile field that
				// createShareFile sets.
				createShareFile();
				createInstagramIntent(Uri.fromFile(imageFile), getString(R.string.post_title)+" "+getString(R.string.post_desc)+" "+ getString(R.string.hash)+" "+getString(R.string.in_url));
						
			}
		});
		findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tracker.send(new HitBuilders.EventBuilder().setCategory("Progress").setAction("Share").setLabel("").build());
				createShareFile();
				createShareIntent(Uri.fromFile(imageFile), getString(R.string.post_title)+" "+getString(R.string.post_desc)+" "+ getString(R.string.hash)+" "+getString(R.string.def_url));
			}
		});
		findViewById(R.id.twitter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tracker.send(new HitBuilders.EventBuilder().setCategory("Progress").setAction("Twitter").setLabel("").build());
				createShareFile();
				// Looks among the activities that accept a PNG send for the first whose class name
				// contains the fixed substring and targets it directly; with none, a chooser is
				// shown. ActivityNotFoundException is swallowed.
				try {
					Intent tweetIntent = new Intent(Intent.ACTION_SEND);	
					final String tweetText=getString(R.string.post_title)+" "+getString(R.string.post_desc)+" "+ getString(R.string.hash)+" "+getString(R.string.def_url);
					tweetIntent.putExtra(Intent.EXTRA_TEXT, tweetText);
					tweetIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
					tweetIntent.setType("image/png");

					PackageManager pm = getPackageManager();
					List<ResolveInfo> handlers = pm.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);
					boolean resolved = false;
					for(ResolveInfo ri: handlers){
					        if(ri.activityInfo.name.contains("twitter")){
					                tweetIntent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
					                resolved = true;
					                break;
					        }
					}
					startActivity(resolved ? tweetIntent : Intent.createChooser(tweetIntent, "Choose one"));
				} catch (final ActivityNotFoundException e) {} 				
			}
		});
		
		findViewById(R.id.start_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setGameState(1);
			}
		});
		findViewById(R.id.back1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setGameState(0,true);
			}
		});
		findViewById(R.id.back2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setGameState(1,true);
			}
		});
		findViewById(R.id.music).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the flag and the button icon change here; the flag is read when the next
				// find is made.
				musicEnabled=!musicEnabled;
				if(musicEnabled)
				{
					((ImageView)findViewById(R.id.music)).setImageResource(R.drawable.but_sound_off);
				}
				else
				{
					((ImageView)findViewById(R.id.music)).setImageResource(R.drawable.but_sound_on);
				}
			}
		});
		findViewById(R.id.more_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the store search through its app scheme first; if no activity handles that
				// scheme, the same search opens as a web URL.
				try{startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExamplePublisher")));}
				catch (ActivityNotFoundException anfe) {startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=pub:ExamplePublisher")));}
			}
		});
		findViewById(R.id.pane).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// The animating flag ignores further taps until the find animation ends and the
				// next level is set.
				if(event.getAction()==MotionEvent.ACTION_DOWN && !animating)
				{
					// The tap's coordinates are within the pane, and checkPoint scales them by
					// width and height.
					if(checkPoint(event))
					{
						animating=true;
						// The star is judged at the find, not after the animation.
						timer.removeCallbacks(timerRun);
						final View marker= findViewById(R.id.finded);
						RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)marker.getLayoutParams();
						// Centers the marker on the tap by offsetting its margins by half its
						// size; for example, a tap at (300, 420) with a 100x100 marker gives a
						// left margin of 250 and a top margin of 370.
						lp.topMargin=(int)(event.getY()) - lp.height / 2;
						lp.leftMargin=(int)(event.getX()) - lp.width / 2;
						marker.setLayoutParams(lp);
						marker.setVisibility(View.VISIBLE);
						if(musicEnabled && !findMusic.isPlaying())
						{
							findMusic.start();
						}
						// Back is hidden while the animations run and shown again when the flash
						// fade ends.
						findViewById(R.id.back2).setVisibility(View.INVISIBLE);
						// A 2 s bounce on the marker; when it ends, a 1 s flash fade starts and
						// the level advances at once, without waiting for the fade.
						YoYo.with(Techniques.Tada).duration(2000).withListener(new Animator.AnimatorListener() {
							@Override
							public void onAnimationStart(Animator arg0) {}							
							@Override
							public void onAnimationRepeat(Animator arg0) {}							
							@Override
							public void onAnimationEnd(Animator arg0) { 
								findViewById(R.id.flash).setVisibility(View.VISIBLE);
								YoYo.with(Techniques.FadeOut).duration(1000).withListener(new Animator.AnimatorListener() {
									@Override
									public void onAnimationStart(Animator arg0) {}	
									@Override
									public void onAnimationRepeat(Animator arg0) {}
									@Override
									public void onAnimationEnd(Animator arg0) { 
										findViewById(R.id.flash).setVisibility(View.INVISIBLE);
										findViewById(R.id.back2).setVisibility(View.VISIBLE);
									}									
									@Override
									public void onAnimationCancel(Animator arg0) {}
								}).playOn(findViewById(R.id.flash));
								// The star counts only if timerRun had not fired at the find, that
								// is, within STAR_TIME of the level being shown.
								if(withStar)
								{
									setVar("openeds_"+gameLevel,"true");
								}
								// Advances gameLevel and unlocks the new index. After the last
								// picture gameLevel reaches levels.size(), 15, so setLevel returns
								// to the level grid and opened_15 is stored with no cell to show
								// it. Because animating is still true at this point, that
								// setGameState(1) takes its branch without the forward slide.
								setLevel(++gameLevel); //new level open
								setVar("opened_"+gameLevel,"true");		
								//interstitial
								animating=false;
								adcnt++;
								// For example, the first find leaves adcnt at 1 and shows nothing;
								// the second leaves it at 2 and shows the interstitial if it has
								// loaded.
								if (adcnt % 2 == 0 && interstitial.isLoaded()) interstitial.show();
							}							
							@Override
							public void onAnimationCancel(Animator arg0) {}
						}).playOn(marker);
					}
				}
				return true;
			}
		});
		
		generateLevels();
		setGameState(0); //let's begin
	}
	//check point at pane
	private boolean checkPoint(MotionEvent e)
	{
		// Example for level 0 with width and height of 1000: a tap at (570, 700) gives (57, 70),
		// which is 1 and 1.7 from (58, 71.7), both under delta, so it hits. A tap at (620, 700) is
		// 4 off on x and misses.
		float x=e.getX()/width*100;
		float y=e.getY()/height*100;
		Log.d(TAG, x+","+y);
		Log.d(TAG, Math.abs(x - levelResult.get(gameLevel).x)+","+Math.abs(y - levelResult.get(gameLevel).y));
		return Math.abs(x - levelResult.get(gameLevel).x)<delta 
				&& Math.abs(y - levelResult.get(gameLevel).y)<delta;
	}
	/**
	 * rev defaults to false and level to 0.
	 */
	private void setGameState(int i){setGameState(i, false, 0);}
	private void setGameState(int i, boolean rev){setGameState(i, rev, 0);}
	/**
	 * Shows the screen for state i: 2 is the game pane, 1 the level grid, and any other value the
	 * main menu. rev marks a move backwards and selects the slide direction. In state 2, level 0
	 * lets the level menu fade out to the left, while any other level hides it at once.
	 */
	private void setGameState(int i, boolean rev, int level)
	{
		switch(i)
		{
			case 2:		
				if(level==0)
				{
					findViewById(R.id.levelMenu).setVisibility(View.VISIBLE);
					YoYo.with(Techniques.FadeOutLeft).duration(500).withListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator arg0) {}
						@Override
						public void onAnimationRepeat(Animator arg0) {}
						@Override
						public void onAnimationEnd(Animator arg0) {	findViewById(R.id.levelMenu).setVisibility(View.INVISIBLE); }
						@Override
						public void onAnimationCancel(Animator arg0) {}
					}).playOn(findViewById(R.id.levelMenu));
				}
				else
					findViewById(R.id.levelMenu).setVisibility(View.INVISIBLE);
				findViewById(R.id.pane).setVisibility(View.VISIBLE);
				((ImageView)findViewById(R.id.pane)).setImageResource(levels.get(gameLevel));
				findViewById(R.id.finded).setVisibility(View.INVISIBLE);
				//set star
				timer.removeCallbacks(timerRun);
				withStar=true;
				timer.postDelayed(timerRun, STAR_TIME);
				
				break;
			case 1:
				// Rebuilds the grid each time state 1 is entered, so newly unlocked and starred
				// levels show.
				createCatalog();
				// Skips the forward slide while another animation holds animating, and when coming
				// back from a game.
				if(!animating && !rev)
				{
					animating=true;
					findViewById(R.id.mainMenu).setVisibility(View.VISIBLE);				
					YoYo.with(Techniques.FadeOutLeft).duration(500).withListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator arg0) {}
						@Override
						public void onAnimationRepeat(Animator arg0) {}
						@Override
						public void onAnimationEnd(Animator arg0) {	findViewById(R.id.mainMenu).setVisibility(View.INVISIBLE); animating=false;}
						@Override
						public void onAnimationCancel(Animator arg0) {}
					}).playOn(findViewById(R.id.mainMenu));
					
					findViewById(R.id.levelMenu).setVisibility(View.VISIBLE);
					YoYo.with(Techniques.FadeInRight).duration(500).playOn(findViewById(R.id.levelMenu));
				}
				else
				{
					findViewById(R.id.mainMenu).setVisibility(View.INVISIBLE);
					findViewById(R.id.levelMenu).setVisibility(View.VISIBLE);
					YoYo.with(Techniques.FadeInLeft).duration(500).playOn(findViewById(R.id.levelMenu));
					// Coming back from a game, the marker left on the pane fades out along with
					// it.
					YoYo.with(Techniques.FadeOut).duration(500).playOn(findViewById(R.id.finded));
				}	
				findViewById(R.id.pane).setVisibility(View.INVISIBLE);
				break;
			default:	
				if(!rev)
				{
					findViewById(R.id.mainMenu).setVisibility(View.VISIBLE);
					YoYo.with(Techniques.FadeInRight).duration(500).playOn(findViewById(R.id.mainMenu));
				}
				else
				{					
					findViewById(R.id.mainMenu).setVisibility(View.VISIBLE);
					YoYo.with(Techniques.FadeInLeft).duration(500).playOn(findViewById(R.id.mainMenu));
				}			
				findViewById(R.id.finded).setVisibility(View.INVISIBLE);
				findViewById(R.id.pane).setVisibility(View.INVISIBLE);
				// Any state value other than 1 or 2 is stored as 0.
				i=0;
				break;
		}
		gameState=i;
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Built on the first focus change rather than in onCreate, because view sizes are still 0
		// before the first layout.
		if(!catalogCreated)
		{
			catalogCreated=true;
			createCatalog();
		}
	}
	private void createCatalog()
	{
		final RelativeLayout catalog=(RelativeLayout)findViewById(R.id.catalog);
		catalog.removeAllViews();
		width=catalog.getWidth();
		height=catalog.getHeight();
		// Five columns and three rows hold fifteen cells. Cell i goes to column i % 5 and row i /
		// 5, so cell 7 sits at left 2 * sizeX and top sizeY.
		int sizeX=width / 5;
		int sizeY=height / 3; 
		for(int i=0;i<levels.size();i++)
		{
			ImageView iv=new ImageView(this);
			RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(sizeX,sizeY);
			iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			lp.leftMargin=(i%5)*sizeX;
			lp.topMargin=(i/5)*sizeY;
			iv.setPadding(0, 5, 0, 5);
			iv.setLayoutParams(lp);
			// Level 0 is always open. Other levels open once opened_i is stored as "true", and a
			// stored openeds_i swaps in the star icon. Only open cells get a click listener.
			if(getVar("opened_"+i).equals("true") || i==0)
			{
				if(getVar("openeds_"+i).equals("true"))
					 iv.setImageResource(R.drawable.level_star);
				else
					iv.setImageResource(R.drawable.level_on);
				final int level=i;
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						setLevel(level);						
					}
				});
			}
			else
			{
				iv.setImageResource(R.drawable.level_off);
			}
			catalog.addView(iv);
		}
		// width and height are reset to the root view size, which checkPoint uses. The pane is
		// made width wide and width / proportion tall.
		width=findViewById(R.id.rootView).getWidth();
		height=findViewById(R.id.rootView).getHeight();
		yOffset=(height - width / proportion) / 2;
		RelativeLayout.LayoutParams paneLp=new RelativeLayout.LayoutParams  (width, (int)(width / proportion));
		findViewById(R.id.pane).setLayoutParams(paneLp);
	}
	private void setLevel(int level)
	{
		// An index past the last level returns to the level grid instead.
		if(level<levels.size())
		{
			gameLevel=level;
			// The level argument 1 makes the level menu hide at once rather than fade out.
			setGameState(2,true,1);
		}
		else
		{
			setGameState(1);
		}
	}
	//var get-set
	private String getVar(String var){
		// Returns "" when the key is missing or the read throws, so callers can compare with
		// "true" without a null check.
		String str="";
		try{
			sPref = getSharedPreferences("var_"+getPackageName(), MODE_PRIVATE);
			str = sPref.getString(var, "");
		}
		catch(Exception e){
			
		}
		return str;
	}
	private void setVar(String var, String value){
		try{
			sPref = getSharedPreferences("var_"+getPackageName(), MODE_PRIVATE);
			SharedPreferences.Editor ed = sPref.edit();
			ed.putString(var, value);
			// commit writes synchronously, so an unlock is already stored when the next
			// createCatalog reads it.
			ed.commit();
		}
		catch(Exception e){
			
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards every result to the VK SDK so its authorization flow can finish; no other
		// result is handled.
		VKUIHelper.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onBackPressed() {
		// Steps one state down with rev set: from the game to the level grid, and from the grid to
		// the main menu. Only at the main menu does back leave the activity, and a loaded
		// interstitial is then shown.
		if(gameState>0)
		{
			setGameState(gameState-1,true);
		}
		else
		{
			super.onBackPressed();
			if (interstitial != null && interstitial.isLoaded()) {
				interstitial.show();
			}
		}
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
		VKUIHelper.onResume(this);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		VKUIHelper.onDestroy(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed and does nothing.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	private void createShareFile()
	{		
		// The image is written once per activity instance, and later shares reuse the same file.
		// It is written again while it is missing, as when the last write failed.
		if(imageFile==null || !imageFile.exists())
		{
			// Decodes the logo and writes it as PNG into the public Pictures directory. For PNG
			// the quality value 80 has no effect, since the format is lossless.
			Bitmap bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.logo);
			if(bitmap!=null)
			{
				File picturesDirectory = new File(
					    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/");
					// have the object build the directory structure, if needed.
					picturesDirectory.mkdirs();
					// A fixed file name, so each write replaces the previous file.
					imageFile = new File(picturesDirectory, "examplepub_findCat.png");					
					try {
				        OutputStream fout = new FileOutputStream(imageFile);
				        bitmap.compress(Bitmap.CompressFormat.PNG,80, fout);
				        fout.flush();
				        fout.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				
			}
		}
	}	
	private void postVKWall()
	{
		// Without a session, the SDK is asked to authorize and the method returns. When a new
		// token arrives, sdkListener runs this method again through vkRunnable 200 ms later.
		if (!VKSdk.wakeUpSession()) {
		    VKSdk.authorize(VK_SCOPE);
		    return;
		}
		VKShareDialog shareDialog=new VKShareDialog();
		// The VK button always clears vk_bitmap before calling, so on that path the launcher icon
		// is attached.
		if(vk_bitmap!=null)
			shareDialog.setAttachmentImages(new VKUploadImage[]{new VKUploadImage(vk_bitmap, VKImageParameters.pngImage())});
		else
		{
			Bitmap bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
			shareDialog.setAttachmentImages(new VKUploadImage[]{new VKUploadImage(bitmap, VKImageParameters.pngImage())});
		}
		// The title is attached as a link to the vk_url string. Both dialog callbacks do nothing.
		shareDialog.setText(vk_text)
		.setAttachmentLink(vk_title, getString(R.string.vk_url))
		.setShareDialogListener(new VKShareDialog.VKShareDialogListener() {
		    @Override
		    public void onVkShareComplete(int postId) {
		        
		    }
		    @Override
		    public void onVkShareCancel() {
		        
		    }
		})
		.show(getSupportFragmentManager(), "VK_SHARE_DIALOG");
	}	
	/**
	 * Sends the image and caption straight to the first handler whose package name, lowercased,
	 * starts with the fixed prefix; with none, a chooser lists every handler.
	 */
	private void createInstagramIntent(Uri uri, String caption){
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");

        //Set the media uri for share

        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.putExtra(Intent.EXTRA_TEXT, caption);
        boolean sel=false;
        List<ResolveInfo> matches = getPackageManager().queryIntentActivities(share, 0);
        for (ResolveInfo info : matches) {
            if (info.activityInfo.packageName.toLowerCase().startsWith("com.instagram.android")) {
                share.setPackage(info.activityInfo.packageName);
                sel=true;
                break;
            }
        }
        if(!sel){
            startActivity(Intent.createChooser(share, "Share to"));
        }else{
            startActivity(share);
        }
    
	}
	/**
	 * Sends the image and caption to whatever handler the system resolves, with no package filter
	 * and no chooser.
	 */
	private void createShareIntent(Uri uri, String caption){
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.putExtra(Intent.EXTRA_TEXT, caption);
        startActivity(share);
    
	}
	//VK auth
		private final VKSdkListener sdkListener = new VKSdkListener() {
		@Override public void onCaptchaError(VKError captchaError) {}
		// An expired token starts a new authorization with the same scope.
		@Override public void onTokenExpired(VKAccessToken expiredToken) {VKSdk.authorize(VK_SCOPE);}
		@Override public void onAccessDenied(VKError authorizationError) {}
		// A new token retries the pending post 200 ms later through vkHandler.
		@Override public void onReceiveNewToken(VKAccessToken newToken) {vkHandler.postDelayed(vkRunnable,200);	}
		@Override public void onAcceptUserToken(VKAccessToken token) {}		
		};
		/**
		 * Used only by onReceiveNewToken to call postVKWall again once authorization has finished.
		 */
		private Handler vkHandler=new Handler();
		private Runnable vkRunnable=new Runnable() {
			@Override
			public void run() {
				postVKWall();			
			}
		};
}
