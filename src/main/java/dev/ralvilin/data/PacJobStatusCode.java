package dev.ralvilin.data;

/**
 * Job states. The names are sent to the server and stored, so they must not be renamed.
 */
public enum PacJobStatusCode {
    /**
     * Declaration order fixes ordinal() and the order of values().
     */
    WAIT_CONFIRM,
    WAIT_RECEIVE,
    WAIT_SHIPPING,
    WAIT_RECEIVE_CLOSE,
    WAIT_SHIPPING_CLOSE,
    FINISHED,
    CANCELLED,
    CLOSED,
    UNKNOWN
}
