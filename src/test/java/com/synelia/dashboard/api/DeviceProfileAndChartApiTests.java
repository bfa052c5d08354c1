/*
 * Covers profile editing and listing, the pie chart of devices per category, and the windowed
 * device status chart. Pie counts are read before each change and compared as differences, since
 * other tests add devices to the same database.
 */
package com.synelia.dashboard.api;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.is;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.jayway.jsonpath.JsonPath;
import com.synelia.dashboard.ApiTestSupport;

import org.junit.jupiter.api.Test;

class DeviceProfileAndChartApiTests extends ApiTestSupport {

    /**
     * Reads deviceCategoryMap.<category> from the pie chart; casting to Number accepts whichever
     * numeric type JsonPath yields.
     */
    private long pieCount(final String category) throws Exception {
        return ((Number) JsonPath.read(mvc.perform(get("/chart/pieChart")).andReturn().getResponse().getContentAsString(),
                "$.deviceCategoryMap." + category)).longValue();
    }

    @Test
    void editedProfileIsListedAndCountedByCategory() throws Exception {
        final String d = uniqueId("p");
        final long other = pieCount("OTHER"), tracker = pieCount("TRACKER");
        inputDeviceData(d, 1, "ok", System.currentTimeMillis() - 1000, "");
        inputDeviceData(d, 2, "ok", System.currentTimeMillis() - 1000, "");
        // Two records for a new device are expected to add one to OTHER, so devices are counted
        // rather than records.
        assertThat(pieCount("OTHER")).isEqualTo(other + 1);

        // Moving the device to TRACKER is expected to take it out of OTHER and add it to TRACKER.
        postJson("/device/profile/edit", "{\"deviceId\":\"" + d + "\",\"deviceName\":\"Truck\",\"category\":\"TRACKER\",\"hardwareType\":\"gps\"}")
                .andExpect(jsonPath("$.result", is(true)));
        assertThat(pieCount("OTHER")).isEqualTo(other);
        assertThat(pieCount("TRACKER")).isEqualTo(tracker + 1);
        inputDeviceData(d, 3, "ok", System.currentTimeMillis() - 1000, "");

        // The filter expression yields a list, hence hasItem. Three REPLY_MSG_RECEIVE are
        // expected, so records posted before the edit count as well as the one after it.
        mvc.perform(get("/device/profiles"))
                .andExpect(jsonPath("$[?(@.device.id=='" + d + "')].device.name", hasItem("Truck")))
                .andExpect(jsonPath("$[?(@.device.id=='" + d + "')].device.hardwareType", hasItem("gps")))
                .andExpect(jsonPath("$[?(@.device.id=='" + d + "')].statusCounts.REPLY_MSG_RECEIVE", hasItem(3)));
    }

    @Test
    void newProfileFromEditIsCountedOnce() throws Exception {
        final long meters = pieCount("SOLAR_PANEL_METER");
        // An edit for an id with no data is expected to create a profile counted once.
        postJson("/device/profile/edit", "{\"deviceId\":\"" + uniqueId("m") + "\",\"deviceName\":\"Meter\",\"category\":\"SOLAR_PANEL_METER\"}")
                .andExpect(jsonPath("$.result", is(true)));
        assertThat(pieCount("SOLAR_PANEL_METER")).isEqualTo(meters + 1);
    }

    @Test
    void deviceStatusChartCountsEachWindow() throws Exception {
        final String d = uniqueId("c");
        inputDeviceData(d, 1, "ok", 1000, "");
        // Status "error" is counted as LEDGER_INPUT_ERROR and "ok" as REPLY_MSG_RECEIVE.
        inputDeviceData(d, 2, "error", 2500, "");
        inputDeviceData(d, 3, "ok", 4500, "");
        // [1000,3000) and [3000,5000); the record at 4500 is the only one in the second window
        postJson("/chart/deviceStatus", "{\"deviceId\":\"" + d + "\",\"fromTimestamp\":1000,\"toTimestamp\":6000,\"duration\":2000}")
                .andExpect(jsonPath("$", hasSize(2)))
                .andExpect(jsonPath("$[0].statusCounts.REPLY_MSG_RECEIVE", is(1)))
                .andExpect(jsonPath("$[0].statusCounts.LEDGER_INPUT_ERROR", is(1)))
                .andExpect(jsonPath("$[1].statusCounts.REPLY_MSG_RECEIVE", is(1)));
    }

    @Test
    void deviceStatusChartRejectsBadRanges() {
        // A range whose end equals its start is rejected, and the error escapes perform as an
        // exception.
        assertThatThrownBy(() -> postJson("/chart/deviceStatus",
                "{\"deviceId\":\"ALL\",\"fromTimestamp\":5000,\"toTimestamp\":5000,\"duration\":2000}"))
                .hasRootCauseMessage("toTimestamp[5000] must > fromTimestamp[5000]");
        // A duration of 999 is rejected with the message shown.
        assertThatThrownBy(() -> postJson("/chart/deviceStatus",
                "{\"deviceId\":\"ALL\",\"fromTimestamp\":0,\"toTimestamp\":5000,\"duration\":999}"))
                .hasRootCauseMessage("duration[999] must > 1000 ms");
    }
}
