package fr.castorflex.android.circularprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for castorflex's CircularProgressDrawable (an animated spinner drawable), which no
 * registry serves as a jar. It draws nothing, so the builder's settings are not kept. The builder
 * keeps the letter name i that its callers use for one setting.
 */
public class CircularProgressDrawable extends Drawable {

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder i(float value) {
            return this;
        }

        public Builder strokeWidth(float value) {
            return this;
        }

        public CircularProgressDrawable build() {
            return new CircularProgressDrawable();
        }
    }
}
