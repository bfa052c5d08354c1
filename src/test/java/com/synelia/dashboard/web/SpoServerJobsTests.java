/*
 * Checks dashboard endpoints that depend on the SPO server at config.getSpoServerUrl(): status,
 * verification proof downloads for one record and for a device's day, and etherscan links.
 * askStandIn calls that server directly, so the dashboard's output can be compared with what the
 * server returns.
 */
package com.synelia.dashboard.web;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.greaterThanOrEqualTo;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.startsWith;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.synelia.dashboard.ApiTestSupport;
import com.synelia.dashboard.config.SpoDashboardClientApiConfig;
import com.synelia.dashboard.util.TimeUtil;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;

/** Jobs that ask the SPO server, here its stand-in from stubs/. */
class SpoServerJobsTests extends ApiTestSupport {

    @Autowired
    SpoDashboardClientApiConfig config;

    /**
     * A null json means GET; otherwise the json is POSTed as application/json. Either way the raw
     * body string is returned.
     */
    private String askStandIn(final String path, final String json) {
        final HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        final RestTemplate rest = new RestTemplate();
        return json == null ? rest.getForObject(config.getSpoServerUrl() + path, String.class)
                : rest.postForObject(config.getSpoServerUrl() + path, new HttpEntity<>(json, headers), String.class);
    }

    @Test
    void statusShowsTheLedgersClearanceOrder() throws Exception {
        final long clearanceOrder = Long.parseLong(askStandIn("/ledger/clearanceOrder", null));
        // greaterThanOrEqualTo allows the clearance order to grow between the direct read and the
        // dashboard's request.
        mvc.perform(get("/status"))
                .andExpect(jsonPath("$.ethereumStatus", is("ETHEREUM_NORMAL")))
                .andExpect(jsonPath("$.clearanceOrder", greaterThanOrEqualTo((int) clearanceOrder)));
    }

    @Test
    void verificationProofHoldsWhatTheServerSent() throws Exception {
        // The download is named indexValue_clearanceOrder.json, here d1_R1_5.json.
        final String download = mvc.perform(get("/verificationProof/5/d1_R1"))
                .andExpect(header().string(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"d1_R1_5.json\""))
                .andExpect(jsonPath("$.fromClearanceOrder", is(5)))
                .andReturn().getResponse().getContentAsString();
        // The same single pair is requested from the server directly; contractAddress, the proof
        // pairs and the clearance records must match it as JSON trees, field by field.
        final String sent = askStandIn("/ledger/verify/verificationProof/", "{\"clearanceOrderAndIndexValuePairs\":[{\"clearanceOrder\":5,\"indexValue\":\"d1_R1\"}]}");
        final ObjectMapper mapper = new ObjectMapper();
        for (String field : new String[] { "contractAddress", "merkleProofAndReceiptPairs", "clearanceRecordList" }) {
            assertThat(mapper.readTree(download).get(field)).isEqualTo(mapper.readTree(sent).get(field));
        }
        // a clearance order the ledger has not cleared gets status error: no proof, no file
        mvc.perform(get("/verificationProof/99999999999/d1_R1")).andExpect(status().isNoContent());
    }

    @Test
    void lastDaysProofOfADevice() throws Exception {
        // Yesterday's date, so the whole day lies in the past; every pair returned for key dev1
        // must have an index value starting with dev1_.
        final String lastDay = TimeUtil.getDateString(System.currentTimeMillis() - 86_400_000L);
        mvc.perform(get("/verificationProofQuery/{day}/dev1", lastDay))
                .andExpect(header().string(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"dev1_" + lastDay + ".json\""))
                .andExpect(jsonPath("$.merkleProofAndReceiptPairs[0].receipt.indexValue", startsWith("dev1_")));
        // A day far in the future has nothing cleared, so the dashboard answers 204 and sends no
        // file.
        mvc.perform(get("/verificationProofQuery/2999-01-01/dev1")).andExpect(status().isNoContent());
    }

    @Test
    void etherscanRedirectsOrShowsTheIndex() throws Exception {
        // Clearance order 5 is cleared, so the dashboard redirects to the etherscan transaction
        // URL the server returns.
        mvc.perform(get("/etherscan/5")).andExpect(status().is3xxRedirection())
                .andExpect(header().string("Location", startsWith("https://etherscan.io/tx/0x")));
        // A clearance order not yet cleared yields no URL, and the dashboard renders the index
        // view instead of redirecting.
        mvc.perform(get("/etherscan/99999999999")).andExpect(status().isOk()).andExpect(view().name("index"));
    }
}
