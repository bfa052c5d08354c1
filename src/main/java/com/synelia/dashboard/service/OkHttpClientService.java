/*
 * Sends GET requests and JSON POST requests through one OkHttpClient; a request that fails to
 * complete gives null, which the callers check before reading the response.
 */
package com.synelia.dashboard.service;

import java.io.IOException;

import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@Slf4j
@ToString
public class OkHttpClientService {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    @ToString.Exclude
    private final OkHttpClient client = new OkHttpClient();

    public Response get(final String url) {
        return execute(url, null);
    }

    public Response post(final String url, final String json) {
        return execute(url, RequestBody.create(JSON, json));
    }

    /**
     * A malformed URL fails like an unreachable one: logged, and null is returned.
     */
    private Response execute(final String url, final RequestBody body) {
        log.debug("execute() url={}, body={}", url, body);
        try {
            final Request.Builder builder = new Request.Builder().url(url);
            return client.newCall(body == null ? builder.get().build() : builder.post(body).build()).execute();
        } catch (IOException | IllegalArgumentException e) {
            log.error("execute() error, url={}", url, e);
            return null;
        }
    }
}
