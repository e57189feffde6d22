/*
 * Describes a scheduled feed event, adding text, a name, a date and a separate hour and minute to
 * the shared entry fields.
 */
package pl.jallavan.core.feed;

import java.io.Serializable;
import java.util.Date;

public class EventEntry extends FeedEntry implements Serializable {

    protected String title;

    protected String body;

    protected String name;

    protected Date eventDate;

    /**
     * Hour and minute are kept apart from eventDate, default to 0 when unset, and no range is
     * checked.
     */
    protected int eventHour;

    protected int eventMinute;


    public String getTitle() {
        return title;
    }

    /**
     * These setters return EventEntry so they chain, but inherited setters return FeedEntry, so
     * call these first, e.g. setTitle(t).setId(1).
     */
    public EventEntry setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getBody() {
        return body;
    }

    public EventEntry setBody(String body) {
        this.body = body;
        return this;
    }

    public String getName() {
        return name;
    }

    public EventEntry setName(String name) {
        this.name = name;
        return this;
    }

    public Date getEventDate() {
        return eventDate;
    }

    public EventEntry setEventDate(Date eventDate) {
        this.eventDate = eventDate;
        return this;
    }

    public int getEventHour() {
        return eventHour;
    }

    public EventEntry setEventHour(int eventHour) {
        this.eventHour = eventHour;
        return this;
    }

    public int getEventMinute() {
        return eventMinute;
    }

    public EventEntry setEventMinute(int eventMinute) {
        this.eventMinute = eventMinute;
        return this;
    }
}
