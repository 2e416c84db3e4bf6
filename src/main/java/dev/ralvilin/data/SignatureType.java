package dev.ralvilin.data;

/**
 * Who signs a job. getType is the type value sent to the signature endpoints.
 */
public enum SignatureType {
    /**
     * Each type string is spelled the same as its constant's name.
     */
    DRIVER("DRIVER"),
    SENDER("SENDER"),
    RECEIVER("RECEIVER"),
    ZONE("ZONE");

    private final String type;

    SignatureType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
