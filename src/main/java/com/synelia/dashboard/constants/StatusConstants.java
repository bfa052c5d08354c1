/*
 * Shared lowercase and uppercase status labels, kept as string constants in a class that cannot be
 * instantiated.
 */
package com.synelia.dashboard.constants;

public final class StatusConstants {

    public static final String OK = "ok";
    public static final String ERROR = "error";
    public static final String WARN = "warn";
    public static final String TX_COUNT_ERROR = "TX_COUNT_ERROR";

    /**
     * Throwing here makes construction fail even through reflection.
     */
    private StatusConstants() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

}
