package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.brineria.gameworks_adsdk.gwadsdk_dyd.GWADSDK_dyd;
import com.brineria.gameworks_adsdk.gwadsdk_inmobi.GWADSDK_inmobi;
import com.brineria.gameworks_adsdk.gwadsdkcore.BaseGameworksAdTemplate;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADPreloadListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADRewardListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADShowListener;
import com.brineria.gameworks_adsdk.gwadsdkcore.IGameworksADTemplate;
import com.ixderia.sgsdk.adsdk.TGSDKADYima;
import com.ixderia.sgsdk.tgsdklib.TGInteractActivity;
import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig.TGAdType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Map;

/**
 * The start: plays the hosts that load this project's code (the game's ad core, the aggregation
 * SDK, the embedding app, the video ad module) and the user, printing every callback they hear.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /** A listener of the given type that prints each call it gets. */
    @SuppressWarnings("unchecked")
    static <T> T printing(Class<T> type, String who) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : who;
            }
            System.out.println(who + " <- " + method.getName() + (args == null ? "()" : Arrays.toString(args)));
            return null;
        });
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        gameAdCore(activity);
        yima(activity);
    }

    /** The aggregation SDK's part for Yima: settings, checkParams, preload, couldShow and show; the user closes the page. */
    private void yima(Activity activity) {
        System.out.println("== aggregation SDK: Yima adapter");
        Map<String, String> settings = Map.of("YimaAppKey", "k1", "YimaSign", "s1", "YimaRefresh", "YES");
        TGSDK.setSDKConfig(settings);
        TGSDKAD ad = new TGSDKAD(settings);
        TGSDKADConfig config = new TGSDKADConfig(TGAdType.TGAdType3rdInteract, "main");
        TGSDKADYima yima = new TGSDKADYima();
        yima.setADListener(printing(ITGADListener.class, "yima ad"));
        System.out.println("yima checkParams " + yima.checkParams(ad));
        yima.preload(activity, ad, config, printing(ITGPreloadListener.class, "yima preload"));
        System.out.println("yima couldShow " + yima.couldShow(config));
        yima.show(activity, ad, config);
        Intent page = shadowOf(activity).getNextStartedActivity();
        System.out.println("yima opens " + page.getComponent().getShortClassName() + " on " + page.getStringExtra("url")
                + ", refresh " + page.getBooleanExtra("refresh", false));
        Robolectric.buildActivity(TGInteractActivity.class, page).setup().pause().stop().destroy();
    }

    /** The game's ad core: settings, the two plug-ins, preload and show; the user grants READ_PHONE_STATE. */
    private void gameAdCore(Activity activity) {
        BaseGameworksAdTemplate.setPluginSettings("dyd", Map.of("appid", "dyd-demo", "video_priority", "2"));
        BaseGameworksAdTemplate.setPluginSettings("inmobi", Map.of("appid", "4028cb8b2c3a0b45012c406824e800ba",
                "inst_priority", "2", "video_priority", "2", "inst_scene", "1471550843414", "video_scene", "1469000000000"));
        // INTERNET and ACCESS_NETWORK_STATE are granted at install; the user grants READ_PHONE_STATE.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE);
        for (IGameworksADTemplate plugin : new IGameworksADTemplate[]{new GWADSDK_dyd(), new GWADSDK_inmobi()}) {
            String name = plugin.getPluginName();
            System.out.println("== game ad core: plug-in " + name + " " + plugin.getVersionCode());
            plugin.setAdListener(printing(IGameworksADShowListener.class, name + " show"));
            plugin.setAdRewardListener(printing(IGameworksADRewardListener.class, name + " reward"));
            plugin.initComponents(activity);
            plugin.preloadAd(activity, printing(IGameworksADPreloadListener.class, name + " preload"));
            idle();
            System.out.println(name + ": video available " + plugin.isVideoAdAvaliable());
            plugin.showAd(activity, "video");
            plugin.showAd(activity, "inst");
            idle();
        }
    }
}
