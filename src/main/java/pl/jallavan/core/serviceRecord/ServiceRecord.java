package pl.jallavan.core.serviceRecord;

import java.io.Serializable;
import java.util.Date;

/**
 * This class represents a Service Record of a car. The type names the subclass on the wire:
 * note, mileage, document or photo.
 */
public class ServiceRecord implements Serializable {

    private static final long   serialVersionUID    = -4306931783018845413L;

    protected int               id;

    protected String            type;

    protected Date              createdAt;

    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public Date getCreatedAt() {
        return createdAt;
    }
    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

}
