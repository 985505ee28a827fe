/*
 * Purchase data assembled with a builder: ticket types, card, payment channel, zone object and an
 * accumulated message. The builder collects values through chained setters and appendMessage, and
 * it can total the price of the types before building. build copies the builder's fields into a
 * new PaymentDataObject, whose getters return them unchanged.
 */
package no.syrorix.mobillett.model;

import java.util.List;

public class PaymentDataObject {
    private List<PaymentTicketType> mTypes;
    private CreditCard mCard;
    private PaymentEnum mPaymentChannel;
    private ZoneDataObject mZoneDataObject;
    private final String message;

    /**
     * Copies references only, so the types list is shared with the builder and with whoever
     * supplied it.
     */
    private PaymentDataObject(PaymentDataObjectBuilder builder) {
        mTypes = builder.mTypes;
        mCard = builder.mCard;
        mPaymentChannel = builder.mPaymentChannel;
        mZoneDataObject = builder.mZoneDataObject;
        this.message = builder.message;
    }

    public List<PaymentTicketType> getTypes() {
        return mTypes;
    }

    public CreditCard getCard() {
        return mCard;
    }

    public PaymentEnum getPaymentChannel() {
        return mPaymentChannel;
    }

    public ZoneDataObject getZoneObject() {
        return mZoneDataObject;
    }

    public String getMessage() {
        return message;
    }

    public static class PaymentDataObjectBuilder {
        private List<PaymentTicketType> mTypes;
        private CreditCard mCard;
        private PaymentEnum mPaymentChannel;
        private ZoneDataObject mZoneDataObject;
        /**
         * Starts empty rather than null so that appended text is not prefixed with the word null.
         */
        private String message = "";

        public PaymentDataObjectBuilder types(List<PaymentTicketType> value) {
            mTypes = value;
            return this;
        }

        public PaymentDataObjectBuilder card(CreditCard value) {
            mCard = value;
            return this;
        }

        public PaymentDataObjectBuilder paymentChannel(PaymentEnum value) {
            mPaymentChannel = value;
            return this;
        }

        public PaymentDataObjectBuilder zoneObject(ZoneDataObject value) {
            mZoneDataObject = value;
            return this;
        }

        public PaymentDataObjectBuilder appendMessage(String message) {
            // Concatenates with no separator, so appending A and then B gives AB; a null argument
            // appends the text null.
            this.message += message;
            return this;
        }

        /**
         * Sums price times counter for each type; for example, 2 tickets at 30 plus 1 at 50 gives
         * 110. It returns 0 for an empty list and throws a NullPointerException if types was never
         * set.
         */
        public float calculateSum() {
            float sum = 0;
            for (int i = 0; i < mTypes.size(); i++) {
                sum += mTypes.get(i).getPrice() * mTypes.get(i).getCounter();
            }
            return sum;
        }

        /**
         * May be called repeatedly; each call makes a new object from the builder's current state.
         */
        public PaymentDataObject build() {
            return new PaymentDataObject(this);
        }

        public String getMessage() {
            return message;
        }
    }
}
