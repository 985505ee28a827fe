package no.syrorix.mobillett.model;

import org.parceler.Parcel;
import org.parceler.converter.NullableParcelConverter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Transport means. intValue is the server's transportmeans_id; -1 marks it as unset. The constant
 * names are stored as JSON (ZoneDataObject in the prefs), so they must not be renamed. Lists of it
 * travel as Parceler extras, written as the constant name.
 */
@Parcel(converter = TransMeansEnum.ParcelConverter.class)
public enum TransMeansEnum {
    UNKNOWN(-1),
    BUS(1),
    BUS_TRAIN(2),
    FERRY(3),
    FAST_BOAT(4);

    private final int intValue;

    TransMeansEnum(int value) {
        this.intValue = value;
    }

    public int toInt() {
        return intValue;
    }

    /**
     * Any id without a constant gives UNKNOWN.
     */
    public static TransMeansEnum fromInteger(int id) {
        for (TransMeansEnum value : TransMeansEnum.values()) {
            if (value.intValue == id) {
                return value;
            }
        }
        return UNKNOWN;
    }

    /**
     * A new ArrayList, which can go into an intent extra.
     */
    public static ArrayList<TransMeansEnum> asArrayList(TransMeansEnum... values) {
        return new ArrayList<>(Arrays.asList(values));
    }

    public static class ParcelConverter extends NullableParcelConverter<TransMeansEnum> {
        @Override
        public void nullSafeToParcel(TransMeansEnum input, android.os.Parcel parcel) {
            parcel.writeString(input.name());
        }

        @Override
        public TransMeansEnum nullSafeFromParcel(android.os.Parcel parcel) {
            return TransMeansEnum.valueOf(parcel.readString());
        }
    }
}
