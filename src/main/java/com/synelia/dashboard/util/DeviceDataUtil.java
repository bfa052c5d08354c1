/*
 * Helpers for device data records. One normalises timestamp strings to milliseconds. The other
 * combines a ledger-input status name with a verification outcome of "ok" or "error" into a new
 * DeviceDataStatus name. checkStatus compares case-insensitively and returns null for any pair it
 * does not map.
 */
package com.synelia.dashboard.util;

import com.synelia.dashboard.constants.DeviceDataStatus;

import java.util.Objects;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DeviceDataUtil {

    private static final Logger log = LoggerFactory.getLogger(DeviceDataUtil.class);

    /**
     * Example: "1234567890" has 10 characters and becomes 1234567890000. Strings of any other
     * length are parsed unchanged, so 13-digit milliseconds pass through. Non-numeric text throws
     * NumberFormatException.
     */
    public static Long processTimestampString(@NonNull final String timestampString) {
        // a 10-digit timestamp is in seconds, convert it to milliseconds
        if (timestampString.length() == 10) {
            return Long.parseLong(timestampString + "000");
        }
        return Long.parseLong(timestampString);
    }

    /**
     * First statuses LEDGER_INPUT_OK and LEDGER_INPUT_OK_AND_ALMOST_OUT_OF_TX_COUNT both give
     * VERIFY_OK with "ok" and MERKLE_PROOF_ERROR with "error", for example "ledger_input_ok" with
     * "OK" gives VERIFY_OK. Every other pair, including a null argument, returns null.
     */
    public static String checkStatus(final String firstStatus, final String secondStatus) {
        log.debug("checkStatus={}", firstStatus);
        String status = null;
        if (Objects.isNull(firstStatus) || Objects.isNull(secondStatus)) {
            log.error("status is null error: firstStatus={}, secondStatus={}", firstStatus, secondStatus);
        } else {
            if (firstStatus.equalsIgnoreCase(DeviceDataStatus.LEDGER_INPUT_OK.name())
                    && secondStatus.equalsIgnoreCase("ok")) {
                status = DeviceDataStatus.VERIFY_OK.name();
            } else if (firstStatus.equalsIgnoreCase(DeviceDataStatus.LEDGER_INPUT_OK.name())
                    && secondStatus.equalsIgnoreCase("error")) {
                status = DeviceDataStatus.MERKLE_PROOF_ERROR.name();
            } else if (firstStatus
                    .equalsIgnoreCase(DeviceDataStatus.LEDGER_INPUT_OK_AND_ALMOST_OUT_OF_TX_COUNT.name())
                    && secondStatus.equalsIgnoreCase("ok")) {
                status = DeviceDataStatus.VERIFY_OK.name();
            } else if (firstStatus
                    .equalsIgnoreCase(DeviceDataStatus.LEDGER_INPUT_OK_AND_ALMOST_OUT_OF_TX_COUNT.name())
                    && secondStatus.equalsIgnoreCase("error")) {
                status = DeviceDataStatus.MERKLE_PROOF_ERROR.name();
            } else if (firstStatus.equalsIgnoreCase(DeviceDataStatus.LEDGER_INPUT_ERROR.name())
                    && secondStatus.equalsIgnoreCase("error")) {
                log.error("DeviceData status transition error: firstStatus={}, secondStatus={}", firstStatus,
                        secondStatus);
            }
        }
        log.debug("checkStatus() result={}", status);
        return status;
    }

    private DeviceDataUtil() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
