/*
 * Serves a GET /status JSON endpoint that gathers a device count, an Ethereum status string and a
 * clearance order from three injected services and returns them as one response object. Each
 * request queries the services in that order and builds a fresh response, so no state is kept
 * between requests.
 */
package com.synelia.dashboard.api;

import com.synelia.dashboard.constants.EthereumStatus;
import com.synelia.dashboard.domain.EthereumStatusAndGasUsage;
import com.synelia.dashboard.service.DeviceProfileService;
import com.synelia.dashboard.service.EthereumStatusService;
import com.synelia.dashboard.service.StatusService;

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
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

@ToString
@RestController
@Slf4j
public class StatusApi {

	private final DeviceProfileService	deviceProfileService;
	private final EthereumStatusService	ethereumStatusService;
	private final StatusService			statusService;

	public StatusApi(
			@NonNull final DeviceProfileService deviceProfileService,
			@NonNull final EthereumStatusService ethereumStatusService,
			@NonNull final StatusService statusService) {
		this.deviceProfileService = deviceProfileService;
		this.ethereumStatusService = ethereumStatusService;
		this.statusService = statusService;
		log.info("new instance={}", this);

	}

	@ApiOperation(value = "dashboard status", notes = "dashboard status")
	@GetMapping(value = "/status", produces = { MediaType.APPLICATION_JSON_VALUE })
	public ResponseEntity<StatusResponse> dashboardStatus() {
		log.debug("[REQ] dashboardStatus()");

		long deviceCount = deviceProfileService.countAll();

		EthereumStatusAndGasUsage ethereumStatusAndGasUsage = ethereumStatusService.obtainEthereumStatusAndGasUsage();
		long clearanceOrder = statusService.obtainClearanceOrder();

		// Starting from the ETHEREUM_ERROR name means a null result from the Ethereum service
		// still yields a status string instead of null.
		String ethereumStatus = EthereumStatus.ETHEREUM_ERROR.name();
		if (ethereumStatusAndGasUsage != null) {
			ethereumStatus = ethereumStatusAndGasUsage.getStatus();
		}

		StatusResponse res = StatusResponse.builder()
		        .deviceCount(deviceCount)
		        .txCount(1048576243L)
		        .clearanceOrder(clearanceOrder)
		        .ethereumStatus(ethereumStatus)
		        .build();

		return ResponseEntity.ok(res);
	}

	/**
	 * Lombok supplies the accessors, builder and both constructors; Jackson serializes the
	 * getters, so the JSON keys are deviceCount, txCount, ethereumStatus and clearanceOrder.
	 */
	@Data
	@Builder
	@AllArgsConstructor
	@NoArgsConstructor
	static class StatusResponse {
		/**
		 * Boxed Long fields are filled from the primitive longs by autoboxing, so they are
		 * non-null when built here.
		 */
		Long deviceCount;
		Long txCount;
		String ethereumStatus;
		Long clearanceOrder;
	}

}
