/*
 * Accepts device readings posted as free-form JSON, validates them and saves them through
 * DeviceDataService. DeviceDataRequest gathers every top-level property into a map. dataInput
 * reads clearanceOrder, indexValue, status and cmd from that map and records a message for each
 * check that fails. Only when no check failed and cmd is a JSON object does it build and save a
 * DeviceData. The result is returned as a DeviceDataResponse: 200 for a saved record, or 400 with
 * the joined error messages.
 */
package com.synelia.dashboard.api;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.synelia.dashboard.constants.DeviceDataStatus;
import com.synelia.dashboard.domain.DeviceData;
import com.synelia.dashboard.service.DeviceDataService;
import com.synelia.dashboard.util.DeviceDataUtil;

import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@ToString
public class DeviceDataInputApi {
	public static final String DEVICE_DATA_INPUT_PATH = "/device/data";
	
	
	private final DeviceDataService service;
	private final Gson gson;
	
	public DeviceDataInputApi(DeviceDataService service) {
		this.service = service;
		// Default Gson settings; it is used only to turn the cmd map back into a JSON string for
		// storage.
		this.gson = new GsonBuilder().create();
		log.info("new instance={}", this);
	}
	
	@ApiOperation(value = "Device Data Input", notes = "key: cmd, value: json of " +
					"'deviceId', 'createTime', 'watt'")
	@PostMapping(value = DEVICE_DATA_INPUT_PATH, produces = MediaType.APPLICATION_JSON_VALUE)
	@SuppressWarnings("unchecked")
	public ResponseEntity<DeviceDataResponse> dataInput(
					@RequestBody DeviceDataRequest req) {
		
		log.debug("[REQ] input: {}", req);
		
		// Keys arrive in request order; expected ones may be missing, so each lookup below can
		// return null.
		Map<String, Object> details = req.getDetails();
		
		Object clearanceOrderObj = details.get("clearanceOrder");
		Object indexValueObj = details.get("indexValue");
		Object statusObj = details.get("status");
		Object cmdObj = details.get("cmd");
		
		// Checks do not stop at the first failure, so the response can list every problem at once.
		boolean isError = false;
		List<String> errorMsgs = new ArrayList<>();
		
		if (Objects.isNull(clearanceOrderObj)) {
			isError = true;
			errorMsgs.add("clearanceOrder is null");
			log.warn("clearanceOrder is null, req={}", req);
		}
		if (Objects.isNull(indexValueObj)) {
			isError = true;
			errorMsgs.add("indexValue is null");
			log.warn("indexValue is null, req={}", req);
		}
		if (Objects.isNull(statusObj)) {
			isError = true;
			errorMsgs.add("status is null");
			log.warn("status is null, req={}", req);
		} else if (!(statusObj.toString().equalsIgnoreCase("ok") ||
				statusObj.toString().equalsIgnoreCase("error") ||
				statusObj.toString().equalsIgnoreCase("warn") ||
				statusObj.toString().equalsIgnoreCase("TX_COUNT_ERROR"))) {
			// Status must be ok, error, warn or TX_COUNT_ERROR in any letter case; a value such as
			// "done" is rejected here.
			isError = true;
			errorMsgs.add("status is error");
			log.warn("status is error: status={}, req={}", statusObj.toString(), req);
		}
		
		if (Objects.isNull(cmdObj) || StringUtils.isBlank(cmdObj.toString())) {
			isError = true;
			errorMsgs.add("cmd is null or blank");
			log.warn("cmd is null or blank, req={}", req);
		}
		
		log.debug("cmdObj={}", cmdObj);
		
		// 'cmd' check
		Map cmdMap = null;
		
		// Only a cmd sent as a JSON object arrives as a Map; a cmd sent as a string or number
		// skips these checks and leaves cmdMap null.
		if (cmdObj instanceof Map) {
			cmdMap = (Map) cmdObj;
			log.info("cmdMap: {}", cmdMap);
			if (Objects.isNull(cmdMap.get("deviceId"))) {
				isError = true;
				errorMsgs.add("deviceId is null");
				log.warn("deviceId is null, req={}", req);
			}
			if (Objects.isNull(cmdMap.get("timestamp"))) {
				isError = true;
				errorMsgs.add("timestamp is null");
				log.warn("timestamp is null, req={}", req);
			}
		}
		
		DeviceDataResponse res;
		
		// A null cmdMap also sends the request to the error branch, so a non-object cmd is never
		// saved, even if errorMsgs is empty.
		if (!isError && cmdMap != null) {
			// toLong returns 0 for text that is not a whole number, so "12a" is stored as 0 while
			// 42 or "42" both give 42.
			Long clearanceOrder = NumberUtils.toLong("" + clearanceOrderObj);
			String indexValue = "" + indexValueObj;
			String status = "" + statusObj;
			
			log.debug("CO={}, IV={}, status={}, cmdObjType={}", clearanceOrder, indexValue, status, cmdObj.getClass().toGenericString());
			
			String deviceId = "" + cmdMap.get("deviceId");
			Long timestamp = DeviceDataUtil.processTimestampString("" + cmdMap.get("timestamp"));
			
			// map the input status to a DeviceDataStatus value
			if (status.equalsIgnoreCase("ok")) {
				status = "" + DeviceDataStatus.LEDGER_INPUT_OK;
			} else if (status.equalsIgnoreCase("warn")) {
				status = "" + DeviceDataStatus.LEDGER_INPUT_OK_AND_ALMOST_OUT_OF_TX_COUNT;
			} else if (status.equalsIgnoreCase("TX_COUNT_ERROR")) {
				status = "" + DeviceDataStatus.TX_COUNT_ERROR;
			} else {
				// Validation already limited status to four values, so only "error" reaches this
				// branch.
				status = "" + DeviceDataStatus.LEDGER_INPUT_ERROR;
			}
			
			// cmd is stored as Gson's serialization of the parsed map, not as the raw request
			// text.
			DeviceData deviceData = DeviceData.builder()
							.clearanceOrder(clearanceOrder)
							.indexValue(indexValue)
							.status(status)
							.deviceId(deviceId)
							.timestamp(timestamp)
							.cmd(gson.toJson(cmdMap))
							.build();
			
			DeviceData savedDeviceData = service.save(deviceData);
			
			res = DeviceDataResponse.builder()
							.status("ok")
							.deviceData(savedDeviceData)
							.build();
			
		} else {
			String errMsgDesc = String.join(", ", errorMsgs);
			
			res = DeviceDataResponse.builder()
							.status("error")
							.description(errMsgDesc)
							.build();
		}
		
		log.debug("[RES] output: {}", res);
		
		// The HTTP code follows the status string set above: "ok" gives 200, anything else gives
		// 400.
		if (res.getStatus().equals("ok")) {
			return new ResponseEntity<>(res, HttpStatus.OK);
		} else {
			return new ResponseEntity<>(res, HttpStatus.BAD_REQUEST);
		}
		
	}
	
	@AllArgsConstructor
	@NoArgsConstructor
	@Data
	@Builder
	static class DeviceDataResponse {
		String status;
		String description;
		DeviceData deviceData;
	}
	
	@AllArgsConstructor
	@NoArgsConstructor
	@Data
	@Builder
	static class DeviceDataRequest {
		/**
		 * Builder.Default makes requests created through the builder start with an empty
		 * LinkedHashMap instead of null.
		 */
		@Builder.Default
		Map<String, Object> details = new LinkedHashMap<>();
		
		/**
		 * Jackson calls this for each JSON property without a matching field, and this class
		 * declares none, so every top-level key lands in details; a repeated key keeps its last
		 * value.
		 */
		@JsonAnySetter
		void setDetail(String key, Object value) {
			details.put(key, value);
		}
		
	}
	
}
