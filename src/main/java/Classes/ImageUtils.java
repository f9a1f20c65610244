package Classes;

import android.graphics.Bitmap;
import android.graphics.Color;

public class ImageUtils {
    /**
     * A blurred copy: the bitmap is first scaled by scale, then box-blurred across and down with
     * the given radius. Null or a radius below 1 gives null.
     */
    public static Bitmap fastblur(Bitmap sentBitmap, float scale, int radius) {
        if (sentBitmap == null || sentBitmap.isRecycled() || radius < 1) {
            return null;
        }
        int w = Math.max(1, Math.round(sentBitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(sentBitmap.getHeight() * scale));
        Bitmap bitmap = Bitmap.createScaledBitmap(sentBitmap, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        boxBlur(pix, w, h, 1, w, radius);
        boxBlur(pix, h, w, w, 1, radius);
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Averages each pixel with its neighbours up to radius away along one direction: len pixels a
     * line, step apart, and lines lineStep apart.
     */
    private static void boxBlur(int[] pix, int len, int lines, int step, int lineStep, int radius) {
        int[] a = new int[len], r = new int[len], g = new int[len], b = new int[len];
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < len; i++) {
                int c = pix[start + i * step];
                a[i] = Color.alpha(c); r[i] = Color.red(c); g[i] = Color.green(c); b[i] = Color.blue(c);
            }
            for (int i = 0; i < len; i++) {
                int from = Math.max(0, i - radius), to = Math.min(len - 1, i + radius);
                int sa = 0, sr = 0, sg = 0, sb = 0;
                for (int j = from; j <= to; j++) {
                    sa += a[j]; sr += r[j]; sg += g[j]; sb += b[j];
                }
                int n = to - from + 1;
                pix[start + i * step] = Color.argb(sa / n, sr / n, sg / n, sb / n);
            }
        }
    }

    /**
     * A bitmap whose longer side is at most maxImageSize, keeping the proportions; a smaller image
     * comes back as it is. Null gives null.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {
        if (realImage == null || realImage.isRecycled()) {
            return null;
        }
        float ratio = Math.min(1f, Math.min(maxImageSize / realImage.getWidth(), maxImageSize / realImage.getHeight()));
        int width = Math.max(1, Math.round(ratio * realImage.getWidth()));
        int height = Math.max(1, Math.round(ratio * realImage.getHeight()));
        return Bitmap.createScaledBitmap(realImage, width, height, filter);
    }

    /**
     * The average colour of the opaque pixels, or grey for a null or fully transparent bitmap.
     */
    public static int getDominantColor(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return Color.GRAY;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        long r = 0, g = 0, b = 0, n = 0;
        for (int c : pix) {
            if (Color.alpha(c) > 0) {
                r += Color.red(c); g += Color.green(c); b += Color.blue(c); n++;
            }
        }
        return n == 0 ? Color.GRAY : Color.rgb((int) (r / n), (int) (g / n), (int) (b / n));
    }
}
