/*
 * Runs one level of a spot-the-difference game: it reads the level from the launching intent,
 * shows both images, counts up a clock and tracks finds, misses and score until the level is won
 * or lost. The public differenceFind and fail methods, the one-second timer task and the Tapjoy
 * callbacks only change fields and post a message code to the handler, which does every view
 * update on the main thread. Winning or losing blocks touches, stops the timer and shows the
 * result buttons, whose handlers return levelId with a next or retry flag through setResult. Coins
 * mirror the Tapjoy point balance kept in Settings and pay for a random hint costing 20.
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
import android.os.PowerManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.millennialmedia.android.MMAdView;
import com.tapjoy.TapjoyAwardPointsNotifier;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the four Tapjoy notifier interfaces so that the balance query, earned-points notice,
 * spend and award calls made here all report back to this activity.
 */
public class FindDifferencesGameActivity extends Activity implements TapjoyNotifier, TapjoyEarnedPointsNotifier,
																TapjoySpendPointsNotifier, TapjoyAwardPointsNotifier{
	/**
	 * Seconds elapsed since the level started; differenceFind compares it with 60 to grant the
	 * fast-finish bonus.
	 */
	public int countTime;
	/**
	 * Level score: +50 per find, +100 for a win under 60 seconds, -25 per miss and -25 every 30
	 * seconds, so it can go negative.
	 */
	public int score;
	public int fails;
	public int countDifferencesFind;
	/**
	 * auxSeg and auxMin hold the displayed clock as seconds 0-59 and whole minutes; the handler
	 * zero-pads both into seconds and minutes.
	 */
	public int auxSeg;
    public int auxMin;
    public String seconds;
    public String minutes;
	public ArrayList<Circle> allCircles = new ArrayList<Circle>();
	
	/**
	 * Message codes the handler switches on; every path that changes game state sends one of these
	 * instead of touching views itself.
	 */
	public static final int TIME_MAS_1 = 1;
	public static final int DIFFERENCE_FIND = 2;
	public static final int FAIL = 3;
	public static final int TIME_MAS_30 = 4;
	public static final int DIFFERENCE_FIND_WIN = 5;
	public static final int FAIL_LOSE = 6;
	public static final int LESS_THAN_20_COINS = 7;
	public static final int AT_LEAST_20_COINS = 8;
	public static final int UPDATE_COUNT_COINS = 9;
	public static final int HIDE_RELATIVE_HELP = 10;
	/**
	 * Not a message code but the coin price of one hint; the help button compares countCoins with
	 * it to choose the panel buttons, and clickRandomHelp deducts it.
	 */
	public static final int SPEND_POINT_WITH_HELP = 20;
	
	private Handler handler;
	private Timer timer;
	private TimerTask timerTask = null;
	private FindDifferencesView image1;
	private FindDifferencesView image2;
	private ImageButton nextButton;
	private ImageButton qualificationButton;
	private ImageButton retryButton;
	/**
	 * Static, so it is shared by all instances; onCreate reloads it from Settings each time the
	 * activity is created.
	 */
	private static boolean sound;
	private SoundManager soundManager;
	/**
	 * Seconds since the last time penalty; reset to 0 each time it reaches 30.
	 */
	private int auxTime = 0;
	private FindDifferencesData findDifferencesData;
	private Cursor cursorLevelsForUnblock;
	private Level level;
	private int countLevels;
	private int totalScore;
	private TextView textViewScoreTotal;
	/**
	 * Working copy of the coin balance; UPDATE_COUNT_COINS reloads it from Settings and the Tapjoy
	 * callbacks overwrite it with the reported total.
	 */
	private int countCoins;
	private Context mContext;
	private MMAdView mmAdView;
	/**
	 * Full wake lock that keeps the screen on while the game is in front; onResume acquires it and
	 * onPause releases it, keeping the two calls paired.
	 */
	PowerManager.WakeLock wakeLock;
 	PowerManager powerManager;
	private TextView countCoinsTextView;
	private ImageButton buttonTop;
	private ImageButton buttonBottom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
	    wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Mi wake lock");
		setContentView(R.layout.game);
		sound = Settings.getSound(this);
		findDifferencesData = new FindDifferencesData(this);
		soundManager = SoundManager.getInstance(this);
		mContext = this;
		// The level must be read before the labels below, which print its difference count and
		// lives.
		level = getLevel();
		// Number of levels; a win unlocks level.id + 1 only while level.id is below it, so with
		// the default 0 no level id of 0 or more unlocks anything.
		countLevels = getIntent().getIntExtra("countLevels", 0);
		score = 0;
		countDifferencesFind = 0;
		countTime = 0;
		auxTime = 0;
		fails = 0;
		minutes = "00"; seconds = "00";
		
		// One font asset is applied to every counter label.
		Typeface typeFace = Typeface.createFromAsset(this.getAssets(), "fonth__.ttf");
		
		((TextView) findViewById(R.id.countDifferences)).setTypeface(typeFace);
		((TextView) findViewById(R.id.countDifferences)).setText(countDifferencesFind+"/"+level.countDifferences);
		((TextView) findViewById(R.id.score)).setTypeface(typeFace);
		((TextView) findViewById(R.id.score)).setText("SCORE "+score);
		((TextView) findViewById(R.id.fail)).setTypeface(typeFace);
		((TextView) findViewById(R.id.fail)).setText("FAIL "+fails+"/"+level.lifes);
		((TextView) findViewById(R.id.time)).setTypeface(typeFace);
		((TextView) findViewById(R.id.countTime)).setTypeface(typeFace);
		((TextView) findViewById(R.id.countTime)).setText(minutes+":"+seconds);
		
		textViewScoreTotal = ((TextView) findViewById(R.id.text_score_total));
		textViewScoreTotal .setTypeface(typeFace);
		
		// Both views get the same differences resource and a reference to this activity.
		image1 = (FindDifferencesView) findViewById(R.id.gameImage1);
		image1.setBackgroundDrawable(getResources().getDrawable(level.image1));
		image1.setDifferenceBitmapResource(level.imageDifferences);
		image1.setFindDifferencesGameActivity(this);
		// Forwards each touch to the view's own onTouch; the help panel and the end of the level
		// swap in a listener that returns true, which consumes touches without acting, and later
		// paths reinstall this forwarding form.
		image1.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return ((FindDifferencesView) view).onTouch(view, motionEvent);
			}
		});
        
		image2 = (FindDifferencesView) findViewById(R.id.gameImage2);
		image2.setBackgroundDrawable(getResources().getDrawable(level.image2));
		image2.setDifferenceBitmapResource(level.imageDifferences);
		image2.setFindDifferencesGameActivity(this);
		image2.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return ((FindDifferencesView) view).onTouch(view, motionEvent);
			}
		});
        
        nextButton = (ImageButton) findViewById(R.id.next_button);
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            	if(sound){soundManager.playSound(R.raw.selected_button, 1, 1, 1, 0);}
            	// The result reuses the launching intent, so the caller receives its original
            	// extras plus next and levelId; both views are emptied before finish.
            	getIntent().putExtra("next", true);
            	getIntent().putExtra("levelId", level.id);
            	setResult(RESULT_OK, getIntent());
            	image1.empty();
            	image2.empty();
	            finish();
            }
	    });
        
        qualificationButton = (ImageButton) findViewById(R.id.qualification_button);
        qualificationButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
            	if(sound){soundManager.playSound(R.raw.selected_button, 1, 1, 1, 0);}
            	// Opens the game's store page in whatever app handles the view intent.
            	Intent intent = new Intent(Intent.ACTION_VIEW);
            	intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=ar.rallarix.finddifferencesbarbie2"));
            	startActivity(intent);
			}
		});
        
        retryButton = (ImageButton) findViewById(R.id.retry_button);
        retryButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
            	if(sound){soundManager.playSound(R.raw.selected_button, 1, 1, 1, 0);}
            	getIntent().putExtra("retry", true);
            	getIntent().putExtra("levelId", level.id);
            	setResult(RESULT_OK, getIntent());
            	image1.empty();
            	image2.empty();
	            finish();
			}
		});
        
        findViewById(R.id.bt_help).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
            	if(sound){soundManager.playSound(R.raw.selected_button, 1, 1, 1, 0);}
            	// Both images are blocked first so no find or miss can be scored while the help
            	// panel is open.
            	image1.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
				image2.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
            	
            	// Example: with 15 coins, 15 < 20, so the top button does nothing and the bottom
            	// opens the offer wall; with 20 or more the top opens offers and the bottom buys a
            	// hint.
            	if(countCoins < SPEND_POINT_WITH_HELP)
            	{
            		// handler, buttonTop and buttonBottom are assigned further down in onCreate;
            		// this click can only run after onCreate returns, so they are set by then.
            		Message msg = handler.obtainMessage();
					msg.what = LESS_THAN_20_COINS;
					handler.sendMessage(msg);
					
					buttonTop.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
					buttonBottom.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							clickGetMoreFreeCoins();
						}
					});
            	}
            	else
            	{
            		Message msg = handler.obtainMessage();
					msg.what = AT_LEAST_20_COINS;
					handler.sendMessage(msg);
					
					buttonTop.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							clickGetMoreFreeCoins();
						}
					});
					buttonBottom.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							clickRandomHelp();
						}
					});
            	}
            	
				// The panel is shown last, after its buttons have their actions.
				findViewById(R.id.relativeHelp).setVisibility(View.VISIBLE);
			}
		});
        // Closing hides the panel and reinstalls the forwarding listeners that the help button
        // replaced.
        findViewById(R.id.buttonCloseHelp).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.relativeHelp).setVisibility(View.INVISIBLE);
				
				image1.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent motionEvent) {
						return ((FindDifferencesView) view).onTouch(view, motionEvent);
					}
				});
				image2.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent motionEvent) {
						return ((FindDifferencesView) view).onTouch(view, motionEvent);
					}
				});
			}
		});
        
		countCoinsTextView = (TextView)findViewById(R.id.gameCountCoinsTextView);
		countCoinsTextView.setTypeface(typeFace);
        buttonTop = (ImageButton)findViewById(R.id.buttonTop);
        buttonBottom = (ImageButton)findViewById(R.id.buttonBottom);
        //---------------------------------Tapjoy--------------------------------------------------//
       	TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
       	TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(this);
        
		// Created on the main thread in onCreate, so its messages run there even when sent from
		// the timer thread.
		handler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				switch(msg.what)
				{
				
				case UPDATE_COUNT_COINS:

					// Reads the balance back from Settings, so the label shows whatever
					// updateCountCoins or a callback last stored.
					countCoins = Settings.getTapjoyPoints(mContext);
					countCoinsTextView.setText(""+countCoins);
					
					break;
				// These cases only change the images of the two panel buttons; the help button set
				// their click actions before sending the message.
				case LESS_THAN_20_COINS:
					
					buttonTop.setBackgroundResource(R.drawable.bt_need_20_coins);
					buttonBottom.setBackgroundResource(R.drawable.bt_get_more_free_coins);
					
					break;
					
				case AT_LEAST_20_COINS:
					
					buttonTop.setBackgroundResource(R.drawable.bt_get_more_free_coins);
					buttonBottom.setBackgroundResource(R.drawable.bt_random_help);
					
					break;
				case TIME_MAS_1:
					
					// Zero-padding example: auxMin 3 and auxSeg 7 give "03:07"; 12 and 45 give
					// "12:45".
					if (auxMin < 10) {
					    minutes = new StringBuilder().append(0).append(auxMin).toString();
					} else {
					    minutes = new StringBuilder().append(auxMin).toString();
					}
					if (auxSeg < 10) {
					    seconds = new StringBuilder().append(0).append(auxSeg).toString();
					} else {
					    seconds = new StringBuilder().append(auxSeg).toString();
					}
					((TextView) findViewById(R.id.countTime)).setText(minutes+":"+seconds);
					
					break;
					
				// Same clock update as TIME_MAS_1 plus the score label, because the timer task has
				// just taken the penalty.
				case TIME_MAS_30:
					
					if (auxMin < 10) {
					    minutes = new StringBuilder().append(0).append(auxMin).toString();
					} else {
					    minutes = new StringBuilder().append(auxMin).toString();
					}
					if (auxSeg < 10) {
					    seconds = new StringBuilder().append(0).append(auxSeg).toString();
					} else {
					    seconds = new StringBuilder().append(auxSeg).toString();
					}
					((TextView) findViewById(R.id.countTime)).setText(minutes+":"+seconds);
					((TextView) findViewById(R.id.score)).setText("SCORE "+score);
					
					break;
				// Win: help and both images are disabled, progress is saved, the result buttons
				// appear and the clock stops.
				case DIFFERENCE_FIND_WIN:
					
					findViewById(R.id.bt_help).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
						}
					});
					
					((TextView) findViewById(R.id.countDifferences)).setText(countDifferencesFind+"/"+level.countDifferences);
					((TextView) findViewById(R.id.score)).setText("SCORE "+score);
					
					image1.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return true;
						}
					});
					image2.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return true;
						}
					});
					// The next level is both unlocked and stored as the resume level, unless this
					// is the last one.
					if(level.id < countLevels)
					{
						Settings.setResumeLevel(FindDifferencesGameActivity.this, level.id + 1);
						findDifferencesData.unblockLevel(level.id + 1);
					}
					// The 5-coin reward depends on the earnedCoins flag from the intent;
					// setEarnedCoins records the payout in the data store.
					if(!level.earnedCoins)
					{
						findDifferencesData.setEarnedCoins(level.id);
						
			            // The stored balance is raised at once, e.g. 18 becomes 23; awardTapPoints
			            // reports back through getAwardPointsResponse, which then overwrites it
			            // with the reported total.
			            countCoins = Settings.getTapjoyPoints(mContext);
			            countCoins = countCoins + 5;
			            Settings.setTapjoyPoints(mContext, countCoins);
			            TapjoyConnect.getTapjoyConnectInstance().awardTapPoints(5, FindDifferencesGameActivity.this);
			            
			            // The cursor's first column is a level id; every level whose coin
			            // requirement the new balance meets is unlocked, and the cursor is closed
			            // after the loop.
			            cursorLevelsForUnblock = findDifferencesData.getLevelsWithCountCoinsForUnblocked(countCoins);
			            while(cursorLevelsForUnblock.moveToNext()) {
			            	findDifferencesData.unblockLevel(cursorLevelsForUnblock.getInt(0));
			            }
						cursorLevelsForUnblock.close();
					}
					// The best score is written only when beaten, and the total is read after that
					// write so it includes this level.
					if(score > level.score)
					{
						findDifferencesData.setScore(level.id, score);
					}
					totalScore = findDifferencesData.getTotalScore();
					textViewScoreTotal.setText("Total Score: " + totalScore);
					
					retryButton.setVisibility(View.VISIBLE);
					
					// The rating button is shown only after winning level 2; on every other win it
					// is removed from the layout.
					if(level.id != 2)
					{
						qualificationButton.setVisibility(View.GONE);
					}
					else
					{
						qualificationButton.setVisibility(View.VISIBLE);
					}
					
					nextButton.setVisibility(View.VISIBLE);
					textViewScoreTotal.setVisibility(View.VISIBLE);
					// Stops further ticks; a tick already running may still post one last clock
					// message.
					timer.cancel();
					
					break;
					
				// Loss: like a win it blocks help and touches and stops the clock, but saves no
				// score, unlocks nothing and hides next, leaving retry as the way to replay.
				case FAIL_LOSE:
					
					findViewById(R.id.bt_help).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
						}
					});
					
					((TextView) findViewById(R.id.fail)).setText("FAIL "+fails+"/"+level.lifes);
					((TextView) findViewById(R.id.score)).setText("SCORE "+score);
					
					image1.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return true;
						}
					});
					image2.setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return true;
						}
					});

					totalScore = findDifferencesData.getTotalScore();
					textViewScoreTotal.setText("Total Score: " + totalScore);

					retryButton.setVisibility(View.VISIBLE);
					qualificationButton.setVisibility(View.GONE);
					nextButton.setVisibility(View.GONE);
					textViewScoreTotal.setVisibility(View.VISIBLE);
					
					timer.cancel();
					
					break;
					
				// Mid-level updates only refresh the labels; the counters were already changed by
				// differenceFind or fail.
				case DIFFERENCE_FIND:
					
					((TextView) findViewById(R.id.countDifferences)).setText(countDifferencesFind+"/"+level.countDifferences);
					((TextView) findViewById(R.id.score)).setText("SCORE "+score);
					
					break;
					
				case FAIL:
					
					((TextView) findViewById(R.id.fail)).setText("FAIL "+fails+"/"+level.lifes);
					((TextView) findViewById(R.id.score)).setText("SCORE "+score);
					
					break;
					
				// Sent by clickRandomHelp and onWindowFocusChanged.
				case HIDE_RELATIVE_HELP:
					
					findViewById(R.id.relativeHelp).setVisibility(View.INVISIBLE);
					
					break;
				}
				
				
			}
		};
		
	    // timerTask is an instance field that starts null, so each activity instance schedules its
	    // task once.
	    timer = new Timer();
        
	    if(timerTask == null)
	    {
	    	  timerTask = new TimerTask() {                                                
		    	        @Override	
				        public void run() {
		    	        //---------Tiempo---------;
		    	        	countTime++;
					    	auxSeg++;
	                        // Rollover: when auxSeg reaches 60 it becomes 0 and auxMin goes up by
	                        // one, e.g. 1:59 is followed by 2:00.
	                        if (auxSeg == 60) {
	                            auxSeg = 0;
	                            auxMin++;
	                        }
	                        auxTime++;
	                        
	                        Message msg = handler.obtainMessage();
	                        
	                        // every 30 seconds the score drops by 25
	                        if(auxTime == 30)
	                        {	
	                        	synchronized (FindDifferencesGameActivity.this) {
	                        		score -= 25;
	                        	}
	                        	// A penalty tick sends TIME_MAS_30 so the handler also refreshes
	                        	// the score; auxTime counts 1 to 30, so penalties fall at 30, 60,
	                        	// 90 seconds and so on.
	                        	msg.what = TIME_MAS_30;
	                        	auxTime = 0;
	                        }
	                        else
	                        {
	                        	msg.what = TIME_MAS_1;
	                        }

	                        handler.sendMessage(msg);
				        }
	    	  };
		    
	    	// Runs at once and then every 1000 ms on the Timer's own thread.
	    	timer.schedule(timerTask, 0, 1000);
	    }
	}
	
	/**
	 * Spends the hint price through Tapjoy and deducts it locally right away;
	 * getSpendPointsResponse later replaces the local value with the reported total.
	 */
	private void clickRandomHelp()
	{
    	if(sound){soundManager.playSound(R.raw.selected_button, 1, 1, 1, 0);}
		TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(SPEND_POINT_WITH_HELP, this);            	
		countCoins -= SPEND_POINT_WITH_HELP;
		updateCountCoins();
		
		Message msg = handler.obtainMessage();
		msg.what = HIDE_RELATIVE_HELP;
		handler.sendMessage(msg);
		
		// Touches are restored because the help button blocked them while the panel was open.
		image1.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return ((FindDifferencesView) view).onTouch(view, motionEvent);
			}
		});
		image2.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return ((FindDifferencesView) view).onTouch(view, motionEvent);
			}
		});
		
		
		// Pauses 500 ms before the hint; an interrupt ends the pause early and is ignored.
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
		}
		
		// The hint is requested from the first image only.
		image1.findDifferenceInPngBitmap();		
	}
	
	/**
	 * Saves the balance before sending UPDATE_COUNT_COINS, whose handler reads it back from
	 * Settings; the order is what makes the label show the new value.
	 */
	private void updateCountCoins() 
	{
		Settings.setTapjoyPoints(mContext, countCoins);
		Message msg = handler.obtainMessage();
		msg.what = UPDATE_COUNT_COINS;
		handler.sendMessage(msg);
	}
	
	/**
	 * Opens the Tapjoy offer wall; coins earned there arrive through earnedTapPoints, and
	 * onWindowFocusChanged refreshes the count on return.
	 */
	private void clickGetMoreFreeCoins() 
	{
    	if(sound){soundManager.playSound(R.raw.selected_button, 1, 1, 1, 0);}
    	TapjoyConnect.getTapjoyConnectInstance().showOffers();
	}

	/**
	 * Example: in a level with 5 differences, finding the fifth at 45 seconds adds 50 and then the
	 * 100 bonus, and sends DIFFERENCE_FIND_WIN; the == check fires only on the exact count.
	 */
	public synchronized void differenceFind() {
		if(sound){soundManager.playSound(R.raw.true_difference, 0.5f, 0.5f, 1, 0);}
		
		countDifferencesFind++;
		score += 50;
		
		Message msg = handler.obtainMessage();
		if(countDifferencesFind == level.countDifferences)
		{
			if(countTime < 60)
			{
				score += 100;
			}
			msg.what = DIFFERENCE_FIND_WIN;
		}
		else
		{
			msg.what = DIFFERENCE_FIND;
		}
						
		handler.sendMessage(msg);
	}

	/**
	 * Example with 3 lives: misses 1 and 2 send FAIL and the third sends FAIL_LOSE, each costing
	 * 25 points.
	 */
	public synchronized void fail() {
		if(sound){soundManager.playSound(R.raw.false_difference, 0.5f, 0.5f, 1, 0);}
				
		fails ++;
		score -= 25;
		
		Message msg = handler.obtainMessage();
		
		if(fails == level.lifes)
		{
			msg.what = FAIL_LOSE;
		}
		else
		{
			msg.what = FAIL;
		}
		
		handler.sendMessage(msg);
	}
	
	/**
	 * Every field comes from the launching intent; a missing extra becomes 0 or false, and a
	 * countDifferences or lifes of 0 is never matched by the == checks in differenceFind and fail,
	 * which compare after incrementing.
	 */
	public Level getLevel()
	{
		Level level = new Level();

		level.id = getIntent().getIntExtra("id", 0);
		level.image1 = getIntent().getIntExtra("image1", 0);
		level.image2 = getIntent().getIntExtra("image2", 0);
		level.imageDifferences = getIntent().getIntExtra("imageDifferences", 0);
		level.countDifferences = getIntent().getIntExtra("countDifferences", 0);
		level.lifes = getIntent().getIntExtra("lifes", 0);
		level.score= getIntent().getIntExtra("score", 0);
		level.earnedCoins= getIntent().getBooleanExtra("earnedCoins", false);
		
		return level; 
	}

	/**
	 * Back clears both views, stops the clock and returns RESULT_CANCELED, so the caller gets no
	 * next or retry flag.
	 */
	public void onBackPressed()
	{
		image1.empty();
		image2.empty();
		// The clock stops with the level.
		timer.cancel();
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
	
	@Override
	protected void onResume() {
		// The ad view is added to the container on every resume and removed in onPause, keeping
		// add and remove paired across resume cycles.
		mmAdView = MillenialMediaManager.getInstance(this);
		((RelativeLayout) findViewById(R.id.linearAdView)).addView(mmAdView);
		wakeLock.acquire();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		((RelativeLayout) findViewById(R.id.linearAdView)).removeView(mmAdView);
		findDifferencesData.close();
		wakeLock.release();
		super.onPause();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		// Runs on regaining focus, for example after returning from the offer wall. It refreshes
		// the coin count, hides the help panel and, while the level is neither won nor lost,
		// re-enables touches on both images.
		if(hasFocus)
		{
			// Two separate messages are obtained because a Message cannot be sent twice.
			Message msg = handler.obtainMessage();
			msg.what = UPDATE_COUNT_COINS;
			handler.sendMessage(msg);
			msg = handler.obtainMessage();
			msg.what = HIDE_RELATIVE_HELP;
			handler.sendMessage(msg);
			// The check keeps a won or lost level blocked; both counters equal their limits only
			// through the end-of-level paths.
			if(countDifferencesFind < level.countDifferences && fails < level.lifes)
			{
				image1.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent motionEvent) {
						return ((FindDifferencesView) view).onTouch(view, motionEvent);
					}
				});
				image2.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent motionEvent) {
						return ((FindDifferencesView) view).onTouch(view, motionEvent);
					}
				});
			}
		}
		    	 
		super.onWindowFocusChanged(hasFocus);
	}
	
	
    /**
     * The reported balance replaces the local count and is saved through updateCountCoins.
     */
    @Override
    public void getUpdatePoints(String currencyName, int pointTotal)
    {
    	Settings.setTapjoyCurrency(this, currencyName);
    	countCoins = pointTotal;
    	updateCountCoins();
        Log.i("Movie Quiz Activity", "getUpdatePoints: "); 
    }

    /**
     * Failures of the balance query are only logged; the local balance stays as it was.
     */
    @Override
    public void getUpdatePointsFailed(String error)
    {
        Log.i("Movie Quiz Activitys", "getTapPoints error: " + error);
    }
    
    /**
     * Earned points are added to the stored balance rather than replacing it, e.g. 10 stored plus
     * 15 earned gives 25.
     */
    @Override
	public void earnedTapPoints(int amount) 
    {
    	countCoins = Settings.getTapjoyPoints(this);
    	countCoins += amount;
    	updateCountCoins();
        Log.i("Movie Quiz Game Activity", "earnedTapPoints: ");
	}
    
    /**
     * The total reported after a spend replaces the value clickRandomHelp deducted locally, so the
     * reported figure wins.
     */
    @Override
    public void getSpendPointsResponse(String currencyName, int pointTotal) {
    	Settings.setTapjoyCurrency(this, currencyName);
    	Settings.setTapjoyPoints(this, pointTotal);
    	countCoins = pointTotal;
    	updateCountCoins();
        Log.i("Movie Quiz Game Activity", "getSpendPointsResponse: ");
    }

    @Override
    public void getSpendPointsResponseFailed(String error) {
      // A failed spend is only logged, so the local deduction made in clickRandomHelp stays.
      Log.i("Movie Quiz Game Activity", "getSpendPointsResponseFailed: " +error);
    }

    /**
     * The total reported after the win award replaces the local +5 made in the DIFFERENCE_FIND_WIN
     * case.
     */
    @Override
    public void getAwardPointsResponse(String currencyName, int pointTotal) {
    	Settings.setTapjoyCurrency(this, currencyName);
    	Settings.setTapjoyPoints(this, pointTotal);
    	countCoins = pointTotal;
    	updateCountCoins();
        Log.i("Movie Quiz Game Activity", "getAwardPointsResponse: ");
    }

    @Override
    public void getAwardPointsResponseFailed(String error) {
      // A failed award is only logged, so the locally added 5 coins stay in Settings.
      Log.i("Movie Quiz Game Activity", "getAwardPointsResponseFailed: " +error);
    }

}
