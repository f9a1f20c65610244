package Interfaces;

import Events.Event1;

/**
 * Receives one event raised through MyEventObj.
 */
public interface EventHandler_yo {
    void callback(Event1 obj_to_return);
}
