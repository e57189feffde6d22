/*
 * Serializable vehicle listing with brand, model, version, gross and net price, currency, price
 * type, odometer, links, phone number, modification time and status. Fields are protected, so
 * subclasses in the same package or elsewhere can read and set them directly. Every setter returns
 * void and stores its argument unchanged. Price, net price and odometer are boxed, so a missing
 * value is null rather than zero.
 */
package pl.jallavan.core;

import java.io.Serializable;
import java.util.Date;

public class OtomotoCar implements Serializable {

    /**
     * The two status values this class defines for vehicleStatus. setVehicleStatus does not check
     * its argument against them.
     */
    public static final String VEHICLE_STATUS_USED = "used";
    public static final String VEHICLE_STATUS_NEW = "new";

    private static final long serialVersionUID = -9116603127080195601L;

    protected String otomotoId;

    protected String carBrandName;

    protected String modelName;

    protected String modelNameExtension;

    protected String versionName;

    /**
     * Boxed Double: null means no price was set, and unboxing a null into a double throws
     * NullPointerException.
     */
    protected Double price;

    /**
     * Kept apart from price; neither value is derived from the other here.
     */
    protected Double priceNet;

    protected String priceCurrency;

    protected String priceTypeKey;

    /**
     * Boxed Integer, so an unknown mileage is null rather than 0.
     */
    protected Integer odometer;

    protected String shortLink;

    protected String photoLink;

    /**
     * Date is mutable, and both the getter and the setter pass the same object through, so a
     * caller's later change to it shows up here.
     */
    protected Date modificationDatetime;

    protected String phoneNumber;

    protected String vehicleStatus;

    public String getOtomotoId() {
        return otomotoId;
    }

    public void setOtomotoId(String otomotoId) {
        this.otomotoId = otomotoId;
    }

    public String getCarBrandName() {
        return carBrandName;
    }

    public void setCarBrandName(String carBrandName) {
        this.carBrandName = carBrandName;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getModelNameExtension() {
        return modelNameExtension;
    }

    public void setModelNameExtension(String modelNameExtension) {
        this.modelNameExtension = modelNameExtension;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getPriceNet() {
        return priceNet;
    }

    public void setPriceNet(Double priceNet) {
        this.priceNet = priceNet;
    }

    public String getPriceCurrency() {
        return priceCurrency;
    }

    public void setPriceCurrency(String priceCurrency) {
        this.priceCurrency = priceCurrency;
    }

    public String getPriceTypeKey() {
        return priceTypeKey;
    }

    public void setPriceTypeKey(String priceTypeKey) {
        this.priceTypeKey = priceTypeKey;
    }

    public Integer getOdometer() {
        return odometer;
    }

    public void setOdometer(Integer odometer) {
        this.odometer = odometer;
    }

    public String getShortLink() {
        return shortLink;
    }

    public void setShortLink(String shortLink) {
        this.shortLink = shortLink;
    }

    public String getPhotoLink() {
        return photoLink;
    }

    public void setPhotoLink(String photoLink) {
        this.photoLink = photoLink;
    }

    public Date getModificationDatetime() {
        return modificationDatetime;
    }

    public void setModificationDatetime(Date modificationDatetime) {
        this.modificationDatetime = modificationDatetime;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getVehicleStatus() {
        return vehicleStatus;
    }

    /**
     * Any string is accepted; compare it with VEHICLE_STATUS_USED or VEHICLE_STATUS_NEW using
     * equals, not ==.
     */
    public void setVehicleStatus(String vehicleStatus) {
        this.vehicleStatus = vehicleStatus;
    }
}
