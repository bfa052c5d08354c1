/*
 * Keeps per-category device counts in a shared DeviceCategoryCountCache, exposing a read that
 * returns the cache's clone() and writes that increment one category or move one count from an old
 * category to a new one. Each method hands back the cache's own boolean result unchanged.
 */
package com.synelia.dashboard.service;

import com.synelia.dashboard.cache.DeviceCategoryCountCache;
import com.synelia.dashboard.constants.DeviceCategory;

import java.util.Map;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Service
@Slf4j
public class DeviceCategoryCountService {
    final DeviceCategoryCountCache deviceCategoryCountCache;

    public DeviceCategoryCountService(@NonNull final DeviceCategoryCountCache deviceCategoryCountCache) {
        this.deviceCategoryCountCache = deviceCategoryCountCache;
        log.info("new instance={}", this);
    }

    public Map<DeviceCategory, Long> getDeviceCategoryCount() {
        log.debug("getDeviceCategoryCount() start");
        // Returns the result of clone() rather than the cache object, so callers get a map of the
        // counts and not the cache itself.
        final Map<DeviceCategory, Long> deviceCategoryCount =  deviceCategoryCountCache.clone();
        log.debug("getDeviceCategoryCount() deviceCategoryCount={}", deviceCategoryCount);
        return deviceCategoryCount;
    }

    public boolean incrementDeviceCategoryCount(@NonNull final DeviceCategory deviceCategory) {
        log.debug("incrementDeviceCategoryCount() start");
        final boolean result = deviceCategoryCountCache.incrementDeviceCategory(deviceCategory);
        log.debug("incrementDeviceCategoryCount() result={}", result);
        return result;
    }
    public boolean updateDeviceCategoryCount(@NonNull final DeviceCategory oldCategory, @NonNull final DeviceCategory newCategory) {
        log.debug("updateDeviceCategoryCount() start");
        boolean result = deviceCategoryCountCache.decrementDeviceCategory(oldCategory);
        result &= deviceCategoryCountCache.incrementDeviceCategory(newCategory);
        log.debug("updateDeviceCategoryCount() result={}", result);
        return result;
    }
}
