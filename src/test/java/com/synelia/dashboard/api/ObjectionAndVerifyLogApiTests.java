/*
 * Stores an objection and finds it through the full list and through its clearance order and index
 * value. It also posts verify receipt results, singly and as a batch, and expects them to change
 * the status, verification result and event log of the matching device data, while a second result
 * for the same record changes nothing.
 */
package com.synelia.dashboard.api;

import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.is;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.synelia.dashboard.ApiTestSupport;

import org.junit.jupiter.api.Test;

class ObjectionAndVerifyLogApiTests extends ApiTestSupport {

    /**
     * Builds one result with pass true and timestamp 5000; only the locator and status vary.
     */
    private static String result(final long clearanceOrder, final String indexValue, final String status) {
        return String.format("{\"clearanceOrder\":%d,\"indexValue\":\"%s\",\"pass\":true,\"status\":\"%s\",\"timestamp\":5000}",
                clearanceOrder, indexValue, status);
    }

    @Test
    void objectionRecordIsStoredAndFound() throws Exception {
        final String iv = uniqueId("o");
        postJson("/objection/record", "{\"messageSender\":\"alice\",\"receiptHash\":\"h\",\"indexValue\":\"" + iv
                + "\",\"clearanceOrder\":7,\"objectionResult\":\"pass\",\"txHash\":\"0x1\"}")
                .andExpect(jsonPath("$.status", is("ok")));
        mvc.perform(get("/objection/findAll")).andExpect(jsonPath("$[*].indexValue", hasItem(iv)));
        // The path takes the clearance order, 7 as posted, and then the index value.
        mvc.perform(get("/objection/7/{iv}", iv)).andExpect(jsonPath("$.messageSender", is("alice")));
    }

    @Test
    void verifyResultsUpdateTheDeviceData() throws Exception {
        final String d = uniqueId("v");
        inputDeviceData(d, 1, "ok", 1000, "");
        inputDeviceData(d, 2, "warn", 2000, "");
        inputDeviceData(d, 3, "error", 3000, "");
        // An ok result on an "ok" record is expected to give VERIFY_OK and OK.
        postJson("/log/verifyReceiptResult", result(1, d + "_R1", "ok")).andExpect(jsonPath("$.status", is("ok")));
        // The batch endpoint takes the list wrapped in "results". An error result on the "warn"
        // record is expected to give MERKLE_PROOF_ERROR, while on the "error" record the status is
        // expected to stay LEDGER_INPUT_ERROR.
        postJson("/log/verifyReceiptResults", "{\"results\":[" + result(2, d + "_R2", "error") + "," + result(3, d + "_R3", "error") + "]}")
                .andExpect(jsonPath("$.status", is("ok")));

        postJson("/device/data/findDeviceDataList", String.format("{\"reqPairList\":[%s,%s,%s]}",
                "{\"clearanceOrder\":1,\"indexValue\":\"" + d + "_R1\"}", "{\"clearanceOrder\":2,\"indexValue\":\"" + d + "_R2\"}",
                "{\"clearanceOrder\":3,\"indexValue\":\"" + d + "_R3\"}"))
                .andExpect(jsonPath("$.deviceDataMap['1" + d + "_R1'].status", is("VERIFY_OK")))
                .andExpect(jsonPath("$.deviceDataMap['1" + d + "_R1'].verificationResult", is("OK")))
                .andExpect(jsonPath("$.deviceDataMap['2" + d + "_R2'].status", is("MERKLE_PROOF_ERROR")))
                .andExpect(jsonPath("$.deviceDataMap['2" + d + "_R2'].verificationResult", is("ERROR")))
                .andExpect(jsonPath("$.deviceDataMap['3" + d + "_R3'].status", is("LEDGER_INPUT_ERROR")));
        // Expects both events to be kept: the input time 1000 and the result's own timestamp 5000.
        mvc.perform(get("/device/data/status/{d}/1/{iv}", d, d + "_R1"))
                .andExpect(jsonPath("$.eventLogs.LEDGER_INPUT_OK", is(1000)))
                .andExpect(jsonPath("$.eventLogs.VERIFY_OK", is(5000)));

        // a second result for the same record is neither stored nor applied
        postJson("/log/verifyReceiptResult", result(1, d + "_R1", "error")).andExpect(jsonPath("$.status", is("ok")));
        // Although the second result said error and was answered ok, the status is expected to
        // remain VERIFY_OK.
        mvc.perform(get("/device/data/status/{d}/1/{iv}", d, d + "_R1")).andExpect(jsonPath("$.status", is("VERIFY_OK")));
    }
}
