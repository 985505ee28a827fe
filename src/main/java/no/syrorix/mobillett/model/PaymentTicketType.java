package no.syrorix.mobillett.model;

import org.parceler.Parcel;

/**
 * One line of a purchase: a snapshot of a TicketType, how many of it and the price of one. It
 * travels between screens through Parceler, so the fields are not private.
 */
@Parcel
public class PaymentTicketType {

    String name;
    int categoryId;
    String productName;
    int counter;
    int typeId;
    String duration;
    String pictogramUrl;
    float price;

    public PaymentTicketType() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getPictogramUrl() {
        return pictogramUrl;
    }

    public void setPictogramUrl(String pictogramUrl) {
        this.pictogramUrl = pictogramUrl;
    }

    /**
     * Price of one ticket of this line.
     */
    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }
}
