package ru3ch.ncforza.controls;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import ru3ch.common.TextViewPlus;
import ru3ch.ncforza.R;
import ru3ch.ncforza.data.AppUtils;

/**
 * Labela za Tag objekat, sa bojom pozadine.
 */

public class TagLabel extends FrameLayout {
    private TextViewPlus label;

    public TagLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.control_tag_label, this);
        label = (TextViewPlus) root.findViewById(R.id.c_tag_label_txt_name);
    }

    /** Postavlja ime i boju pozadine labele.
     * Boja 0 znaci podrazumevanu boju pozadine taga.
     */
    public void setLabel(String name, int color) {
        label.setText(name);
        // Mutated, so labels from the same layout don't share one colour.
        Drawable bg = label.getBackground().mutate();
        // Zero is treated as "no color", so fully transparent black cannot be set through this
        // method.
        if (color == 0 ) {
            color = AppUtils.getColor(R.color.tag_background);
        }
        // Background type depends on the layout drawable; any other type is left unchanged and
        // silently ignores the color.
        if (bg instanceof ShapeDrawable) {
            ((ShapeDrawable)bg).getPaint().setColor(color);
        } else if (bg instanceof GradientDrawable) {
            ((GradientDrawable)bg).setColor(color);
        } else if (bg instanceof ColorDrawable) {
            ((ColorDrawable)bg).setColor(color);
        }
    }

    /**
     * Postavlja ime labele sa podrazumevanom bojom pozadine.
     * @param name - Ime labele.
     */
    public void set(String name) { setLabel(name, 0); }
}
