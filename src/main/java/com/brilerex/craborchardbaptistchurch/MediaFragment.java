/*
 * Shows a scrollable list of sermon series as a fragment and reports the user's choices and swipes
 * to the host activity as broadcasts. onActivityCreated adds a loading spinner and, once
 * PodcastService.gotAllSermonInfo is true, builds a ScrollView holding a portrait-only header with
 * two image buttons and one row per entry of MainActivity.seriesBitmapArray (entry index 1 is the
 * bitmap, index 2 the title). refreshPlayer rebuilds that list in place, blankList empties it, and
 * changeImages swaps row bitmaps through the static imageViews list. All touch listeners share the
 * static scrolling flag and the oldScroll/scrollPosition fields. Because of this,
 * onActivityCreated must run before the other public methods.
 */
package com.brilerex.craborchardbaptistchurch;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that builds its list in code into views owned by the host activity's layout. Its
 * MediaPlayer, item-click and fragment-level touch callbacks do no work beyond consuming the
 * touch.
 */
public class MediaFragment extends Fragment
implements AdapterView.OnItemClickListener, MediaPlayer.OnCompletionListener, View.OnTouchListener{

	/**
	 * Reused by getTimeString: it is cleared on each call instead of being reallocated.
	 */
	StringBuffer buf;	
	MediaController mediaController;
	ProgressBar loadingSpinner, timeline;

	TextView currentTime, endTime, title;

	ImageView pauseButton, playButton, playPauseButton;
	ScrollView sv;
	/**
	 * Shared by every touch listener in this class. ACTION_DOWN resets it to false. ACTION_CANCEL
	 * sets it, as does a scroll of more than 20 between down and up. While it is set, no swipe is
	 * broadcast.
	 */
	public static boolean scrolling;

	ImageView slider;
	boolean timerCreated, preparing, fragmentHidden; 
	/**
	 * One ImageView per series row, in the same order as MainActivity.seriesBitmapArray.
	 * changeImages relies on index i here matching index i there.
	 */
	public static List<ImageView> imageViews;

	public View.OnTouchListener gestureListener;
	ImageView readingButton;
	ImageView bulletinButton;

	/**
	 * Pixel thresholds scaled from density-independent values. Only REL_SWIPE_MIN_DISTANCE is read
	 * by the swipe listeners, as the minimum horizontal travel.
	 */
	int REL_SWIPE_MIN_DISTANCE,
	REL_SWIPE_MAX_OFF_PATH, REL_SWIPE_THRESHOLD_VELOCITY;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		// Kept in a field as well as returned.
		view = inflater.inflate(R.layout.media_fragment, container, false);
		return view;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
			try{
				ImageView shadowImage = (ImageView) getActivity().findViewById(1501);
				shadowImage.setVisibility(View.GONE);
			}catch(Exception e){
				Log.v("Couldn't hide shadow", "No shadow hidden");
			}
			try{
				RelativeLayout currentSeriesLayout = (RelativeLayout) getActivity().findViewById(4000);
				currentSeriesLayout.setVisibility(View.GONE);
			}catch(Exception e){

			}
		}else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			try{
				ImageView shadowImage = (ImageView) getActivity().findViewById(1501);
				shadowImage.setVisibility(View.VISIBLE);
			}catch(Exception e){
				Log.v("Couldn't unhide shadow", "No shadow unhidden");
			}
			try{
				RelativeLayout currentSeriesLayout = (RelativeLayout) getActivity().findViewById(4000);
				currentSeriesLayout.setVisibility(View.VISIBLE);
			}catch(Exception e){

			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		FlurryAgent.logEvent("Opened_Resources");
		// The list is replaced on each creation, so rows from an earlier build are not indexed by
		// changeImages.
		MainActivity.inDownloaded = false;
		imageViews = new ArrayList<ImageView>();

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Converts to pixels with rounding: at densityDpi 320, 120 × 320 / 160 + 0.5 = 240.5,
		// which truncates to 240 px.
		REL_SWIPE_MIN_DISTANCE = (int)(120.0f * dm.densityDpi / 160.0f + 0.5);
		REL_SWIPE_MAX_OFF_PATH = (int)(250.0f * dm.densityDpi / 160.0f + 0.5);
		REL_SWIPE_THRESHOLD_VELOCITY = (int)(200.0f * dm.densityDpi / 160.0f + 0.5);

		RelativeLayout mainLayout = (RelativeLayout) getActivity().findViewById(R.id.mainLayout);

		ContextThemeWrapper newContext = null;

		// Holo dialog theme from API 11, plain light theme before that. This context only styles
		// the spinner.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			newContext = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		}else{
			newContext = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Light_NoTitleBar);
		}

		loadingSpinner = new ProgressBar(newContext);
		LayoutParams pbParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		pbParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// The spinner starts visible. If sermon info has not arrived, nothing below runs and it
		// stays visible.
		mainLayout.addView(loadingSpinner, pbParams);

		if(PodcastService.gotAllSermonInfo){
			// The empty-list message is hidden only when there is at least one series to show.
			if(MainActivity.seriesBitmapArray.size()>0){
				try{
					ImageView blankTextView = (ImageView) getActivity().findViewById(R.id.mediaDownloadMessage);
					blankTextView.setVisibility(View.GONE);
				}catch(Exception e){

				}
			}

			loadingSpinner.setVisibility(View.INVISIBLE);



			final RelativeLayout addToScrollLayout = (RelativeLayout) getActivity().findViewById(R.id.addToScrollActualMedia);

			sv = new ScrollView(getActivity());
			RelativeLayout.LayoutParams loadparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			sv.setLayoutParams(loadparams);
			sv.setBackgroundColor(Color.TRANSPARENT);
			sv.setVerticalFadingEdgeEnabled(false);

			final LinearLayout layout = new LinearLayout(getActivity());
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(layoutParams);
			layout.setBackgroundColor(Color.TRANSPARENT);
			layout.setOrientation(LinearLayout.VERTICAL);
			// Detects horizontal swipes and broadcasts them unless the list was scrolled
			layout.setOnTouchListener(new View.OnTouchListener(){
				private int padding = 0;
				private int initialx = 0;
				private int currentx = 0;
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						this.padding = 0;
						scrolling = false;
						this.initialx = (int) event.getX();
						this.currentx = (int) event.getX();

						// The ScrollView's params height here is MATCH_PARENT (-1), so this
						// integer division yields the negated scroll offset in pixels. For
						// example, scrollY 150 gives -150.
						oldScroll = (sv.getScrollY()/sv.getLayoutParams().height);
					}

					if(event.getAction() == MotionEvent.ACTION_MOVE){
						this.currentx = (int) event.getX();
					}

					// A cancel arrives when the ScrollView takes over the gesture to scroll. The
					// gesture is marked as scrolling and the start x is zeroed.
					if(event.getAction() == MotionEvent.ACTION_CANCEL){
						scrolling = true;
						this.initialx = 0;
					}

					if(event.getAction() == MotionEvent.ACTION_UP){
						// Read the same way as at ACTION_DOWN. For example, scrollY 140 after 150
						// gives a difference of 10, which stays under 20, so the gesture still
						// counts as a possible swipe.
						scrollPosition = (sv.getScrollY()/sv.getLayoutParams().height);
						if(scrolling){
							Log.v("Scroll Check", "Was Scrolling");
						}
						float scrollDifference = scrollPosition-oldScroll;
						if(scrollDifference<0){
							scrollDifference = scrollDifference*-1;
						}
						if(scrollDifference > 20){
							scrolling = true;
						}
						if(this.initialx == 0){
							Log.v("Returned", "Falsed");
						}
						// Leftward travel: with a 240 px threshold, a touch down at x 400 and up
						// at x 100 gives 300, so SWIPED_LEFT is sent and the gesture ends here.
						if(this.initialx-this.currentx> REL_SWIPE_MIN_DISTANCE && !scrolling){
							//Left Swipe Called
							Intent intent = new Intent();
							intent.setAction("SWIPED_LEFT");
							getActivity().sendBroadcast(intent);
							this.padding = 0;
							this.initialx = 0;
							this.currentx = 0;
							return true;
						}
						// Mirror test for rightward travel. Both cannot pass at once, since one
						// difference is the negation of the other.
						if((-this.initialx)+this.currentx >REL_SWIPE_MIN_DISTANCE && !scrolling){
							Log.v("Swiped Right", "Media Swiped Right");
							Intent intent = new Intent();
							intent.setAction("SWIPED_RIGHT");
							getActivity().sendBroadcast(intent);
							this.padding = 0;
							this.initialx = 0;
							this.currentx = 0;
							return true;
						}

						if(scrolling){
							Log.v("Flipped Scrolling", "Flipped");
						}
						// Reset so that a following gesture without an ACTION_DOWN starts from
						// zero.
						this.padding = 0;
						this.initialx = 0;
						this.currentx = 0;
					}

					return true;
				}
			});

			this.sv.addView(layout);

			// Measuredwidth is the screen's portrait width. In landscape the two sides are
			// swapped, so header sizes stay the same in either orientation.
			int Measuredwidth = 0;
    	    int Measuredheight = 0;
    	    Point size = new Point();
    	    WindowManager w = getActivity().getWindowManager();

    	    // Display.getSize exists from API 13. Older devices use the separate width and height
    	    // getters.
    	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
    	        w.getDefaultDisplay().getSize(size);
    	        if(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
	        	      Measuredwidth = size.x;
	        	      Measuredheight = size.y;
        	    }else{
        	    	Measuredwidth = size.y;
	        	    Measuredheight = size.x;
        	    }
    	    }else{
    	        Display d = w.getDefaultDisplay(); 
    	        if(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
	    	        Measuredwidth = d.getWidth();
	    	        Measuredheight = d.getHeight();
        	    }else{
        	    	Measuredwidth = d.getHeight();
    	    	    Measuredheight = d.getWidth();
        	    }
    	    }


			float density = getActivity().getResources().getDisplayMetrics().density;

			if(MainActivity.seriesBitmapArray.size()>0){
				RelativeLayout currentSeriesLayout = new RelativeLayout(getActivity());
				// Header height is 93/320 of the width: at 720 px wide, 93 × 720 / 320 = 209.25,
				// so 209 px.
				LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (93*Measuredwidth)/320);
				currentSeriesLayout.setBackgroundColor(Color.parseColor("#CCCCCC"));
				// The same id is looked up in onConfigurationChanged to toggle this row on
				// rotation.
				currentSeriesLayout.setId(4000);

				// Built hidden in landscape so it matches what onConfigurationChanged would do
				// after a rotation.
				if(getActivity().getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT){
					currentSeriesLayout.setVisibility(View.GONE);
				}else{
					currentSeriesLayout.setVisibility(View.VISIBLE);
				}
				layout.addView(currentSeriesLayout, layoutParams2);
				RelativeLayout currentSeriesLayout1 = new RelativeLayout(getActivity());
				// Left half of the header, 50% of the width. Its id 908 lets the right half be
				// placed with RIGHT_OF.
				RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams((int)(Measuredwidth*.5), (93*Measuredwidth)/320);
				currentSeriesLayout1.setId(908);
				currentSeriesLayout1.setBackgroundColor(Color.TRANSPARENT);
				currentSeriesLayout.addView(currentSeriesLayout1, layoutParams3);
				Log.v("Our Measured Width", "Measured Widtgh To Check: " + Measuredwidth);

				readingButton = new ImageView(getActivity());
				// Button is 45% wide and 83/320 of the width tall: at 720 px, that is 324 × 186.
				RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams((int)(Measuredwidth*.45), (83*Measuredwidth)/320);
				// If decoding or rounding throws, the error is swallowed and the button stays
				// without an image but still clickable.
				try{
					Log.v("Technically", "Technically, Current Should show works");
					Bitmap roundedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.reading_media_button);
					roundedBitmap = getRoundedCornerBitmap(roundedBitmap);
					readingButton.setImageBitmap(roundedBitmap);
				}catch(Exception e){

				}
				readingButton.setAdjustViewBounds(true);
				readingButton.setScaleType(ScaleType.FIT_XY);

				readingButton.setOnClickListener(new View.OnClickListener() {
				    public void onClick(View v) {
				    	// The flag is set before the broadcast so the receiver can see the request
				    	// came from this screen.
				    	MainActivity.viewedBibleFromMedia = true;
				    	Intent intent = new Intent();
						intent.setAction("HOME_TO_BIBLE");
						getActivity().sendBroadcast(intent);
				    }
				});
				// Vertical padding is 5/320 of the width: at 720 px, 3600 / 320 = 11.25, so 11 px.
				// The left margin is 3.333% of the width, so 23 px.
				int padding = (5*Measuredwidth)/320;
				layoutParams4.setMargins((int)(Measuredwidth*.03333), padding, (int)(density*.01667), padding);
				currentSeriesLayout1.addView(readingButton, layoutParams4);

				RelativeLayout currentSeriesLayout2 = new RelativeLayout(getActivity());
				RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams((int)(Measuredwidth*.5), (93*Measuredwidth)/320);
				layoutParams5.addRule(RelativeLayout.RIGHT_OF, 908);
				currentSeriesLayout2.setBackgroundColor(Color.TRANSPARENT);
				currentSeriesLayout.addView(currentSeriesLayout2, layoutParams5);
				bulletinButton = new ImageView(getActivity());
				RelativeLayout.LayoutParams layoutParams6 = new RelativeLayout.LayoutParams((int)(Measuredwidth*.45), (83*Measuredwidth)/320);
				try{
					Bitmap roundedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bulletin_media_button);
					roundedBitmap = getRoundedCornerBitmap(roundedBitmap);
					bulletinButton.setImageBitmap(roundedBitmap);
				}catch(Exception e){
					
				}
				bulletinButton.setAdjustViewBounds(true);
				bulletinButton.setScaleType(ScaleType.FIT_XY); 

				bulletinButton.setOnClickListener(new View.OnClickListener() {
				    public void onClick(View v) {
				    	// Opens the link held in MainActivity with whatever app handles
				    	// ACTION_VIEW for that URI.
				    	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(MainActivity.mailChimpLink));
						startActivity(i);   
		
					}
				});
				layoutParams6.setMargins((int)(Measuredwidth*.01667), padding, (int)(density*.03333), padding);
				currentSeriesLayout2.addView(bulletinButton, layoutParams6);

			}else{
				// Without any series the header is skipped and the spinner is shown again above an
				// empty list.
				loadingSpinner.setVisibility(View.VISIBLE);
			}

			// Counts rows so that each row's tag equals its index in seriesBitmapArray. The click
			// handler reads the tag back to find its entry.
			seriesTag = 0;
			for(int i = 0; i< MainActivity.seriesBitmapArray.size(); i++){
				RelativeLayout currentSeriesLayout = new RelativeLayout(getActivity());
				RelativeLayout.LayoutParams layoutParams2;

				if(!MainActivity.isTablet){
					// Row height is 70 dp on phones and 120 dp on tablets: at density 2, that is
					// 140 px or 240 px.
					layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(70*density));
				}else{
					layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(120*density));
				}
				currentSeriesLayout.setBackgroundColor(Color.WHITE);
				currentSeriesLayout.setTag(seriesTag);
				ImageView imageView = new ImageView(getActivity());

				// Every row's image gets id 400. RIGHT_OF is resolved among the children of one
				// RelativeLayout, so the repeat across rows does not clash.
				imageView.setId(400);
				RelativeLayout.LayoutParams layoutParams3;
				if(!MainActivity.isTablet){
					layoutParams3 = new RelativeLayout.LayoutParams((int)(135*density), (int)(70*density));
					
				}else{
					layoutParams3 = new RelativeLayout.LayoutParams((int)(231*density), (int)(119.5*density));

					
				}
				// A -4 px left margin pulls the image slightly past the row's left edge.
				layoutParams3.setMargins(-4,0,0,0);
				imageView.setImageBitmap((Bitmap)MainActivity.seriesBitmapArray.get(i)[1]);
				imageView.setAdjustViewBounds(true);
				imageView.setScaleType(ScaleType.FIT_XY);
				// Added in row order to keep the index pairing that changeImages needs.
				imageViews.add(imageView);
				currentSeriesLayout.addView(imageView, layoutParams3);
				TextView titleText = new TextView(getActivity().getBaseContext());

				RelativeLayout.LayoutParams textParams;
				titleText.setTextColor(Color.BLACK);
				titleText.setSingleLine(true);
				titleText.setEllipsize(TextUtils.TruncateAt.END);
				
				if(!MainActivity.isTablet){
					textParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(60*density));
					titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				}else{
					textParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(60*density));
					titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32);
					
				}
				titleText.setText(MainActivity.seriesBitmapArray.get(i)[2].toString());
				titleText.setTypeface(MainActivity.openSans);
				titleText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				titleText.setPadding((int)(10*density), 0, 0, 0);
				// Places the title to the right of this row's image (id 400) and centres it
				// vertically.
				textParams.addRule(RelativeLayout.RIGHT_OF, 400);
				textParams.addRule(RelativeLayout.CENTER_VERTICAL);
				
				currentSeriesLayout.addView(titleText, textParams);

				View lineView = new View(getActivity());
				// A 1 px light gray divider along the bottom of each row.
				RelativeLayout.LayoutParams lineViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
				lineViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				lineView.setBackgroundColor(Color.LTGRAY);
				currentSeriesLayout.addView(lineView, lineViewParams);


				currentSeriesLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.v("Touched Cell", "Name: " + MainActivity.seriesBitmapArray.get((Integer)v.getTag())[2]);
						// Only logs which podcasts belong to the tapped series. It changes no
						// state.
						for(int i = 0; i< PodcastService.series.size(); i++){
							if(PodcastService.series.get(i).equals(MainActivity.seriesBitmapArray.get((Integer)v.getTag())[2])){
								Log.v("Podcast in Series", PodcastService.titles.get(i) + " is in " + MainActivity.seriesBitmapArray.get((Integer)v.getTag())[2] + " with Video: " +  PodcastService.vimeoLink.get(i));

							}
						}
						// The tag is the row index. The chosen name, index and two derived bitmaps
						// are stored on MainActivity before CHOSE_SERIES is sent, so the receiver
						// can read them.
						MainActivity.chosenSeries = (String) MainActivity.seriesBitmapArray.get((Integer)v.getTag())[2];
						MainActivity.chosenSeriesInt = (Integer) v.getTag();
						// Two forms of the series image are stored: one fitted to a wide banner by
						// scaleBitmap, one with rounded corners.
						MainActivity.currentSeriesBitmap = scaleBitmap((Bitmap) MainActivity.seriesBitmapArray.get(MainActivity.chosenSeriesInt)[1]);
						MainActivity.currentSeriesCorneredBitmap = getRoundedCornerBitmap((Bitmap) MainActivity.seriesBitmapArray.get(MainActivity.chosenSeriesInt)[1]);


						//Let MainActivity know a series was chosen
						Intent intent = new Intent();
						intent.setAction("CHOSE_SERIES");
						getActivity().sendBroadcast(intent);
					}
				});

				// Same swipe detection as the container's listener, but it returns false unless a
				// swipe fired. Returning false lets the row's own touch handling still raise the
				// click. Returning true on a swipe's ACTION_UP keeps that release from also
				// counting as a tap.
				currentSeriesLayout.setOnTouchListener(new View.OnTouchListener(){
					private int padding = 0;
					private int initialx = 0;
					private int currentx = 0;
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction() == MotionEvent.ACTION_DOWN){
							this.padding = 0;
							scrolling = false;
							this.initialx = (int) event.getX();
							this.currentx = (int) event.getX();
							Log.v("Touched Down", "Touched Down in media cell: " + currentx + " " + initialx);
							oldScroll = (sv.getScrollY()/sv.getLayoutParams().height);
						}

						if(event.getAction() == MotionEvent.ACTION_MOVE){
							this.currentx = (int) event.getX();
						}

						if(event.getAction() == MotionEvent.ACTION_CANCEL){
							scrolling = true;
							this.initialx = 0;
						}

						if(event.getAction() == MotionEvent.ACTION_UP){
							Log.v("Touched Up", "Touched Down in media: " + currentx + " " + this.initialx);
							scrollPosition = (sv.getScrollY()/sv.getLayoutParams().height);
							float scrollDifference = scrollPosition-oldScroll;
							if(scrollDifference<0){
								scrollDifference = scrollDifference*-1;
							}
							if(scrollDifference > 20){
								scrolling = true;
							}
							if(this.initialx-this.currentx> REL_SWIPE_MIN_DISTANCE && !scrolling){
								//Left Swipe Called
								Intent intent = new Intent();
								intent.setAction("SWIPED_LEFT");
								getActivity().sendBroadcast(intent);
								this.padding = 0;
								this.initialx = 0;
								this.currentx = 0;
								return true;
							}
							if((-this.initialx)+this.currentx >REL_SWIPE_MIN_DISTANCE && !scrolling){
								//Right Swipe Called
								Intent intent = new Intent();
								intent.setAction("SWIPED_RIGHT");
								getActivity().sendBroadcast(intent);
								this.padding = 0;
								this.initialx = 0;
								this.currentx = 0;
								return true;
							}
							this.padding = 0;
							this.initialx = 0;
							this.currentx = 0;
						}
						return false;
					}
				});
				
				layout.addView(currentSeriesLayout, layoutParams2);	
				seriesTag++;
			}
			// Attached last, so the activity's layout receives the finished list in one step.
			addToScrollLayout.addView(sv);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
	}
	/**
	 * Releases the player and clears the field, so a second call does nothing.
	 */
	public void destroyMediaPlayer(){
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			final int position, long id) {
	}
	Handler handler = new Handler();
	/**
	 * The fragment's own listener consumes every event it gets.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
	
	int progressInt=0;
	int trackPosition=0;
	int positionToSwitchTo=0;
	int locationMovingTo=0;
	int searchSpeed=1000;
	int fastForwardIterations=0;
	int rewindIterations=0;

	int seriesTag;
	/**
	 * Written by every listener at ACTION_DOWN and ACTION_UP. The values are in the pixel units
	 * traced at the first ACTION_DOWN handler.
	 */
	float scrollPosition = 0, oldScroll = 0;
	/**
	 * Formats a duration as hh:mm:ss. For example, 3,725,000 ms gives 1 hour, a remainder of
	 * 125,000 → 2 minutes, then 5,000 → 5 seconds, so "01:02:05". Hours above 99 print with more
	 * digits.
	 */
	private String getTimeString(long millis) {
		if (buf == null)
			buf = new StringBuffer();
		else
			buf.setLength(0);

		int hours = (int) (millis / (1000 * 60 * 60));
		int minutes = (int) ((millis % (1000 * 60 * 60)) / (1000 * 60));
		int seconds = (int) (((millis % (1000 * 60 * 60)) % (1000 * 60)) / 1000);

		buf
		.append(String.format("%02d", hours))
		.append(":").append(String.format("%02d", minutes))
		.append(":").append(String.format("%02d", seconds));

		return buf.toString();
	}
	boolean buffering, playingNow, wasPlaying, fastForwardPressed, rewindPressed, movedSlider, movingSlider;
	String lengthTime, playTime;
	ImageView fastForwardButton, rewindButton;
	RelativeLayout.LayoutParams rlParams;
	ProgressBar preppingPodcastSpinner;
	int timelineWidth;
	VideoView videoView;
	MediaPlayer mediaPlayer;
	View view;

    /**
     * Only records the flag. No view is changed here.
     */
    public void hideFragment(){
		fragmentHidden = true;
	}
	
	/**
	 * Shows the empty-list message, removes the list content and shows the spinner. sv is assigned
	 * only when a list is built by onActivityCreated or refreshPlayer, so one of them must have
	 * done so first.
	 */
	public void blankList(){
		try{
			ImageView blankTextView = (ImageView) getActivity().findViewById(R.id.mediaDownloadMessage);
			blankTextView.setVisibility(View.VISIBLE);
		}catch(Exception e){

		}
		sv.removeAllViews();
		loadingSpinner.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Rebuilds the whole list into a fresh ScrollView that replaces the old one, with the same
	 * layout and gestures as onActivityCreated. If sermon info is still missing, it only shows the
	 * spinner.
	 */
	public void refreshPlayer(){
		// Until sermon info arrives, the existing list is left in place and only the spinner is
		// shown.
		if(!PodcastService.gotAllSermonInfo){
			loadingSpinner.setVisibility(View.VISIBLE);
		}else{
			try{
				ImageView blankTextView = (ImageView) getActivity().findViewById(R.id.mediaDownloadMessage);
				blankTextView.setVisibility(View.GONE);
			}catch(Exception e){

			}
			DisplayMetrics dm = getResources().getDisplayMetrics();
			REL_SWIPE_MIN_DISTANCE = (int)(120.0f * dm.densityDpi / 160.0f + 0.5);
			REL_SWIPE_MAX_OFF_PATH = (int)(250.0f * dm.densityDpi / 160.0f + 0.5);
			REL_SWIPE_THRESHOLD_VELOCITY = (int)(200.0f * dm.densityDpi / 160.0f + 0.5);
			// Emptied before the rows are rebuilt, so the list again holds exactly one view per
			// series in order.
			imageViews.clear();
			loadingSpinner.setVisibility(View.INVISIBLE);
			final RelativeLayout addToScrollLayout = (RelativeLayout) getActivity().findViewById(R.id.addToScrollActualMedia);
			// The old ScrollView is detached before a new one is created, so only one list is on
			// screen.
			addToScrollLayout.removeView(sv);
			sv = new ScrollView(getActivity());
			RelativeLayout.LayoutParams loadparams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			sv.setLayoutParams(loadparams);
			sv.setBackgroundColor(Color.TRANSPARENT);
			sv.setVerticalFadingEdgeEnabled(false);

			final LinearLayout layout = new LinearLayout(getActivity());
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(layoutParams);
			layout.setBackgroundColor(Color.TRANSPARENT);
			layout.setOrientation(LinearLayout.VERTICAL);
			// Detects horizontal swipes and broadcasts them unless the list was scrolled
			layout.setOnTouchListener(new View.OnTouchListener(){
				private int padding = 0;
				private int initialx = 0;
				private int currentx = 0;
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						this.padding = 0;
						scrolling = false;
						this.initialx = (int) event.getX();
						this.currentx = (int) event.getX();

						// Same negated-pixel reading as in onActivityCreated, since the new
						// ScrollView gets MATCH_PARENT params too.
						oldScroll = (sv.getScrollY()/sv.getLayoutParams().height);
					}

					if(event.getAction() == MotionEvent.ACTION_MOVE){
						this.currentx = (int) event.getX();
					}

					if(event.getAction() == MotionEvent.ACTION_CANCEL){
						scrolling = true;
						this.initialx = 0;
					}

					if(event.getAction() == MotionEvent.ACTION_UP){
						scrollPosition = (sv.getScrollY()/sv.getLayoutParams().height);
						if(scrolling){
							Log.v("Scroll Check", "Was Scrolling");
						}
						float scrollDifference = scrollPosition-oldScroll;
						if(scrollDifference<0){
							scrollDifference = scrollDifference*-1;
						}
						if(scrollDifference > 20){
							scrolling = true;
						}
						if(this.initialx == 0){
							Log.v("Returned", "Falsed");
						}
						// Same thresholds as the first build, recomputed above in case the display
						// metrics changed.
						if(this.initialx-this.currentx> REL_SWIPE_MIN_DISTANCE && !scrolling){
							//Left Swipe Called
							Intent intent = new Intent();
							intent.setAction("SWIPED_LEFT");
							getActivity().sendBroadcast(intent);
							this.padding = 0;
							this.initialx = 0;
							this.currentx = 0;
							return true;
						}
						if((-this.initialx)+this.currentx >REL_SWIPE_MIN_DISTANCE && !scrolling){
							Log.v("Swiped Right", "Media Swiped Right");
							Intent intent = new Intent();
							intent.setAction("SWIPED_RIGHT");
							getActivity().sendBroadcast(intent);
							this.padding = 0;
							this.initialx = 0;
							this.currentx = 0;
							return true;
						}

						if(scrolling){
							Log.v("Flipped Scrolling", "Flipped");
						}
						this.padding = 0;
						this.initialx = 0;
						this.currentx = 0;
					}

					return true;
				}
			});

			this.sv.addView(layout);

			int Measuredwidth = 0;
    	    int Measuredheight = 0;
    	    Point size = new Point();
    	    WindowManager w = getActivity().getWindowManager();

    	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
    	        w.getDefaultDisplay().getSize(size);
    	        if(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
	        	      Measuredwidth = size.x;
	        	      Measuredheight = size.y;
        	    }else{
        	    	Measuredwidth = size.y;
	        	    Measuredheight = size.x;
        	    }
    	    }else{
    	        Display d = w.getDefaultDisplay(); 
    	        if(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
	    	        Measuredwidth = d.getWidth();
	    	        Measuredheight = d.getHeight();
        	    }else{
        	    	Measuredwidth = d.getHeight();
    	    	    Measuredheight = d.getWidth();
        	    }
    	    }


			float density = getActivity().getResources().getDisplayMetrics().density;
			// With no series, no header is built. Unlike onActivityCreated, the spinner stays
			// hidden, since it was made invisible above.
			if(MainActivity.seriesBitmapArray.size()>0){
				RelativeLayout currentSeriesLayout = new RelativeLayout(getActivity());
				LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (93*Measuredwidth)/320);
				currentSeriesLayout.setBackgroundColor(Color.parseColor("#CCCCCC"));
				currentSeriesLayout.setId(4000);

				if(getActivity().getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT){
					currentSeriesLayout.setVisibility(View.GONE);
				}else{
					currentSeriesLayout.setVisibility(View.VISIBLE);
				}
				layout.addView(currentSeriesLayout, layoutParams2);
				RelativeLayout currentSeriesLayout1 = new RelativeLayout(getActivity());
				RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams((int)(Measuredwidth*.5), (93*Measuredwidth)/320);
				currentSeriesLayout1.setId(908);
				currentSeriesLayout1.setBackgroundColor(Color.TRANSPARENT);
				currentSeriesLayout.addView(currentSeriesLayout1, layoutParams3);
				
				readingButton = new ImageView(getActivity());
				RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams((int)(Measuredwidth*.45), (83*Measuredwidth)/320);
				try{
					Log.v("Technically", "Technically, Current Should show works");
					Bitmap roundedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.reading_media_button);
					roundedBitmap = getRoundedCornerBitmap(roundedBitmap);
					readingButton.setImageBitmap(roundedBitmap);
				}catch(Exception e){

				}
				readingButton.setAdjustViewBounds(true);
				readingButton.setScaleType(ScaleType.FIT_XY);

				readingButton.setOnClickListener(new View.OnClickListener() {
				    public void onClick(View v) {
				    	MainActivity.viewedBibleFromMedia = true;
				    	Intent intent = new Intent();
						intent.setAction("HOME_TO_BIBLE");
						getActivity().sendBroadcast(intent);
				    }
				});
				// Same sizing as the first build: at 720 px wide, the padding is 11 px and each
				// button is 324 × 186.
				int padding = (5*Measuredwidth)/320;
				layoutParams4.setMargins((int)(Measuredwidth*.03333), padding, (int)(density*.01667), padding);
				currentSeriesLayout1.addView(readingButton, layoutParams4);

				RelativeLayout currentSeriesLayout2 = new RelativeLayout(getActivity());
				RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams((int)(Measuredwidth*.5), (93*Measuredwidth)/320);
				layoutParams5.addRule(RelativeLayout.RIGHT_OF, 908);
				currentSeriesLayout2.setBackgroundColor(Color.TRANSPARENT);
				currentSeriesLayout.addView(currentSeriesLayout2, layoutParams5);
				bulletinButton = new ImageView(getActivity());
				RelativeLayout.LayoutParams layoutParams6 = new RelativeLayout.LayoutParams((int)(Measuredwidth*.45), (83*Measuredwidth)/320);
				try{
					Bitmap roundedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bulletin_media_button);
					roundedBitmap = getRoundedCornerBitmap(roundedBitmap);
					bulletinButton.setImageBitmap(roundedBitmap);
				}catch(Exception e){
					
				}
				bulletinButton.setAdjustViewBounds(true);
				bulletinButton.setScaleType(ScaleType.FIT_XY); 

				bulletinButton.setOnClickListener(new View.OnClickListener() {
				    public void onClick(View v) {
				    	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(MainActivity.mailChimpLink));
						startActivity(i);   
		
					}
				});
				layoutParams6.setMargins((int)(Measuredwidth*.01667), padding, (int)(density*.03333), padding);
				currentSeriesLayout2.addView(bulletinButton, layoutParams6);

			}

			// Restarted at zero so that the new rows' tags match seriesBitmapArray indexes again.
			seriesTag = 0;
			for(int i = 0; i< MainActivity.seriesBitmapArray.size(); i++){
				RelativeLayout currentSeriesLayout = new RelativeLayout(getActivity());
				RelativeLayout.LayoutParams layoutParams2;

				if(!MainActivity.isTablet){
					layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(70*density));
				}else{
					layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(120*density));
				}
				currentSeriesLayout.setBackgroundColor(Color.WHITE);
				currentSeriesLayout.setTag(seriesTag);
				ImageView imageView = new ImageView(getActivity());

				imageView.setId(400);
				RelativeLayout.LayoutParams layoutParams3;
				if(!MainActivity.isTablet){
					layoutParams3 = new RelativeLayout.LayoutParams((int)(135*density), (int)(70*density));
					
				}else{
					layoutParams3 = new RelativeLayout.LayoutParams((int)(231*density), (int)(119.5*density));

					
				}
				layoutParams3.setMargins(-4,0,0,0);
				imageView.setImageBitmap((Bitmap)MainActivity.seriesBitmapArray.get(i)[1]);
				imageView.setAdjustViewBounds(true);
				imageView.setScaleType(ScaleType.FIT_XY);
				imageViews.add(imageView);
				currentSeriesLayout.addView(imageView, layoutParams3);
				TextView titleText = new TextView(getActivity().getBaseContext());

				RelativeLayout.LayoutParams textParams;
				titleText.setTextColor(Color.BLACK);
				titleText.setSingleLine(true);
				titleText.setEllipsize(TextUtils.TruncateAt.END);
				
				if(!MainActivity.isTablet){
					textParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(60*density));
					titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
				}else{
					textParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(60*density));
					titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32);
					
				}
				titleText.setText(MainActivity.seriesBitmapArray.get(i)[2].toString());
				titleText.setTypeface(MainActivity.openSans);
				titleText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				titleText.setPadding((int)(10*density), 0, 0, 0);
				textParams.addRule(RelativeLayout.RIGHT_OF, 400);
				textParams.addRule(RelativeLayout.CENTER_VERTICAL);
				
				currentSeriesLayout.addView(titleText, textParams);

				View lineView = new View(getActivity());
				RelativeLayout.LayoutParams lineViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
				lineViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				lineView.setBackgroundColor(Color.LTGRAY);
				currentSeriesLayout.addView(lineView, lineViewParams);


				currentSeriesLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						for(int i = 0; i< PodcastService.series.size(); i++){
							if(PodcastService.series.get(i).equals(MainActivity.seriesBitmapArray.get((Integer)v.getTag())[2])){

							}
						}
						// The same stored values and broadcast as the first build's click handler,
						// so the receiver cannot tell which build produced the row.
						MainActivity.chosenSeries = (String) MainActivity.seriesBitmapArray.get((Integer)v.getTag())[2];
						MainActivity.chosenSeriesInt = (Integer) v.getTag();
						MainActivity.currentSeriesBitmap = scaleBitmap((Bitmap) MainActivity.seriesBitmapArray.get(MainActivity.chosenSeriesInt)[1]);
						MainActivity.currentSeriesCorneredBitmap = getRoundedCornerBitmap((Bitmap) MainActivity.seriesBitmapArray.get(MainActivity.chosenSeriesInt)[1]);


						//Let MainActivity know a series was chosen
						Intent intent = new Intent();
						intent.setAction("CHOSE_SERIES");
						getActivity().sendBroadcast(intent);
					}
				});

				// Row swipe listener matching the first build's. It returns false unless a swipe
				// fired, so taps still reach the click handler.
				currentSeriesLayout.setOnTouchListener(new View.OnTouchListener(){
					private int padding = 0;
					private int initialx = 0;
					private int currentx = 0;
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction() == MotionEvent.ACTION_DOWN){
							this.padding = 0;
							scrolling = false;
							this.initialx = (int) event.getX();
							this.currentx = (int) event.getX();
							oldScroll = (sv.getScrollY()/sv.getLayoutParams().height);
						}

						if(event.getAction() == MotionEvent.ACTION_MOVE){
							this.currentx = (int) event.getX();
						}

						if(event.getAction() == MotionEvent.ACTION_CANCEL){
							scrolling = true;
							this.initialx = 0;
						}

						if(event.getAction() == MotionEvent.ACTION_UP){
							scrollPosition = (sv.getScrollY()/sv.getLayoutParams().height);
							float scrollDifference = scrollPosition-oldScroll;
							if(scrollDifference<0){
								scrollDifference = scrollDifference*-1;
							}
							if(scrollDifference > 20){
								scrolling = true;
							}
							if(this.initialx-this.currentx> REL_SWIPE_MIN_DISTANCE && !scrolling){
								//Left Swipe Called
								Intent intent = new Intent();
								intent.setAction("SWIPED_LEFT");
								getActivity().sendBroadcast(intent);
								this.padding = 0;
								this.initialx = 0;
								this.currentx = 0;
								return true;
							}
							if((-this.initialx)+this.currentx >REL_SWIPE_MIN_DISTANCE && !scrolling){
								//Right Swipe Called
								Intent intent = new Intent();
								intent.setAction("SWIPED_RIGHT");
								getActivity().sendBroadcast(intent);
								this.padding = 0;
								this.initialx = 0;
								this.currentx = 0;
								return true;
							}
							this.padding = 0;
							this.initialx = 0;
							this.currentx = 0;
						}
						return false;
					}
				});
				
				layout.addView(currentSeriesLayout, layoutParams2);	
				seriesTag++;
			}
			// The new list replaces the one removed above.
			addToScrollLayout.addView(sv);
		}
	}
	/**
	 * Swaps each row's bitmap for the current one without rebuilding. imageViews must hold at
	 * least as many views as seriesBitmapArray has entries, or get(i) throws.
	 */
	public void changeImages(){
		for(int i = 0; i< MainActivity.seriesBitmapArray.size(); i++){
			imageViews.get(i).setImageBitmap((Bitmap)MainActivity.seriesBitmapArray.get(i)[1]);
		}
	}
	/**
	 * Sets repeat tiling on both axes, but only when the background is a BitmapDrawable. A null or
	 * other background is left as it is.
	 */
	public static void fixBackgroundRepeat(View view) {
		  Drawable bg = view.getBackground();
		  if (bg != null) {
		    if (bg instanceof BitmapDrawable) {
		      BitmapDrawable bmp = (BitmapDrawable) bg;
		      bmp.mutate(); // make sure that we aren't sharing state anymore
		      bmp.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		    }
		  }
		}
	/**
	 * Draws an opaque rounded rectangle the size of the input onto a transparent ARGB_8888 canvas,
	 * then draws the input with SRC_IN. Only pixels inside the rounded shape survive. The corner
	 * radius is 20 dp: at density 2, that is 40 px. The fragment must be attached, since density
	 * is read through getActivity().
	 */
	public Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		float density = getActivity().getResources().getDisplayMetrics().density;

		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		// The gray only serves as a mask: with SRC_IN, only the mask's coverage matters, not its
		// colour.
		final int color = Color.rgb(66,66,66);
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		float roundPx = 0;

		roundPx = 20*density;

		paint.setAntiAlias(true);
		// Clears the new bitmap to fully transparent, so the corners outside the rounded shape
		// stay see-through.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}
	/**
	 * Scales the bitmap, keeping its aspect ratio, to fit a box as wide as
	 * MainActivity.Measuredwidth and 250/768 of that tall. With a width of 768 the box is 768 ×
	 * 250. A 1000 × 500 image scales by min(0.768, 0.5) = 0.5, giving 500 × 250.
	 */
	public Bitmap scaleBitmap(Bitmap b){

		Matrix m = new Matrix();
		m.setRectToRect(new RectF(0, 0, b.getWidth(), b.getHeight()), new RectF(0, 0, MainActivity.Measuredwidth, (250*MainActivity.Measuredwidth)/768), Matrix.ScaleToFit.CENTER);
		Bitmap scaledBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);

		return scaledBitmap;
	}
	
	

}
