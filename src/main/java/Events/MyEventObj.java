package Events;

import Interfaces.EventHandler;

import Listner_you.Listner;

import java.util.ArrayList;
import java.util.List;

/**
 * Named events with any number of handlers each. Handlers run on the thread that raises the event,
 * in the order they were added.
 */
public class MyEventObj {
    private final List<Listner> listners = new ArrayList<>();

    public synchronized Listner addEventListner(String event, EventHandler handler) {
        Listner l = new Listner(event, handler);
        listners.add(l);
        return l;
    }

    public synchronized void removeEventListner(List<Listner> toRemove) {
        listners.removeAll(toRemove);
    }

    public synchronized void removeAllListners() {
        listners.clear();
    }

    public void myCallback(Object obj, String event) {
        // A copy, so a handler may add or remove listeners while the event is delivered.
        List<Listner> current;
        synchronized (this) {
            current = new ArrayList<>(listners);
        }
        for (Listner l : current) {
            if (l.event.equals(event)) {
                l.handler.callback(new Event(obj));
            }
        }
    }
}
