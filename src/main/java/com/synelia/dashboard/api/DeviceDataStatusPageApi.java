/*
 * Serves a read-only GET endpoint that returns the status page for one device record, identified
 * by the device id, clearance order and index value in the URL path. The lookup is delegated to
 * DeviceDataStatusPageService, and a null result becomes an empty 404 response.
 */
package com.synelia.dashboard.api;

import com.synelia.dashboard.service.DeviceDataStatusPageService;
import com.synelia.dashboard.service.DeviceDataStatusPageService.DeviceDataStatusPage;

import io.swagger.annotations.ApiOperation;

import lombok.NonNull;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Slf4j
@ToString
public class DeviceDataStatusPageApi {
	public static final String DEVICE_DATA_STATUS_PATH = "/device/data/status/{deviceId}/{clearanceOrder}/{indexValue}";
	
	private final DeviceDataStatusPageService service;
	
	public DeviceDataStatusPageApi(@NonNull final DeviceDataStatusPageService service) {
		this.service = service;
		log.info("new instance={}", this);
	}
	
	@ApiOperation(value = "get deviceData status", notes = "")
	@GetMapping(value = DEVICE_DATA_STATUS_PATH, produces = MediaType.APPLICATION_JSON_VALUE)
	public ResponseEntity<DeviceDataStatusPage> status(
					@PathVariable final String deviceId,
					@PathVariable final Long clearanceOrder,
					@PathVariable final String indexValue
	) {
		log.debug("[REQ] status() deviceId={}, CO={}, IV={}", deviceId, clearanceOrder, indexValue);
		// clearanceOrder is bound as a Long, so a path segment that is not a number fails Spring's
		// conversion before this method runs.
		DeviceDataStatusPage res = service.buildStatusPage(deviceId, clearanceOrder, indexValue);
		log.debug("[RES] status() res={}", res);
		if (res != null) {
			return ResponseEntity.ok(res);
		} else {
			return ResponseEntity.notFound().build();
		}
	}
}
