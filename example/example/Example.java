package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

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

import com.zalrelor.adserver.AdServer;
import com.zalrelor.youlansdk.AdManager;
import com.zalrelor.youlansdk.entity.DeviceInfo;
import com.zalrelor.youlansdk.listeners.AdBannerListener;
import com.zalrelor.youlansdk.listeners.AdWebViewListener;
import com.zalrelor.youlansdk.utils.ResourceCache;
import com.zalrelor.youlansdk.utils.ResourceIds;
import com.zalrelor.youlansdk.utils.Utils;
import com.zalrelor.youlansdk.views.ad.AdBanner;
import com.zalrelor.youlansdk.views.base.AdWebView;
import com.zalrelor.youlansdk.views.base.VideoPlayerView;
import com.zalrelor.youlansdk.views.base.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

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
        zalrelorSdk(activity);
    }

    /** Runs the main looper until the condition holds, as the app's main thread would. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            idle();
            Thread.sleep(10);
        }
    }

    /** The app that embeds the Zalrelor SDK: a banner on a space that the ad server serves, a web panel, a video player. */
    private void zalrelorSdk(Activity activity) throws Exception {
        System.out.println("== app embedding the Zalrelor SDK");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AdServer server = new AdServer();
        byte[] png = Utils.convertStreamToByteArray(activity.getResources().openRawResource(ResourceIds.getDrawableId(activity, "ylsdk_logo")));
        server.serve("banner1", new AdServer.Ad("img", "banner.png", png, 80, 24));
        AdManager.setServerUrl(server.url());
        AdManager.setClientId("demo-client");
        AdManager.getInstance().init(activity);

        DeviceInfo info = DeviceInfo.collect(activity);
        System.out.println("device: model " + info.model + ", screen " + info.screenSize + ", android id " + info.androidId
                + ", network " + info.networkType + ", mac " + info.macAddress);
        List<String> fetched = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            final int count = i;
            ResourceCache.fetchResource(server.url() + "/files/banner1/banner.png", (resource, code, error) -> {
                fetched.add("fetchResource: code " + code + (resource == null ? "" : ", from " + resource.getUrl()));
                if (resource != null) resource.close();
            });
            idleUntil(() -> fetched.size() == count);
        }
        fetched.forEach(System.out::println);

        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(screen);
        AdBanner banner = new AdBanner(activity);
        screen.addView(banner);
        banner.start("banner1", printing(AdBannerListener.class, "banner"));
        idleUntil(() -> server.requests.contains("track:2:banner1"));
        ImageView image = (ImageView) banner.getChildAt(0);
        System.out.println("banner shows an image: " + (image.getDrawable() != null) + "; the user taps it");
        image.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idleUntil(() -> server.requests.contains("track:11:banner1"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        System.out.println("click-through opens " + browser.getComponent().getShortClassName() + " on " + browser.getStringExtra("url"));
        Robolectric.buildActivity(WebViewActivity.class, browser).setup().pause().stop().destroy();
        banner.closeAd();

        AdWebView panel = new AdWebView(activity);
        panel.setListener(printing(AdWebViewListener.class, "web panel"));
        screen.addView(panel);
        panel.loadUrl(server.url() + "/click/banner1");
        VideoPlayerView player = new VideoPlayerView(activity);
        player.setAdMediaPlayerListener(printing(VideoPlayerView.AdMediaPlayerListener.class, "player"));
        screen.addView(player);
        player.playUrl(server.url() + "/files/banner1/banner.png");
        System.out.println("ad server saw: " + server.requests);
        server.stop();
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
