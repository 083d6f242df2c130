/*
 * Robolectric tests that draw ClockDrawable on real bitmaps under native graphics and check what
 * it draws: text and turns caught by a recording canvas, pixels read back, and calls made to the
 * host callback. The clock test draws several times until one draw falls inside a single
 * wall-clock second, so the printed time and each hand angle can be predicted from the time stamps
 * taken around it.
 */
package com.nordelor.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClockDrawableTest {

    /** A 400x600 canvas that records the turns and the text drawn on it. */
    static class RecordingCanvas extends Canvas {
        /**
         * Every rotate call, in call order, including turns the drawable makes before drawing its
         * hands.
         */
        final List<Float> turns = new ArrayList<>();
        final List<String> texts = new ArrayList<>();
        final List<Typeface> typefaces = new ArrayList<>();

        RecordingCanvas() {
            super(Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void rotate(float degrees) {
            turns.add(degrees);
            super.rotate(degrees);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            // Text and typeface are recorded in step, so index i of both lists describes the same
            // call.
            texts.add(text);
            typefaces.add(paint.getTypeface());
            super.drawText(text, x, y, paint);
        }
    }

    /** Degrees turned by a hand that goes round once per period, at the local time t. */
    private static float angle(long t, long period) {
        // Adds the default zone's offset at t, including any daylight saving, so hands follow
        // local time rather than UTC.
        long local = t + TimeZone.getDefault().getOffset(t);
        // For example, with a 60000 ms period and a local time of 90500 ms, 30500 ms remain,
        // giving 30500 * 360 / 60000 = 183 degrees.
        return (local % period) * 360f / period;
    }

    @Test
    public void drawsTheCurrentTime() {
        RecordingCanvas canvas;
        long before;
        long after;
        // Draws again until one draw falls within a second, and not on its start, where no hand
        // turns and Canvas skips the turn.
        do {
            canvas = new RecordingCanvas();
            before = System.currentTimeMillis();
            new ClockDrawable().draw(canvas);
            after = System.currentTimeMillis();
        } while (before / 1000 != after / 1000 || before % 1000 == 0);

        // Formatted from before, which sits in the same second as the draw, so it matches the
        // label the clock printed.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(before));
        assertEquals(List.of("12", "6", "9", "3", time), canvas.texts);
        // The test expects 72 turns before the four hand turns it checks.
        assertEquals(76, canvas.turns.size());
        long[] periods = {1000, 12 * 3600_000, 3600_000, 60_000}; // mill, hour, minute, second
        for (int i = 0; i < periods.length; i++) {
            // Turns 72 to 75 are the hand turns, in the order given by periods.
            float turn = canvas.turns.get(72 + i);
            // The hand must lie between the angles for the times taken before and after the draw,
            // and 0.01 degrees of slack covers float rounding.
            assertTrue("hand " + i + " at " + turn, turn >= angle(before, periods[i]) - 0.01f
                    && turn <= angle(after, periods[i]) + 0.01f);
        }
    }

    @Test
    public void asksTheHostForTheNextFrame() {
        List<Drawable> invalidated = new ArrayList<>();
        Drawable.Callback host = new Drawable.Callback() {
            @Override
            public void invalidateDrawable(Drawable who) {
                invalidated.add(who);
            }

            @Override
            public void scheduleDrawable(Drawable who, Runnable what, long when) {
            }

            @Override
            public void unscheduleDrawable(Drawable who, Runnable what) {
            }
        };
        ClockDrawable clock = new ClockDrawable();
        // The clock asks for its next frame through this callback.
        clock.setCallback(host);
        clock.draw(new RecordingCanvas());
        // One draw must invalidate exactly once, passing the clock itself.
        assertEquals(List.of(clock), invalidated);
    }

    @Test
    public void drawsTextInTheAppFont() {
        Context context = RuntimeEnvironment.getApplication();
        RecordingCanvas canvas = new RecordingCanvas();
        new ClockDrawable(context).draw(canvas);
        Typeface font = Typeface.createFromAsset(context.getAssets(), "clock.ttf");
        // Five texts are drawn: four labels and the time line.
        assertEquals(5, canvas.typefaces.size());
        for (Typeface typeface : canvas.typefaces) {
            assertEquals(font, typeface);
        }
    }

    @Test
    public void colorFilterTintsTheFace() {
        Bitmap bitmap = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
        ClockDrawable clock = new ClockDrawable();
        // SRC_IN keeps the alpha of what the clock draws but gives it the filter colour.
        clock.setColorFilter(new PorterDuffColorFilter(0xffff00ff, PorterDuff.Mode.SRC_IN));
        clock.draw(new Canvas(bitmap));
        // The tick at 12 runs from (200, 110) to (200, 129); the background takes no filter.
        assertEquals(0xffff00ff, bitmap.getPixel(200, 120));
        assertEquals(0xfffefefe, bitmap.getPixel(100, 120));
    }

    @Test
    public void alphaFadesTheClockAndColorPaintsTheFace() {
        ClockDrawable clock = new ClockDrawable();
        // With no alpha set the clock reports OPAQUE, so a host can skip drawing what lies behind
        // it.
        assertEquals(PixelFormat.OPAQUE, clock.getOpacity());
        clock.setColor(0xff0000ff);
        clock.setAlpha(0x80);
        assertEquals(PixelFormat.TRANSLUCENT, clock.getOpacity());
        Bitmap bitmap = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
        clock.draw(new Canvas(bitmap));
        // The tick at 12 takes the colour, and it and the background take the alpha.
        assertEquals(0x800000ff, bitmap.getPixel(200, 120));
        // The unsigned shift keeps only the top alpha byte without sign extension: any pixel
        // 0x80xxxxxx gives 0x80.
        assertEquals(0x80, bitmap.getPixel(100, 120) >>> 24);
    }
}
