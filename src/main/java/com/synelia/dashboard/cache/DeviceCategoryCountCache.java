/*
 * Keeps a running count per device category behind a read-write lock: the increment and decrement
 * methods do their read-modify-write under the write lock, while clone copies the counts under the
 * read lock.
 */
package com.synelia.dashboard.cache;

import com.synelia.dashboard.constants.DeviceCategory;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import lombok.NonNull;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@ToString
public class DeviceCategoryCountCache {

	private final Map<DeviceCategory, Long> deviceCategoryCountCache;

	private final ReentrantReadWriteLock lock;

	/**
	 * The caller's map is kept as given, not copied, and must already hold an entry for each
	 * category that gets incremented or decremented.
	 */
	public DeviceCategoryCountCache(@NonNull final Map<DeviceCategory, Long> initDeviceCategoryCountCache) {
		this.deviceCategoryCountCache = initDeviceCategoryCountCache;
		this.lock = new ReentrantReadWriteLock();
		log.info("new instance={}", this);
	}

	@Override
	public Map<DeviceCategory, Long> clone() {
		lock.readLock().lock();
		try {
			// A fresh EnumMap, so callers can use the snapshot without holding the lock.
			Map<DeviceCategory, Long> cache = new EnumMap<>(DeviceCategory.class);
			cache.putAll(deviceCategoryCountCache);
			return cache;
		} finally {
			lock.readLock().unlock();
		}
	}

	public boolean incrementDeviceCategory(@NonNull final DeviceCategory deviceCategory) {
		boolean result = false;
		lock.writeLock().lock();
		try {
			log.debug("incrementDeviceCategory() start");
			// Unboxing fails if the category has no entry; a stored 5 becomes 6.
			Long count = deviceCategoryCountCache.get(deviceCategory) + 1L;
			deviceCategoryCountCache.put(deviceCategory, count);
			// True only when the read-back value equals the one just written.
			if(deviceCategoryCountCache.get(deviceCategory).equals(count)) {
			    result = true;
            }
			log.debug("incrementDeviceCategory() deviceCategory={},count={}", deviceCategory, count);
		} finally {
			lock.writeLock().unlock();
		}

		return result;

	}

	public boolean decrementDeviceCategory(@NonNull final DeviceCategory deviceCategory) {
        boolean result = false;
		lock.writeLock().lock();
		try {
			log.debug("decrementDeviceCategory() start");
			// There is no floor at zero: a stored 0 becomes -1.
			Long count = deviceCategoryCountCache.get(deviceCategory) - 1L;
			deviceCategoryCountCache.put(deviceCategory, count);
            if(deviceCategoryCountCache.get(deviceCategory).equals(count)) {
                result = true;
            }
			log.debug("decrementDeviceCategory() deviceCategory={},count={}", deviceCategory, count);
		} finally {
			lock.writeLock().unlock();
		}

        return result;

	}
	
}
