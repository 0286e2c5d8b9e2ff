/*
 * Builds the home screen in code: a transparent ScrollView holds a banner and five captioned tiles
 * in two columns, and the whole tree is added to a container from the activity's view hierarchy.
 * The tree is built in onActivityCreated, not onCreateView, because the container is looked up
 * through getActivity(). Clicking the banner or most tiles sends a named broadcast for the host to
 * act on; the prayer tile opens a web page instead. A touch listener on the scroll content turns
 * horizontal swipes into SWIPED_LEFT or SWIPED_RIGHT broadcasts. It uses the static scrolling flag
 * and the scroll offsets taken at touch down and up to reject gestures that were really vertical
 * scrolls.
 */
package com.brilerex.craborchardbaptistchurch;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

public class HomeFragment extends Fragment implements
OnItemClickListener, MediaPlayer.OnCompletionListener, OnTouchListener {
	
	View view;
	ScrollView sv;
	/**
	 * Static, so every instance shares it and other classes can read it; it is reset to false on
	 * each touch down and set true when the gesture is cancelled or the content moved more than 20
	 * pixels.
	 */
	public static boolean scrolling;
	/**
	 * Scroll offsets taken at touch up (scrollPosition) and touch down (oldScroll); only their
	 * difference is used.
	 */
	float scrollPosition = 0;
	float oldScroll = 0;
	/**
	 * Swipe thresholds in pixels, filled in onActivityCreated from density-independent values.
	 */
	int REL_SWIPE_MAX_OFF_PATH;
	int REL_SWIPE_MIN_DISTANCE;
	int REL_SWIPE_THRESHOLD_VELOCITY;
	public android.view.View.OnTouchListener gestureListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with attachToRoot false because the fragment manager adds the returned view to
		// the container itself.
		view = inflater.inflate(R.layout.home_fragment, container, false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		DisplayMetrics dm = getResources().getDisplayMetrics();

		// Converts 120 dp to pixels with rounding: at densityDpi 320, 120 * 320 / 160 + 0.5 =
		// 240.5, truncated to 240 px.
		REL_SWIPE_MIN_DISTANCE = (int)(120.0f * dm.densityDpi / 160.0f + 0.5);
		REL_SWIPE_MAX_OFF_PATH = (int)(250.0f * dm.densityDpi / 160.0f + 0.5);
		REL_SWIPE_THRESHOLD_VELOCITY = (int)(200.0f * dm.densityDpi / 160.0f + 0.5);

		// The container must already be in the activity's view hierarchy; if the id is not found
		// this is null and the addView at the end throws a NullPointerException.
		RelativeLayout addToScroll = (RelativeLayout) getActivity()
				.findViewById(R.id.addToScrollActualMedia);
		sv = new ScrollView(getActivity());
		LayoutParams svParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		sv.setLayoutParams(svParams);
		
		sv.setBackgroundColor(Color.TRANSPARENT);
		
		sv.setVerticalFadingEdgeEnabled(false);
		
		RelativeLayout scrollContainer = new RelativeLayout(getActivity());
		// WRAP_CONTENT height lets the content grow taller than the screen, which gives the
		// ScrollView something to scroll.
		LayoutParams holderParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		scrollContainer.setLayoutParams(holderParams);
		scrollContainer.setBackgroundColor(Color.TRANSPARENT);
		
		// Turns horizontal swipes into tab-switch broadcasts unless the content was scrolled
		scrollContainer.setOnTouchListener(new OnTouchListener() {
			
			int padding = 0;
		    // Finger x at touch down and at the latest move; 0 marks a gesture that has been reset
		    // or cancelled.
		    int initialx = 0;
		    int currentx = 0;

			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					padding = 0;
					scrolling = false;
		            initialx = (int) event.getX();
		            currentx =  (int) event.getX();
		            
		            // The height in these params is MATCH_PARENT (-1), so the integer division
		            // gives the negated scroll offset in pixels; the sign cancels because only the
		            // absolute difference is used at touch up.
		            oldScroll = sv.getScrollY()/sv.getLayoutParams().height;

				}
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
		            currentx =  (int) event.getX();
				}
				// A ScrollView sends ACTION_CANCEL to its child when it takes over the gesture to
				// scroll, so a cancel marks the gesture as a scroll.
				if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					scrolling = true;
					initialx = 0;
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					
					scrollPosition = sv.getScrollY()/sv.getLayoutParams().height;
					
					if(scrolling){
						Log.v("Scroll Check", "Was Scrolling");
					}
					
					float scrollDiff = scrollPosition - oldScroll;
					
					if(scrollDiff < 0){
						scrollDiff = -scrollDiff;
					}
					
					// More than 20 pixels of scrolling between down and up counts as a scroll even
					// if no cancel arrived.
					if(scrollDiff>20){
						scrolling = true;
					}
					
					
					if(initialx == 0){
						Log.v("Returned", "Falsed");
					}
					
					// Example with a 240 px minimum: down at x=600 and last move at x=300 gives
					// 300 > 240, so SWIPED_LEFT is sent, the state is reset and the event is
					// consumed.
					if(initialx - currentx > REL_SWIPE_MIN_DISTANCE && !scrolling){
						Intent intent = new Intent();
						intent.setAction("SWIPED_LEFT");
						getActivity().sendBroadcast(intent);
						padding = 0;
			            initialx = 0;
			            currentx = 0;
			            return true;
					}
					else if(-initialx + currentx > REL_SWIPE_MIN_DISTANCE && !scrolling){
						Log.v("Swiped Right", "Media Swiped Right");
						Intent intent = new Intent();
						intent.setAction("SWIPED_RIGHT");
						getActivity().sendBroadcast(intent);
						padding = 0;
			            initialx = 0;
			            currentx = 0;
			            return true;

					}
					
					if(scrolling){
						Log.v("Flipped Scrolling", "Flipped");
					}
					// Resets the tracked positions so the next gesture starts clean.
					padding = 0;
		            initialx = 0;
		            currentx = 0;

				}
				// Returning true for every event, including down, keeps this view receiving the
				// rest of the gesture; returning false on down would stop the move and up events
				// from arriving here.
				return true;
			}
		});
		
		// A ScrollView takes a single child, so the banner and all tiles go into scrollContainer.
		sv.addView(scrollContainer);

		Resources r = getActivity().getResources();
		float density = r.getDisplayMetrics().density;

		
		ImageView topBanner = new ImageView(getActivity());
		// Ids 200 to 204 are what the RelativeLayout rules below refer to when placing tiles
		// relative to each other.
		topBanner.setId(200);
		// Banner height keeps a 150:320 ratio to screen width: a width of 720 gives 150 * 720 /
		// 320 = 337 px, multiplying before dividing to limit integer truncation.
		LayoutParams bannerParams = new LayoutParams(LayoutParams.FILL_PARENT, 
				150*MainActivity.Measuredwidth/320);
		
		topBanner.setImageResource(R.drawable.topbanner_tile);

		topBanner.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				final Intent intent = new Intent();
				intent.setAction("HOME_TO_CONNECT");
				getActivity().sendBroadcast(intent);
			}
		});
		topBanner.setAdjustViewBounds(true);
		topBanner.setScaleType(ScaleType.FIT_XY);
		
		scrollContainer.addView(topBanner, bannerParams);
		
		RelativeLayout sermonsRelative = new RelativeLayout(getActivity());
		sermonsRelative.setId(201);
		
		// Each tile is 1 dp narrower than half the width to leave room for the 2 dp gap: at
		// density 2 and width 720, tiles are 358 px and 358 + 4 + 358 = 720.
		int subtracter = (int) (1 * density);
		int topMargin = (int) (2 * density);
		
		LayoutParams items = new LayoutParams(MainActivity.Measuredwidth/2-subtracter,
		MainActivity.Measuredwidth/2-subtracter);
	
	items.setMargins(0, topMargin, 0, 0);

