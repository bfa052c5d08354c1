/*
 * Renders the server-side pages through MockMvc after seeding data through the APIs. The location
 * page lists trackers with coordinates and per-device links, and the photos pages list thumbnails
 * and show one record's details.
 */
package com.synelia.dashboard.web;

import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.synelia.dashboard.ApiTestSupport;
import com.synelia.dashboard.image.ImageApiTests;

import org.junit.jupiter.api.Test;

class PagesTests extends ApiTestSupport {

    @Test
    void locationShowsTrackersWithTheirData() throws Exception {
        final String d1 = uniqueId("t"), d2 = uniqueId("t");
        final long now = System.currentTimeMillis();
        // The last argument starts with a comma, so it is spliced into the device data JSON as
        // extra latitude and longitude fields.
        inputDeviceData(d1, 1, "ok", now, ",\"latitude\":25.03,\"longitude\":121.56");
        inputDeviceData(d2, 2, "ok", now, ",\"latitude\":24.15,\"longitude\":120.67");
        // Only d1 gets a verify result; the d2 device page below must then show no
        // verificationProofQuery link.
        postJson("/log/verifyReceiptResult", "{\"clearanceOrder\":1,\"indexValue\":\"" + d1 + "_R1\",\"status\":\"ok\",\"timestamp\":1}");

        mvc.perform(get("/location")).andExpect(status().isOk()).andExpect(content().string(allOf(
                containsString("/location/device/" + d1), containsString("121.56"), containsString("/location/device/" + d2),
                containsString("/verificationProofQuery/"), containsString("ETHEREUM_NORMAL"))));
        mvc.perform(get("/location/device/{d}", d2)).andExpect(content().string(allOf(
                containsString(d2 + "_R2"), not(containsString(d1)), not(containsString("/verificationProofQuery/")))));
        // An unknown device still answers 200, with an empty-state message.
        mvc.perform(get("/location/device/unknown")).andExpect(status().isOk()).andExpect(content().string(containsString("No tracker data.")));
    }

    @Test
    void photosListAndDetail() throws Exception {
        final String key = uniqueId("ph");
        postJson("/image/imageData", ImageApiTests.imageData(3, key + "_R3", ImageApiTests.standInImage(key + ".png")));
        postJson("/image/imageData", ImageApiTests.imageData(4, key + "_R4", ImageApiTests.standInImage(key + "x.png")));

        mvc.perform(get("/photos")).andExpect(status().isOk()).andExpect(content().string(allOf(
                containsString("src=\"/image/thumbnail/3/" + key + "_R3\""), containsString("src=\"/image/thumbnail/4/" + key + "_R4\""))));
        mvc.perform(get("/photos/3/{iv}", key + "_R3")).andExpect(status().isOk()).andExpect(content().string(allOf(
                containsString("http://localhost:8081/files/" + key + ".png"), containsString("h3"), containsString("2 KB"))));
    }
}
