package Events;

/**
 * What a handler receives: the object that the event was raised with.
 */
public class Event1 {
    public Object obj;

    public Event1(Object obj) {
        this.obj = obj;
    }
}
