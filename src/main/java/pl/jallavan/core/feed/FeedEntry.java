/*
 * Holds the fields common to every feed item and is the base of the event and message entries;
 * FeedService reads feeds as lists of this type.
 */
package pl.jallavan.core.feed;

import java.io.Serializable;
import java.util.Date;

public class FeedEntry implements Serializable {

    private static final long serialVersionUID = -8433259461904297478L;

    /**
     * Values meant for type; the event constant holds "reminder", not "event".
     */
    public static final String TYPE_EVENT = "reminder";
    public static final String TYPE_MESSAGE = "message";


    /**
     * Integer, so null until an id is assigned.
     */
    protected Integer id;

    protected Date createdAt;

    protected Date updatedAt;

    protected String type;


    public Integer getId() {
        return id;
    }

    public FeedEntry setId(Integer id) {
        this.id = id;
        return this;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public FeedEntry setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
        return this;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public FeedEntry setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
        return this;
    }

    public String getType() {
        return type;
    }

    public FeedEntry setType(String type) {
        this.type = type;
        return this;
    }
}
