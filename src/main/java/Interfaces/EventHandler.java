package Interfaces;

import Events.Event;

/**
 * Receives one event raised through MyEventObj.
 */
public interface EventHandler {
    void callback(Event event);
}
