/*
 * Base class for the API tests. It boots the full Spring context with MockMvc and adds a JSON POST
 * helper and a builder for device data requests. Because every test writes to one shared database,
 * callers take ids from uniqueId and compare counts against values read beforehand.
 */
package com.synelia.dashboard;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.actuate.metrics.AutoConfigureMetrics;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/**
 * Runs against the real application: MariaDB and the SPO stand-in as the README starts them.
 */
@SpringBootTest
@AutoConfigureMockMvc
@AutoConfigureMetrics
public abstract class ApiTestSupport {

    @Autowired
    protected MockMvc mvc;

    protected ResultActions postJson(final String path, final String json) throws Exception {
        return mvc.perform(post(path).contentType(MediaType.APPLICATION_JSON).content(json));
    }

    /** Posts device data through POST /device/data; unique ids keep tests apart in the shared database. */
    protected ResultActions inputDeviceData(final String deviceId, final long clearanceOrder, final String status, final long timestamp,
            final String extraCmd) throws Exception {
        // For deviceId "d1" and clearanceOrder 11 this posts indexValue "d1_R11". extraCmd is
        // placed inside the cmd object after timestamp, so a non-empty value must begin with a
        // comma.
        return postJson("/device/data", String.format(
                "{\"clearanceOrder\":%d,\"indexValue\":\"%s_R%d\",\"status\":\"%s\",\"cmd\":{\"deviceId\":\"%s\",\"timestamp\":%d%s}}",
                clearanceOrder, deviceId, clearanceOrder, status, deviceId, timestamp, extraCmd));
    }

    protected static String uniqueId(final String prefix) {
        // The suffix comes from System.nanoTime, so ids taken at different clock readings differ.
        return prefix + System.nanoTime();
    }
}
