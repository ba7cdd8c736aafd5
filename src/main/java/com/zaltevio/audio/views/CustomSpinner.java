/*
 * Spinner whose listener is also told when the current item is selected again. The constructor
 * installs a forwarding listener on the base spinner that records each reported selection and
 * passes every event to the delegate set through setOnItemSelectedEvenIfUnchangedListener, while
 * setSelection calls that delegate itself when the position does not change.
 */
package com.zaltevio.audio.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

public class CustomSpinner extends Spinner {

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The forwarding listener reads the delegate on each event rather than capturing it, so a
        // delegate set after construction still receives events.
        installItemListener();
    }

    private long selectedId;
    private View selectedView;
    private AdapterView<?> selectedParent;
    /**
     * Null until set, and every forwarding path checks for null, so events are dropped until then.
     */
    AdapterView.OnItemSelectedListener delegateListener;

    private void installItemListener() {
        super.setOnItemSelectedListener(
                new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        selectedParent = parent;
                        selectedView = view;
                        selectedId = id;
                        if (delegateListener != null)
                            delegateListener.onItemSelected(parent, view, position, id);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        if (delegateListener != null)
                            delegateListener.onNothingSelected(parent);
                    }
                });
    }

    public void setOnItemSelectedEvenIfUnchangedListener(AdapterView.OnItemSelectedListener listener) {
        // Replaces any earlier delegate; passing null stops both forwarding and the same-position
        // notification.
        delegateListener = listener;
    }

    // Re-selecting the current position still notifies the listener with the current selection.
    @Override
    public void setSelection(int position) {
        // The base spinner only reports changes, so with item 2 showing, setSelection(2) notifies
        // the delegate here and skips super.
        if ((position == this.getSelectedItemPosition()) && (delegateListener != null)) {
            // Passes this spinner and its selected view and id, as onItemSelected does, also
            // before any selection has been reported.
            delegateListener.onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        } else {
            super.setSelection(position);
        }
    }
}
