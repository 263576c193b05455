/*
 * Entry screen. After requesting storage permission and setting up the status bar, onCreate checks
 * SharedPreferences for a stored session id and user id. With both present, it forwards them to
 * FollowerList and finishes. Otherwise it shows a looping image slider and a start button that
 * opens the login screen, Main. The slider is driven by a Timer whose thread posts each step to a
 * main-thread Handler, and onDestroy cancels that timer.
 */
package com.priverex.mediasaver.Activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.priverex.mediasaver.Classes.AppConstants;
import com.priverex.mediasaver.Classes.PermissionHelper;
import com.priverex.mediasaver.R;
import com.priverex.mediasaver.adapter.SliderImageAdapter;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class Launcher extends AppCompatActivity implements View.OnClickListener {

    SharedPreferences prefs;
    PermissionHelper permissionManager;
    ViewPager viewPager;
    TextView launcherText;
    Button startButton;
    RelativeLayout mainLayout;
    String eventName;

    /**
     * Drawable ids for the five slides, filled in initData and handed to SliderImageAdapter.
     */
    ArrayList<Integer> sliderImages;
    SliderImageAdapter sliderAdapter;

    FirebaseAnalytics analytics;

    Timer sliderTimer;
    /**
     * Index of the next slide to show; the runnable shows that page, then increments it.
     */
    int currentSlide = 0;
    /**
     * Timer delays in milliseconds: the first step comes after 500 ms, then one every 2000 ms.
     */
    final long initialDelay = 500;
    final long slidePeriod = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_launcher);

        // initData must come before the session check, since it is what loads prefs.
        initData();

        findViews();

        // API 24 and later use the fromHtml overload with a mode flag, and older versions use the
        // one-argument form. Both build the same centered heading followed by the launcher_text
        // string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            launcherText.setText(Html.fromHtml("<div style='text-align:center;'><h2>MediaSaver For Instagram</h2><br><p style='text-align:center;'>" + getResources().getString(R.string.launcher_text) + "</p></div>", Html.FROM_HTML_MODE_COMPACT));
        } else {
            launcherText.setText(Html.fromHtml("<div style='text-align:center;'><h2>MediaSaver For Instagram</h2><br><p style='text-align:center;'>" + getResources().getString(R.string.launcher_text) + "</p></div>"));
        }

        // Blank values, as logging out leaves them, count as no session.
        if (!prefs.getString(AppConstants.SESSION_ID_KEY, "").isEmpty() && !prefs.getString(AppConstants.USER_ID_KEY, "").isEmpty()) {
            // The stored values travel as the "session_id" and "ds_user_id" extras. finish()
            // removes this screen so Back does not return to it.
            Intent followerListActivityIntent = new Intent(this, FollowerList.class);
            followerListActivityIntent.putExtra("session_id", prefs.getString(AppConstants.SESSION_ID_KEY, ""));
            followerListActivityIntent.putExtra("ds_user_id", prefs.getString(AppConstants.USER_ID_KEY, ""));
            startActivity(followerListActivityIntent);
            finish();
        } else {
            sliderAdapter = new SliderImageAdapter(this, sliderImages);
            viewPager.setAdapter(sliderAdapter);

            // Auto start of viewpager
            final Handler handler = new Handler();
            final Runnable sliderRunnable = new Runnable() {
                @Override
                public void run() {
                    // Wraps around: with 5 slides, pages 0 to 4 are shown and currentSlide reaches
                    // 5. The next tick resets it to 0 and shows page 0 again.
                    if (currentSlide == sliderAdapter.getCount()) currentSlide = 0;
                    viewPager.setCurrentItem(currentSlide++, true);
                }
            };
            sliderTimer = new Timer();
            // The timer thread only posts to the main-thread handler, because ViewPager must be
            // changed on the UI thread. It first fires after 500 ms, then every 2000 ms, until
            // onDestroy cancels it.
            sliderTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(sliderRunnable);
                }
            }, initialDelay, slidePeriod);

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {
                }

                @Override
                public void onPageSelected(int pos) {
                }

                @Override
                public void onPageScrollStateChanged(int pos) {
                }
            });
        }
    }

    /**
     * Sets up analytics, the slide list and the status bar, requests storage permissions if
     * missing, and opens the preferences file named by AppConstants.PREFERENCES_NAME.
     */
    public void initData() {
        analytics = FirebaseAnalytics.getInstance(this);
        permissionManager = new PermissionHelper(this);
        sliderImages = new ArrayList<>();
        sliderImages.add(R.drawable.slider_image_01);
        sliderImages.add(R.drawable.slider_image_02);
        sliderImages.add(R.drawable.slider_image_03);
        sliderImages.add(R.drawable.slider_image_04);
        sliderImages.add(R.drawable.slider_image_05);
        if (!permissionManager.hasStoragePermissions()) {
            permissionManager.requestStoragePermissions();
        }
        // On Lollipop and newer, the layout extends under a transparent status bar; older versions
        // use the translucent status flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        prefs = getSharedPreferences(AppConstants.PREFERENCES_NAME, MODE_PRIVATE);
    }

    public void findViews() {
        startButton = (Button) findViewById(R.id.button);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        launcherText = (TextView) findViewById(R.id.launcher_text);
        mainLayout = (RelativeLayout) findViewById(R.id.main_launcher_layout);

        // Only the start button gets a listener here; the slider needs none.
        startButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Bundle params = new Bundle();
        params.putInt("ButtonID", v.getId());
        // Only the start button is handled: it logs "LoginButton" and replaces this screen with
        // Main, so Back does not return here.
        if (v.getId() == R.id.button) {
            eventName = "LoginButton";
            analytics.logEvent(eventName, params);
            Intent intent = new Intent(Launcher.this, Main.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // sliderTimer is null when onCreate forwarded a stored session, because no timer is made
        // on that path. Cancelling stops the timer thread from posting slide changes after the
        // activity is gone.
        if (sliderTimer != null) {
            sliderTimer.cancel();
        }
    }

    // Handles the result of the storage permission request
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Same handling as in FeedDialog: results 0 and 1 are read as write and read, and an empty
        // array does nothing. A denial shows the explanation dialog only when a rationale should
        // be shown; its OK asks again for both permissions, and Cancel finishes this screen.
        switch (requestCode) {
            case PermissionHelper.REQUEST_WRITE_PERMISSIONS:
                if (grantResults.length > 0) {
                    boolean writePermissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean readPermissionGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (writePermissionGranted && readPermissionGranted) {
                        Toast.makeText(this, "Permission Granted!", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "Permission Denied!", Toast.LENGTH_SHORT).show();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                showPermissionDialog("You need to allow access to both the permissions", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, PermissionHelper.REQUEST_WRITE_PERMISSIONS);
                                        }
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                });
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Two-button alert whose OK and Cancel actions come from the caller.
     */
    public void showPermissionDialog(String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", cancelListener)
                .create()
                .show();
    }
}
