package com.dallator.dashboard.ui.widgets;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose RadioButtons may sit inside nested layouts: one of them is checked at a time.
 * Buttons are found as they are added, to this group or to any layout inside it.
 */
public class RadioGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(RadioGroup group, int checkedId);
    }

    /**
     * -1 means no button is checked.
     */
    private int checkedId = -1;
    // Set while the group itself checks or unchecks buttons, so their callbacks are ignored.
    private boolean updating;
    // Set while the buttons' saved states are restored, so the listener is not told.
    private boolean restoring;
    private OnCheckedChangeListener listener;

    private final CompoundButton.OnCheckedChangeListener buttonListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // Unchecks are ignored, because the group unchecks the previous button itself.
            if (!updating && isChecked)
                setCheckedId(button.getId(), !restoring);
        }
    };

    private final OnHierarchyChangeListener hierarchyListener = new OnHierarchyChangeListener() {
        @Override
        public void onChildViewAdded(View parent, View child) {
            track(child);
        }

        @Override
        public void onChildViewRemoved(View parent, View child) { }
    };

    public RadioGroup(Context context) {
        this(context, null);
    }

    public RadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set in the constructor, so buttons inflated from XML are tracked as they are added.
        setOnHierarchyChangeListener(hierarchyListener);
    }

    private void track(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            // This replaces any listener already set on the button.
            button.setOnCheckedChangeListener(buttonListener);
            if (button.isChecked())
                setCheckedId(button.getId(), true);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Nested layouts get the same listener, so buttons added to them later are tracked
            // too; any listener they had is replaced.
            group.setOnHierarchyChangeListener(hierarchyListener);
            for (int i = 0; i < group.getChildCount(); i++)
                track(group.getChildAt(i));
        }
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        restoring = true;
        super.dispatchRestoreInstanceState(container);
        restoring = false;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public void check(int id) {
        check(id, true);
    }

    /**
     * Checks the button of that id (-1 clears the group) and, when notify is true, tells the listener.
     */
    public void check(int id, boolean notify) {
        // Checking the current id again does nothing and tells no one.
        if (id != checkedId)
            setCheckedId(id, notify);
    }

    private void setCheckedId(int id, boolean notify) {
        updating = true;
        // updating keeps these two changes from calling back into setCheckedId.
        setButtonChecked(checkedId, false);
        setButtonChecked(id, true);
        updating = false;
        checkedId = id;
        if (notify && listener != null)
            listener.onCheckedChanged(this, id);
    }

    private void setButtonChecked(int id, boolean checked) {
        // findViewById searches nested layouts too; an id naming no RadioButton changes no button,
        // yet still becomes checkedId.
        View view = id == -1 ? null : findViewById(id);
        if (view instanceof RadioButton)
            ((RadioButton) view).setChecked(checked);
    }

    public int getCheckedRadioButtonId() {
        return checkedId;
    }
}
