/*
 * Binds an array of MediaDetails to list rows, one row per array entry. Recycled rows are reused
 * through a MediaHolder kept in each row's tag, so child views are looked up only once per
 * inflated row. One position, 0 at the start, gets a faint white background; setSelectedPosition
 * moves the highlight and refreshes the list.
 */
package com.brilerex.craborchardbaptistchurch;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class MediaArrayAdapter extends ArrayAdapter<MediaDetails> {

	Context context;
	int layoutResourceId;
	MediaDetails data[] = null;
	private int selectedPos = 0;

	public MediaArrayAdapter(Context context, int layoutResourceId,
			MediaDetails[] data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		MediaHolder holder = null;

		if (row == null) {
			// The context must be an Activity, or this cast throws ClassCastException.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new MediaHolder();
			holder.imgIcon = (ImageView) row.findViewById(R.id.symbol);
			holder.title = (TextView) row.findViewById(R.id.title);

			holder.message = (TextView) row.findViewById(R.id.message);
			holder.date = (TextView) row.findViewById(R.id.date);

			row.setTag(holder);
		} else {
			holder = (MediaHolder) row.getTag();
		}

		MediaDetails details = data[position];

		holder.imgIcon.setImageResource(details.icon);

		holder.title.setText(details.title);
		
		// Both branches set a color because a recycled row keeps the background from the position
		// it last showed.
		if( selectedPos == position){
		      row.setBackgroundColor(Color.argb(20, 255, 255, 255)); 
		}else{
		      row.setBackgroundColor(Color.TRANSPARENT); 
		}



		holder.message.setText(details.message);

		holder.date.setText(details.date);
		return row;
	}
	
	 public void setSelectedPosition(int pos){
	      selectedPos = pos;
	      // inform the view of this change
	      notifyDataSetChanged();
	   }
  
   public int getSelectedPosition(){
      return selectedPos;
   }

	/**
	 * Caches one row's four child views, filled when the row is first inflated.
	 */
	static class MediaHolder {
		ImageView imgIcon;
		TextView title;
		TextView message;
		TextView date;
	}
}
