package dev.ralvilin.data;

/**
 * Photo types of a job attachment. The values are the photo_type codes sent to the server.
 */
public enum PacJobAttachType {
    /**
     * Codes must stay unique, because getType returns the first constant with a matching value.
     */
    NORMAL(0),
    WEIGHT_BEFORE_RECEIVE(1),
    WEIGHT_AFTER_RECEIVE(2),
    WEIGHT_BEFORE_SHIPPING(3),
    WEIGHT_AFTER_SHIPPING(4);

    private final int value;

    PacJobAttachType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns null for a code that matches no type.
     */
    public static PacJobAttachType getType(int value) {
        // Linear scan over the constants. values() copies the array on each call.
        for (PacJobAttachType type : values()) {
            if (type.value == value)
                return type;
        }
        return null;
    }
}
