/*
 * Shows the level-selection grid, with each level's lock state and picture read from the level
 * database each time the activity resumes. Tapping an unlocked cell stops the menu music and
 * starts the game activity for that level; the game's result then replays the level, moves on to
 * the next one, or restarts the menu music. A coin balance requested from Tapjoy arrives in
 * getUpdatePoints, which saves it, shows it, unlocks every level the coin query returns and
 * rebuilds the grid. The shared banner view is attached in onResume and detached in onPause, so it
 * is never held by two parents at once.
 */
package ar.rallarix.finddifferencesbarbie2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.millennialmedia.android.MMAdView;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyNotifier;

public class LevelActivity extends Activity implements TapjoyNotifier  {
	
	
	private Context mContext;
	private GridView levelsGridView;
	private MMAdView mmAdView;
	private FindDifferencesData findDifferencesData;
	private Cursor cursorLevels,cursorLevel,cursorLevelsForUnblock;
	
	/**
	 * Parallel arrays filled by updateLevelsGrid: index i is grid position i, holding the level
	 * id, its lock state and its picture resource.
	 */
	int []idLevels;	
	boolean [] blocked;
	int [] images;
	
	private final static int PLAY_LEVEL=1;
	
	private TextView countCoinsTextView;
	private ImageView unlockLevelsImageView;
		
	/**
	 * Static, so every instance sees the values read in the latest onCreate.
	 */
	static private boolean music;
	static private boolean sound;
	
