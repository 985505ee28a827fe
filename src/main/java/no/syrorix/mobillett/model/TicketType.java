/*
 * Describes a purchasable ticket type parsed from JSON, plus a local counter used while building
 * an order. Prices come either from a flat PriceItem or from a table of PriceItems keyed by zone
 * count, and getPriceForOne chooses among them with fallbacks. createPaymentList turns types into
 * PaymentTicketType objects, copying the counter and, in the zone-aware overload, setting a unit
 * price. Equality and hashing use only the type id.
 */
package no.syrorix.mobillett.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Describes a Ticket type.
 *
 */
public class TicketType implements Serializable {

    /**
     * increase and decrease keep the counter within these bounds, but setCounter does not apply
     * them.
     */
    private static final int MAX_TICKETS = 9;
    private static final int MIN_TICKETS = 0;

    @SerializedName("id")
    private int typeId;

    @SerializedName("available_from_time")
    private String availableFromTime;

    @SerializedName("available_to_time")
    private String availableToTime;

    @SerializedName("icon-filename-exact")
    private String bitmapUrl;

    @SerializedName("description")
    private String description;

    @SerializedName("name")
    private String name;

    @SerializedName("person-category-name")
    private String personCategory;

    @SerializedName("tickettype-category-id")
    private int mCategoryId; //int value corresponding to the Enum below

    @SerializedName("duration-minutes")
    private int mMinutes;

    @SerializedName("duration-string")
    private String mDuration;

    @SerializedName("duration-suggested-unit")
    private String durationSuggestedUnit;

    @SerializedName("duration-suggested-unit-quantity")
    private int durationQuantity;

    @SerializedName("zone_id")
    private int zoneTypeId;

    @SerializedName("zone_name")
    private String mZoneName;

    @SerializedName("price")
    private PriceItem priceItem;

    @SerializedName("pricesWithZones")
    private ZonePriceItem zonePriceItemList;

    @SerializedName("transport-means-description")
    private String transportMeanDescription;

    /**
     * Kept as text; getTransportMeans parses it to a number.
     */
    @SerializedName("transportmeans_id")
    private String transportMeanId;

    @SerializedName("disclaimer")
    private String disclaimer;

    @SerializedName("product-name")
    private String productName;

    @SerializedName("type")
    private String type;

    @SerializedName("pictogram-filename-exact")
    private String pictogramUrl;

    /**
     * Local selection count. createPaymentObject passes it on, while copy leaves it at 0.
     */
    private int counter;
    private TicketTypeCategoryEnum ticketCategoryEnum;


    /**
     * Gets the price amount for the given payment channel, or 0 if there is no price.
     */
    public float getPriceForChannel(PaymentEnum paymentChannel) {
        return (priceItem != null) ? priceItem.getPriceForChannel(paymentChannel) : 0;
    }

    /**
     * Looks up the zone table using the zone count as a string key, for example "2". Returns null
     * when either the table or the key is missing.
     */
    public PriceItem getPriceItemForZone(String numberOfZones) {
        PriceItem priceItem = null;
        if (zonePriceItemList != null) {
            Map<String, PriceItem> zonePrices = zonePriceItemList.getPriceItems();
            if (zonePrices.get(numberOfZones) != null) {
                priceItem = zonePrices.get(numberOfZones);
            }
        }
        return priceItem;
    }

    /**
     * Returns -1 rather than 0 when no zone entry exists, which lets getPriceForOne tell a missing
     * zone price from a real price.
     */
    public float getPriceForChannelAndZoneNumber(String numberOfZones, PaymentEnum paymentChannel) {
        PriceItem priceItem = getPriceItemForZone(numberOfZones);
        return (priceItem != null) ? priceItem.getPriceForChannel(paymentChannel) : -1;
    }

    public void setPricesForZones(ZonePriceItem priceItem) {
        this.zonePriceItemList = priceItem;
    }

