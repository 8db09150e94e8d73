/*
 * Single callback for one clock tick; MainActivity uses it to alternate tick sounds.
 */
package com.melridor.clock24timer;

public interface TickListener {
    void onTick();
}
