/*
 * Drives a notification settings screen. The main switch mirrors the app's system notification
 * permission, and four topic switches subscribe to or unsubscribe from messaging topics, saving
 * each choice in shared preferences. onActivityCreated looks views up through getActivity(), so
 * the layout must already be attached when it runs. toggleNotifications resyncs the main switch
 * with the system setting and sets fromNotificationsToggling so that this change does not reopen
 * the settings screen. Topic choices fade in and out over 400 ms. followNotificationURL turns a
 * notification's link word into a broadcast, or opens the link as a URI.
 */
package com.brilerex.craborchardbaptistchurch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationManagerCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.firebase.messaging.FirebaseMessaging;

public class NotificationsFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnTouchListener{

    /**
     * The root view inflated in onCreateView and handed back to the fragment manager.
     */
    View view;

    public View.OnTouchListener gestureListener;

    /**
     * Swipe distances and velocity in pixels, derived from screen density in onActivityCreated.
     */
    int REL_SWIPE_MIN_DISTANCE;
    int REL_SWIPE_MAX_OFF_PATH;
    int REL_SWIPE_THRESHOLD_VELOCITY;

    Handler handler = new Handler();

    /**
     * Set by toggleNotifications just before it changes the main switch, and cleared by the switch
     * listener. This lets a change made by code skip opening system settings.
     */
    boolean fromNotificationsToggling;

    Button backToSermonsButton;

    ScrollView sv;

    TextView newNotificationCount;

    int sermonTag;


    float scrollPosition = 0;

    float oldScroll = 0;