// Left column, first row: directly under the banner.
items.addRule(RelativeLayout.BELOW, 200);
		
		sermonsRelative.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				final Intent intent = new Intent();
				intent.setAction("HOME_TO_MEDIA");
				getActivity().sendBroadcast(intent);
			}
		});
		
		ImageView sermonsTile = new ImageView(getActivity());
		LayoutParams imgParams = new LayoutParams(LayoutParams.FILL_PARENT, 
				LayoutParams.FILL_PARENT);
		
		sermonsTile.setImageResource(R.drawable.audio_sermons_tile);

		sermonsTile.setAdjustViewBounds(true);
		sermonsTile.setScaleType(ScaleType.FIT_XY);
		
		sermonsRelative.addView(sermonsTile, imgParams);
		
		
		// Caption bar 40 dp tall, pinned to the bottom of the tile over its image.
		TextView sermonsTV = new TextView(getActivity());
		
		int tvHeight = (int) (40 * density);
		LayoutParams tvParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				tvHeight);
		
		sermonsTV.setText("SERMONS");

		sermonsTV.setGravity(Gravity.CENTER);
		
		// ARGB value: alpha 0x80 (about half opacity) over black, so the tile image shows through
		// behind the white text.
		sermonsTV.setBackgroundColor(Color.parseColor("#80000000"));
		sermonsTV.setTextColor(Color.WHITE);
		
		// Size in dp, so it scales with screen density but not with the user's font size setting.
		sermonsTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP,28);

		tvParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		sermonsRelative.addView(sermonsTV, tvParams);
		
		
		scrollContainer.addView(sermonsRelative,items);
		
		
		RelativeLayout bibleRelative = new RelativeLayout(getActivity());
		bibleRelative.setId(202);
		
		LayoutParams itemsRead = new LayoutParams(MainActivity.Measuredwidth/2-subtracter,
		MainActivity.Measuredwidth/2-subtracter);
		
		itemsRead.setMargins(0, topMargin, 0, 0);
		// Left column, second row: under the sermons tile.
		itemsRead.addRule(RelativeLayout.BELOW, 201);
		bibleRelative.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				// Clears the static flag in MainActivity before the broadcast is sent.
				MainActivity.viewedBibleFromMedia = false;
				final Intent intent = new Intent();
				intent.setAction("HOME_TO_BIBLE");
				getActivity().sendBroadcast(intent);
			}
		});
		
		ImageView readingTile = new ImageView(getActivity());
		LayoutParams imgParamsRead = new LayoutParams(LayoutParams.FILL_PARENT, 
				LayoutParams.FILL_PARENT);
		
		readingTile.setImageResource(R.drawable.bible_reading_plan_tile);

		readingTile.setAdjustViewBounds(true);
		readingTile.setScaleType(ScaleType.FIT_XY);
		
		bibleRelative.addView(readingTile, imgParamsRead);
		
		
		TextView readingTV = new TextView(getActivity());
		
		LayoutParams tvParamsRead = new LayoutParams(LayoutParams.MATCH_PARENT,
				tvHeight);
		
		readingTV.setText("READING");
		readingTV.setGravity(Gravity.CENTER);
		readingTV.setBackgroundColor(Color.parseColor("#80000000"));
		readingTV.setTextColor(Color.WHITE);
		readingTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP,28);
		tvParamsRead.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		bibleRelative.addView(readingTV, tvParamsRead);
		
		scrollContainer.addView(bibleRelative,itemsRead);
		
		RelativeLayout calendarRelative = new RelativeLayout(getActivity());
		calendarRelative.setId(203);
		
		// The calendar tile spans two rows: at the example sizes its height is 358 * 2 + 4 = 720,
		// matching the sermons tile, the gap and the reading tile beside it.
		LayoutParams calTile = new LayoutParams(MainActivity.Measuredwidth/2-subtracter,
		(MainActivity.Measuredwidth/2-subtracter)*2+topMargin);
	
	calTile.setMargins(0, topMargin, 0, 0);

