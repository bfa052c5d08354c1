/*
 * Builds the location page, which shows recent tracker data for each device. The all-devices
 * endpoint loads every profile, fetches one page of up to PAGE_SIZE data records for them, groups
 * the records by device id, and turns each group that has a matching profile into a TrackerDetail
 * row. The per-device endpoint does the same for one profile looked up by id. Both share
 * buildTrackerDetail for links, add Ethereum status attributes to the model, and render the
 * "location" view.
 */
package com.synelia.dashboard.web;

import com.synelia.dashboard.constants.DeviceDataStatus;
import com.synelia.dashboard.domain.DeviceData;
import com.synelia.dashboard.domain.DeviceProfile;
import com.synelia.dashboard.service.DeviceDataService;
import com.synelia.dashboard.service.DeviceProfileService;
import com.synelia.dashboard.service.EthereumStatusService;
import com.synelia.dashboard.util.TimeUtil;
import com.synelia.dashboard.web.util.EthereumStatusUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.data.domain.Page;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;

@Controller
@Slf4j
public class LocationController {

	public static final String LOCATION_PATH = "/location";
	public static final String LOCATION_BY_DEVICE_ID_PATH = LOCATION_PATH + "/device/{deviceId}";
	/**
	 * Only page 0 is ever fetched, so this caps how many records are shown per request.
	 */
	public static final int PAGE_SIZE = 100;
	private final DeviceProfileService deviceProfileService;
	private final DeviceDataService deviceDataService;
	private final EthereumStatusService ethereumStatusService;

	public LocationController(DeviceProfileService deviceProfileService, DeviceDataService deviceDataService,
			EthereumStatusService ethereumStatusService) {
		this.deviceProfileService = deviceProfileService;
		this.deviceDataService = deviceDataService;
		this.ethereumStatusService = ethereumStatusService;
		log.info("new instance={}", this);
	}

	/**
	 * One row of the location view: a profile, its records, and two links; lastDayProofUrl stays
	 * null when none of the records has VERIFY_OK status.
	 */
	@Builder
	@Data
	@AllArgsConstructor
	@NoArgsConstructor
	static class TrackerDetail {
		private DeviceProfile deviceProfile;
		private List<DeviceData> deviceDataList;
		private String lastDayProofUrl;
		private String filterUrl;
	}

	@GetMapping(LOCATION_PATH)
	public String location(Model model) {
		log.debug("location()");

		List<DeviceProfile> deviceProfileList = deviceProfileService.findAll();
		log.debug("location() deviceProfileList={}", deviceProfileList);

		// The single page of 100 records is shared across all devices, so a device whose records
		// fall outside it gets no row at all.
		Page<DeviceData> deviceDataList = deviceDataService.findAllTrackerDeviceData(deviceProfileList, 0, PAGE_SIZE);

		// Create a map of deviceProfile_id -> deviceProfile
		Map<String, DeviceProfile> deviceMap = new HashMap<>();
		// If two profiles share an id, the later one replaces the earlier in the map.
		for (DeviceProfile deviceProfile : deviceProfileList) {
			deviceMap.put(deviceProfile.getId(), deviceProfile);
		}

		// Create a map of deviceProfile_id -> [deviceDataList ...]
		Map<String, List<DeviceData>> deviceDataListMap = new HashMap<>();
		// Records are appended in page order, so each device's list keeps the order the service
		// returned.
		for (DeviceData deviceData : deviceDataList) {
			List<DeviceData> existingDeviceDataList = deviceDataListMap.get(deviceData.getDeviceId());
			if (existingDeviceDataList == null) {
				List<DeviceData> newDeviceDataList = new ArrayList<>();
				newDeviceDataList.add(deviceData);
				deviceDataListMap.put(deviceData.getDeviceId(), newDeviceDataList);
			} else {
				existingDeviceDataList.add(deviceData);
			}
		}


		List<TrackerDetail> trackerDetailList = new ArrayList<>();
		// Keys come from a HashMap, so the row order is not fixed, and only devices with at least
		// one record on the page get a row.
		for (String deviceId : deviceDataListMap.keySet()) {
			DeviceProfile deviceProfile = deviceMap.get( deviceId );
			// Records whose device id matches no profile are dropped.
			if (deviceProfile != null) {
				List<DeviceData> deviceDataListForDevice = deviceDataListMap.get(deviceId);
				TrackerDetail trackerDetail = buildTrackerDetail( deviceProfile, deviceDataListForDevice );
				trackerDetailList.add(trackerDetail);
			}
		}

		log.debug("location() trackerDetailList={}", trackerDetailList);

		model.addAttribute("trackerDetailList", trackerDetailList);
		EthereumStatusUtil.addEthereumStatusAttributes(model, ethereumStatusService);
		return "location";
	}

	@GetMapping(LOCATION_BY_DEVICE_ID_PATH)
	public String locationDevice(@PathVariable("deviceId") String deviceId, Model model) {
		TrackerDetail trackerDetail = null;
		// An unknown id still renders the page, with an empty tracker list.
		Optional<DeviceProfile> deviceProfileOptional = deviceProfileService.findByDeviceId(deviceId);
		if (deviceProfileOptional.isPresent()) {
			DeviceProfile deviceProfile = deviceProfileOptional.get();
			Page<DeviceData> deviceDataList = deviceDataService.findAllTrackerDeviceData(Collections.singletonList(deviceProfile), 0, PAGE_SIZE);
			trackerDetail = buildTrackerDetail( deviceProfile, deviceDataList.toList() );

			model.addAttribute("trackerDetailList", Collections.singletonList(trackerDetail));
		} else {
			model.addAttribute("trackerDetailList", List.of());
		}
		EthereumStatusUtil.addEthereumStatusAttributes(model, ethereumStatusService);
		return "location";
	}

	private TrackerDetail buildTrackerDetail( DeviceProfile deviceProfile, List<DeviceData> deviceDataList ) {
		// The status is matched case-insensitively against the enum name, and a null status does
		// not count as verified.
		long verifyOKCount = deviceDataList.stream()
				.filter(deviceData -> DeviceDataStatus.VERIFY_OK.name().equalsIgnoreCase(deviceData.getStatus()))
				.count();

		String lastDayProofUrl = null;
		if (verifyOKCount > 0) {
			// There is at least one verifyOK DeviceData, build a verificationProofQuery to check out the proof
			String lastDay = TimeUtil.getDateString(deviceProfile.getUpdateTime());
			lastDayProofUrl = "/verificationProofQuery/" + lastDay + "/" + deviceProfile.getId();
		}

		// For example, profile id "d1" gives "/location/device/d1".
		String filterUrl = LOCATION_BY_DEVICE_ID_PATH.replace("{deviceId}", deviceProfile.getId());

		return TrackerDetail.builder()
				.deviceProfile(deviceProfile)
				.deviceDataList(deviceDataList)
				.lastDayProofUrl(lastDayProofUrl)
				.filterUrl(filterUrl)
				.build();
	}

}
