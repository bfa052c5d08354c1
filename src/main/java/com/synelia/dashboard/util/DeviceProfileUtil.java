/*
 * Converts by hand between the DeviceProfile domain object and DeviceProfileEntity using their
 * builders. Each direction copies the same six fields, with the domain id mapped to the entity
 * deviceId and back.
 */
package com.synelia.dashboard.util;

import com.synelia.dashboard.domain.DeviceProfile;
import com.synelia.dashboard.entity.DeviceProfileEntity;

import lombok.NonNull;

public final class DeviceProfileUtil {

    /**
     * Entity fields outside the six copied ones are left at the builder's defaults.
     */
    public static DeviceProfileEntity toEntity(@NonNull final DeviceProfile domain) {
        return DeviceProfileEntity.builder().deviceId(domain.getId()).name(domain.getName())
                .category(domain.getCategory()).hardwareType(domain.getHardwareType()).updateTime(domain.getUpdateTime())
                .status(domain.getStatus()).build();
    }

    public static DeviceProfile toDomain(@NonNull final DeviceProfileEntity entity) {
        return DeviceProfile.builder().id(entity.getDeviceId()).name(entity.getName()).category(entity.getCategory())
                .hardwareType(entity.getHardwareType()).updateTime(entity.getUpdateTime()).status(entity.getStatus())
                .build();
    }

    private DeviceProfileUtil() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