calTile.addRule(RelativeLayout.BELOW, 200);
calTile.addRule(RelativeLayout.RIGHT_OF, 201);
// This call replaces the margins set two lines above; its left margin is the gap between the two
// columns.
calTile.setMargins(topMargin, topMargin, 0, 0);
		
		calendarRelative.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				final Intent intent = new Intent();
				intent.setAction("HOME_TO_EVENTS");
				getActivity().sendBroadcast(intent);
			}
		});
		

		ImageView calendarTile = new ImageView(getActivity());
		LayoutParams calParams = new LayoutParams(LayoutParams.FILL_PARENT, 
				LayoutParams.FILL_PARENT);
		
		calendarTile.setImageResource(R.drawable.calendar_tile);

		calendarTile.setAdjustViewBounds(true);
		calendarTile.setScaleType(ScaleType.FIT_XY);
		
		calendarRelative.addView(calendarTile, calParams);
		
		
		TextView calendarTV = new TextView(getActivity());
		
		LayoutParams calTVParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				tvHeight);			
		
		calendarTV.setText("CALENDAR");
		calendarTV.setGravity(Gravity.CENTER);
		calendarTV.setBackgroundColor(Color.parseColor("#80000000"));
		calendarTV.setTextColor(Color.WHITE);
		calendarTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP,28);
		calTVParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		calendarRelative.addView(calendarTV, calTVParams);
		
		
		scrollContainer.addView(calendarRelative,calTile);

		RelativeLayout notesRelative = new RelativeLayout(getActivity());
		notesRelative.setId(204);
		
		LayoutParams notesTile = new LayoutParams(MainActivity.Measuredwidth/2-subtracter,
				MainActivity.Measuredwidth/2-subtracter);
		
		notesTile.setMargins(0, topMargin, 0, 0);
		
	// Left column, third row: under the reading tile.
	notesTile.addRule(RelativeLayout.BELOW, 202);
		
	notesRelative.setOnClickListener(new OnClickListener() {
		
		public void onClick(View arg0) {
			final Intent intent = new Intent();
			intent.setAction("HOME_TO_NOTES");
			getActivity().sendBroadcast(intent);
		}
	});
	
	ImageView notesTileImage = new ImageView(getActivity());
	LayoutParams notesParams = new LayoutParams(LayoutParams.FILL_PARENT, 
			LayoutParams.FILL_PARENT);
	
	notesTileImage.setImageResource(R.drawable.sermon_notes_tile);

	notesTileImage.setAdjustViewBounds(true);
	notesTileImage.setScaleType(ScaleType.FIT_XY);
	
	notesRelative.addView(notesTileImage, notesParams);
	
	
	TextView notesTV = new TextView(getActivity());
	
	LayoutParams notesTVParams = new LayoutParams(LayoutParams.MATCH_PARENT,
			tvHeight);			
	
	notesTV.setText("NOTES");
	notesTV.setGravity(Gravity.CENTER);
	notesTV.setBackgroundColor(Color.parseColor("#80000000"));
	notesTV.setTextColor(Color.WHITE);
	notesTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP,28);
	notesTVParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

	notesRelative.addView(notesTV, notesTVParams);
	
	
	scrollContainer.addView(notesRelative,notesTile);


	final RelativeLayout prayerRelative = new RelativeLayout(getActivity());
	prayerRelative.setId(204);
	
	final LayoutParams extraTile = new LayoutParams(MainActivity.Measuredwidth/2-subtracter,
			MainActivity.Measuredwidth/2-subtracter);
	// Right column under the calendar: being below the reading tile with the same top margin lines
	// it up with the notes tile, since the calendar ends at the same height as the reading tile.
	extraTile.setMargins(topMargin, topMargin, 0, 0);
	extraTile.addRule(RelativeLayout.BELOW, 202);
	extraTile.addRule(RelativeLayout.RIGHT_OF, 201);

	prayerRelative.setOnClickListener(new OnClickListener() {

		public void onClick(View arg0) {
			// Opens the page in whatever app handles ACTION_VIEW for the URL; if none is
			// installed, startActivity throws ActivityNotFoundException.
			Intent myIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://church.example/prayer/"));
			startActivity(myIntent);
		}
	});

    final ImageView prayerTile = new ImageView(getActivity());
    final LayoutParams prayerParams = new LayoutParams(LayoutParams.FILL_PARENT,
            LayoutParams.FILL_PARENT);

    prayerTile.setImageResource(R.drawable.prayer_request_tile);

    prayerTile.setAdjustViewBounds(true);
    prayerTile.setScaleType(ScaleType.FIT_XY);

    prayerRelative.addView(prayerTile, prayerParams);


    final TextView prayerTV = new TextView(getActivity());

    final RelativeLayout.LayoutParams prayerTVParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, tvHeight);
    prayerTV.setText("PRAYER");
    prayerTV.setGravity(Gravity.CENTER);
    prayerTV.setBackgroundColor(Color.parseColor("#80000000"));
    prayerTV.setTextColor(Color.WHITE);
    prayerTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP,28);

    prayerTVParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

    prayerRelative.addView(prayerTV, prayerTVParams);


    scrollContainer.addView(prayerRelative,extraTile);

		// Attaching the scroll view last puts the finished tree on screen in one step.
		addToScroll.addView(sv);

	}

	/**
	 * Empty implementations of the declared listener interfaces.
	 */
	public void onItemClick(final AdapterView<?> parent, final View v, int position,
			final long id) {
	}
	
	public void onCompletion(MediaPlayer mp) {
	}

	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves events unconsumed for any view this listener is set on.
		return false;
	}

}