	private SoundManager soundManager;
	
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);        
        
        setContentView(R.layout.level);
        
        mContext=this;
        
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
	        
        Bitmap bitmap=BitmapFactory.decodeResource(getResources(),R.drawable.bg_levels);
        
        // createScaledBitmap hands back the same bitmap when it already has the screen's size.
        Bitmap scaled=Bitmap.createScaledBitmap (bitmap,dm.widthPixels, dm.heightPixels, true);
        ((ImageView)findViewById(R.id.bgLevel)).setImageBitmap(scaled);
        ((ImageView)findViewById(R.id.bgLevel)).setScaleType(ImageView.ScaleType.FIT_XY);
        
 	   	// background libero
 	   	if(scaled!=bitmap)
	   		bitmap.recycle();
        
        // estado de musica y sonidos
        sound=Settings.getSound(this);
	     music=Settings.getMusic(this);	        
	        
		findDifferencesData=new FindDifferencesData(this);
		
		soundManager=SoundManager.getInstance(this);
    
        countCoinsTextView=((TextView)findViewById(R.id.countCoinsTextView));
        Typeface typeFaceScore = Typeface.createFromAsset(getAssets(),"fonth__.ttf"); 
        countCoinsTextView.setTypeface(typeFaceScore);
        
        // The balance comes back asynchronously through getUpdatePoints or getUpdatePointsFailed,
        // because this activity is the TapjoyNotifier.
        TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
        
        unlockLevelsImageView=((ImageView)findViewById(R.id.unlockLevelsImageView));
        unlockLevelsImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(sound)soundManager.playSound(R.raw.selected_button, 1, 1, 1, 0);
				TapjoyConnect.getTapjoyConnectInstance().showOffers();
			}
		});
        
        levelsGridView=((GridView)findViewById(R.id.levelsGridView));
        levelsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	 
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	if(sound)soundManager.playSound(R.raw.selected_button, 1, 1, 1, 0);
            	// blocked is filled by updateLevelsGrid in onResume, before any cell can be
            	// tapped.
            	if(!blocked[position]){
            		soundManager.stop(FindDifferencesActivity.musicStreamId);
            		// Setting -1 marks that no music is playing; the checks in onActivityResult
            		// restart it only while the id is negative.
            		FindDifferencesActivity.musicStreamId=-1;
            		// id is the adapter's getItemId, which is the level id from idLevels and not
            		// the grid position.
            		startPlayLevel((int)id);	              
            	}
            }
        });
    }
    
    private void startPlayLevel(int id){
    	
    	cursorLevel=findDifferencesData.getLevelById(id);
    	cursorLevel.moveToFirst();
    	
		Intent myIntent = new Intent();
		myIntent.setClass(LevelActivity.this, FindDifferencesGameActivity.class);
		
		myIntent.putExtra("id",cursorLevel.getInt(0));
		// The database stores this flag as an int, so any nonzero value is sent as true.
		myIntent.putExtra("earnedCoins",cursorLevel.getInt(2)!=0);
		myIntent.putExtra("lifes",cursorLevel.getInt(3));
		myIntent.putExtra("score",cursorLevel.getInt(4));
		myIntent.putExtra("image1",cursorLevel.getInt(5));
		myIntent.putExtra("image2",cursorLevel.getInt(6));
		myIntent.putExtra("imageDifferences",cursorLevel.getInt(7));		
		myIntent.putExtra("countDifferences",cursorLevel.getInt(8));
		
		cursorLevel.close();
		
		// The number of levels is sent so the game knows how many levels exist.
		myIntent.putExtra("countLevels",idLevels.length);
		startActivityForResult(myIntent, PLAY_LEVEL);
    }
	
	// method called whenever the activity is returning from another one
	@Override
	protected void onActivityResult(int requestCode, int resultCode, 
			Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == PLAY_LEVEL) {
				// A missing level id defaults to 1.
				int levelId=data.getIntExtra("levelId", 1);
				boolean retry=data.getBooleanExtra("retry", false);
				boolean next=data.getBooleanExtra("next", false);
				
				if(retry){startPlayLevel(levelId);				
				}else if(next) {					
					// The level whose id equals the level count counts as the last one, so ids are
					// expected to run consecutively up to the count. For example, with 12 levels,
					// next after level 12 restarts the menu music, while next after level 5 starts
					// level 6.
					if(levelId==idLevels.length){
						if(music && FindDifferencesActivity.musicStreamId<0)
							FindDifferencesActivity.musicStreamId=soundManager.playSound(R.raw.game, 1, 1, 1, -1);	
					}else startPlayLevel(++levelId);				
				}
			}
		}else{
			// Any result other than OK, such as backing out of the game, only restarts the menu
			// music if nothing is playing.
			if(music && FindDifferencesActivity.musicStreamId<0)
				FindDifferencesActivity.musicStreamId=soundManager.playSound(R.raw.game, 1, 1, 1, -1);	
		}
	}
	
	private void updateLevelsGrid(){

		cursorLevels=findDifferencesData.getLevels(new String[]{
				"_id",
				"blocked",
				"selector_blocked",
				"selector_unblocked"});
		
        int countLevels=cursorLevels.getCount();
		
        idLevels = new int[countLevels];
                		
        images=new int[countLevels];
        
        blocked=new boolean[countLevels];
		
		int count=0;
		
		// Rows are read in the order the query returns them, and that order becomes the grid
		// order.
		while(cursorLevels.moveToNext()){
	        	idLevels[count]=cursorLevels.getInt(0);
	        	
	            // A stored 1 means locked. A locked cell shows the selector_blocked picture,
	            // otherwise selector_unblocked.
	            blocked[count]=(cursorLevels.getInt(1)==1);
	            
	            if(blocked[count])
	            	images[count++]=cursorLevels.getInt(2);
	            else
	            	images[count++]=cursorLevels.getInt(3);

		}
		cursorLevels.close();

        levelsGridView.setAdapter(new LevelAdapter(this,idLevels,images));
        levelsGridView.setSelector(R.color.transparent);  		

	}
    
    @Override
    public void onWindowFocusChanged (boolean hasFocus) {     
    	
        if(hasFocus){
        	// The count is re-read from Settings every time the window regains focus, for instance
        	// on returning from the offers screen.
        	countCoinsTextView.setText(new StringBuilder().append(Settings.getTapjoyPoints(mContext)).toString());
        }
           super.onWindowFocusChanged(hasFocus);
    }
    
	@Override
    protected void onResume() {
		
		// The same view is returned on every resume, so it must be removed in onPause before it
		// can be added here again; a view with a parent cannot be added to another one.
		mmAdView = MillenialMediaManager.getInstance(this);
		
		((RelativeLayout)findViewById(R.id.linearAdView)).addView(mmAdView);
		
		// Rebuilding here picks up levels unlocked while the activity was away.
		updateLevelsGrid();

		super.onResume();	    	
	}
	
	@Override
	protected void onPause() {
		
		((RelativeLayout)findViewById(R.id.linearAdView)).removeView(mmAdView);
		
    	TapjoyConnect.getTapjoyConnectInstance().enableDisplayAdAutoRefresh(false);
    	
	    findDifferencesData.close();
    	
		super.onPause();
	}	
	
	/**
	 * Saves the point total as the coin count, then unlocks each level id in the first column of
	 * the rows the coin query returns for that total.
	 */
	private void updateCoins(int coins){
		
		
		Settings.setTapjoyPoints(this,coins);
		
		countCoinsTextView.setText(new StringBuilder().append(coins).toString());

	    cursorLevelsForUnblock=findDifferencesData.getLevelsWithCountCoinsForUnblocked(coins);
	    
	    boolean update=false;
	    	    
	    while(cursorLevelsForUnblock.moveToNext()){
	    	
    		update=true;

    		findDifferencesData.unblockLevel(cursorLevelsForUnblock.getInt(0));
	    	
	    }
	    
	    cursorLevelsForUnblock.close();
	    
	    // The grid is rebuilt only when at least one level was unlocked.
	    if(update)
	    	updateLevelsGrid();	
	}

	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) {

		Settings.setTapjoyCurrency(this,currencyName);
		updateCoins(pointTotal);
			
		Log.i("Movie Quiz Activity","getUpdatePoints: ");
	}

	@Override
	public void getUpdatePointsFailed(String error) {
		Log.i("Movie Quiz Activitys","getTapPoints error: "+error);
		
	}	
}
