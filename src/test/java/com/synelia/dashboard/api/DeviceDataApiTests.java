/*
 * Drives the device data endpoints end to end: input, filtered paging, the home page, lookup by
 * clearance order and index value pairs, and status history, plus the errors for missing fields
 * and an unknown filter operator.
 */
package com.synelia.dashboard.api;

import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.is;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.synelia.dashboard.ApiTestSupport;

import org.junit.jupiter.api.Test;

class DeviceDataApiTests extends ApiTestSupport {

    @Test
    void deviceDataIsStoredAndFound() throws Exception {
        final String d1 = uniqueId("d"), d2 = uniqueId("d");
        // Expects a timestamp of 1700000000 to come back as 1700000000000, and status "ok" to
        // become LEDGER_INPUT_OK.
        inputDeviceData(d1, 11, "ok", 1700000000, "").andExpect(status().isOk())
                .andExpect(jsonPath("$.deviceData.status", is("LEDGER_INPUT_OK")))
                .andExpect(jsonPath("$.deviceData.timestamp", is(1700000000000L)));
        // Status "warn" is expected to map to LEDGER_INPUT_OK_AND_ALMOST_OUT_OF_TX_COUNT, as
        // checked after the paging call.
        inputDeviceData(d2, 12, "warn", 1700000001000L, "").andExpect(status().isOk());

        postJson("/device/data/deviceDataPage", "{\"page\":0,\"pageSize\":10,\"filterOptions\":[{\"columnName\":\"deviceId\",\"operator\":\"EQUAL\",\"value1\":\"" + d2 + "\"}]}")
                .andExpect(jsonPath("$.totalDataCount", is(1)))
                .andExpect(jsonPath("$.deviceDataList[0].status", is("LEDGER_INPUT_OK_AND_ALMOST_OUT_OF_TX_COUNT")));
        // With pageSize 2, expects the two records just posted at the top, d2 before d1.
        postJson("/device/data/homeDataPage", "{\"page\":0,\"pageSize\":2}")
                .andExpect(jsonPath("$.deviceDataList[0].deviceId", is(d2)))
                .andExpect(jsonPath("$.deviceDataList[1].deviceId", is(d1)));
        // The map key is the clearance order joined to the index value with no separator: "11" +
        // d1 + "_R11".
        postJson("/device/data/findDeviceDataList", "{\"reqPairList\":[{\"clearanceOrder\":11,\"indexValue\":\"" + d1 + "_R11\"}]}")
                .andExpect(jsonPath("$.deviceDataMap['11" + d1 + "_R11'].deviceId", is(d1)));
        // No profile was edited for d1, so the device name is expected to equal its id.
        mvc.perform(get("/device/data/status/{d}/11/{iv}", d1, d1 + "_R11"))
                .andExpect(jsonPath("$.deviceName", is(d1)))
                .andExpect(jsonPath("$.eventLogs.LEDGER_INPUT_OK", is(1700000000000L)));
    }

    @Test
    void missingFieldsAreAllReported() throws Exception {
        // The request lacks clearanceOrder and deviceId and has status "maybe". It expects 400
        // with all three problems in one description, in this order, with the unknown status
        // reported as "status is error".
        postJson("/device/data", "{\"indexValue\":\"x\",\"status\":\"maybe\",\"cmd\":{\"timestamp\":1}}")
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.description", is("clearanceOrder is null, status is error, deviceId is null")));
    }

    @Test
    void filterOptionsBuildTheQuery() throws Exception {
        final String d = uniqueId("f");
        // Four records with clearance orders 1 to 4 and timestamps 1000 to 4000.
        for (int co = 1; co <= 4; co++) {
            inputDeviceData(d, co, "ok", 1000L * co, "");
        }
        final String page = "{\"page\":0,\"pageSize\":10,\"filterOptions\":[{\"columnName\":\"deviceId\",\"operator\":\"EQUAL\",\"value1\":\"" + d + "\"},%s]}";
        // GREATER than 3 expects two records, orders 3 and 4, and LESS than 1000 expects one, the
        // record at 1000; these counts fit only if both bounds are included.
        postJson("/device/data/deviceDataPage", String.format(page, "{\"columnName\":\"clearanceOrder\",\"operator\":\"GREATER\",\"value1\":\"3\"}"))
                .andExpect(jsonPath("$.deviceDataList", hasSize(2)));
        postJson("/device/data/deviceDataPage", String.format(page, "{\"columnName\":\"timestamp\",\"operator\":\"LESS\",\"value1\":\"1000\"}"))
                .andExpect(jsonPath("$.deviceDataList", hasSize(1)));
        // BETWEEN 2000 and 3000 expects records 3 and 2, newest first.
        postJson("/device/data/deviceDataPage", String.format(page, "{\"columnName\":\"timestamp\",\"operator\":\"BETWEEN\",\"value1\":\"2000\",\"value2\":\"3000\"}"))
                .andExpect(jsonPath("$.deviceDataList[0].clearanceOrder", is(3)))
                .andExpect(jsonPath("$.deviceDataList[1].clearanceOrder", is(2)));
        // Index values compare as strings, so GREATER than d_R3 expects d_R3 and d_R4.
        postJson("/device/data/deviceDataPage", String.format(page, "{\"columnName\":\"indexValue\",\"operator\":\"GREATER\",\"value1\":\"" + d + "_R3\"}"))
                .andExpect(jsonPath("$.totalDataCount", is(2)));
    }

    @Test
    void unknownFilterOperatorFails() {
        // The failure escapes perform as an exception with root cause "Operator Not Found", rather
        // than as an HTTP error response.
        assertThatThrownBy(() -> postJson("/device/data/deviceDataPage",
                "{\"page\":0,\"pageSize\":10,\"filterOptions\":[{\"columnName\":\"timestamp\",\"operator\":\"LIKE\",\"value1\":\"1\"}]}"))
                .hasRootCauseMessage("Operator Not Found");
    }
}
