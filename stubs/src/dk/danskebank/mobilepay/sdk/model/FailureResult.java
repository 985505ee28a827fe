// Stand-in for the MobilePay AppSwitch SDK's FailureResult, which is not served here. A failed
// payment and the message telling why.
package dk.danskebank.mobilepay.sdk.model;

public class FailureResult {

    private final String errorMessage;

    public FailureResult(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
