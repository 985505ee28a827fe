// Stand-in for the MobilePay AppSwitch SDK's Country, which is not served here. The country whose
// MobilePay app a merchant uses.
package dk.danskebank.mobilepay.sdk;

public enum Country {
    NORWAY
}
