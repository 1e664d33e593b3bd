/*
 * Extends TextView with two XML attributes: a font file name loaded from the assets fonts folder,
 * and an integer rotation in degrees. Typefaces are kept in a static LRU cache of two entries
 * shared by all instances. The rotation is reapplied after every measure and draw by attaching a
 * zero-duration RotateAnimation that keeps its end state.
 */
package ru3ch.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import ru3ch.ncforza.R;

public class TextViewPlus extends TextView {

    // typefaces loaded from assets, shared by all instances
    private static LruCache<String, Typeface> fontCache = new LruCache<>(2);

    private int rotationDegrees;
    private RotateAnimation rotateAnimation;
    private int lastWidth;
    private int lastHeight;

    public TextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TextViewPlus, 0, 0);
        try {
            // A non-integer rotation makes parseInt throw.
            String rotation = typedArray.getString(R.styleable.TextViewPlus_rotation);
            String fontName = typedArray.getString(R.styleable.TextViewPlus_fontName);
            // In the layout editor both attributes are read but neither is applied, and the
            // finally block still recycles the array.
            if (isInEditMode())
                return;
            if (!TextUtils.isEmpty(rotation))
                rotationDegrees = Integer.parseInt(rotation);
            if (!TextUtils.isEmpty(fontName)) {
                Typeface typeface = fontCache.get(fontName);
                if (typeface == null) {
                    // Example: the fontName a.ttf loads assets/fonts/a.ttf once; a third distinct
                    // font evicts the least recently used entry.
                    typeface = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s", fontName));
                    fontCache.put(fontName, typeface);
                }
                setTypeface(typeface);
            }
        } finally {
            typedArray.recycle();
        }
    }

    // rotates the text around the view centre with a zero-length animation
    @SuppressWarnings("deprecation")
    private void updateRotation() {
        if (rotationDegrees != 0) {
            // The animation is rebuilt only when the size changes, because its pivot is the centre
            // of the current width and height; for example, 200 by 50 gives a pivot of 100, 25.
            if ((rotateAnimation == null) || (lastWidth != getWidth()) || (lastHeight != getHeight())) {
                lastWidth = getWidth();
                lastHeight = getHeight();
                rotateAnimation = new RotateAnimation(rotationDegrees, rotationDegrees,
                        lastWidth / 2.0f,
                        lastHeight / 2.0f);
            }
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setDuration(0);
            setAnimation(rotateAnimation);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updateRotation();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updateRotation();
    }
}
