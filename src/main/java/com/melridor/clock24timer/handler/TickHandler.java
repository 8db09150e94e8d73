/*
 * Drives a repeating one-second tick and forwards button presses, turning each handled message
 * into a local broadcast. Once a message with code 9 arrives, each handling of it posts the next
 * one a second later, so the ticks go on until the context is gone.
 */
package com.melridor.clock24timer.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;

public class TickHandler extends Handler {

    /**
     * Weak so that messages still queued on this handler do not keep the context alive.
     */
    private WeakReference<Context> contextRef;

    public TickHandler(Context context) {
        contextRef = new WeakReference<>(context);
    }

    @Override
    public void handleMessage(Message msg) {
        Context context = contextRef.get();
        // Returning here also posts no further tick, which ends the repeating loop.
        if (context == null) {
            // context is already gone
            return;
        }

        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(context);

        // Code 9 reschedules itself, and clearing queued copies before posting keeps at most one
        // pending, so extra sends do not multiply the tick rate.
        if (9 == msg.what) {
            // remove pending message
            removeMessages(9);

            // Schedule the next tick.
            sendEmptyMessageDelayed(9, 1000L);

            // Then broadcast that the 'tick' occurred
            Intent sendIntent = new Intent("Action:TimeTick");
            broadcaster.sendBroadcast(sendIntent);
        } else if (10 == msg.what) {
            // The identifier is taken from the message's data bundle and passed on unchanged; a
            // missing value reads as 0.
            int btn = msg.getData().getInt("Extra:ActionButtonIdentifier");
            // Then broadcast which button was pressed
            Intent sendIntent = new Intent("Action:ButtonPressed");
            sendIntent.putExtra("Extra:ActionButtonIdentifier", btn);
            broadcaster.sendBroadcast(sendIntent);
        }
    }
}
