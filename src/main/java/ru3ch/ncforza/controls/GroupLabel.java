/*
 * Inflates a layout holding one text view and, through setItem, fills it with a group's name drawn
 * in that group's colour.
 */
package ru3ch.ncforza.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import ru3ch.common.TextViewPlus;
import ru3ch.ncforza.R;
import ru3ch.ncforza.data.Group;

public class GroupLabel extends FrameLayout {
    private TextViewPlus nameView;

    public GroupLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.control_group_label, this);
        nameView = (TextViewPlus) root.findViewById(R.id.c_group_label_txt_name);
    }

    /**
     * The name view found once in the constructor is reused on each call, and the group passed in
     * must not be null.
     */
    public void setItem(Group item) {
        nameView.setText(item.getName());
        nameView.setTextColor(item.getColor());
    }
}
