/*
 * Builds a list of tag switches grouped under group headers, where the user picks which tags are
 * off. The owner calls setMode first, because it resets the dirty and deferred flags and decides
 * whether names show as tag labels. It may then call setSavedStateSwitchedOffIdList or
 * setRunnableSwitches, and then populate. Afterwards isDirty tells whether anything changed, and
 * getSwitchedOffIdList returns the ids of the switches that are off.
 */
package ru3ch.ncforza.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import ru3ch.common.TextViewPlus;
import ru3ch.ncforza.R;
import ru3ch.ncforza.data.AppUtils;
import ru3ch.ncforza.data.Group;
import ru3ch.ncforza.data.GroupStore;
import ru3ch.ncforza.data.Tag;
import ru3ch.ncforza.data.TagStore;

public class TagSwitchList extends LinearLayout implements TagSwitch.TouchListener {
    private TextViewPlus
            titleView,
            descriptionView;
    private LinearLayout container;
    private View fabPadding;
    /**
     * Every TagSwitch made by populate, in group then tag order; null until the first populate.
     */
    private ArrayList<TagSwitch> switches;
    /**
     * Set by touches, select or deselect all, or a restored state, and cleared only by setMode.
     */
    private boolean dirty;
    private boolean pendingSwitches;
    private ArrayList<Integer> savedOffIds;
    private int mode;

    public TagSwitchList(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.control_tag_switch_list, this);

        titleView = (TextViewPlus) root.findViewById(R.id.c_tag_switch_list_txt_title);
        descriptionView = (TextViewPlus) root.findViewById(R.id.c_tag_switch_list_txt_description);
        container = (LinearLayout) root.findViewById(R.id.c_tag_switch_list_container_items);
        fabPadding = root.findViewById(R.id.c_tag_switch_list_fab_padding);

        View selectAllButton = root.findViewById(R.id.c_tag_switch_list_btn_select_all);
        selectAllButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setCheckedAll(true);
            }
        });

        View deselectAllButton = root.findViewById(R.id.c_tag_switch_list_btn_deselect_all);
        deselectAllButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setCheckedAll(false);
            }
        });
    }

    // Switch je ukljucen ako tag nije u listi iskljucenih.
    private void updateSwitch(TagSwitch tswitch, ArrayList<Integer> switchedOff) {
        // With switchedOff [3, 7], tag 7's switch is set off and tag 5's on. pendingSwitches
        // decides whether that is applied now or posted.
        tswitch.setChecked(
                !switchedOff.contains(tswitch.getItem().getId()),
                pendingSwitches );
    }

    /**
     * Calling setChecked from code bypasses the touch listener, so dirty is set here by hand.
     */
    private void setCheckedAll(boolean value) {
        for (TagSwitch tswitch : switches) {
            tswitch.setChecked(value, false);
        }
        dirty = true;
    }

    // 1 - preferences, 2 - news.
    public void setMode(int value) {
        mode = value;
        dirty = false;
        pendingSwitches = false;
        // Any other value leaves the texts and padding as they were. Mode 2 hides the padding but
        // keeps its space, while mode 1 removes it.
        switch (mode) {
            case 1: {
                titleView.setText(
                        AppUtils.getString(R.string.preferences_tag_switch_list_title));
                descriptionView.setText(
                        AppUtils.getString(R.string.preferences_tag_switch_list_description));
                fabPadding.setVisibility(GONE);
                break;
            }
            case 2: {
                titleView.setText(
                        AppUtils.getString(R.string.news_tag_switch_list_title));
                descriptionView.setText(
                        AppUtils.getString(R.string.news_tag_switch_list_description));
                fabPadding.setVisibility(INVISIBLE);
                break;
            }
        }
    }

    // Sacuvano stanje ima prednost nad prosledjenom listom.
    public void populate(ArrayList<Integer> switchedOff) {
        // Only a non-empty saved list replaces the argument.
        if (savedOffIds != null && savedOffIds.size() > 0) {
            switchedOff = savedOffIds;
        }
        // Once rows exist this block is skipped, so switchedOff then changes nothing. With no
        // switches the container is cleared and the rows are rebuilt.
        if (switches == null || switches.size() == 0) {
            switches = new ArrayList<>();
            container.removeAllViews();
            Context context = getContext();
            for (Group group : GroupStore.getGroups()) {
                GroupLabel groupLabel = new GroupLabel(context, null);
                groupLabel.setItem(group);
                container.addView(groupLabel);

                for (Tag tag : TagStore.getTagsByGroup(group.getId())) {
                    TagSwitch tswitch = new TagSwitch(context, null);
                    tswitch.bind(tag, group.getColor(), mode == 2);
                    updateSwitch(tswitch, switchedOff);
                    tswitch.setListener(this);
                    container.addView(tswitch);
                    switches.add(tswitch);
                }
            }
        }
        // Saved ids and the deferred flag apply to this one call only.
        savedOffIds = null;
        pendingSwitches = false;
    }

    @Override
    public void onTouched(Tag tag) {
        // Any touch counts, even one that leaves the switch in its old state.
        dirty = true;
    }
    public boolean isDirty() { return dirty; }


    /**
     * Returns an empty list before the first populate.
     */
    public ArrayList<Integer> getSwitchedOffIdList() {
        ArrayList<Integer> res = new ArrayList<>();
        if (switches != null) {
            for (TagSwitch tswitch : switches) {
                if (!tswitch.isChecked()) {
                    res.add(tswitch.getItem().getId());
                }
            }
        }
        return res;
    }

    // Da li se stanje switch-eva postavlja preko post-a.
    public void setRunnableSwitches(boolean value) {
        pendingSwitches = value;
    }

    /**
     * Marks dirty so a restored selection counts as a change, and the list is used only if this is
     * set before populate.
     */
    public void setSavedStateSwitchedOffIdList(ArrayList<Integer> value) {
        savedOffIds = value;
        dirty = true;
    }
}
