/*
 * Base class for tab fragments that offer action buttons to a host and react when one is pressed.
 * getActionIds supplies the ids handed to an ActionButtonStateListener host. Presses arrive as
 * local broadcasts with action "Action:ButtonPressed" and are routed to onActionButton. The
 * receiver is created in onCreate, registered in onResume, unregistered in onPause and released
 * in onDestroy, so every onResume must be matched by an onPause.
 */
package com.melridor.clock24timer.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.melridor.clock24timer.ActionButtonStateListener;

import java.util.Collections;
import java.util.Set;

public abstract class BaseButtonFragment extends Fragment {

    private ActionButtonStateListener actionHost;

    /**
     * Static and shared by every subclass. Fragments that don't override getActionIds publish this
     * empty set.
     */
    protected static Set<Integer> defaultActionIds = Collections.emptySet();

    private IntentFilter actionFilter = new IntentFilter("Action:ButtonPressed");
    private ActionButtonReceiver actionReceiver;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the context does not implement the listener, actionHost stays null and publishActions
        // does nothing.
        if (context instanceof ActionButtonStateListener) {
            actionHost = (ActionButtonStateListener) context;
        }
    }

    protected Set<Integer> getActionIds() {
        return defaultActionIds;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionReceiver = new ActionButtonReceiver();
    }

    // Hands the current action button ids to the host, if one is attached.
    protected void publishActions() {
        if (actionHost != null) {
            actionHost.setActiveButtons(getActionIds());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        actionHost = null;
    }

    protected void onActionButton(int identifier) {
        // NOP
    }

    @Override
    public void setUserVisibleHint(boolean flag) {
        super.setUserVisibleHint(flag);
        // only publish actions when the flag turns true
        if (flag) {
            publishActions();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ids go to the host only when getUserVisibleHint() is true, and this happens before the
        // receiver is registered.
        if (getUserVisibleHint()) {
            publishActions();
        }
        // Relies on the receiver created in onCreate. The registration here is undone by the
        // matching call in onPause.
        LocalBroadcastManager
                .getInstance(getActivity())
                .registerReceiver(actionReceiver, actionFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager
                .getInstance(getActivity())
                .unregisterReceiver(actionReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        actionReceiver = null;
    }

    private class ActionButtonReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without this extra yields 0, which reaches onActionButton like any other
            // id.
            int identifier = intent.getIntExtra(
                    "Extra:ActionButtonIdentifier",
                    0);
            onActionButton(identifier);
        }
    }

}
