package Listner_you;

import Interfaces.EventHandler;

/**
 * Handle of one registration on a MyEventObj, kept by callers so they can remove it later.
 */
public class Listner {
    public final String event;
    public final EventHandler handler;

    public Listner(String event, EventHandler handler) {
        this.event = event;
        this.handler = handler;
    }
}
