/*
 * Supplies the latest Ethereum status and gas usage by reading EthereumStatusCache first and, on a
 * miss, fetching JSON from the configured SPO server path and parsing it with Gson. The cache is
 * filled once at startup by the PostConstruct method and again on any later miss, but only with
 * non-null results. A failed fetch therefore leaves the cache empty, and the next call tries the
 * server again.
 */
package com.synelia.dashboard.service;

import com.google.gson.Gson;
import com.synelia.dashboard.config.SpoDashboardClientApiConfig;
import com.synelia.dashboard.domain.EthereumStatusAndGasUsage;

import java.util.Objects;

import javax.annotation.PostConstruct;

import lombok.NonNull;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

import okhttp3.Response;

import org.springframework.stereotype.Service;

@Service
@ToString
@Slf4j
public class EthereumStatusService {

    public static String ETHEREUM_STATUS_API = "/ledger/ethereumStatus";

    private final SpoDashboardClientApiConfig config;
    private final EthereumStatusCache ethereumStatusCache;
    private final OkHttpClientService okHttpClientService;
    private final Gson gson;

    public EthereumStatusService(@NonNull SpoDashboardClientApiConfig config,
                                 @NonNull EthereumStatusCache ethereumStatusCache) {

        // The HTTP client and Gson instance are built here rather than injected.
        okHttpClientService = new OkHttpClientService();
        this.ethereumStatusCache = ethereumStatusCache;
        gson = new Gson();
        this.config = config;
        log.info("new instance={}", this);
    }

    /**
     * Runs after construction; a failed fetch only leaves the cache empty and does not stop
     * startup, because the fetch method catches its own exceptions.
     */
    @PostConstruct
    public void initEthereumStatusCache() {
        log.info("initIndexPageCache: load EthereumStatusAndGasUsage from SPO SERVER");
        var ethereumStatusAndGasUsage = obtainEthereumStatusAndGasUsageFromSpoServer();

        if (ethereumStatusAndGasUsage != null) {
            ethereumStatusCache.addEthereumStatusAndGasUsage(ethereumStatusAndGasUsage);
        }
    }


    public EthereumStatusAndGasUsage obtainEthereumStatusAndGasUsage() {
        log.debug("obtainEthereumStatusAndGasUsage()");

        var ethereumStatusAndGasUsage = ethereumStatusCache.getEthereumStatusAndGasUsage();
        log.debug("ethereumStatusAndGasUsage={}", ethereumStatusAndGasUsage);
        // A null from the cache means nothing was stored or the five-minute entry has expired.
        if (ethereumStatusAndGasUsage == null) {
            ethereumStatusAndGasUsage = obtainEthereumStatusAndGasUsageFromSpoServer();

            if (ethereumStatusAndGasUsage != null) {
                ethereumStatusCache.addEthereumStatusAndGasUsage(ethereumStatusAndGasUsage);
            }
        }

        log.info("obtainEthereumStatusAndGasUsage() ethereumStatusAndGasUsage={}", ethereumStatusAndGasUsage);
        // Can return null when neither the cache nor the server yields a value.
        return ethereumStatusAndGasUsage;
    }

    /**
     * Returns null when the response is null or not successful, and also when any exception
     * occurs, such as a null body or JSON that Gson cannot parse; the exception is logged instead
     * of thrown.
     */
    private EthereumStatusAndGasUsage obtainEthereumStatusAndGasUsageFromSpoServer() {
        log.debug("obtainEthereumStatus() begin");
        String apiPath = config.getSpoServerUrl() + ETHEREUM_STATUS_API;
        EthereumStatusAndGasUsage ethereumStatus = null;

        try {
            Response response = okHttpClientService.get(apiPath);

            if (response != null && response.isSuccessful()) {
                String json = Objects.requireNonNull(response.body()).string();
                ethereumStatus = gson.fromJson(json, EthereumStatusAndGasUsage.class);
            }
            if (response != null) {
                response.close();
            }
        } catch (Exception e) {
            String errMsg = "obtainEthereumStatus() error";
            log.error(errMsg, e);
        }

        log.info("obtainEthereumStatus() ethereumStatus={}", ethereumStatus);
        return ethereumStatus;
    }
}
