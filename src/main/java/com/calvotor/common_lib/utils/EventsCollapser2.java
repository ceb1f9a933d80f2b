package com.calvotor.common_lib.utils;

/**
 * EventsCollapser whose subclass receives the collapsed event itself. The base holds its listener
 * weakly, so the collapser registers itself: it lives as long as whoever keeps the collapser.
 */
public abstract class EventsCollapser2 extends EventsCollapser implements EventsCollapser.EventCollapserInterface {

    public EventsCollapser2(int sensitivity) {
        super(sensitivity);
        setEventCollapserInterface(this);
    }

    @Override
    public void event(Object object) {
        collapseEvent(object);
    }

    public abstract void collapseEvent(Object object);
}
