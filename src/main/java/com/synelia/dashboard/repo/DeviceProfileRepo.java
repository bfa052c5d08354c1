/*
 * Counts device profiles per category; the startup count cache is filled from this.
 */
package com.synelia.dashboard.repo;

import com.synelia.dashboard.constants.DeviceCategory;
import com.synelia.dashboard.entity.DeviceProfileEntity;

import org.springframework.data.jpa.repository.JpaRepository;

public interface DeviceProfileRepo extends JpaRepository<DeviceProfileEntity, String> {

    Long countByCategoryEquals(DeviceCategory category);
}
