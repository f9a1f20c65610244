package Listner_you;

import Interfaces.EventHandler_yo;

/**
 * Handle of one registration on a MyEventObj, kept by callers so they can remove it later.
 */
public class Listner {
    public final String event;
    public final EventHandler_yo handler;

    public Listner(String event, EventHandler_yo handler) {
        this.event = event;
        this.handler = handler;
    }
}
