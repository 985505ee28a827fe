package no.syrorix.mobillett.model;

/**
 * Which ends of a trip have been chosen. The static methods return the state after one end is
 * added, cleared or both ends are swapped; they never change the argument.
 */
public enum ZoneChoiceState {
    NONE_CHOSEN,
    FROM_CHOSEN,
    TO_CHOSEN,
    BOTH_CHOSEN;

    public static ZoneChoiceState addFrom(ZoneChoiceState state) {
        return (state == TO_CHOSEN || state == BOTH_CHOSEN) ? BOTH_CHOSEN : FROM_CHOSEN;
    }

    public static ZoneChoiceState addTo(ZoneChoiceState state) {
        return (state == FROM_CHOSEN || state == BOTH_CHOSEN) ? BOTH_CHOSEN : TO_CHOSEN;
    }

    public static ZoneChoiceState clearFrom(ZoneChoiceState state) {
        return (state == TO_CHOSEN || state == BOTH_CHOSEN) ? TO_CHOSEN : NONE_CHOSEN;
    }

    public static ZoneChoiceState clearTo(ZoneChoiceState state) {
        return (state == FROM_CHOSEN || state == BOTH_CHOSEN) ? FROM_CHOSEN : NONE_CHOSEN;
    }

    /**
     * From and to change places, so FROM_CHOSEN becomes TO_CHOSEN and the reverse; NONE_CHOSEN and
     * BOTH_CHOSEN stay as they are.
     */
    public static ZoneChoiceState switchStates(ZoneChoiceState state) {
        if (state == FROM_CHOSEN) {
            return TO_CHOSEN;
        }
        if (state == TO_CHOSEN) {
            return FROM_CHOSEN;
        }
        return state;
    }
}
