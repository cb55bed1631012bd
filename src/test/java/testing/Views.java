package testing;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;

public class Views {
    /** The first view of the type in the tree, depth first, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Calls a method of the page's "zalrelor" JavaScript bridge, as the page's script would. */
    public static void callBridge(WebView webView, String name) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface("zalrelor");
        Method method = bridge.getClass().getMethod(name);
        method.setAccessible(true);
        method.invoke(bridge);
    }

    /** A media player prepared on a source of the given duration, as the media framework hands one over. */
    public static MediaPlayer preparedPlayer(String source, int duration) throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(duration, 0));
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(source);
        mediaPlayer.prepare();
        return mediaPlayer;
    }
}
