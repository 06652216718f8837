/*
 * Adapts the level-id and picture arrays built by LevelActivity to grid cells, one image cell per
 * level. getItemId returns the level id, which the grid's click listener receives as its id
 * argument, and getView reuses a recycled cell when it is given one, only swapping its background
 * picture.
 */
package ar.rallarix.finddifferencesbarbie2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class LevelAdapter extends BaseAdapter {
	private Context mContext;
    int [] idLevels;
    int [] images;
	
    public LevelAdapter(Context c,int [] idLevels,int [] images) {
    	this.mContext=c;
   
    	this.idLevels=idLevels;
    	this.images=images;
    	
    }
    
	@Override
	public int getCount() {
		return idLevels.length;
	}
	
	@Override
	public Object getItem(int position) {
		// Returns the boxed position; callers rely on getItemId for the level id.
		return position;
	}

	@Override
	public long getItemId(int position) {
	
		return idLevels[position];
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {  
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT));
		} else {
			imageView = (ImageView) convertView;
		}
		// The picture is set as the background resource, so a reused cell drops the previous
		// level's picture.
		imageView.setBackgroundResource(images[position]);
		return imageView;
	}
}
