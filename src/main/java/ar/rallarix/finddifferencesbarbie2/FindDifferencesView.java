/*
 * Draws the difference markers for one picture and checks each touch against a hidden mask bitmap,
 * in which opaque pixels mark the differences. The mask is decoded and scaled to the view's
 * measured size on the first onDraw, so mask pixels line up with touch coordinates. A touch on an
 * opaque spot that has not been circled yet adds a circle sized to the spot and reports it to the
 * activity; a touch on a transparent pixel adds a fail marker and reports a miss. A Timer thread
 * removes fail markers once they are more than a second old and posts a message so that the redraw
 * happens on the handler's thread.
 */
package ar.rallarix.finddifferencesbarbie2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class FindDifferencesView extends SurfaceView implements View.OnTouchListener{
	
	private Timer timer = null;
	private TimerTask timerTask = null;
	
	/**
	 * Circles drawn by this view only. The hit test uses the activity's shared allCircles list
	 * instead, so a difference circled once counts as found everywhere that list is checked.
	 */
	private ArrayList<Circle> circles = new ArrayList<Circle>();
	/**
	 * A Vector because both the touch thread and the Timer thread change it.
	 */
	private Vector<Fail> faileds = new Vector<Fail>();

	private Paint circlesPaint;
	
	
	private int differenceBitmapResource;
	private Bitmap failBitmap;
	private Bitmap differencesBitmap;
	private int width;
	private int height;
	private int failWidth;
	private int failHeight;
	
	private static final int REMOVE_FAIL = 0;
	
	private FindDifferencesGameActivity findDifferencesGameActivity;
	
	private boolean loadedResources;
	
	private Handler handler;
	
	public FindDifferencesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		circlesPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlesPaint.setColor(Color.WHITE);
		circlesPaint.setStyle(Paint.Style.STROKE);
		circlesPaint.setStrokeWidth(3);

		timer = new Timer();

		loadedResources = false;
		
		// Built in the constructor, so messages are handled on the thread that created the view.
		// This lets invalidate run there even though removeFails runs on the Timer thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message m) {
			    switch (m.what) {
			        case REMOVE_FAIL:
			        	
						invalidate();
						break;
			    }
	        }
		};
	}
	
	/**
	 * Meant for teardown: it cancels the timer, frees both scaled bitmaps and detaches the
	 * background drawable's callback so the drawable no longer refers back to this view.
	 */
	public void empty(){
		circles.clear();
		faileds.clear();
		timer.cancel();
		differencesBitmap.recycle();
		failBitmap.recycle();
		getBackground().setCallback(null);
	}
	
	public void setDifferenceBitmapResource(int differenceBitmapResource) {
		this.differenceBitmapResource = differenceBitmapResource;
	}

	public void setFindDifferencesGameActivity(FindDifferencesGameActivity findDifferencesGameActivity) {
		this.findDifferencesGameActivity = findDifferencesGameActivity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		
		// The one-second cleanup task starts lazily on the first touch and is scheduled only once,
		// because timerTask stays set after that.
		if(timerTask==null){
			timerTask = new TimerTask() {

				@Override
				public void run() {
					removeFails();
				}
			};
			timer.schedule(timerTask, 0, 1000);
		}
		
		
		int x = (int)event.getX();
		int y = (int)event.getY();
		
		int pixel = 0;
		// Touches below the measured height skip the lookup and keep pixel 0, so they count as
		// transparent.
		if(differencesBitmap!=null && y<height){
			pixel = differencesBitmap.getPixel(x, y);
		}
		// A pixel counts as transparent when its alpha byte is zero, whatever its colour bytes
		// are.
		boolean isTransparent = ((pixel & 0xFF000000) == 0x00000000); 
		if(!isTransparent){//IS NOT TRANSPARENT
			
			if(!isDrawed(x, y)){
			
				int minX = getMinX(x,y);
				int maxX = getMaxX(x,y);
				int minY = getMinY(x,y);
				int maxY = getMaxY(x,y);
				
				int radius;
				// The radius is half the wider of the spot's two extents. For example, x bounds
				// 99..141 and y bounds 200..220 give spans of 42 and 20, so radius 21 around the
				// centre (120, 210).
				if((maxX-minX)>(maxY-minY)){
					radius = (maxX-minX)/2;
				}
				else{
					radius = (maxY-minY)/2;
				}
		
				// The fourth value is the hit-test margin, the radius plus width/40, so on an
				// 800-pixel-wide view a radius of 21 becomes 41. Touches just outside the drawn
				// ring still count as this difference.
				Circle circle = new Circle((minX+maxX)/2, (minY+maxY)/2, radius, radius+width/40);

				circles.add(circle);
				
				findDifferencesGameActivity.allCircles.add(circle);
				
				findDifferencesGameActivity.differenceFind();
			}
		}else{//IS TRANSPARENT
			faileds.add(new Fail(x,y,System.currentTimeMillis()));
			findDifferencesGameActivity.fail();
		}
		
		invalidate();

		// Returning false leaves the touch unconsumed, so other listeners still receive it.
		return false;
	}
	

	/**
	 * Runs on the Timer thread about once a second. Fails older than 1000 ms are removed, and i--
	 * keeps the index on the element that shifted into the freed slot. A redraw message is sent
	 * only if something was removed.
	 */
	private void removeFails(){
		boolean differences = false;
		for(int i=0; i<faileds.size(); i++){
			Fail fail = faileds.elementAt(i);
			if(System.currentTimeMillis()-fail.time>1000){
				faileds.removeElementAt(i--);
				differences = true;
			}
		}
		
		if(differences){
				Message msg = handler.obtainMessage();
		        msg.what = REMOVE_FAIL;
		        handler.sendMessage(msg);        
		}
	}
	
	/**
	 * Uses a square box, not a circle: a point matches when it lies within radiusAux of a circle's
	 * centre on both axes.
	 */
	public boolean isDrawed(int x, int y ){
		
		int size = findDifferencesGameActivity.allCircles.size();
		
		for(int i=0; i<size; i++){
			
			Circle circle = findDifferencesGameActivity.allCircles.get(i);
			int xx = circle.x;
			int yy = circle.y;
			int radiusAux = circle.radiusAux;
			
			if(
				(x >= xx - radiusAux && x <= xx + radiusAux) &&			
				(y >= yy - radiusAux && y <= yy + radiusAux)){
			
				return true;
			}
		
		}
		
		return false;
	}
	
	
	/**
	 * Walks left from x while pixels stay opaque, stopping at 0. Because of the post-decrement,
	 * the result is one past the first transparent pixel: with opaque pixels 101..139, the pixel
	 * at 100 is transparent and the method returns 99. getMaxX would return 141.
	 */
	private int getMinX(int x, int y){
		
		int xAux = x;
		
		int pixel = 0;
		boolean isTransparent = false; 
		
		while(!isTransparent && xAux>0){
			if(differencesBitmap!=null){
				pixel = differencesBitmap.getPixel(xAux--, y);
			}
			isTransparent = ((pixel & 0xFF000000) == 0x00000000); 	
		}
		
		return xAux;
	
	}
	
	private int getMaxX(int x, int y){
		
		int xAux = x;
		
		int pixel = 0;
		boolean isTransparent = false; 
		
		// Mirrors getMinX to the right and stops at width, returning one past the first
		// transparent pixel.
		while(!isTransparent && xAux<width){
			if(differencesBitmap!=null){
				pixel = differencesBitmap.getPixel(xAux++, y);
			}
			isTransparent = ((pixel & 0xFF000000) == 0x00000000); 	
		}
		
		return xAux;
	
	}
	
	private int getMinY(int x, int y){
		
		int yAux = y;
		int pixel = 0;
		boolean isTransparent = false; 
		
		// Same walk as getMinX, but along the column at x.
		while(!isTransparent && yAux>0){
			
			if(differencesBitmap!=null){
				pixel = differencesBitmap.getPixel(x, yAux--);
			}
			isTransparent = ((pixel & 0xFF000000) == 0x00000000); 	
		}
		
		return yAux;
	
	}
	
	private int getMaxY(int x, int y){
		
		int yAux = y;
		int pixel = 0;
		boolean isTransparent = false; 
		
		while(!isTransparent && yAux<height){
			
			if(differencesBitmap!=null){
				pixel = differencesBitmap.getPixel(x, yAux++);
			}
			isTransparent = ((pixel & 0xFF000000) == 0x00000000); 

		}
		
		return yAux;
	
	}
	

	@Override
	protected void onDraw(Canvas canvas){
		
		// Loading here rather than in the constructor is needed because the measured size is only
		// known once layout has run. Both temporary bitmaps are recycled after they are scaled.
		if(!loadedResources){
			
			width = getMeasuredWidth();
			height = getMeasuredHeight();
			
			Bitmap auxDifferences = BitmapFactory.decodeResource(getResources(), differenceBitmapResource);
			differencesBitmap = Bitmap.createScaledBitmap(auxDifferences, width, height, true);
			auxDifferences.recycle();

			Bitmap auxFail = BitmapFactory.decodeResource(getResources(), R.drawable.fail);
			// The fail icon is a square of one tenth of the view width, drawn centred on the touch
			// point.
			failWidth = width/10;
			failHeight = width/10;
			failBitmap = Bitmap.createScaledBitmap(auxFail, failWidth, failHeight, true);
			auxFail.recycle();

			loadedResources = true;
		}

		
		super.onDraw(canvas);
		
		for(int i=0; i<circles.size(); i++){
			canvas.drawCircle(circles.get(i).x, circles.get(i).y, circles.get(i).radius, circlesPaint);
		}
		
		// Held while drawing, so the Timer thread's removeFails cannot shrink the list meanwhile.
		synchronized(faileds){
			for(int i=0; i<faileds.size(); i++){
				Fail fail = faileds.elementAt(i);
				canvas.drawBitmap(failBitmap, fail.x-failWidth/2, fail.y-failHeight/2, null);
			}
		}

		
	}

	/**
	 * Scans the mask on a 5-pixel grid, one column at a time, and circles the first opaque point
	 * not already covered by a circle. It reports that point as found and stops, so each call
	 * finds at most one difference; spots smaller than the grid step can be missed.
	 */
	public void findDifferenceInPngBitmap() {
		
		int i = 0;
		int j = 0;
		
		boolean foundDifferente = false;
		while(i<width && !foundDifferente){

			while(j<height && !foundDifferente){
				
				int pixel = differencesBitmap.getPixel(i, j);
				boolean isTransparent = ((pixel & 0xFF000000) == 0x00000000); 
				
				if(!isTransparent){
					
					if(!isDrawed(i, j)){
						
						int minX = getMinX(i,j);
						int maxX = getMaxX(i,j);
						int minY = getMinY(i,j);
						int maxY = getMaxY(i,j);
						
						int radius;
						if((maxX-minX)>(maxY-minY)){
							radius = (maxX-minX)/2;
						}
						else{
							radius = (maxY-minY)/2;
						}
				
						Circle circle = new Circle((minX+maxX)/2, (minY+maxY)/2, radius, radius+width/40);

						circles.add(circle);
						
						findDifferencesGameActivity.allCircles.add(circle);
						
						foundDifferente = true;
						
						findDifferencesGameActivity.differenceFind();
					}
				}
					
				j+=5;
			}
			i+=5;
			// The row index is reset only here, so each new column is scanned from the top.
			j=0;
		}
	}
}
