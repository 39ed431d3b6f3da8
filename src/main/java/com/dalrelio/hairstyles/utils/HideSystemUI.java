/*
 * Keeps an activity full screen while it runs, once this object is registered as an observer of
 * that activity's lifecycle. On create it routes the volume keys to the music stream and installs
 * a layout listener. On each resume, and whenever that listener sees the visible frame shrink, it
 * hides the status and navigation bars in sticky immersive mode and keeps the screen on. A null
 * activity makes both methods do nothing.
 */
package com.dalrelio.hairstyles.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class HideSystemUI implements LifecycleObserver {

    private Activity activity;

    /** Constructor for HideSystemUI class.
     * @param activity concrete activity
     */
    public HideSystemUI (Activity activity) {
        this.activity = activity;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void hideUI() {
    if (activity != null) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private void hideUIAgain() {
    if (activity != null) {
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        activity.getWindow().getDecorView().getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                        // Root height minus visible frame height: with a root of 1920 px and a
                        // frame from 0 to 1794, the difference is 126, above the 30 px threshold,
                        // so the bars are hidden again; a full-height frame gives 0 and nothing
                        // happens.
                        int heightDiff = activity.getWindow().getDecorView().getRootView()
                                .getHeight() - (r.bottom - r.top);

                        // visible frame is smaller than the root view, so hide the system bars again
                        if (heightDiff > 30) {
                            hideUI();
                        }
                    }
                });
    }
    }
}
