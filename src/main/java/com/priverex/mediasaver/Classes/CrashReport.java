/*
 * Application subclass that starts ACRA crash reporting in attachBaseContext, before onCreate
 * runs, and initializes the Mobile Ads SDK in onCreate with the app id from string resources. The
 * annotation sets which report fields are sent to the configured form address.
 */
package com.priverex.mediasaver.Classes;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.priverex.mediasaver.R;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(
        formUri = "https://crash-reports.example/apps/mediasaver/report.php", customReportContent = {
        ReportField.APP_VERSION_CODE, ReportField.APP_VERSION_NAME,
        ReportField.ANDROID_VERSION, ReportField.PACKAGE_NAME,
        ReportField.REPORT_ID, ReportField.BUILD, ReportField.STACK_TRACE})
public class CrashReport extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        // The base context has to be attached before ACRA.init, which reads app information
        // through it.
        super.attachBaseContext(base);
        // The following line triggers the initialization of ACRA
        ACRA.init(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        MobileAds.initialize(this, getString(R.string.ADMOB_APP_ID));
    }
}
