/*
 * Shows one tag's name beside a switch tinted in the tag's group colour, with the name shown
 * either as plain text or as a coloured TagLabel. bind stores the tag, and the touch listener and
 * getItem both hand that tag back. setChecked and isChecked drive and read the switch. A
 * TouchListener hears about touches on the switch itself, which is how an owning list learns that
 * the user has acted.
 */
package ru3ch.ncforza.controls;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import ru3ch.common.TextViewPlus;
import ru3ch.ncforza.R;
import ru3ch.ncforza.data.AppUtils;
import ru3ch.ncforza.data.Tag;

public class TagSwitch extends FrameLayout {

    public interface TouchListener {
        void onTouched(Tag tag);
    }

    private TextViewPlus nameView;
    private TagLabel tagLabel;
    private SwitchCompat switchView;
    private Tag item;
    private TouchListener listener;

    public TagSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.control_tag_switch, this);

        nameView = (TextViewPlus) root.findViewById(R.id.c_tag_switch_txt_name);
        tagLabel = (TagLabel) root.findViewById(R.id.c_tag_switch_tag_label);
        switchView = (SwitchCompat) root.findViewById(R.id.c_tag_switch_sw_switch);

        // Returning false leaves the event to the switch, so it still toggles. The listener is
        // called for every touch event the switch gets, not once per toggle, and before the state
        // changes. It gets item as null if bind has not run.
        switchView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Listener se obavestava na dodir switch-a.
                if (listener != null) {
                    listener.onTouched(item);
                }
                return false;
            }
        });
    }

    // Ime se prikazuje kao tag labela ili kao obican tekst.
    public void bind(final Tag tag, int groupColor, boolean asTagLabel) {
        item = tag;

        if (asTagLabel) {
            tagLabel.set(item.getName());
            tagLabel.setVisibility(VISIBLE);
            nameView.setVisibility(GONE);
        } else {
            nameView.setText(item.getName());
            nameView.setVisibility(VISIBLE);
            tagLabel.setVisibility(GONE);
        }

        // Boje thumb-a i track-a po stanju switch-a.
        final int[][] states = new int[][] {
            new int[] { -android.R.attr.state_checked }, // Off
            new int[] { android.R.attr.state_checked }, // On
        };

        // ColorStateList uses the first spec that matches, so index 0 goes with unchecked and
        // index 1 with checked. When on, the thumb is the plain group colour.
        final int[] thumbColors = new int[] {
                AppUtils.getColor(R.color.switch_off),
                groupColor }; // On
        // Alpha 77 of 255 makes the on track about 30 percent opaque, so 0xFF2196F3 becomes
        // 0x4D2196F3.
        final int[] trackColors = new int[] {
                AppUtils.getColor(R.color.switch_track),
                ColorUtils.setAlphaComponent(groupColor, 77) }; // On

        // Tint switch appearence:
        // The wrapped drawables are set back, as older platforms wrap them in new ones.
        switchView.setThumbDrawable(DrawableCompat.wrap(switchView.getThumbDrawable()));
        switchView.setTrackDrawable(DrawableCompat.wrap(switchView.getTrackDrawable()));
        DrawableCompat.setTintList(switchView.getThumbDrawable(),
                new ColorStateList(states, thumbColors));
        DrawableCompat.setTintList(switchView.getTrackDrawable(),
                new ColorStateList(states, trackColors));
    }

    // Ako je runnable, stanje se postavlja preko post-a.
    public void setChecked(final boolean checked, boolean runnable) {
        // With runnable true the change is posted to the view's queue and happens after this call
        // returns, so isChecked reports the old state until then.
        if (runnable) {
            switchView.post(new Runnable() {
                @Override
                public void run() {
                    switchView.setChecked(checked);
                }
            });
        } else {
            switchView.setChecked(checked);
        }
    }

    public boolean isChecked() {
        return switchView.isChecked();
    }

    public Tag getItem() {
        return item;
    }

    public void setListener(TouchListener listener) {
        this.listener = listener;
    }
}
