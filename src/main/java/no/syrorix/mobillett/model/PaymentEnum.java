/*
 * Payment channels with their integer codes, which can be converted from a single code or from an
 * array of codes.
 */
package no.syrorix.mobillett.model;

import java.util.ArrayList;
import java.util.List;

public enum PaymentEnum {
    UNKNOWN(-1),
    NOTSET(0),
    SMS(1),
    ACCOUNT(2),
    CREDIT_CARD(3),
    COMPANY(4),
    MOBILE_PAY(5);

    private final int intValue;
    PaymentEnum(int value){
        this.intValue = value;
    }

    public int toInt() {
        return intValue;
    }

    /**
     * Maps a code directly to a constant; -1 and any code outside 0 to 5 both give UNKNOWN.
     */
    public static PaymentEnum fromInteger(int code) {
        switch(code) {
            case 0:
                return NOTSET;
            case 1:
                return SMS;
            case 2:
                return ACCOUNT;
            case 3:
                return CREDIT_CARD;
            case 4:
                return COMPANY;
            case 5:
                return MOBILE_PAY;
        }
        return UNKNOWN;
    }

    /**
     * Unlike fromInteger, this drops codes with no matching constant, although -1 still matches
     * UNKNOWN. Duplicates are kept, so [3, 3, 9] gives [CREDIT_CARD, CREDIT_CARD].
     */
    public static List<PaymentEnum> fromIntegerList(int[] intValues) {

        PaymentEnum[] values = PaymentEnum.values();
        List<PaymentEnum> result = new ArrayList<>();

        for (int code: intValues) {
            for (PaymentEnum value: values) {
                if (value.toInt() == code) {
                    result.add(value);
                    break;
                }
            }
        }
        return result;
    }
}