    public void setPriceItem(PriceItem priceItem) {
        this.priceItem = priceItem;
    }


    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getPersonCategory() {
        return personCategory;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Stops at 9: calling this at 9 leaves the count at 9.
     */
    public void increase() {
        if (counter < MAX_TICKETS) {
            counter++;
        }
    }

    /**
     * Stops at 0: calling this at 0 leaves the count at 0.
     */
    public void decrease() {
        if (counter > MIN_TICKETS) {
            counter--;
        }
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int newCounter) {
        counter = newCounter;
    }

    public void resetCounter() {
        counter = 0;
    }

    /**
     * Derives the enum from the category id on every call and stores it, so the field follows the
     * id that Gson set.
     */
    public TicketTypeCategoryEnum getTicketCategoryEnum() {
        ticketCategoryEnum = TicketTypeCategoryEnum.fromInteger(mCategoryId);
        return ticketCategoryEnum;
    }

    /**
     * Writes the id and the enum together so the two stay in step; expects a non-null category.
     */
    public void setTicketCategoryEnum(TicketTypeCategoryEnum mCategoryEnum) {
        mCategoryId = mCategoryEnum.toInt();
        this.ticketCategoryEnum = mCategoryEnum;
    }

    public int getmMinutes() {
        return mMinutes;
    }

    public void setmMinutes(int mMinutes) {
        this.mMinutes = mMinutes;
    }

    public String getmDuration() {
        return mDuration;
    }

    public void setmDuration(String mDuration) {
        this.mDuration = mDuration;
    }

    public String getmZoneName() {
        return mZoneName;
    }

    public void setmZoneName(String mZoneName) {
        this.mZoneName = mZoneName;
    }

    public int getZoneTypeId() {
        return zoneTypeId;
    }

    public void setZoneTypeId(int zoneType) {
        this.zoneTypeId = zoneType;
    }

    public String getDisclaimer() {
        return disclaimer == null ? "" : disclaimer;
    }

    /**
     * Gets the product name, as a String.
     *
     * @return String product name
     */
    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
    
    public String getBitmapUrl() {
        return bitmapUrl;
    }

    /**
     * URL to the pictogram used for this TicketType.
     */
    public String getPictogramUrl() {
        return pictogramUrl == null ? "" : pictogramUrl;
    }

    public void setPictogramUrl(String url) {
        this.pictogramUrl = url;
    }

    /**
     * Copies the id, type, name, category, duration, zone, price and naming fields into a new
     * instance. Both price objects are shared by reference and the counter starts at 0.
     * Description, disclaimer, icon URL, person category, availability times and transport fields
     * stay unset. The category passes through the enum, so an id the enum does not list becomes -1
     * in the copy, and a null pictogram URL becomes an empty string.
     */
    public TicketType copy() {
        TicketType ticketType = new TicketType();

        ticketType.setTypeId(this.getTypeId());
        ticketType.setType(this.getType());
        ticketType.setName(this.getName());
        ticketType.setTicketCategoryEnum(this.getTicketCategoryEnum());

        ticketType.setmMinutes(this.getmMinutes());
        ticketType.setmDuration(this.getmDuration());
        ticketType.setZoneTypeId(this.getZoneTypeId());
        ticketType.setmZoneName(this.getmZoneName());
        ticketType.setPriceItem(this.priceItem);
        ticketType.setPricesForZones(this.zonePriceItemList);
        ticketType.setProductName(this.getProductName());
        ticketType.setPictogramUrl(this.getPictogramUrl());

        return ticketType;
    }

    public String getAvailableFromTime() {
        return availableFromTime;
    }

    public String getAvailableToTime() {
        return availableToTime;
    }

    /**
     * Copies raw fields, including the counter and a pictogram URL that may be null; the price is
     * left for the caller to set.
     */
    public PaymentTicketType createPaymentObject() {
        PaymentTicketType pt = new PaymentTicketType();

        pt.setName(name);
        pt.setCategoryId(mCategoryId);
        pt.setProductName(productName);
        pt.setCounter(counter);
        pt.setTypeId(typeId);
        pt.setDuration(mDuration);
        pt.setPictogramUrl(pictogramUrl);

        return pt;
    }

    /**
     * Includes every type, even those with a counter of 0, and sets no price.
     */
    public static ArrayList<PaymentTicketType> createPaymentList(List<TicketType> ticketTypes) {
        ArrayList<PaymentTicketType> pl = new ArrayList<>();
        for (TicketType tt : ticketTypes) {
            pl.add(tt.createPaymentObject());
        }
        return pl;
    }

    /**
     * Keeps only types with a positive counter and gives each one its unit price from
     * getPriceForOne for the given channel and zone data.
     */
    public static ArrayList<PaymentTicketType> createPaymentList(List<TicketType> ticketTypes, ZoneDataObject zdo, PaymentEnum paymentChannel) {
        ArrayList<PaymentTicketType> pl = new ArrayList<>();
        for (TicketType tt : ticketTypes) {
            if (tt.getCounter() > 0) {
                PaymentTicketType pt = tt.createPaymentObject();
                float price = tt.getPriceForOne(paymentChannel, zdo);
                pt.setPrice(price);
                pl.add(pt);
            }
        }
        return pl;
    }


    /**
     * Tries the exact zone distance first, then the one-zone price, then the flat price; a null
     * zdo or a negative distance skips the first step. For distance 3 with no "3" entry but a "1"
     * entry, the one-zone price is used. Any -1 still left at the end becomes 0.
     */
    public float getPriceForOne(PaymentEnum paymentChannel, ZoneDataObject zdo) {
        float thePrice;
        if (zdo != null && zdo.getZoneDistance() >= 0) {
            int distance = zdo.getZoneDistance();
            thePrice = getPriceForChannelAndZoneNumber(String.valueOf(distance), paymentChannel);
            if (thePrice == -1) {
                thePrice = getPriceForChannelAndZoneNumber("1", paymentChannel);
                if (thePrice == -1) {
                    thePrice = getPriceForChannel(paymentChannel);
                }
            }
        } else {
            thePrice = getPriceForChannelAndZoneNumber("1", paymentChannel);
            if (thePrice == -1) {
                thePrice = getPriceForChannel(paymentChannel);
            }
        }

        if (thePrice == -1) {
            thePrice = 0;
        }

        return thePrice;
    }

    public String getTransportMeanDescription() {
        return transportMeanDescription == null ? "" : transportMeanDescription;
    }


    /**
     * A null or non-numeric id makes parseInt throw NumberFormatException, which maps to UNKNOWN.
     */
    public TransMeansEnum getTransportMeans() {
        TransMeansEnum tme;
        try {
            tme = TransMeansEnum.fromInteger(Integer.parseInt(transportMeanId));
        } catch (NumberFormatException e) {
            tme = TransMeansEnum.UNKNOWN;
        }
        return tme;
    }

    @Override
    public boolean equals(Object o) {
        // Two types with the same id are equal even when their counters or prices differ, which
        // matches hashCode.
        return o instanceof TicketType && typeId==((TicketType) o).typeId;
    }

    @Override
    public int hashCode() {
        return typeId;
    }
}
