/*
 * Holds at most one EthereumStatusAndGasUsage in a Caffeine cache under the fixed key 1L and drops
 * it five minutes after it was written, so callers must fetch it again after that.
 */
package com.synelia.dashboard.service;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.synelia.dashboard.domain.EthereumStatusAndGasUsage;

import java.util.concurrent.TimeUnit;

import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

@Component
@ToString
@Slf4j
public class EthereumStatusCache {

    /**
     * Used as the cache's maximum size, so only one entry is kept.
     */
    public static final int MAXIMUM_SIZE = 1;

    @Getter
    final Cache<Long, EthereumStatusAndGasUsage> cache;

    public EthereumStatusCache() {
        cache = Caffeine.newBuilder()
                .expireAfterWrite(5, TimeUnit.MINUTES)
                .maximumSize(MAXIMUM_SIZE)
                .build();
        log.info("new instance={}", this);
    }

    public void addEthereumStatusAndGasUsage(@NonNull EthereumStatusAndGasUsage ethereumStatusAndGasUsage) {
        cache.put(1L, ethereumStatusAndGasUsage);
    }

    public EthereumStatusAndGasUsage getEthereumStatusAndGasUsage() {
        // Returns null when nothing has been stored yet or the entry has expired.
        return cache.getIfPresent(1L);
    }
}
