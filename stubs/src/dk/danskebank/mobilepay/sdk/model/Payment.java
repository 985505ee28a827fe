// Stand-in for the MobilePay AppSwitch SDK's Payment, which is not served here. The price and order id
// of a payment to ask the MobilePay app for.
package dk.danskebank.mobilepay.sdk.model;

import java.math.BigDecimal;

public class Payment {

    private BigDecimal productPrice;
    private String orderId;

    public void setProductPrice(BigDecimal productPrice) {
        this.productPrice = productPrice;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
