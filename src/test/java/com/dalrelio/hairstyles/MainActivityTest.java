/*
 * Launches MainActivity through Robolectric and checks three things. These are the rows built from
 * the asset catalogue, the window and system UI flags in place after resume, and the app bar
 * behavior ending a fling once the bar is fully collapsed.
 */
package com.dalrelio.hairstyles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;

import com.dalrelio.hairstyles.utils.FixAppBarLayoutBehavior;
import com.google.android.material.appbar.AppBarLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setup runs create, start and resume; idling then runs the work those steps posted to the
        // main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void listsEachCategoryOfTheAssetCatalogue() {
        LinearLayout list = launch().findViewById(R.id.categoryList);
        assertEquals(3, list.getChildCount());
        View curls = list.getChildAt(2);
        assertEquals("Curls", ((TextView) curls.findViewById(R.id.categoryName)).getText().toString());
        // The count text comes from the tutorials_count format with the size of the category's
        // tutorial list. The image is loaded from assets by the category name.
        assertEquals("Tutorials: 3", ((TextView) curls.findViewById(R.id.categoryCount)).getText().toString());
        assertNotNull(((ImageView) curls.findViewById(R.id.categoryImage)).getDrawable());
    }

    @Test
    public void resumedScreenIsFullScreenAndKeepsTheScreenOn() {
        MainActivity activity = launch();
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        int ui = activity.getWindow().getDecorView().getSystemUiVisibility();
        assertTrue((ui & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
        assertTrue((ui & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        // FLAG_FULLSCREEN and FLAG_KEEP_SCREEN_ON are window flags, while the immersive and
        // hide-navigation bits are on the decor view, so the test reads both places.
        assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
    }

    @Test
    public void appBarStopsAFlingAtTheCollapsedEnd() {
        MainActivity activity = launch();
        AppBarLayout appBar = activity.findViewById(R.id.appBar);
        NestedScrollView scroll = activity.findViewById(R.id.scroll);
        CoordinatorLayout coordinator = (CoordinatorLayout) appBar.getParent();
        FixAppBarLayoutBehavior behavior = (FixAppBarLayoutBehavior)
                ((CoordinatorLayout.LayoutParams) appBar.getLayoutParams()).getBehavior();
        assertTrue(appBar.getTotalScrollRange() > 0);

        // TYPE_NON_TOUCH is the fling phase. startNestedScroll must find the app bar as nested
        // parent for the checks below to mean anything.
        assertTrue(scroll.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_NON_TOUCH));
        behavior.onNestedPreScroll(coordinator, appBar, scroll, 0, 10, new int[2], ViewCompat.TYPE_NON_TOUCH);
        assertTrue("halfway the fling goes on", scroll.hasNestedScrollingParent(ViewCompat.TYPE_NON_TOUCH));

        // An offset of -totalScrollRange is the fully collapsed end. With the bar there, the same
        // 10 px pre-scroll makes the behavior stop the non-touch scroll, so the parent link is
        // gone.
        behavior.setTopAndBottomOffset(-appBar.getTotalScrollRange());
        behavior.onNestedPreScroll(coordinator, appBar, scroll, 0, 10, new int[2], ViewCompat.TYPE_NON_TOUCH);
        assertFalse(scroll.hasNestedScrollingParent(ViewCompat.TYPE_NON_TOUCH));
    }
}
