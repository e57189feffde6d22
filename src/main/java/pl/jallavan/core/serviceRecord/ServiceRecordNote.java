package pl.jallavan.core.serviceRecord;

/**
 * This class represents Service Record with a Note
 *
 */
public class ServiceRecordNote extends ServiceRecord {

    private static final long   serialVersionUID    = 6062791420934410529L;

    protected String            note;

    public String getNote() {
        return note;
    }
    public void setNote(String note) {
        this.note = note;
    }

}
