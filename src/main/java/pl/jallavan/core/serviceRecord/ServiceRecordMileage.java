package pl.jallavan.core.serviceRecord;

/**
 * This class represents Service Record with updated Mileage
 *
 */
public class ServiceRecordMileage extends ServiceRecord {

    private static final long   serialVersionUID    = 2389497762679169320L;
    /**
     * Mileage is stored as a String, so no numeric format or range is enforced.
     */
    protected String            mileage;

    public String getMileage() {
        return mileage;
    }
    public void setMileage(String mileage) {
        this.mileage = mileage;
    }

}
