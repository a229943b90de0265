package fr.castorflex.android.circularprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for castorflex's CircularProgressDrawable (an animated spinner drawable), which no
 * registry serves as a jar. It draws nothing. The builder keeps the letter names its callers use
 * (i and h for the two settings, a for build) beside build().
 */
public class CircularProgressDrawable extends Drawable {

    public final float speed;
    public final float strokeWidth;

    CircularProgressDrawable(float speed, float strokeWidth) {
        this.speed = speed;
        this.strokeWidth = strokeWidth;
    }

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

        private float speed = 1f;
        private float strokeWidth = 4f;

        public Builder(Context context) {
        }

        public Builder i(float value) {
            speed = value;
            return this;
        }

        public Builder h(float value) {
            strokeWidth = value;
            return this;
        }

        public CircularProgressDrawable build() {
            return new CircularProgressDrawable(speed, strokeWidth);
        }

        public CircularProgressDrawable a() {
            return build();
        }
    }
}
