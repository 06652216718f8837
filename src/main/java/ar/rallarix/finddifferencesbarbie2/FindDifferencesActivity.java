/*
 * Main menu screen that keeps a loading layout up until a one-second timer has ticked enough times
 * and the game music is loaded, then starts menu music and Airpush ads and shows the menu buttons.
 * The buttons open LevelActivity for a new game, replay the saved resume level through
 * startPlayLevel, open the offer wall, toggle music and sound saved in Settings, or open social
 * pages and Tapjoy offers. onActivityResult chains retries and next levels back through
 * startPlayLevel, and returns to LevelActivity after the last level or on cancel. Static fields
 * and the shared musicStreamId carry loading, music and ad state between these callbacks. Tapjoy
 * point totals arrive through the TapjoyNotifier methods and unblock levels in
 * FindDifferencesData.
 */
package ar.rallarix.finddifferencesbarbie2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.millennialmedia.android.MMAdView;
import com.pzpNamZy.lKoYdFZL116164.Airpush;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyNotifier;

import java.util.Timer;
import java.util.TimerTask;

public class FindDifferencesActivity extends Activity implements TapjoyNotifier {
	/**
	 * NEW_GAME and RESUME_GAME are request codes for startActivityForResult; START_LOADING is the
	 * message code each timer tick sends to the handler.
	 */
	public static final int NEW_GAME = 1;
	public static final int RESUME_GAME = 2;
	public static final int START_LOADING = 3;

	/**
	 * These views are held in static fields and reassigned on every onCreate.
	 */
	private static Handler handler;
	private static TextView loadingTextView;
	private static LinearLayout loadingLayout;
	private static LinearLayout linearLayoutInicio;
	private static ImageButton newGameButton, resumeButton, bonusButton;
	private static ToggleButton musicButton, soundButton;
	private static ImageView twitterButton, facebookButton;
	private Cursor cursorLevelsForUnblock;
	private Cursor cursorLevel;

	/**
	 * Static copies of the Settings values, read in onCreate and updated by the toggle listeners
	 * so that click sounds and music checks need no Settings read.
	 */
	private static boolean sound, music;
	private FindDifferencesData findDifferencesData;
	private SoundManager soundManager;
	private Context mContext;
	
	/**
	 * -1 means no menu music stream; each stop resets it to -1, so the "< 0" checks start the
	 * looped music only when none is playing.
	 */
	public static int musicStreamId = -1;
	private static boolean showAirpush = false;
	private Airpush airpush;
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	private int mTaskIntervalInMillis = 1000;
	/**
	 * loadingTime counts timer ticks from 1; countLevels is cached by startPlayLevel so
	 * onActivityResult can tell when the last level was finished.
	 */
	private int countLevels, loadingTime = 1;
	/**
	 * Static and true until the handler finishes loading; onWindowFocusChanged uses it to choose
	 * between starting the timer and showing the menu.
	 */
	private static boolean loading = true;
	/**
	 * Set when a level is relaunched from a game result, so the focus regained afterwards does not
	 * restart menu music.
	 */
	private boolean clickResumeGame = false;

	private MMAdView mmAdView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		mContext = this;
		sound = Settings.getSound(this);
		music = Settings.getMusic(this);

		findDifferencesData = new FindDifferencesData(this);
		soundManager = SoundManager.getInstance(this);
		
		// Set text loading
		loadingTextView = (TextView) findViewById(R.id.text_loading);
		
		// Load custom font
		Typeface font = Typeface.createFromAsset(getAssets(), "handsean.ttf");
		loadingTextView.setTypeface(font);
		
		// Load loading layout
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		
		// Load new game and resume layout
		linearLayoutInicio = (LinearLayout) findViewById(R.id.linear_layout_inicio);
		
