/*
 * Outcomes recorded for device data, covering ledger input and later verification checks.
 */
package com.synelia.dashboard.constants;

public enum DeviceDataStatus {
    LEDGER_INPUT_OK,
    LEDGER_INPUT_ERROR,
    LEDGER_INPUT_OK_AND_ALMOST_OUT_OF_TX_COUNT,
    VERIFY_OK,
    MERKLE_PROOF_ERROR,
    TX_COUNT_ERROR,
}
