/*
 * Runs a full-screen clock whose TextClocks sit on pages of a ViewFlipper, split into large main
 * clocks and smaller sub clocks. onCreate restores the saved font and text sizes from DataStore,
 * sets time and date formats by the device's 24-hour setting, then builds a GestureDetector fed by
 * onTouchEvent. A single tap toggles the system bars, a horizontal fling changes page, a vertical
 * scroll resizes and saves the text, and a double tap opens SettingsActivity with request code 0.
 * onActivityResult applies the font the settings screen returns, while show and hide share
 * panelVisible and the handler.
 */
package xyz.draletec.simpleclock;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextClock;
import android.widget.ViewFlipper;

public class MainActivity extends AppCompatActivity {

    /**
     * Later code reads these by position: main 0 is time, 1 is date and 2 is time_1; sub 0 is
     * time_ap, 1 is week, 2 is time_1_ap, 3 is date_1 and 4 is week_1.
     */
    private TextClock[] mainTextClocks;
    private TextClock[] subTextClocks;
    private GestureDetector gestureDetector;
    private ViewFlipper viewFlipper;
    private View decorView;
    /**
     * Set true by show and false by hide; a single tap reads it to pick the opposite call.
     */
    private boolean panelVisible = false;
    private DataStore dataStore;
    private String curFont;
    /**
     * Text sizes in sp, the unit of TextView.setTextSize(float). Scrolling keeps the large size
     * within 12 to 170 and the small size within 12 to 40.
     */
    private float largeFontSize = 100, smallFontSize = 40, maxFontSize = 170, minFontSize = 12;
    /**
     * Built with the activity, so it posts the delayed hide to the thread that created the
     * activity.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        dataStore = new DataStore(this);

        decorView = getWindow().getDecorView();

        viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);

        // Starts with the bars hidden, using the same flags as hide. IMMERSIVE keeps them hidden
        // while touches still reach the app and its gesture detector.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN); // hide status bar

        mainTextClocks = new TextClock[]{
                (TextClock) findViewById(R.id.time),
                (TextClock) findViewById(R.id.date),
                (TextClock) findViewById(R.id.time_1)
        };

        subTextClocks = new TextClock[]{
                (TextClock) findViewById(R.id.time_ap),
                (TextClock) findViewById(R.id.week),
                (TextClock) findViewById(R.id.time_1_ap),
                (TextClock) findViewById(R.id.date_1),
                (TextClock) findViewById(R.id.week_1)
        };

        // Defaults go on first, so the clocks still have a size if the try block below throws
        // before setting one.
        for (TextClock e : mainTextClocks) {
            e.setTextSize(largeFontSize);
        }

        for (TextClock e : subTextClocks) {
            e.setTextSize(smallFontSize);
        }

        // Typeface.createFromAsset throws when a fonts/<name>.ttf asset is missing, and
        // Float.parseFloat throws on text that is not a number. Either one lands in the catch, and
        // the clocks keep whatever font and size were already applied.
        try {
            curFont = dataStore.read("CURRENT_FONT");

            // The name saved by SettingsActivity under CURRENT_FONT is used directly as the asset
            // file name; an empty value falls back to Roboto-Regular.
            if (curFont.equals("")) {

                for (TextClock e : mainTextClocks) {
                    e.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/"+ "Roboto-Regular" +".ttf"));
                }

                for (TextClock e : subTextClocks) {
                    e.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/"+ "Roboto-Regular" +".ttf"));
                }

            }else {

                for (TextClock e : mainTextClocks) {
                    e.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/"+ curFont +".ttf"));
                }

                for (TextClock e : subTextClocks) {
                    e.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/"+ curFont +".ttf"));
                }

            }

            // Only the large-size key is tested because onScroll always saves both keys together.
            if (dataStore.read("CURRENT_LARGE_FONT_SIZE").equals("")) {

                for (TextClock e : mainTextClocks) {
                    e.setTextSize(largeFontSize);
                }

                for (TextClock e : subTextClocks) {
                    e.setTextSize(smallFontSize);
                }

            }else {
                largeFontSize = Float.parseFloat(dataStore.read("CURRENT_LARGE_FONT_SIZE"));
                smallFontSize = Float.parseFloat(dataStore.read("CURRENT_SMALL_FONT_SIZE"));
                for (TextClock e : mainTextClocks) {
                    e.setTextSize(largeFontSize);
                }

                for (TextClock e : subTextClocks) {
                    e.setTextSize(smallFontSize);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // In 12-hour mode time_ap shows the am/pm marker. In 24-hour mode it is GONE, so it takes
        // no space beside the time.
        if (mainTextClocks[0].is24HourModeEnabled()) {
            mainTextClocks[0].setFormat24Hour("HH:mm:ss");
            subTextClocks[0].setVisibility(View.GONE);
        }else {
            mainTextClocks[0].setFormat12Hour("hh:mm:ss");
            subTextClocks[0].setVisibility(View.VISIBLE);
            subTextClocks[0].setFormat12Hour("aa");
        }
        // Date and weekday get the same pattern in both modes, so they look alike whatever the
        // device setting: a two-digit month and day, and the short weekday name.
        mainTextClocks[1].setFormat12Hour("MM - dd");
        mainTextClocks[1].setFormat24Hour("MM - dd");
        subTextClocks[1].setFormat12Hour("E");
        subTextClocks[1].setFormat24Hour("E");

        // On the second page the 12-hour time drops the seconds, and date_1 and week_1 get a
        // pattern only for the active mode. EEEE gives the full weekday name.
        if (mainTextClocks[2].is24HourModeEnabled()) {
            mainTextClocks[2].setFormat24Hour("HH:mm:ss");
            subTextClocks[2].setVisibility(View.GONE);
            subTextClocks[3].setFormat24Hour("MM - dd");
            subTextClocks[4].setFormat24Hour("EEEE");
        }else {
            mainTextClocks[2].setFormat12Hour("hh:mm");
            subTextClocks[2].setVisibility(View.VISIBLE);
            subTextClocks[2].setFormat12Hour("aa");
            subTextClocks[3].setFormat12Hour("MM - dd");
            subTextClocks[4].setFormat12Hour("EEEE");
        }

        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener(){

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {

                if (panelVisible) {
                    hide();
                }else {
                    show();
                }

                // Returns false even though the tap was handled, so the touch is not reported as
                // consumed.
                return false;
            }

            // horizontal swipe flips between clock pages
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                // The gesture counts as a swipe when vertical travel is under 100 px and
                // horizontal speed is over 50 px/s; the page turns only past 200 px. For example,
                // a swipe from x=600 to x=300 gives 300 > 200, so it slides left and shows the
                // next page. A mostly horizontal swipe shorter than 200 px still returns true
                // without turning the page.
                if (Math.abs(e1.getRawY() - e2.getRawY()) < 100 && Math.abs(velocityX) > 50) {

                    if (e1.getRawX() - e2.getRawX() > 200) {
                        viewFlipper.setInAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.push_left_in));
                        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.push_left_out));
                        viewFlipper.showNext();
                    }
                    if (e2.getRawX() - e1.getRawX() > 200) {
                        viewFlipper.setInAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.push_right_in));
                        viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.push_right_out));
                        viewFlipper.showPrevious();
                    }

                    return true;
                }

                return super.onFling(e1, e2, velocityX, velocityY);
            }


            // vertical scroll resizes the clock text and stores the new sizes
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

                // distanceX and distanceY hold the movement since the previous callback, as the
                // previous position minus the current one, so dragging up makes distanceY positive
                // and enlarges the text. Each qualifying step changes the large size by 3 and the
                // small size by 1; from 100 and 40, one step up gives 103 and 40, and one step
                // down gives 97 and 39.
                if (Math.abs(distanceX) < 10 && Math.abs(distanceY) > 10) {

                    if (distanceY > 0) {
                        // Steps of 3 stop at the cap; e.g. 169 becomes 170.
                        largeFontSize = largeFontSize+3 >= maxFontSize ? maxFontSize : largeFontSize+3;
                        // The small size never grows past 40, its starting default, even while the
                        // large size keeps rising.
                        smallFontSize = smallFontSize >= 40 ? 40 : smallFontSize+1;
                    } else {
                        // For example, 14 would become 11, which is at or below 12, so it stays at
                        // 12.
                        largeFontSize = largeFontSize-3 <= minFontSize ? minFontSize : largeFontSize-3;
                        smallFontSize = smallFontSize <= minFontSize ? minFontSize : smallFontSize-1;
                    }
                    System.out.println(largeFontSize+"and"+smallFontSize);
                    for (TextClock e : mainTextClocks) {
                        e.setTextSize(largeFontSize);
                    }

                    for (TextClock e : subTextClocks) {
                        e.setTextSize(smallFontSize);
                    }
                    // Saved on every step as text such as "103.0", which onCreate turns back into
                    // a float.
                    dataStore.save("CURRENT_LARGE_FONT_SIZE",String.valueOf(largeFontSize));
                    dataStore.save("CURRENT_SMALL_FONT_SIZE",String.valueOf(smallFontSize));

                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {

                Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                // Request code 0 is the value onActivityResult checks for.
                startActivityForResult(intent,0);

                return false;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch on the activity goes through the detector, and its return value decides
        // whether the event counts as consumed.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 0) {

            // SettingsActivity sets RESULT_OK only from its save button; closing it without saving
            // returns the default RESULT_CANCELED and leaves the fonts unchanged.
            if (resultCode == RESULT_OK) {

                Bundle extra = intent.getExtras();
                if (extra != null) {
                    for (TextClock e : mainTextClocks) {
                        // Builds the same fonts/<name>.ttf path as onCreate, so the returned font
                        // matches what the next launch reads from DataStore.
                        e.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/"+ extra.getString("CURRENT_FONT") +".ttf"));
                    }

                    for (TextClock e : subTextClocks) {
                        e.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/"+ extra.getString("CURRENT_FONT") +".ttf"));
                    }
                }
            }
        }
    }


    /**
     * Hides the action bar if there is one and restores the immersive flags from onCreate, so the
     * next single tap shows the bars again.
     */
    private void hide() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        panelVisible = false;
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN); // hide status bar
    }

    private void show() {
        panelVisible = true;
        // Only the layout flags stay set, so the bars come back while the content stays laid out
        // behind them and does not shift.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        // bars hide again after three seconds; a hide pending from an earlier show is dropped
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the handler's thread three seconds after the last show.
                hide();
            }
        }, 3000);
    }

}
