package com.bririvel.gigatag.ui.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * Draws up to four drawables as a grid inside its bounds: one fills them, two share them side by
 * side, three give a left half and two right quarters, four give quadrants. Each drawable keeps
 * its own bounds and is scaled into its cell.
 */
public class MultiDrawable extends Drawable {

    private final List<Drawable> mDrawables;

    public MultiDrawable(List<Drawable> drawables) {
        mDrawables = drawables;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int count = Math.min(4, mDrawables.size());
        int w = bounds.width();
        int h = bounds.height();
        for (int i = 0; i < count; i++) {
            Drawable drawable = mDrawables.get(i);
            int cellWidth = count == 1 ? w : w / 2;
            int cellHeight = count <= 2 || (count == 3 && i == 0) ? h : h / 2;
            int column = count == 4 ? i % 2 : Math.min(i, 1);
            int row = count == 4 ? i / 2 : (count == 3 && i == 2 ? 1 : 0);
            int left = column * w / 2;
            int top = row * h / 2;
            Rect own = drawable.getBounds();
            if (own.isEmpty()) {
                continue;
            }
            canvas.save();
            canvas.translate(bounds.left + left, bounds.top + top);
            canvas.clipRect(0, 0, cellWidth, cellHeight);
            // Scales the drawable to cover the cell and centres it.
            float scale = Math.max((float) cellWidth / own.width(), (float) cellHeight / own.height());
            canvas.translate((cellWidth - own.width() * scale) / 2, (cellHeight - own.height() * scale) / 2);
            canvas.scale(scale, scale);
            canvas.translate(-own.left, -own.top);
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void setAlpha(int alpha) {
        for (Drawable drawable : mDrawables) {
            drawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        for (Drawable drawable : mDrawables) {
            drawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
