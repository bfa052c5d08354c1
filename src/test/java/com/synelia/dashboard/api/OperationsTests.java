/*
 * Smoke-checks the operational endpoints through the MockMvc inherited from ApiTestSupport: the
 * Swagger redirect and UI page, the generated API description, and the Prometheus scrape output.
 */
package com.synelia.dashboard.api;

import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.synelia.dashboard.ApiTestSupport;

import org.junit.jupiter.api.Test;

class OperationsTests extends ApiTestSupport {

    @Test
    void swaggerListsTheApis() throws Exception {
        mvc.perform(get("/swagger")).andExpect(redirectedUrl("/swagger-ui.html"));
        mvc.perform(get("/swagger-ui.html")).andExpect(status().isOk());
        // The v2 api-docs JSON must name one path from each of the device, objection and image
        // APIs, so a controller left out of the Swagger description fails here.
        mvc.perform(get("/v2/api-docs")).andExpect(content().string(allOf(
                containsString("/device/data"), containsString("/objection/record"), containsString("/image/imageData"))));
    }

    @Test
    void prometheusShowsDiskSpace() throws Exception {
        // Only the disk space gauge names are checked in the scrape text, not their values.
        mvc.perform(get("/actuator/prometheus")).andExpect(content().string(allOf(
                containsString("disk_space_total"), containsString("disk_space_free"))));
    }
}
