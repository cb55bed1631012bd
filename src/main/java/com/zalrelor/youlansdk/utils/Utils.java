/*
 * Small static helpers shared by the SDK: string and hex checks, stream copying and closing,
 * display math, creative fitting, and intents for dialing, messaging and the browser.
 */
package com.zalrelor.youlansdk.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class Utils {

    public static boolean isNullOrEmpty(String text) {
        return null == text || text.length() == 0;
    }

    /**
     * Hex digits of the bytes, two a byte, with no separator, e.g. {0x0A, 0xFF} gives "0aff".
     */
    public static String toHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff stops sign extension. Byte -1 gives "ff", not "ffffffff".
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }

    /**
     * Close errors are logged and swallowed, so this can run in cleanup paths without throwing.
     */
    public static void closeStream(Closeable stream) {
        if (null == stream) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {
            Logger.logError(Utils.class, e);
        }
    }

    public static String join(String separator, String... parts) {
        return android.text.TextUtils.join(separator, parts);
    }

    public static boolean SDCardAccessAble() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 3 dp at density
        // 1.5 is 4.5 + 0.5, which gives 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int generateViewId() {
        return View.generateViewId();
    }

    public static int getWindowWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The largest rect of the creative's aspect ratio that fits the view, centred: left and top hold
     * its offsets, right and bottom its width and height. Null when a size is not positive.
     */
    public static Rect calcuAdViewRect(int viewWidth, int viewHeight, int adWidth, int adHeight) {
        if (viewWidth <= 0 || viewHeight <= 0 || adWidth <= 0 || adHeight <= 0) {
            return null;
        }
        // Uses the smaller of the two axis scales. For example, a 320x100 view and an 80x24 ad
        // give min(4.0, 4.17) = 4, so the ad becomes 320x96 and the result is Rect(0, 2, 320, 96).
        double scale = Math.min(1.0 * viewWidth / adWidth, 1.0 * viewHeight / adHeight);
        int width = (int) Math.round(adWidth * scale), height = (int) Math.round(adHeight * scale);
        return new Rect((viewWidth - width) / 2, (viewHeight - height) / 2, width, height);
    }

    public static void closeSelf(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static byte[] convertStreamToByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads until end of stream and does not close the stream; the caller owns it.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static Bitmap convertByteArrayTobitmap(byte[] data) {
        // Null data gives null; bytes that do not decode also give null from BitmapFactory.
        return null == data ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public static boolean isGif(byte[] data) {
        // Checks the four leading bytes "GIF8", which both GIF87a and GIF89a files start with.
        return null != data && data.length > 3 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F' && data[3] == '8';
    }

    public static void telTo(Context context, Uri uri) {
        startActivity(context, new Intent(Intent.ACTION_DIAL, uri));
    }

    public static void smsTo(Context context, String url) {
        startActivity(context, new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
    }

    public static void mailTo(Context context, String url) {
        startActivity(context, new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
    }

    public static void openInNativeBrowser(Context context, String url) {
        startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets an application context start the activity. A missing handler for
     * the intent is not caught here.
     */
    private static void startActivity(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
