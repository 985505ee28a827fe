package no.syrorix.mobillett.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A stored credit card of the user. Only the mask of the number is known to the app.
 */
public class CreditCard implements Serializable {
    private final static long serialVersionUID = 1L;

    @SerializedName("card_id")
    private int cardId;

    /**
     * Null or empty when the user has not named the card.
     */
    @SerializedName("nickname")
    private String nickname;

    /**
     * For example "**** **** **** 1234".
     */
    @SerializedName("mask")
    private String mask;

    /**
     * 1 to 12.
     */
    @SerializedName("expiry_month")
    private int expiryMonth;

    /**
     * Four digits, e.g. 2027.
     */
    @SerializedName("expiry_year")
    private int expiryYear;

    /**
     * True only for the title-only "new card" entry of a card list; never read from JSON.
     */
    private transient boolean isNew;

    public CreditCard() {
    }

    /**
     * The "new card" entry of a list: the title is shown as its name, and it has no mask.
     */
    public CreditCard(String title) {
        this.nickname = title;
        this.mask = "";
        this.isNew = true;
    }

    public int getCardId() {
        return cardId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getMask() {
        return mask;
    }

    public int getExpiryMonth() {
        return expiryMonth;
    }

    public int getExpiryYear() {
        return expiryYear;
    }

    public boolean isNew() {
        return isNew;
    }
}
