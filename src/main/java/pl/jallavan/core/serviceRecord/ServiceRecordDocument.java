package pl.jallavan.core.serviceRecord;

/**
 * This class represents Service Record with a scanned Document and a note. The image goes up as base64
 * JPEG text in photo and comes back as a URL in photoPath.
 *
 */
public class ServiceRecordDocument extends ServiceRecord {

    private static final long   serialVersionUID    = 5173920615227411024L;

    protected String            note;

    protected String            photo;

    protected String            photoPath;

    public String getNote() {
        return note;
    }
    public void setNote(String note) {
        this.note = note;
    }
    public void setPhoto(String photo) {
        this.photo = photo;
    }
    public String getPhotoPath() {
        return photoPath;
    }

}
