/*
 * Base of the one-shot handlers; registering twice keeps a single entry, because EventManager
 * skips duplicates.
 */
package ru.soltalix.event.handler;

import kh.hyper.event.EventManager;

/**
 * Receives events through its @Handle methods while registered.
 */
public class TGHandler {

    public void register() {
        EventManager.instance.register(this);
    }

    public void unregister() {
        EventManager.instance.unregister(this);
    }
}
