/*
 * Unit checks, without the Spring context, of TimeUtil day parsing and formatting, DeviceDataUtil
 * timestamp and status rules, and the split of an index value into its key.
 */
package com.synelia.dashboard.util;

import static org.assertj.core.api.Assertions.assertThat;

import com.synelia.dashboard.domain.IndexValueProperties;

import org.junit.jupiter.api.Test;

class UtilTests {

    @Test
    void timeUtilParsesAndFormatsDays() {
        final long day = TimeUtil.parseDateString("2026-12-24");
        // 86,399,999 ms is the last millisecond of the parsed day, so the date changes exactly at
        // 86,400,000 ms.
        assertThat(TimeUtil.getDateString(day + 86_399_999L)).isEqualTo("2026-12-24");
        assertThat(TimeUtil.getDateString(day + 86_400_000L)).isEqualTo("2026-12-25");
        assertThat(TimeUtil.getTime("2026-12-24")).isEqualTo(day);
        assertThat(TimeUtil.parseDateString("24/12/2026")).isNull();
        assertThat(TimeUtil.getTime("yesterday")).isEqualTo(-1);
    }

    @Test
    void deviceDataUtilTimestampsAndStatusTransitions() {
        // 1700000000 is scaled up to milliseconds, while 1700000000123 is kept as is.
        assertThat(DeviceDataUtil.processTimestampString("1700000000")).isEqualTo(1700000000000L);
        assertThat(DeviceDataUtil.processTimestampString("1700000000123")).isEqualTo(1700000000123L);
        assertThat(DeviceDataUtil.checkStatus("LEDGER_INPUT_OK", "OK")).isEqualTo("VERIFY_OK");
        // The lowercase ledger status still matches. An input error, an already verified row and a
        // null status all give null, so no transition happens.
        assertThat(DeviceDataUtil.checkStatus("ledger_input_ok_and_almost_out_of_tx_count", "error")).isEqualTo("MERKLE_PROOF_ERROR");
        assertThat(DeviceDataUtil.checkStatus("LEDGER_INPUT_ERROR", "error")).isNull();
        assertThat(DeviceDataUtil.checkStatus("VERIFY_OK", "ok")).isNull();
        assertThat(DeviceDataUtil.checkStatus(null, "ok")).isNull();
    }

    @Test
    void indexValueKeyIsTheDeviceIdBeforeTheLastUnderscore() {
        assertThat(IndexValueProperties.of("solar_panel_1_R42").getIndexValueKey()).isEqualTo("solar_panel_1");
        assertThat(IndexValueProperties.of("cam1").getIndexValueKey()).isEqualTo("cam1");
    }
}
