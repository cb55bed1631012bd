/*
 * Robolectric tests of VideoPlayerView, with listener calls recorded through Calls. The tests call
 * the view's MediaPlayer callbacks (onPrepared, onCompletion, onError) directly, using a shadow
 * player prepared on a 30000 ms source. They also click the sound and close buttons, then check
 * the listener record, the mute flag and icon, and removal from the parent.
 */
package com.zalrelor.youlansdk.views.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.widget.FrameLayout;

import com.zalrelor.youlansdk.utils.ResourceIds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import testing.Calls;
import testing.Views;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerViewTest {
    private final Calls calls = new Calls();
    private Activity activity;
    private VideoPlayerView player;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        player = new VideoPlayerView(activity);
        player.setAdMediaPlayerListener(calls.of(VideoPlayerView.AdMediaPlayerListener.class));
    }

    @Test
    public void playsAndReportsTheDuration() throws Exception {
        // playUrl is expected to set the URI on videoView and start playing at once, before any
        // prepare callback.
        player.playUrl("http://ads.test/v.mp4");
        assertEquals("http://ads.test/v.mp4", shadowOf(player.videoView).getVideoURIString());
        assertTrue(player.videoView.isPlaying());

        MediaPlayer mediaPlayer = Views.preparedPlayer("http://ads.test/v.mp4", 30000);
        player.onPrepared(mediaPlayer);
        // Tracking is stopped before completion so the record is a fixed sequence: onPlayStarted
        // with the duration, then onCompletion, then onProgress:100.
        player.progressTracker.stopTracking();
        player.onCompletion(mediaPlayer);
        assertEquals(List.of("onPlayStarted:30000", "onCompletion", "onProgress:100"), calls.list);
    }

    @Test
    public void theSoundButtonTogglesMuteAndItsIcon() {
        player.soundButton.performClick();
        assertTrue(player.muted);
        // The icon is compared by the drawable resource id it was created from, looked up by name
        // through ResourceIds.
        assertEquals(ResourceIds.getDrawableId(activity, "ylsdk_sound_off"), shadowOf(player.soundButton.getDrawable()).getCreatedFromResId());
        player.soundButton.performClick();
        assertEquals(ResourceIds.getDrawableId(activity, "ylsdk_sound_on"), shadowOf(player.soundButton.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theCloseButtonRemovesTheView() {
        FrameLayout parent = new FrameLayout(activity);
        parent.addView(player);
        player.closeButton.performClick();
        assertNull(player.getParent());
    }

    @Test
    public void reportsErrorsAsTextAndHandlesThem() {
        // Handled, so the video view reports no completion after the error.
        assertTrue(player.onError(null, 1, MediaPlayer.MEDIA_ERROR_IO));
        // An extra code with no known message, here -7, must be reported with the text UNKNOW,
        // spelled as in the expected record.
        player.onError(null, 1, -7);
        assertEquals(List.of("onError:1,File or network related operation errors", "onError:1,UNKNOW"), calls.list);
    }
}
