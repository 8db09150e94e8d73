/*
 * Callback receiving the set of button view ids that should be visible.
 */
package com.melridor.clock24timer;

import java.util.Set;

public interface ActionButtonStateListener {
    void setActiveButtons(Set<Integer> activeButtons);
}
