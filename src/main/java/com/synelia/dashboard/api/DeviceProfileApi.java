/*
 * Lets a client create or replace a device profile by posting its id, name, category, hardware
 * type and optional status. edit copies these fields into a DeviceProfile builder and fills in a
 * default status. It then hands the profile to DeviceProfileService and reports whether the
 * service returned a saved profile.
 */
package com.synelia.dashboard.api;

import com.synelia.dashboard.constants.DeviceCategory;
import com.synelia.dashboard.domain.DeviceProfile;
import com.synelia.dashboard.domain.DeviceProfile.DeviceProfileBuilder;
import com.synelia.dashboard.service.DeviceProfileService;

import io.swagger.annotations.ApiOperation;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@ToString
public class DeviceProfileApi {
	
	public static final String DEVICE_PROFILE_EDIT_PATH = "/device/profile/edit";
	
	private final DeviceProfileService deviceProfileService;
	
	public DeviceProfileApi(@NonNull final DeviceProfileService deviceProfileService) {
		this.deviceProfileService = deviceProfileService;
		log.info("new instance={}", this);
	}
	
	@ApiOperation(value = "Device Profile Edit Input", notes = "json type: " +
					"deviceId, deviceName, category, hardwareType")
	@PostMapping(value = DEVICE_PROFILE_EDIT_PATH, produces = MediaType.APPLICATION_JSON_VALUE)
	public ResponseEntity<EditDeviceProfileResponse> edit(@RequestBody EditDeviceProfileRequest req) {
		
		log.debug("[REQ] edit(), req={}", req);
		
		// Enum.valueOf needs the exact constant name, including case. An unknown category throws
		// IllegalArgumentException and a missing one throws NullPointerException, so neither
		// request reaches the service.
		DeviceProfileBuilder deviceProfileBuilder = DeviceProfile.builder()
						.id(req.getDeviceId())
						.name(req.getDeviceName())
						.category(DeviceCategory.valueOf(req.getCategory()))
						.hardwareType(req.getHardwareType());
		
		// A request without status gets "Online"; an empty string is kept as sent, because only
		// null is replaced.
		if (req.getStatus() != null) {
			deviceProfileBuilder.status(req.getStatus());
		} else {
			deviceProfileBuilder.status("Online");
		}
		
		DeviceProfile deviceProfile = deviceProfileBuilder.build();
		
		// A null return from the service counts as failure, yet the response is 200 either way, so
		// callers must read result.
		boolean updateSuccess = (deviceProfileService.saveOrUpdateDeviceProfile(deviceProfile) != null);
		
		EditDeviceProfileResponse res = EditDeviceProfileResponse.builder()
						.result(updateSuccess).build();
		
		log.debug("[RES] edit(), res={}", res);
		
		return ResponseEntity.ok(res);
		
	}
	
	@AllArgsConstructor
	@NoArgsConstructor
	@Data
	@Builder
	static class EditDeviceProfileResponse {
		Boolean result;
	}
	
	@AllArgsConstructor
	@NoArgsConstructor
	@Data
	@Builder
	static class EditDeviceProfileRequest {
		/**
		 * These fields are bound by name from the JSON body; any field left out stays null.
		 */
		String deviceId;
		String deviceName;
		String category;
		String hardwareType;
		String status;
	}
	
	
}
