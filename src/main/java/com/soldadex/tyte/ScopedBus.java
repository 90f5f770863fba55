package com.soldadex.tyte;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps its objects registered on the app bus only while their owner is resumed: register only
 * remembers an object, resumed registers all remembered objects and paused unregisters them.
 */
public class ScopedBus {
    private final Set<Object> objects = new HashSet<>();
    private boolean active = false;

    public void register(Object obj) {
        if (objects.add(obj) && active) {
            SoldaDex.BUS().register(obj);
        }
    }

    public void resumed() {
        if (active) return;
        active = true;
        for (Object obj : objects) {
            SoldaDex.BUS().register(obj);
        }
    }

    public void paused() {
        if (!active) return;
        active = false;
        for (Object obj : objects) {
            SoldaDex.BUS().unregister(obj);
        }
    }
}
