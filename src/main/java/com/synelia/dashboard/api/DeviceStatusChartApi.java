/*
 * Exposes two chart endpoints, each backed by its own service. A POST to the device status path
 * takes a JSON body with device id, time range and duration, and returns the status chart
 * service's result list as-is. A GET to the pie chart path wraps per-category device counts in a
 * PieChartResponse. Neither handler validates anything itself, so request values reach the service
 * unchanged.
 */
package com.synelia.dashboard.api;

import com.synelia.dashboard.constants.DeviceCategory;
import com.synelia.dashboard.service.DeviceCategoryCountService;
import com.synelia.dashboard.service.DeviceStatusChartService;

import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Map;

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
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@ToString
@Slf4j
public class DeviceStatusChartApi {

    public static final String DEVICE_STATUS_CHART_PATH = "/chart/deviceStatus";
    public static final String PIE_CHART_API_PATH = "/chart/pieChart";

    private final DeviceStatusChartService deviceStatusChartService;

    private final DeviceCategoryCountService deviceCategoryCountService;

    public DeviceStatusChartApi(@NonNull final DeviceStatusChartService deviceStatusChartService,
            @NonNull final DeviceCategoryCountService deviceCategoryCountService) {
        this.deviceStatusChartService = deviceStatusChartService;
        this.deviceCategoryCountService = deviceCategoryCountService;
        log.info("new instance={}", this);
    }

    @ApiOperation(value = "Device Status Chart", notes = "TODO")
    @PostMapping(value = DEVICE_STATUS_CHART_PATH, produces = {MediaType.APPLICATION_JSON_VALUE})
    public List<DeviceStatusChartService.DeviceStatusResult> deviceStatusChart(
            @RequestBody DeviceStatusChartRequest req) {
        log.debug("[REQ] req={}", req);
        // The boxed Long fields stay null when the JSON omits them, and they are forwarded with no
        // checks or defaults. The service's own handling decides what happens with nulls or with a
        // from greater than to.
        return deviceStatusChartService.deviceStatusChart(req.getDeviceId(), req.getFromTimestamp(),
                req.getToTimestamp(), req.getDuration());
    }

    @ApiOperation("Find Device Category Pie Chart")
    @GetMapping(value = PIE_CHART_API_PATH, produces = {MediaType.APPLICATION_JSON_VALUE})
    public ResponseEntity<PieChartResponse> deviceDataPieChart() {
        // The category map goes out unchanged under the single JSON key deviceCategoryMap.
        Map<DeviceCategory, Long> deviceCategoryMap = deviceCategoryCountService.getDeviceCategoryCount();
        PieChartResponse pieChartRes = PieChartResponse.builder().deviceCategoryMap(deviceCategoryMap).build();
        log.debug("[RES] pieChartRes={}", pieChartRes);
        return ResponseEntity.ok(pieChartRes);
    }

    /**
     * Request body that Jackson binds through the Lombok-generated no-args constructor and
     * setters.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @Builder
    static class DeviceStatusChartRequest {

        String deviceId;

        Long fromTimestamp;
        Long toTimestamp;
        /**
         * Passed to the service as its fourth argument, alongside the two window bounds.
         */
        Long duration;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    static class PieChartResponse {

        Map<DeviceCategory, Long> deviceCategoryMap;
    }
}
