/*
 * Feed item with a title and body; its setters return MessageEntry so they chain, while inherited
 * ones return FeedEntry and end a typed chain.
 */
package pl.jallavan.core.feed;

import java.io.Serializable;

public class MessageEntry extends FeedEntry implements Serializable {

    private static final long serialVersionUID = 8096085208093100208L;

    protected String title;

    protected String body;


    public String getTitle() {
        return title;
    }

    public MessageEntry setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getBody() {
        return body;
    }

    public MessageEntry setBody(String body) {
        this.body = body;
        return this;
    }
}
