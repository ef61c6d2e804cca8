/*
 * Base of every screen: it drops the title bar, locks portrait, and passes onStart, onResume,
 * onPause and onStop on to AppManager, which the tests show starts a sync on resume.
 */
package com.weltanex.merchandiser.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.weltanex.merchandiser.manager.AppManager;

/**
 * Base screen: no title bar, portrait only. Every screen's lifecycle reaches AppManager here.
 */
public class NoActionBarAndPortraitActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before content is set, and subclasses call
        // setContentView only after this method returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppManager.getInstance(this).handleOnStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppManager.getInstance(this).handleOnResume();
    }

    @Override
    protected void onPause() {
        // AppManager hears pause and stop before the framework does, the reverse of start and
        // resume, which reach it afterwards.
        AppManager.getInstance(this).handleOnPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        AppManager.getInstance(this).handleOnStop();
        super.onStop();
    }
}
