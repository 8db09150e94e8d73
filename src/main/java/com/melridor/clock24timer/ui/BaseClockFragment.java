/*
 * Adds a tick to the button base class. Local broadcasts with action "Action:TimeTick" call
 * onTimeTick, which redraws through updateDisplay. It also notifies a TickListener host when
 * getUserVisibleHint() is true and the subclass's shouldTick agrees. The tick receiver follows the
 * same onCreate, onResume, onPause, onDestroy order as the action receiver, and each override
 * calls super first, so both receivers are set up and torn down together.
 */
package com.melridor.clock24timer.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.melridor.clock24timer.TickListener;

public abstract class BaseClockFragment extends BaseButtonFragment {

    protected abstract void updateDisplay();

    /**
     * @return true if the host should be notified on ticks
     */
    protected abstract boolean shouldTick();

    protected TickListener tickHost;

    private IntentFilter tickFilter = new IntentFilter("Action:TimeTick");
    private TimeTickReceiver tickReceiver;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TickListener) {
            tickHost = (TickListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tickReceiver = new TimeTickReceiver();
    }

    protected void onTimeTick() {
        updateDisplay();
        // The display refreshes on every tick, but the host is told only when all three conditions
        // hold. A host that isn't a TickListener is never notified.
        if (getUserVisibleHint() && shouldTick() && tickHost != null) {
            tickHost.onTick();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        tickHost = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager
                .getInstance(getActivity())
                .registerReceiver(tickReceiver, tickFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager
                .getInstance(getActivity())
                .unregisterReceiver(tickReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        tickReceiver = null;
    }

    private class TimeTickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onTimeTick();
        }
    }

}
