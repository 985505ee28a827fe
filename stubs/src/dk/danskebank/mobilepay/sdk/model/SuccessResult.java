// Stand-in for the MobilePay AppSwitch SDK's SuccessResult, which is not served here. The stand-in
// never reports a payment as made, so none is ever created.
package dk.danskebank.mobilepay.sdk.model;

public class SuccessResult {
}
