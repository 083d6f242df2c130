/*
 * Draws an analog clock face with a small millisecond sub-dial and a digital timestamp, then asks
 * the host to redraw so the clock keeps animating. Each frame builds an Oval from the canvas size
 * and draws the face. It turns the current Calendar time into hand angles in degrees, then draws
 * the text, the hands and the hub. Every step shares one Paint and changes its style, colour,
 * stroke and alignment, so the order of calls in draw decides how later parts look. Alpha is
 * applied once to the whole frame through an offscreen layer.
 */
package com.nordelor.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.icu.text.SimpleDateFormat;

import java.util.Calendar;

public class ClockDrawable extends Drawable {

    /**
     * The single Paint used by every Oval step; any setting a step leaves behind carries into the
     * next step unless that step overwrites it.
     */
    private final Paint paint;
    /**
     * The text uses 24-hour HH, while the hour hand reads Calendar.HOUR (0 to 11).
     */
    private final SimpleDateFormat sdf;
    // The face colour is kept here and the alpha applied to the whole frame, since each step
    // sets its own opaque colour on the paint.
    private int color = 0xff000000;
    /**
     * Alpha for the layer in draw; at 255 getOpacity reports OPAQUE, otherwise TRANSLUCENT.
     */
    private int alpha = 255;

    public ClockDrawable() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(3);
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * The asset typeface only affects text, which means the timestamp and the four numerals.
     */
    public ClockDrawable(Context context) {
        this();
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "clock.ttf");
        paint.setTypeface(typeface);
    }


    @Override
    public void draw(Canvas canvas) {
        // A null bounds makes the layer cover the whole canvas, and everything drawn until
        // restoreToCount is blended at this alpha.
        int layer = canvas.saveLayerAlpha(null, alpha);
        canvas.drawColor(0xfffefefe);
        float w = canvas.getWidth();
        float h = canvas.getHeight();

        // The Oval is rebuilt every frame, so the geometry follows any change in canvas size.
        Oval oval = new Oval(w, h);
        oval.draw(canvas);

        Calendar calendar = Calendar.getInstance();
        // All angles are degrees clockwise from 12, and each finer unit adds its fraction to the
        // coarser one. At 3:15:30.500 the values are mill 180, second 180+3=183, minute
        // 90+3.05=93.05, and hour 90+7.75≈97.75.
        float mill = calendar.get(Calendar.MILLISECOND) * 360 / 1000f;
        float second = calendar.get(Calendar.SECOND) * 360 / 60f + mill / 60;
        float minute = calendar.get(Calendar.MINUTE) * 360 / 60f + second / 60;
        float hour = calendar.get(Calendar.HOUR) * 360 / 12f + minute / 12;

        // Runs before the hands so the text still uses the face's fill paint and centered alignment
        // left by the face drawing.
        oval.drawTime(canvas, sdf.format(calendar.getTime()));
        oval.drawMillHand(canvas, mill);
        oval.drawHourHand(canvas, hour);
        oval.drawMinHand(canvas, minute);
        oval.drawSecondHand(canvas, second);
        // No colour is set here, so the hub is a filled disc in the red left by drawSecondHand.
        oval.drawCenter(canvas);
        canvas.restoreToCount(layer);
        // This requests the next frame at once, which makes the drawable redraw continuously while
        // it is shown.
        invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return alpha == 255 ? PixelFormat.OPAQUE : PixelFormat.TRANSLUCENT;
    }

    public void setColor(int color) {
        this.color = color;
        invalidateSelf();
    }

    private class Oval {
        private final float center_x;
        private final float center_y;
        private final float r;
        private final float size;
        private final float mill_y;
        private final float mill_r;
        private final float strokeWidth;

        Oval(float w, float h) {
            this.center_x = w / 2;
            this.center_y = h / 2;
            // The radius is half the shorter side with a 10 px margin. For 400×300 it gives r=140,
            // size=14, mill_r=35, the sub-dial centre 70 below centre, and strokeWidth 0.875.
            this.r = Math.min(w, h) / 2 - 10;
            size = r / 10;
            mill_y = center_y + r / 2;
            mill_r = r / 4;
            // The unit stroke width for the sub-dial, hands and hub.
            this.strokeWidth = r / 160;
        }

        void draw(Canvas canvas) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setTextSize(size);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(0xffa5a5a5);
            canvas.drawCircle(center_x, mill_y, mill_r, paint);
            // Sixty 6° rotations make exactly 360°, so the canvas ends unrotated without
            // save/restore; the 12×30° loop below relies on the same thing.
            float o = mill_y - mill_r;
            float od = o + mill_r / 20;
            for (int i = 0; i < 60; i++) {
                canvas.drawLine(center_x, od, center_x, o, paint);
                canvas.rotate(6, center_x, mill_y);
            }
            paint.setStrokeWidth(r / 80);
            paint.setColor(color);
            canvas.drawCircle(center_x, center_y, r, paint);
            paint.setStyle(Paint.Style.FILL);
            float len;
            for (int i = 0; i < 12; i++) {
                // i=0 and 6 (12 and 6 o'clock) get the longest ticks at r/10, i=3 and 9 get r/20,
                // and the rest get r/40. len is measured from the centre, so each tick runs inward
                // from the rim.
                if (i % 6 == 0) {
                    len = r / 10 * 9;
                } else if (i % 3 == 0) {
                    len = r / 20 * 19;
                } else {
                    len = r / 40 * 39;
                }
                // The FILL style does not stop drawLine, which still uses the r/80 stroke width.
                canvas.drawLine(center_x, center_y - len, center_x, center_y - r, paint);
                canvas.rotate(30, center_x, center_y);
            }

            drawLabel(canvas);
        }

        void drawCenter(Canvas canvas) {
            canvas.drawCircle(center_x, center_y, strokeWidth * 5, paint);
        }

        void drawTime(Canvas canvas, String time) {
            paint.setTextAlign(Paint.Align.CENTER);
            // This relies on the FILL style and face colour left by draw; the text sits r/2 above
            // the centre.
            canvas.drawText(time, center_x, center_y - r / 2, paint);
        }

        private void drawLabel(Canvas canvas) {
            // The numerals are inset from the rim. "12" drops its baseline by 4/3 of the text size
            // to sit below the ring, "3" and "9" drop by size/3 to centre on the axis, and left or
            // right alignment keeps them inside.
            float padding = (r / 100) + (r / 20);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("12", center_x, center_y - r + padding + size / 3 * 4, paint);
            canvas.drawText("6", center_x, center_y + r - padding - size / 2, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText("9", center_x - r + padding, center_y + size / 3, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText("3", center_x + r - padding, center_y + size / 3, paint);
        }

        /**
         * The hand pivots on the sub-dial centre, not the main centre.
         */
        void drawMillHand(Canvas canvas, float angle) {
            paint.setColor(0xffa5a5a5);
            canvas.drawCircle(center_x, mill_y, mill_r / 20, paint);
            canvas.save();
            canvas.rotate(angle, center_x, mill_y);
            paint.setStrokeWidth(mill_r / 40);
            canvas.drawLine(center_x, mill_y, center_x, mill_y - mill_r * 0.9f, paint);
            canvas.restore();
        }

        void drawSecondHand(Canvas canvas, float second) {
            canvas.save();
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(0xffff0000);
            canvas.rotate(second, center_x, center_y);
            // Positive y points down, so top is a tail point below the centre. The outer lines
            // meet at 0.85r to form a thin wedge, and the middle line stops at 0.35r.
            float top = center_y + r / 10 + strokeWidth * 5;
            canvas.drawLine(center_x - strokeWidth, top, center_x, center_y - r * 0.85f, paint);
            canvas.drawLine(center_x, top, center_x, center_y - r * 0.35f, paint);
            canvas.drawLine(center_x + strokeWidth, top, center_x, center_y - r * 0.85f, paint);
            canvas.restore();
        }

        void drawMinHand(Canvas canvas, float minute) {
            canvas.save();
            float handWidth = strokeWidth * 1.5f;
            canvas.rotate(minute, center_x, center_y);
            paint.setColor(0xff00ff00);
            paint.setStrokeWidth(handWidth);
            // This uses the same three-line wedge as the second hand, with a shorter tail and a
            // tip at 0.75r.
            float top = center_y + r / 10 * 0.75f + 5 * strokeWidth;
            canvas.drawLine(center_x - handWidth, top, center_x, center_y - r * 0.75f, paint);
            canvas.drawLine(center_x, top, center_x, center_y - r * 0.75f, paint);
            canvas.drawLine(center_x + handWidth, top, center_x, center_y - r * 0.75f, paint);
            canvas.restore();

        }

        void drawHourHand(Canvas canvas, float hour) {
            canvas.save();
            float handWidth = strokeWidth * 2;
            canvas.rotate(hour, center_x, center_y);
            paint.setStrokeWidth(handWidth);
            paint.setColor(0xff0000ff);
            // This is the shortest wedge, with its tip at 0.35r and a width of twice strokeWidth.
            float top = center_y + r / 10 * 0.35f + 5 * strokeWidth;
            canvas.drawLine(center_x - handWidth, top, center_x, center_y - r * 0.35f, paint);
            canvas.drawLine(center_x, top, center_x, center_y - r * 0.35f, paint);
            canvas.drawLine(center_x + handWidth, top, center_x, center_y - r * 0.35f, paint);
            canvas.restore();
        }
    }
}
