/*
 * Asks the configured SPO server for the current clearance order at a fixed path and parses the
 * plain-text response body as a long.
 */
package com.synelia.dashboard.service;

import com.synelia.dashboard.config.SpoDashboardClientApiConfig;

import java.io.IOException;
import java.util.Objects;

import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

import okhttp3.Response;

import org.springframework.stereotype.Service;

@ToString
@Slf4j
@Service
public class StatusService {
    public static String CLEARANCE_ORDER_API_PATH = "/ledger/clearanceOrder";


    private SpoDashboardClientApiConfig config;
    private OkHttpClientService okHttpClientService;

    public StatusService(SpoDashboardClientApiConfig config) {
        this.config = config;
        this.okHttpClientService = new OkHttpClientService();
        log.info("new instance={}", this);
    }

    public long obtainClearanceOrder() {
        String apiPath = config.getSpoServerUrl() + CLEARANCE_ORDER_API_PATH;
        Response response = okHttpClientService.get(apiPath);
        // -1 is returned when there is no response, when the response is not successful, or when
        // reading the body throws IOException.
        long clearanceOrder = -1;

        if (response != null) {
            if (response.isSuccessful()) {
                try {
                    String res = Objects.requireNonNull(response.body()).string();
                    // A body that is not a decimal long makes parseLong throw
                    // NumberFormatException, which is not caught here and reaches the caller.
                    clearanceOrder = Long.parseLong(res);
                } catch (IOException e) {
                    log.error("obtainClearanceOrder() error", e);
                }
            }
            response.close();
        }

        log.info("obtainClearanceOrder() clearanceOrder={}", clearanceOrder);
        return clearanceOrder;
    }
}
