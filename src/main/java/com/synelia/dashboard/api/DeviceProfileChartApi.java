/*
 * Serves a JSON list that pairs each stored device profile with its per-status data counts over
 * the last 24 hours. The handler loads all profiles and asks the chart service for counts keyed by
 * device id over that window. It then joins the two by each profile's id into
 * DeviceProfileResponse items.
 */
package com.synelia.dashboard.api;

import com.synelia.dashboard.domain.DeviceProfile;
import com.synelia.dashboard.service.DeviceProfileService;
import com.synelia.dashboard.service.DeviceStatusChartService;

import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@ToString
@Slf4j
public class DeviceProfileChartApi {

  public static final String DEVICE_PROFILES_PATH = "/device/profiles";

  private DeviceStatusChartService deviceStatusChartService;
  private DeviceProfileService deviceProfileService;

  public DeviceProfileChartApi(@NonNull final DeviceStatusChartService deviceStatusChartService,
      @NonNull final DeviceProfileService deviceProfileService) {
    this.deviceStatusChartService = deviceStatusChartService;
    this.deviceProfileService = deviceProfileService;
    log.info("new instance={}", this);
  }

  @ApiOperation(value = "Fetch All Device Profile", notes = "Fetch All Device Profile")
  @GetMapping(value = DEVICE_PROFILES_PATH, produces = {MediaType.APPLICATION_JSON_VALUE})
  public ResponseEntity<List<DeviceProfileResponse>> getAllDeviceProfile() {
    log.debug("[REQ] getAllDeviceProfile()");
    final List<DeviceProfile> deviceProfileList = deviceProfileService.findAll();
    // The window ends at request time and starts 86,400,000 ms (24 hours) earlier; for example, at
    // now = 100,000,000 ms, from = 13,600,000. The clock is read twice, so the window can be a few
    // milliseconds longer than 24 hours.
    final long fromTimestamp = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(24);
    final long toTimestamp = System.currentTimeMillis();
    final Map<String, Map<DeviceStatusChartService.DeviceDataStatusType, Long>> deviceStatusChart = deviceStatusChartService.deviceStatusChart(
        fromTimestamp, toTimestamp);
    // Output order and length follow the profile list. A profile whose id has no key in the chart
    // map gets a null statusCounts, since Map.get returns null for a missing key.
    final List<DeviceProfileResponse> res = deviceProfileList.stream().map(deviceProfile -> {
      return DeviceProfileResponse.builder()
          .device(deviceProfile)
          .statusCounts(deviceStatusChart.get(deviceProfile.getId()))
          .build();
    }).collect(Collectors.toList());
    log.debug("[RES] getAllDeviceProfile() res={}", res);
    return ResponseEntity.ok(res);
  }

  /**
   * Response item with Lombok-generated accessors, builder and both constructors, so it serializes
   * to JSON with the fields device and statusCounts.
   */
  @Data
  @Builder
  @AllArgsConstructor
  @NoArgsConstructor
  static class DeviceProfileResponse {

    DeviceProfile device;
    Map<DeviceStatusChartService.DeviceDataStatusType, Long> statusCounts;
  }
}
