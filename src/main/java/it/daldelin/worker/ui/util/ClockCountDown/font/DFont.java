package it.daldelin.worker.ui.util.ClockCountDown.font;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Seven-segment digits of the given height in pixels, drawn with bars of the given thickness. A
 * digit is half as wide as it is high. Segments are numbered 0 to 6: top, top right, bottom right,
 * bottom, bottom left, top left, middle.
 */
public class DFont {

    public static final int SEGMENTS = 7;

    /**
     * Lit segments of 0 to 9, one bit per segment.
     */
    private static final int[] DIGITS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    private final int size;
    private final int thickness;

    public DFont(int size, int thickness) {
        this.size = size;
        this.thickness = thickness;
    }

    public int getHeight() {
        return size;
    }

    /**
     * Digits are half the height wide, the colon three bars wide.
     */
    public int getWidth(char c) {
        return c == ':' ? thickness * 3 : size / 2;
    }

    /**
     * Bit mask of the lit segments; 0 for anything that is not a digit.
     */
    public int getSegments(char c) {
        return c >= '0' && c <= '9' ? DIGITS[c - '0'] : 0;
    }

    public void drawSegment(Canvas canvas, Paint paint, int segment, float x, float y) {
        final float w = size / 2f;
        final float h = size;
        final float t = thickness;
        switch (segment) {
            case 0:
                canvas.drawRect(x + t, y, x + w - t, y + t, paint);
                break;
            case 1:
                canvas.drawRect(x + w - t, y + t, x + w, y + h / 2, paint);
                break;
            case 2:
                canvas.drawRect(x + w - t, y + h / 2, x + w, y + h - t, paint);
                break;
            case 3:
                canvas.drawRect(x + t, y + h - t, x + w - t, y + h, paint);
                break;
            case 4:
                canvas.drawRect(x, y + h / 2, x + t, y + h - t, paint);
                break;
            case 5:
                canvas.drawRect(x, y + t, x + t, y + h / 2, paint);
                break;
            case 6:
                canvas.drawRect(x + t, y + (h - t) / 2, x + w - t, y + (h + t) / 2, paint);
                break;
        }
    }

    public void drawColon(Canvas canvas, Paint paint, float x, float y) {
        canvas.drawRect(x + thickness, y + size / 3f - thickness, x + thickness * 2, y + size / 3f, paint);
        canvas.drawRect(x + thickness, y + size * 2 / 3f, x + thickness * 2, y + size * 2 / 3f + thickness, paint);
    }
}