    public static boolean scrolling;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        view = inflater.inflate(R.layout.notifications_fragment, container, false);
        return view;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){

        }else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){

        }else if(newConfig.orientation == Configuration.ORIENTATION_UNDEFINED){

        }
    }

    public void reloadNotifications(){

    }


    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Views are looked up through the activity, so they must already be in its hierarchy when
        // this runs.
        Switch mainSwitch = (Switch) getActivity().findViewById(R.id.mainSwitch);

        // Sync the main switch with the system notification setting
        if(NotificationManagerCompat.from(getActivity()).areNotificationsEnabled()){
            // The fade-in plays only when the switch is going from off to on; if it already
            // matched the system setting, nothing animates.
            if(!mainSwitch.isChecked()){
                final LinearLayout toShow = (LinearLayout) getActivity().findViewById(R.id.buttonChoicesContainer);

                // interpolatedTime runs from 0 to 1 over the 400 ms, so alpha climbs from clear to
                // opaque and is 0.5 at the halfway point.
                Animation animation = new Animation()
                {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {

                        toShow.setAlpha(interpolatedTime);

                    }
                };

                animation.setDuration(400);
                toShow.startAnimation(animation);
            }

            // The listener is attached further down, so this setChecked neither opens settings nor
            // starts the listener's animation.
            mainSwitch.setChecked(true);

        }else{
            if(mainSwitch.isChecked()) {
                final LinearLayout toHide = (LinearLayout) getActivity().findViewById(R.id.buttonChoicesContainer);

                Animation animation = new Animation()
                {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {

                        // This is the mirror of the fade-in: at interpolatedTime 0.25 the alpha is
                        // 0.75, and it ends at 0.
                        toHide.setAlpha(1 - interpolatedTime);

                    }
                };

                animation.setDuration(400);
                toHide.startAnimation(animation);
            }

            mainSwitch.setChecked(false);
        }

        LinearLayout choicesContainer = (LinearLayout) getActivity().findViewById(R.id.buttonChoicesContainer);
        // Sets the container's alpha straight from the switch, so it is right even when no
        // animation started because the switch already matched.
        if(!mainSwitch.isChecked()){
            choicesContainer.setAlpha(0);
        }else{
            choicesContainer.setAlpha(1);
        }

        // Fires on every change of checked state, whether from a tap or from setChecked in
        // toggleNotifications. It never changes the system setting itself. It can only send the
        // user to a settings screen, and it fades the choices to match the new switch state.
        mainSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only open the system settings when the user toggled the switch
                if(!fromNotificationsToggling){
                    // Android 5.0 and later open the app's notification settings, passing the
                    // package name and uid as extras. Exactly Android 4.4 opens the app details
                    // screen. Older versions open nothing, so only the animation runs.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        Intent intent = new Intent();
                        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                        intent.putExtra("app_package", getActivity().getPackageName());
                        intent.putExtra("app_uid", getActivity().getApplicationInfo().uid);
                        startActivity(intent);
                    }else if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT){
                        Intent intent = new Intent();
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.addCategory("android.intent.category.DEFAULT");
                        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                        startActivity(intent);
                    }
                }else{
                    // Clearing the flag here means only the one programmatic change is skipped;
                    // the next tap opens settings again.
                    fromNotificationsToggling = false;
                }

                if(isChecked){
                    final LinearLayout toShow = (LinearLayout) getActivity().findViewById(R.id.buttonChoicesContainer);

                    Animation animation = new Animation()
                    {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {

                            toShow.setAlpha(interpolatedTime);

                        }
                    };

                    animation.setDuration(400);
                    toShow.startAnimation(animation);
                }else{
                    final LinearLayout toHide = (LinearLayout) getActivity().findViewById(R.id.buttonChoicesContainer);

                    Animation animation = new Animation()
                    {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {

                            toHide.setAlpha(1 - interpolatedTime);

                        }
                    };

                    animation.setDuration(400);
                    toHide.startAnimation(animation);
                }
            }
        });

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Converts density-independent values to pixels as value × densityDpi / 160, adding 0.5 so
        // the int cast rounds. At 480 dpi the three values come out as 360, 750 and 600 pixels. At
        // 160 dpi they stay 120, 250 and 200.
        REL_SWIPE_MIN_DISTANCE = (int)(120.0f * dm.densityDpi / 160.0f + 0.5);
        REL_SWIPE_MAX_OFF_PATH = (int)(250.0f * dm.densityDpi / 160.0f + 0.5);
        REL_SWIPE_THRESHOLD_VELOCITY = (int)(200.0f * dm.densityDpi / 160.0f + 0.5);

        // Logs an analytics event each time this screen's views are set up.
        FlurryAgent.logEvent("Opened_Notification_Settings");

        // All four topic switches share this file.
        SharedPreferences prefs = getActivity().getSharedPreferences("painesvillePrefs", Context.MODE_PRIVATE);

        // Each topic switch is set from its stored value before its listener is attached, so
        // loading the screen does not re-subscribe or rewrite preferences. A missing key reads as
        // the empty string, which leaves the switch off.
        Switch communitySwitch = (Switch) getActivity().findViewById(R.id.communitySwitch);
        if(prefs.getString("childrenNotifications", "").equals("YES")){
            communitySwitch.setChecked(true);
        }else{
            communitySwitch.setChecked(false);
        }
        communitySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking subscribes to the "Children" topic and stores "YES" under
                // childrenNotifications; unchecking unsubscribes and stores "NO". commit writes
                // synchronously, so the value is saved before the handler returns.
                if(isChecked){
                    FirebaseMessaging.getInstance().subscribeToTopic("Children");
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("painesvillePrefs", Context.MODE_PRIVATE).edit();
                    editor.putString("childrenNotifications", "YES");
                    editor.commit();
                }else{
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("Children");
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("painesvillePrefs", Context.MODE_PRIVATE).edit();
                    editor.putString("childrenNotifications", "NO");
                    editor.commit();
                }
            }
        });

        // kidsSwitch maps to the key studentsNotifications and the topic "Student", with the same
        // YES/NO handling as the switch above.
        Switch kidsSwitch = (Switch) getActivity().findViewById(R.id.kidsSwitch);
        if(prefs.getString("studentsNotifications", "").equals("YES")){
            kidsSwitch.setChecked(true);
        }else{
            kidsSwitch.setChecked(false);
        }
        kidsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    FirebaseMessaging.getInstance().subscribeToTopic("Student");
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("painesvillePrefs", Context.MODE_PRIVATE).edit();
                    editor.putString("studentsNotifications", "YES");
                    editor.commit();
                }else{
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("Student");
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("painesvillePrefs", Context.MODE_PRIVATE).edit();
                    editor.putString("studentsNotifications", "NO");
                    editor.commit();
                }
            }
        });

        // womenSwitch maps to the key adultNotifications and the topic "Adult".
        Switch womenSwitch = (Switch) getActivity().findViewById(R.id.womenSwitch);
        if(prefs.getString("adultNotifications", "").equals("YES")){
            womenSwitch.setChecked(true);
        }else{
            womenSwitch.setChecked(false);
        }
        womenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    FirebaseMessaging.getInstance().subscribeToTopic("Adult");
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("painesvillePrefs", Context.MODE_PRIVATE).edit();
                    editor.putString("adultNotifications", "YES");
                    editor.commit();
                }else{
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("Adult");
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("painesvillePrefs", Context.MODE_PRIVATE).edit();
                    editor.putString("adultNotifications", "NO");
                    editor.commit();
                }
            }
        });

        // menSwitch maps to the key serveNotifications and the topic "Serve".
        Switch menSwitch = (Switch) getActivity().findViewById(R.id.menSwitch);
        if(prefs.getString("serveNotifications", "").equals("YES")){
            menSwitch.setChecked(true);
        }else{
            menSwitch.setChecked(false);
        }
        menSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    FirebaseMessaging.getInstance().subscribeToTopic("Serve");
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("painesvillePrefs", Context.MODE_PRIVATE).edit();
                    editor.putString("serveNotifications", "YES");
                    editor.commit();
                }else{
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("Serve");
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("painesvillePrefs", Context.MODE_PRIVATE).edit();
                    editor.putString("serveNotifications", "NO");
                    editor.commit();
                }
            }
        });
    }

    /**
     * Does nothing; it exists only to satisfy the OnItemClickListener interface.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {



    }

    /**
     * Sets the main switch to the current system permission and fades the topic choices to match.
     */
    public void toggleNotifications(){
        Log.v("Should", "Should Toggle This");
        Switch mainSwitch = (Switch) getActivity().findViewById(R.id.mainSwitch);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getActivity());
        // areNotificationsEnabled will return a boolean.
        boolean bNotificationsEnabled = notificationManager.areNotificationsEnabled();
        if(bNotificationsEnabled){
            if(!mainSwitch.isChecked()){
                // The flag is set only when the switch will actually change. setChecked with the
                // same value does not call the listener, so a flag set then would stay true and
                // make the next tap skip the settings screen.
                fromNotificationsToggling = true;
                final LinearLayout toShow = (LinearLayout) getActivity().findViewById(R.id.buttonChoicesContainer);

                Animation animation = new Animation()
                {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {

                        toShow.setAlpha(interpolatedTime);

                    }
                };

                animation.setDuration(400);
                toShow.startAnimation(animation);
            }

            // When the state changes, the listener also starts a fade on the same container, and
            // that fade replaces the one started above.
            mainSwitch.setChecked(true);

        }else{
            if(mainSwitch.isChecked()) {
                fromNotificationsToggling = true;

                final LinearLayout toHide = (LinearLayout) getActivity().findViewById(R.id.buttonChoicesContainer);

                Animation animation = new Animation()
                {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {

                        toHide.setAlpha(1 - interpolatedTime);

                    }
                };

                animation.setDuration(400);
                toHide.startAnimation(animation);

            }

            mainSwitch.setChecked(false);

        }

    }

    /**
     * Returns false so touches are not consumed and still reach the view's own handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        return false;
    }

    /**
     * Handles back by clicking the activity's backToSeriesButton, so back does whatever that
     * button's click listener does.
     */
    public void backIntercepted(){
        ((Button) getActivity().findViewById(R.id.backToSeriesButton)).performClick();

    }
    /**
     * Reads MainActivity.notificationLinkString, which must not be null. A word is recognised only
     * in three exact casings, such as "Media", "MEDIA" or "media", and is then sent as a broadcast
     * action. Anything else, including "mEdia", is parsed as a URI and offered to apps that can
     * view it.
     */
    public void followNotificationURL() {
        Log.v("Notification", "Notification Link String: " + MainActivity.notificationLinkString);

        if (MainActivity.notificationLinkString.equals("Media") || MainActivity.notificationLinkString.equals("MEDIA") || MainActivity.notificationLinkString.equals("media")) {
            Intent intent = new Intent();
            intent.setAction("OPEN_MEDIA_FROM_NOTIFICATION");
            getActivity().sendBroadcast(intent);
        } else if (MainActivity.notificationLinkString.equals("Notes") || MainActivity.notificationLinkString.equals("NOTES") || MainActivity.notificationLinkString.equals("notes")) {
            Intent intent = new Intent();
            intent.setAction("OPEN_NOTES_FROM_NOTIFICATION");
            getActivity().sendBroadcast(intent);
        } else if (MainActivity.notificationLinkString.equals("Calendar") || MainActivity.notificationLinkString.equals("CALENDAR") || MainActivity.notificationLinkString.equals("calendar")) {
            Intent intent = new Intent();
            intent.setAction("OPEN_CALENDAR_FROM_NOTIFICATION");
            getActivity().sendBroadcast(intent);
        } else if(MainActivity.notificationLinkString.equals("Daily") || MainActivity.notificationLinkString.equals("DAILY") || MainActivity.notificationLinkString.equals("daily"))
        {
            Intent intent = new Intent();
            intent.setAction("OPEN_DAILY_FROM_NOTIFICATION");
            getActivity().sendBroadcast(intent);
        }
        else if (MainActivity.notificationLinkString.equals("Info") || MainActivity.notificationLinkString.equals("INFO") || MainActivity.notificationLinkString.equals("info")) {
            Intent intent = new Intent();
            intent.setAction("OPEN_DAILY_FROM_NOTIFICATION");
            getActivity().sendBroadcast(intent);
        } else{
            // Wrapping the intent in createChooser makes the user pick which app views the URI
            // each time, instead of a default app being used.
            startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(MainActivity.notificationLinkString)),
                    "Open Notification Link With..."));
        }
    }


}
