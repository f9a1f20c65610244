package Events;

/**
 * What a handler receives: the object that the event was raised with.
 */
public class Event {
    public Object obj;

    public Event(Object obj) {
        this.obj = obj;
    }
}
