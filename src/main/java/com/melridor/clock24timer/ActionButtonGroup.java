/*
 * Binds button views, found by id under a root view, to one click callback and toggles their
 * visibility as a group. The constructor files each view by type into one of two maps and gives
 * each view the shared listener, which forwards the clicked view id to the owner. setActiveButtons
 * later walks both maps.
 */
package com.melridor.clock24timer;

import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ActionButtonGroup {

    public interface ActionButtonListener {
        void onActionButtonClicked(int buttonViewId);
    }

    /**
     * Weak, so the group never keeps its owner alive; once the owner is collected, clicks are
     * ignored.
     */
    private final WeakReference<ActionButtonListener> listener;

    private final Map<Integer, FloatingActionButton> fabButtons = new HashMap<>();
    private final Map<Integer, ImageButton> imageButtons = new HashMap<>();

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ActionButtonListener listener = ActionButtonGroup.this.listener.get();
            if (listener != null) {
                listener.onActionButtonClicked(view.getId());
            }
        }
    };

    public ActionButtonGroup(ActionButtonListener listener, View rootView, int... viewIds) {
        this.listener = new WeakReference<>(listener);
        for (int id : viewIds) {
            View v = rootView.findViewById(id);
            if (v instanceof FloatingActionButton) {
                fabButtons.put(id, (FloatingActionButton) v);
            } else if (v instanceof ImageButton) {
                imageButtons.put(id, (ImageButton) v);
            } else {
                Log.w("ActionButtonGroup", "Unexpected button type: " + v.getClass().getName() + " with ID: " + id);
            }
            // Set even on views of other types, so they still report clicks although
            // setActiveButtons never touches them.
            v.setOnClickListener(clickListener);
        }
    }

    public void setActiveButtons(Set<Integer> activeButtons) {
        // Ids absent from the set are hidden, and image buttons become INVISIBLE, which keeps
        // their layout space. A set holding only the start id shows that button and hides the
        // rest.
        for (Map.Entry<Integer, FloatingActionButton> entry : fabButtons.entrySet()) {
            if (activeButtons.contains(entry.getKey())) {
                entry.getValue().show();
            } else {
                entry.getValue().hide();
            }
        }

        for (Map.Entry<Integer, ImageButton> entry : imageButtons.entrySet()) {
            if (activeButtons.contains(entry.getKey())) {
                entry.getValue().setVisibility(View.VISIBLE);
            } else {
                entry.getValue().setVisibility(View.INVISIBLE);
            }
        }
    }
}
