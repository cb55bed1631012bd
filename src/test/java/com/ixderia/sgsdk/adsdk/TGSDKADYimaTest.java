/*
 * Robolectric tests for the Yima adapter check that a preloaded interact ad opens
 * TGInteractActivity with a URL built from the configured key and sign, plus a refresh flag.
 * preloadAndShow pushes the settings map into TGSDK, preloads, shows and returns the intent the
 * activity tried to start. Tests edit the map before calling it, and the last test covers a
 * missing sign, an unsupported ad type and the failure event.
 */
package com.ixderia.sgsdk.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ixderia.sgsdk.tgsdklib.TGInteractActivity;
import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig.TGAdType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import testing.Calls;

@RunWith(RobolectricTestRunner.class)
public class TGSDKADYimaTest {
    private final Calls calls = new Calls();
    /**
     * A mutable copy, so tests can add or remove keys before the settings are pushed.
     */
    private final Map<String, String> settings = new HashMap<>(Map.of("YimaAppKey", "k1", "YimaSign", "s1", "YimaRefresh", "YES"));
    private final TGSDKADConfig interact = new TGSDKADConfig(TGAdType.TGAdType3rdInteract, "s");
    private Activity activity;
    private TGSDKADYima yima;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        yima = new TGSDKADYima();
        yima.setADListener(calls.of(ITGADListener.class));
    }

    private Intent preloadAndShow() {
        // Pushed here again so that changes a test made to the map take effect.
        TGSDK.setSDKConfig(settings);
        TGSDKAD ad = new TGSDKAD(settings);
        assertTrue(yima.checkParams(ad));
        yima.preload(activity, ad, interact, null);
        assertTrue(yima.couldShow(interact));
        yima.show(activity, ad, interact);
        // Robolectric records the start instead of launching the activity, so the intent can be
        // inspected.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsTheInteractPageWithKeyAndSign() {
        Intent intent = preloadAndShow();
        assertEquals(TGInteractActivity.class.getName(), intent.getComponent().getClassName());
        // The default page takes app_key and sign from the settings, with user_id fixed to
        // not_login.
        assertEquals("https://display.intdmp.com/site_login_ijf.htm?app_key=k1&user_id=not_login&sign=s1", intent.getStringExtra("url"));
        // YimaRefresh set to YES maps to a true refresh extra.
        assertTrue(intent.getBooleanExtra("refresh", false));

        // Destroying the interact page is expected to produce onADClose.
        Robolectric.buildActivity(TGInteractActivity.class, intent).setup().destroy();
        assertEquals(List.of("onShowSuccess:yima", "onADClose:yima"), calls.list);
    }

    @Test
    public void aPromotedUrlReplacesTheDefault() {
        // A format with two %s slots, filled with the key and then the sign.
        settings.put("YimaAndroidURL", "https://example.test/?k=%s&s=%s");
        settings.remove("YimaRefresh");
        Intent intent = preloadAndShow();
        assertEquals("https://example.test/?k=k1&s=s1", intent.getStringExtra("url"));
        // The default of true makes the check meaningful: without YimaRefresh the extra must be
        // present and false.
        assertFalse(intent.getBooleanExtra("refresh", true));
    }

    @Test
    public void refusesWhatItCannotShow() {
        settings.remove("YimaSign");
        TGSDK.setSDKConfig(settings);
        assertFalse(yima.checkParams(new TGSDKAD(settings)));
        // A CP ad type is not one this adapter can show.
        assertFalse(yima.couldShow(new TGSDKADConfig(TGAdType.TGAdType3rdCP, "s")));
        // Show reports an error instead of starting an activity.
        yima.show(activity, new TGSDKAD(settings), interact);
        assertEquals(List.of("onShowFailed:yima,show ad error"), calls.list);
    }
}
