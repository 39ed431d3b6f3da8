/*
 * Tests the consent flow that MainActivity runs at start: the consent dialog, the choice stored in
 * the private preferences file, and whether MyApplication's ad request carries the
 * non-personalised flag. Each test launches the activity and drains the main looper, where the
 * consent update answers. It then reads the stored int and the AdMob network-extras bundle of the
 * next ad request.
 */
package com.dalrelio.hairstyles.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;

import com.dalrelio.hairstyles.MainActivity;
import com.dalrelio.hairstyles.MyApplication;
import com.dalrelio.hairstyles.R;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.mediation.admob.AdMobAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConsentAdTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The key is the package name plus "_consent"; the tests expect 1 after agreeing, 2 after
     * declining, and 0 when nothing was chosen.
     */
    private final String key = app.getPackageName() + "_consent";

    private void launch() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Idling runs the consent update posted to the main looper, so the dialog or the stored
        // choice takes effect before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int stored() {
        return app.getSharedPreferences("PrefFile", Context.MODE_PRIVATE).getInt(key, 0);
    }

    private static String npaOfTheNextAdRequest() {
        return MyApplication.getInstance().getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa");
    }

    @Test
    public void agreeOnTheFirstStartTurnsNonPersonalisedAdsOff() {
        launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.agreeButton).performClick();
        assertEquals(1, stored());
        // After agreeing, the test expects no AdMob extras bundle at all, rather than one with npa
        // unset.
        assertNull(MyApplication.getInstance().getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class));
        assertEquals(android.view.View.VISIBLE, dialog.findViewById(R.id.closeWindow).getVisibility());
    }

    @Test
    public void declineIsStoredAndTheNextAdRequestCarriesNpa() {
        launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.noAgreeButton).performClick();
        assertEquals(2, stored());
        assertEquals("1", npaOfTheNextAdRequest());
    }

    @Test
    public void aStoredChoiceAppliesAtOnceWithoutTheDialog() {
        // commit writes synchronously, so the choice is stored before the launched activity reads
        // it.
        app.getSharedPreferences("PrefFile", Context.MODE_PRIVATE).edit().putInt(key, 2).commit();
        launch();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("1", npaOfTheNextAdRequest());
    }

    @Test
    public void outsideTheEeaNoDialogShows() {
        ConsentInformation.getInstance(app).setLocationOutsideEea();
        launch();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, stored());
    }
}
