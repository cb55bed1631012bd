/*
 * Drives the SDK code end to end under Robolectric, acting as each host that loads it and as the
 * user, and printing every listener call through dynamic proxies. One activity is shared by the
 * game ad core, the Yima adapter, the embedding app and the Zalrelor adapter. A local AdServer is
 * started and its URL handed to AdManager before any Zalrelor code runs, and it is stopped before
 * the video module step, which needs no server. Asynchronous work is flushed by idling the main
 * looper or by waiting on a condition, such as a tracker path reaching the server or couldShow
 * turning true.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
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
import com.ixderia.sgsdk.adsdk.TGSDKADZalrelor;
import com.ixderia.sgsdk.tgsdklib.TGInteractActivity;
import com.ixderia.sgsdk.tgsdklib.TGSDK;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGADMonitorListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGPreloadListener;
import com.ixderia.sgsdk.tgsdklib.ad.ITGRewardVideoADListener;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKAD;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig;
import com.ixderia.sgsdk.tgsdklib.ad.TGSDKADConfig.TGAdType;

import com.mobvista.msdk.base.entity.CampaignEx;
import com.mobvista.msdk.base.entity.n;
import com.mobvista.msdk.video.js.b.b;
import com.mobvista.msdk.video.js.b.h;
import com.zalrelor.adserver.AdServer;
import com.zalrelor.youlansdk.AdManager;
import com.zalrelor.youlansdk.entity.DeviceInfo;
import com.zalrelor.youlansdk.listeners.AdBannerListener;
import com.zalrelor.youlansdk.listeners.AdWebViewListener;
import com.zalrelor.youlansdk.utils.ResourceCache;
import com.zalrelor.youlansdk.utils.ResourceIds;
import com.zalrelor.youlansdk.utils.Utils;
import com.zalrelor.youlansdk.views.ad.AdBanner;
import com.zalrelor.youlansdk.views.ad.AdITST;
import com.zalrelor.youlansdk.views.base.AdWebView;
import com.zalrelor.youlansdk.views.base.VideoPlayerView;
import com.zalrelor.youlansdk.views.base.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import testing.Views;
import testing.Wait;

/**
 * The start: plays the hosts that load this project's code (the game's ad core, the aggregation
 * SDK, the embedding app, the video ad module) and the user, printing every callback they hear.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /** A listener of the given type that prints each call it gets. */
    @SuppressWarnings("unchecked")
    static <T> T printing(Class<T> type, String who) {
        // The proxy implements only the one interface asked for. Every non-Object method prints
        // the label, the method name and its arguments, then returns null.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                // Object methods are answered here instead of printed: equals compares identity,
                // hashCode is the identity hash, and anything else, such as toString, returns the
                // label.
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : who;
            }
            // A call with no arguments gets null args from the proxy machinery, so it prints "()"
            // instead of an array.
            System.out.println(who + " <- " + method.getName() + (args == null ? "()" : Arrays.toString(args)));
            return null;
        });
    }

    static void idle() {
        // Runs the tasks queued on the main looper, where callbacks posted through a main-thread
        // Handler land, so that they print before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The steps run in a fixed order on one activity, and only the two Zalrelor steps talk to the
     * ad server.
     */
    @Test
    public void run() throws Exception {
        // setup takes the activity through create, start and resume, so it has a window for
        // content views and dialogs.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        gameAdCore(activity);
        yima(activity);
        AdServer server = new AdServer();
        // Must come before the Zalrelor steps: AdManager.requestAd fails at once with "ad server
        // or ad space not set" while the server URL is empty.
        AdManager.setServerUrl(server.url());
        // With the state mounted, Utils.SDCardAccessAble reports true, and AppConfig places the
        // creative cache on external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        zalrelorSdk(activity, server);
        zalrelorAdapter(activity, server);
        // Prints the request log that the Wait.until conditions below poll, for example
        // "track:2:banner1".
        System.out.println("ad server saw: " + server.requests);
        server.stop();
        videoModuleBridge();
    }

    /** The video ad module: its ad activity, a campaign, and the page's calls on the JS bridge. */
    private void videoModuleBridge() {
        System.out.println("== video ad module: JS bridge");
        Activity adActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // The labels "demo-app" and "demo-key" are passed as given to the module's setup before
        // the bridge is built on the same activity.
        com.mobvista.msdk.base.b.a.d().a(adActivity, "demo-app", "demo-key");
        h bridge = new h(adActivity, new CampaignEx("cmp-1", "Demo game", "https://ads.example/click", 3));
        bridge.e = printing(b.e_1.class, "module");
        bridge.c_3 = new b.c_1("{\"autoplay\":1}", -1);
        bridge.b = "unit-1";
        System.out.println("start payload: " + bridge.c());
        // The toast and the next started activity are printed after each call.
        // getNextStartedActivity removes the intent it returns, so the second print sees only what
        // the later call started.
        bridge.b(1, "{}");
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast() + "; opens "
                + shadowOf(adActivity.getApplication()).getNextStartedActivity().getDataString());
        bridge.b(3, "{}");
        System.out.println("queued tasks: " + bridge.queuedTasks.size() + "; opens "
                + shadowOf(adActivity.getApplication()).getNextStartedActivity().getDataString());
        bridge.a(2, "{\"event\":\"play\",\"template\":\"t1\"}");
        // Lists what the module's store on this activity holds after the event call above.
        for (n event : com.mobvista.msdk.base.c.h.a(adActivity).events) {
            System.out.println("event kept: " + event.event + " " + event.template + " " + event.campaignId + " " + event.networkTypeStr);
        }
        bridge.d();
        // isFinishing shows whether the last bridge call finished the ad activity.
        System.out.println("activity finishing: " + adActivity.isFinishing());
    }

    /** The app that embeds the Zalrelor SDK: a banner on a space that the ad server serves, a web panel, a video player. */
    private void zalrelorSdk(Activity activity, AdServer server) throws Exception {
        System.out.println("== app embedding the Zalrelor SDK");
        // The SDK's own drawable, looked up by name, gives real PNG bytes, so the banner image
        // served below can decode.
        byte[] png = Utils.convertStreamToByteArray(activity.getResources().openRawResource(ResourceIds.getDrawableId(activity, "ylsdk_logo")));
        server.serve("banner1", new AdServer.Ad("img", "banner.png", png, 80, 24));
        AdManager.setClientId("demo-client");
        AdManager.getInstance().init(activity);

        DeviceInfo info = DeviceInfo.collect(activity);
        System.out.println("device: model " + info.model + ", screen " + info.screenSize + ", android id " + info.androidId
                + ", network " + info.networkType + ", mac " + info.macAddress);
        List<String> fetched = new ArrayList<>();
        // Fetches the same URL twice. Waiting for each count keeps the second request from
        // starting before the first has answered.
        for (int i = 1; i <= 2; i++) {
            final int count = i;
            ResourceCache.fetchResource(server.url() + "/files/banner1/banner.png", (resource, code, error) -> {
                fetched.add("fetchResource: code " + code + (resource == null ? "" : ", from " + resource.getUrl()));
                // The resource is closed once its URL has been read.
                if (resource != null) resource.close();
            });
            Wait.until(() -> fetched.size() == count);
        }
        fetched.forEach(System.out::println);

        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(screen);
        AdBanner banner = new AdBanner(activity);
        screen.addView(banner);
        banner.start("banner1", printing(AdBannerListener.class, "banner"));
        // Event 2 is the shown event, so this waits until the banner has loaded and fired its
        // shown tracker.
        Wait.until(() -> server.requests.contains("track:2:banner1"));
        ImageView image = (ImageView) banner.getChildAt(0);
        System.out.println("banner shows an image: " + (image.getDrawable() != null) + "; the user taps it");
        // A lone ACTION_UP at (5, 5), with down time 0, is what reaches the image as the tap.
        image.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        // Event 11 is the clicked event, reported to the server as the tap is handled.
        Wait.until(() -> server.requests.contains("track:11:banner1"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        System.out.println("click-through opens " + browser.getComponent().getShortClassName() + " on " + browser.getStringExtra("url"));
        // Takes the click-through activity from create to destroy with the intent that the banner
        // started.
        Robolectric.buildActivity(WebViewActivity.class, browser).setup().pause().stop().destroy();
        banner.closeAd();

        AdWebView panel = new AdWebView(activity);
        panel.setListener(printing(AdWebViewListener.class, "web panel"));
        screen.addView(panel);
        // Loads the server's click path in the web panel. Calls the page makes on the "zalrelor"
        // bridge print with the "web panel" label.
        panel.loadUrl(server.url() + "/click/banner1");
        VideoPlayerView player = new VideoPlayerView(activity);
        player.setAdMediaPlayerListener(printing(VideoPlayerView.AdMediaPlayerListener.class, "player"));
        screen.addView(player);
        player.playUrl(server.url() + "/files/banner1/banner.png");
        // Detaches the panel and the player before the adapter steps reuse the same activity.
        screen.removeAllViews();
    }

    /** The aggregation SDK's part for Zalrelor: an interstitial the user closes, a rewarded video the user watches. */
    private void zalrelorAdapter(Activity activity, AdServer server) throws Exception {
        System.out.println("== aggregation SDK: Zalrelor adapter");
        byte[] png = Utils.convertStreamToByteArray(activity.getResources().openRawResource(ResourceIds.getDrawableId(activity, "ylsdk_wifi")));
        server.serve("itst1", new AdServer.Ad("img", "itst.png", png, 300, 250));
        server.serve("video1", new AdServer.Ad("video", "clip.mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}, 1280, 720));
        // The same map feeds both the global SDK config and the TGSDKAD that checkParams and
        // preload read.
        Map<String, String> settings = Map.of("ZalrelorClientId", "demo-client", "ZalrelorInterstitialSpaceId", "itst1", "ZalrelorRewardSpaceId", "video1");
        TGSDK.setSDKConfig(settings);
        TGSDKAD ad = new TGSDKAD(settings);
        TGSDKADZalrelor zalrelor = new TGSDKADZalrelor();
        zalrelor.setADListener(printing(ITGADListener.class, "zalrelor ad"));
        zalrelor.setRewardVideoADListener(printing(ITGRewardVideoADListener.class, "zalrelor reward"));
        zalrelor.setADMonitorListener(printing(ITGADMonitorListener.class, "zalrelor monitor"));
        System.out.println("zalrelor checkParams " + zalrelor.checkParams(ad));

        TGSDKADConfig cp = new TGSDKADConfig(TGAdType.TGAdType3rdCP, "pause");
        zalrelor.preload(activity, ad, cp, printing(ITGPreloadListener.class, "zalrelor preload"));
        // Preload finishes asynchronously, so showing waits until couldShow turns true.
        Wait.until(() -> zalrelor.couldShow(cp));
        System.out.println("zalrelor couldShow CP " + zalrelor.couldShow(cp));
        zalrelor.show(activity, ad, cp);
        Wait.until(() -> server.requests.contains("track:2:itst1"));
        System.out.println("the user closes the interstitial");
        AdITST itst = Views.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), AdITST.class);
        // The last child of the interstitial view is clicked as its close control.
        itst.getChildAt(itst.getChildCount() - 1).performClick();
        // Waits until the adapter can show again after the close, before the rewarded video is
        // preloaded.
        Wait.until(() -> zalrelor.couldShow(cp));

        TGSDKADConfig award = new TGSDKADConfig(TGAdType.TGAdType3rdAward, "reward");
        zalrelor.preload(activity, ad, award, printing(ITGPreloadListener.class, "zalrelor preload"));
        Wait.until(() -> zalrelor.couldShow(award));
        System.out.println("zalrelor couldShow Award " + zalrelor.couldShow(award));
        zalrelor.show(activity, ad, award);
        System.out.println("the video starts and plays to its end");
        VideoPlayerView player = Views.find(activity.getWindow().getDecorView(), VideoPlayerView.class);
        MediaPlayer mediaPlayer = Views.preparedPlayer("clip", 15000);
        // Calling onPrepared and then onCompletion runs the video from start to end without
        // decoding the clip.
        player.onPrepared(mediaPlayer);
        player.onCompletion(mediaPlayer);
        WebView endPage = Views.find(activity.getWindow().getDecorView(), WebView.class);
        System.out.println("end page " + shadowOf(endPage).getLastLoadedUrl() + "; the user closes it");
        // The end page calls "close" on its JavaScript bridge, as its close button would.
        Views.callBridge(endPage, "close");
        Wait.until(() -> zalrelor.couldShow(award));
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
        // Yima's show starts an activity. Its intent carries the page URL and a refresh flag,
        // which comes from the "YES" setting above.
        Intent page = shadowOf(activity).getNextStartedActivity();
        System.out.println("yima opens " + page.getComponent().getShortClassName() + " on " + page.getStringExtra("url")
                + ", refresh " + page.getBooleanExtra("refresh", false));
        // Takes the interact page from create to destroy with the intent Yima started.
        Robolectric.buildActivity(TGInteractActivity.class, page).setup().pause().stop().destroy();
    }

    /** The game's ad core: settings, the two plug-ins, preload and show; the user grants READ_PHONE_STATE. */
    private void gameAdCore(Activity activity) {
        // Settings are stored per plug-in name and set before the plug-ins are created and
        // initialised.
        BaseGameworksAdTemplate.setPluginSettings("dyd", Map.of("appid", "dyd-demo", "video_priority", "2"));
        BaseGameworksAdTemplate.setPluginSettings("inmobi", Map.of("appid", "4028cb8b2c3a0b45012c406824e800ba",
                "inst_priority", "2", "video_priority", "2", "inst_scene", "1471550843414", "video_scene", "1469000000000"));
        // INTERNET and ACCESS_NETWORK_STATE are granted at install; the user grants READ_PHONE_STATE.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE);
        // Both plug-ins go through the same order: listeners, initComponents, preloadAd, a looper
        // flush, the availability check, then a video show and an interstitial show.
        for (IGameworksADTemplate plugin : new IGameworksADTemplate[]{new GWADSDK_dyd(), new GWADSDK_inmobi()}) {
            String name = plugin.getPluginName();
            System.out.println("== game ad core: plug-in " + name + " " + plugin.getVersionCode());
            plugin.setAdListener(printing(IGameworksADShowListener.class, name + " show"));
            plugin.setAdRewardListener(printing(IGameworksADRewardListener.class, name + " reward"));
            plugin.initComponents(activity);
            plugin.preloadAd(activity, printing(IGameworksADPreloadListener.class, name + " preload"));
            // Preload results posted to the main looper run here, before isVideoAdAvaliable is
            // read.
            idle();
            System.out.println(name + ": video available " + plugin.isVideoAdAvaliable());
            plugin.showAd(activity, "video");
            plugin.showAd(activity, "inst");
            idle();
        }
    }
}
