/*
 * Builds the device category count cache once at startup: for each DeviceCategory value it asks
 * DeviceProfileRepo how many profiles have that category, and wraps the resulting map in a
 * DeviceCategoryCountCache bean.
 */
package com.synelia.dashboard.init;

import com.synelia.dashboard.cache.DeviceCategoryCountCache;
import com.synelia.dashboard.constants.DeviceCategory;
import com.synelia.dashboard.repo.DeviceProfileRepo;

import java.util.EnumMap;
import java.util.Map;

import lombok.NonNull;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@Slf4j
@ToString
public class DeviceCategoryCountCacheInitConfiguration {

    @Bean
    public DeviceCategoryCountCache initDeviceCategoryCountCache(@NonNull final DeviceProfileRepo repo) {
        // EnumMap keeps its keys in the enum's declaration order. Every category gets an entry,
        // including zero-count ones.
        final Map<DeviceCategory, Long> countMap = new EnumMap<>(DeviceCategory.class);
        for (final DeviceCategory category : DeviceCategory.values()) {
            countMap.put(category, repo.countByCategoryEquals(category));
        }

        final DeviceCategoryCountCache cache = new DeviceCategoryCountCache(countMap);
        log.info("initDeviceCategoryCountCache() cache={}", cache);
        return cache;
    }

}