		// Set handler for progress thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The handler is built on the UI thread, so ticks sent from the Timer thread can
				// change views here. The first tick fires at once with loadingTime 1, so the
				// earliest exit is the fifth tick, about four seconds later, or a later tick if
				// the game sound is still loading.
				if (msg.what == START_LOADING) {
					if (loadingTime >= 5
							&& soundManager.isSoundLoaded(R.raw.game)) {
						// Cancelling the timer stops further ticks; clearing loading switches
						// later focus changes to the menu path.
						mTimer.cancel();
						loading = false;
						if (music && musicStreamId < 0) {
							musicStreamId = soundManager.playSound(
									R.raw.game, 1, 1, 1, -1);
						}
						loadingLayout.setVisibility(View.INVISIBLE);
						
						airpush = new Airpush(mContext);
						airpush.startSmartWallAd();
						airpush.startPushNotification(false);
						airpush.startIconAd();
						
						linearLayoutInicio.setVisibility(View.VISIBLE);
					}
					loadingTime++;
				}
			}
		};

		// Set listener for new game button
		newGameButton = (ImageButton) findViewById(R.id.new_game_button);
		newGameButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// alert player if sound is ON
				if (sound)
					soundManager.playSound(R.raw.selected_button, 1, 1, 1, 0);

				// pass to level activity by start activity for result.
				Intent intent = new Intent(FindDifferencesActivity.this,
						LevelActivity.class);
				// Only RESUME_GAME results are acted on in onActivityResult, so a NEW_GAME result
				// only clears clickResumeGame.
				startActivityForResult(intent, NEW_GAME);
			}
		});

		// Set listener for resume button
		resumeButton = (ImageButton) findViewById(R.id.resume_button);
		resumeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// alert player if sound is ON
				if (sound)
					soundManager.playSound(R.raw.selected_button, 1, 1, 1, 0);

				// Menu music stops before the level is launched.
				soundManager.stop(musicStreamId);
				musicStreamId = -1;
				
				// get level to resume from settings
				int id = Settings.getResumeLevel(mContext);
				startPlayLevel(id);
			}
		});

		bonusButton = (ImageButton) findViewById(R.id.bonus_game_button);
		bonusButton.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				Intent intent = new Intent(FindDifferencesActivity.this, AirpushOfferWallActivity.class);
				startActivity(intent);
			}
		});
		musicButton = (ToggleButton) findViewById(R.id.bt_music);
		if (music) {
			musicButton.setChecked(true);
		}
		musicButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The new state is saved first; turning music on always starts a new looped
				// stream, turning it off stops the current one.
				Settings.setMusic(FindDifferencesActivity.this, isChecked);
				music = isChecked;
				if (sound) {
					soundManager.playSound(R.raw.selected_button, 1, 1, 1, 0);
				}
				
				if (!isChecked) {
					soundManager.stop(musicStreamId);
					musicStreamId = -1;
				} else {
					musicStreamId = soundManager.playSound(
							R.raw.game, 1, 1, 1, -1);
				}
			}
		});

		soundButton = (ToggleButton) findViewById(R.id.bt_sound);
		if (sound) {
			soundButton.setChecked(true);
		}
		soundButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The click uses the old sound value before it is updated, so switching sound on
				// is silent and switching it off still clicks.
				if (sound) {
					soundManager.playSound(R.raw.selected_button, 1, 1, 1, 0);
				}
				Settings.setSound(FindDifferencesActivity.this, isChecked);
				sound = isChecked;
			}
		});

		twitterButton = (ImageView) findViewById(R.id.bt_twitter);
		twitterButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// alert player if sound is ON
				if (sound)
					soundManager.playSound(R.raw.selected_button, 1, 1, 1, 0);
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("https://twitter.com/ExampleStudio"));
				startActivity(i);
			}
		});

		facebookButton = (ImageView) findViewById(R.id.bt_facebook);
		facebookButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// alert player if sound is ON
				if (sound)
					soundManager.playSound(R.raw.selected_button, 1, 1, 1, 0);
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("http://www.facebook.com/pages/Example-Studio/000000000000000?skip_nax_wizard=true"));
				startActivity(i);
			}
		});

		// Tapjoy is set up before the tap points request, whose answer comes back through
		// getUpdatePoints or getUpdatePointsFailed.
		TapjoyManager.initTapjoy(getApplicationContext());

		// Call for most recent tap points
		TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);

		ImageView freeCoinsButton = (ImageView) findViewById(R.id.bt_free_coins);
		freeCoinsButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				TapjoyConnect.getTapjoyConnectInstance().showOffers();
			}
		});
	}

	/**
	 * Reads the level row by column position: 0 id, 2 a flag sent as true when nonzero, 3 to 8
	 * lives, score, two images, difference image and difference count; column 1 is not sent. The
	 * cursor is closed before the level count is queried.
	 */
	private void startPlayLevel(int id) {
		cursorLevel = findDifferencesData.getLevelById(id);
		cursorLevel.moveToFirst();
		
		//start activity of play game.
		Intent intent = new Intent();
		intent.setClass(FindDifferencesActivity.this,
				FindDifferencesGameActivity.class);
		//put all extras in bundle.
		intent.putExtra("id", cursorLevel.getInt(0));
		intent.putExtra("earnedCoins", cursorLevel.getInt(2) != 0);
		intent.putExtra("lifes", cursorLevel.getInt(3));
		intent.putExtra("score", cursorLevel.getInt(4));
		intent.putExtra("image1", cursorLevel.getInt(5));
		intent.putExtra("image2", cursorLevel.getInt(6));
		intent.putExtra("imageDifferences", cursorLevel.getInt(7));
		intent.putExtra("countDifferences", cursorLevel.getInt(8));

		cursorLevel.close();
		
		//send count levels for last level for next level.
		countLevels = findDifferencesData.getCountLevels();
		// Kept in a field so the next-level check in onActivityResult compares against it.
		intent.putExtra("countLevels", countLevels);
		
		//start game activity by resume game.
		startActivityForResult(intent, RESUME_GAME);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		// On the first focus gain while loading, a one-second timer is started; the mTimerTask
		// null check keeps later focus gains from starting a second one. After loading, each focus
		// gain shows the menu, shows a smart wall if the back key asked for one, and restarts
		// music unless a level was just relaunched.
		if (hasFocus) {
			if (loading) {
				if (mTimerTask == null) {
					// Start a timer that runs on a frequency of a second
					mTimer = new Timer();
					mTimerTask = new TimerTask() {
						@Override
						public void run() {
							Message msg = handler.obtainMessage();
							msg.what = START_LOADING;
							handler.sendMessage(msg);
						}
					};
					mTimer.schedule(mTimerTask, 0, mTaskIntervalInMillis);
				}
			} else {
				if (showAirpush) {
					if (airpush == null)
						airpush = new Airpush(this);
					airpush.startSmartWallAd();
					showAirpush = false;
				}
				loadingLayout.setVisibility(View.INVISIBLE);
				linearLayoutInicio.setVisibility(View.VISIBLE);
				if (!clickResumeGame) {
					if (music && musicStreamId < 0) {
						musicStreamId = soundManager
								.playSound(R.raw.game, 1, 1, 1, -1);
					}
				}
			}
		}

		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onResume() {
		// The ad view added here is removed again in onPause, so each resume adds it to the
		// container only once.
		mmAdView = MillenialMediaManager.getInstance(this);
		((RelativeLayout) findViewById(R.id.linearAdView)).addView(mmAdView);
		
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		clickResumeGame = false;
		// Extras are read only on RESULT_OK; a missing levelId defaults to 1.
		if (resultCode == RESULT_OK && requestCode == RESUME_GAME) {
			int levelId = data.getIntExtra("levelId", 1);
			boolean retry = data.getBooleanExtra("retry", false);
			boolean next = data.getBooleanExtra("next", false);

			if (retry) {
				clickResumeGame = true;
				startPlayLevel(levelId);
			} else if (next) {
				// With 10 levels, "next" after level 10 returns to LevelActivity with music
				// restarted, while "next" after level 3 starts level 4.
				if (levelId == countLevels) {
					if (music && musicStreamId < 0) {
						musicStreamId = soundManager
								.playSound(R.raw.game, 1, 1, 1, -1);
					}
					Intent intent = new Intent(this, LevelActivity.class);
					startActivityForResult(intent, NEW_GAME);
				} else {
					clickResumeGame = true;
					startPlayLevel(levelId + 1);
				}
			}
		}

		// A cancelled game, such as one left with the back key, goes back to the level list.
		if (resultCode == RESULT_CANCELED && requestCode == RESUME_GAME) {
			Intent intent = new Intent(this, LevelActivity.class);
			startActivityForResult(intent, NEW_GAME);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back shows a smart wall ad, sets showAirpush so the next focus gain shows it again, and
		// stops menu music; the key still goes to super for the default back handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			if (airpush == null)
				airpush = new Airpush(this);
			airpush.startSmartWallAd();
			showAirpush = true;
			soundManager.stop(musicStreamId);
			musicStreamId = -1;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Walks the view tree depth first, detaching background drawable callbacks and emptying each
	 * ViewGroup; AdapterView is skipped because it does not support removeAllViews.
	 */
	private void unbindDrawables(View view) {
		if (view == null)
			return;
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	@Override
	protected void onPause() {
		((RelativeLayout) findViewById(R.id.linearAdView)).removeView(mmAdView);
	    TapjoyConnect.getTapjoyConnectInstance().enableDisplayAdAutoRefresh(false);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Call for shutdown app
	  TapjoyConnect.getTapjoyConnectInstance().sendShutDownEvent();
		// A screen closed while still loading stops its loading timer.
		if (mTimer != null)
			mTimer.cancel();
	  super.onDestroy();
	  
		// Unbinding runs after super.onDestroy on the rootView tree.
		unbindDrawables(findViewById(R.id.rootView));
		System.gc();
	}

	// Method to update coins earned from Tapjoy.
	private void updateCoins(int coins) {
		// The total is saved, then every level the query returns for that coin count is unblocked
		// by its id in column 0.
		Settings.setTapjoyPoints(this, coins);
		cursorLevelsForUnblock = findDifferencesData
				.getLevelsWithCountCoinsForUnblocked(coins);
		while (cursorLevelsForUnblock.moveToNext()) {
			findDifferencesData.unblockLevel(cursorLevelsForUnblock.getInt(0));
		}
		cursorLevelsForUnblock.close();
	}

	/**
	 * Called back for the getTapPoints request from onCreate; pointTotal is the full balance,
	 * passed on to updateCoins together with the saved currency name.
	 */
	public void getUpdatePoints(String currencyName, int pointTotal) {
		Settings.setTapjoyCurrency(this, currencyName);
		updateCoins(pointTotal);
		Log.i("Movie Quiz Activity", "getUpdatePoints: ");

	}

	/**
	 * A failed points request is only logged, so the saved points and unblocked levels stay as
	 * they were.
	 */
	public void getUpdatePointsFailed(String error) {
		Log.i("Movie Quiz Activitys", "getTapPoints error: " + error);

	}
}
