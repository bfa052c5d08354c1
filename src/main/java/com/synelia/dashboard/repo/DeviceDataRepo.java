/*
 * Spring Data JPA repository for device data rows. It supports paged per-device lookup, a single
 * lookup by index value and clearance order, and timestamp range queries. Specifications allow any
 * other filters.
 */
package com.synelia.dashboard.repo;

import com.synelia.dashboard.entity.DeviceDataEntity;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;

public interface DeviceDataRepo extends JpaRepository<DeviceDataEntity, Long>, JpaSpecificationExecutor<DeviceDataEntity> {

  Page<DeviceDataEntity> findByDeviceId(String deviceId, Pageable pageable);

  Optional<DeviceDataEntity> findByIndexValueAndClearanceOrder(String indexValue, long clearanceOrder);

  /**
   * Between is inclusive at both ends.
   */
  List<DeviceDataEntity> findAllByTimestampBetween(long start, long end);

  List<DeviceDataEntity> findAllByDeviceIdAndTimestampBetween(String deviceId, long start, long end);
}
