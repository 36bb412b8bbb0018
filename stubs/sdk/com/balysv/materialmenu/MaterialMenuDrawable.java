/*
 * Stand-in for material-menu's MaterialMenuDrawable, which no registry serves: a toolbar icon that
 * shows its state (burger, arrow, cross or check) in plain lines, with no animation between them.
 */
package com.balysv.materialmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class MaterialMenuDrawable extends Drawable {

    public enum IconState {
        BURGER, ARROW, X, CHECK
    }

    /* Each state's lines as x1, y1, x2, y2 on a 24 by 24 grid. */
    private static final float[][] LINES = {
            {3, 6, 21, 6, 3, 12, 21, 12, 3, 18, 21, 18},
            {4, 12, 20, 12, 4, 12, 11, 5, 4, 12, 11, 19},
            {5, 5, 19, 19, 19, 5, 5, 19},
            {4, 13, 9, 18, 9, 18, 20, 6},
    };

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private IconState iconState = IconState.BURGER;

    public MaterialMenuDrawable(Context context, int color) {
        float density = context.getResources().getDisplayMetrics().density;
        size = (int) (24 * density);
        paint.setColor(color);
        paint.setStrokeWidth(2 * density);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setIconState(IconState iconState) {
        this.iconState = iconState;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float scale = bounds.width() / 24f;
        float[] line = LINES[iconState.ordinal()];
        float[] points = new float[line.length];
        for (int i = 0; i < line.length; i += 2) {
            points[i] = bounds.left + line[i] * scale;
            points[i + 1] = bounds.top + line[i + 1] * scale;
        }
        canvas.drawLines(points, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
