/*
 * Shows the clock as an app would use it: the drawable sits inside an ImageView, which is measured
 * and laid out at 400x600. The view then draws one frame into a bitmap, and that frame is saved as
 * a PNG.
 */
package com.nordelor.time;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Hosts the clock in an ImageView as an app does, and writes one frame to target/clock.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClockExample {

    @Test
    public void writeFrame() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        ImageView view = new ImageView(context);
        view.setImageDrawable(new ClockDrawable(context));
        // The view must be measured and laid out before it draws, or it has no size to draw the
        // drawable into.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 600);
        Bitmap bitmap = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the write throws if the target
        // directory does not exist.
        File png = new File("target/clock.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so Android ignores the quality argument.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + png.getAbsolutePath());
    }
}
