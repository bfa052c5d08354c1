/*
 * Serves verification proofs as downloadable JSON files and redirects to a blockchain explorer
 * page, all by delegating to DashboardClient. Each proof endpoint turns its path variables into a
 * request or query object, asks the client for a proof, and returns it with a Content-Disposition
 * attachment header, or an empty 204 response when the client returns null. The explorer endpoint
 * redirects when the client can build a URL and otherwise renders the index view.
 */
package com.synelia.dashboard.web;

import com.synelia.dashboard.domain.Locator;
import com.synelia.dashboard.domain.VerificationProof;
import com.synelia.dashboard.domain.VerificationProofQuery;
import com.synelia.dashboard.domain.VerificationProofRequest;
import com.synelia.dashboard.service.DashboardClient;
import com.synelia.dashboard.service.DeviceDataService;
import com.synelia.dashboard.service.DeviceProfileService;
import com.synelia.dashboard.service.EthereumStatusService;
import com.synelia.dashboard.util.TimeUtil;

import java.time.Duration;
import java.time.Instant;
import java.util.Collections;

import lombok.NonNull;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;

@Controller
@Slf4j
@ToString
public class IndexController {

	private final DeviceProfileService deviceProfileService;
	private final DeviceDataService deviceDataService;
	private final DashboardClient dashboardClient;
	private final EthereumStatusService ethereumStatusService;

	public IndexController(@NonNull DeviceProfileService deviceProfileService,
			@NonNull DeviceDataService deviceDataService, @NonNull DashboardClient dashboardClient,
			@NonNull EthereumStatusService ethereumStatusService) {
		this.deviceProfileService = deviceProfileService;
		this.deviceDataService = deviceDataService;
		this.dashboardClient = dashboardClient;
		this.ethereumStatusService = ethereumStatusService;
		// Logging this prints the Lombok @ToString output, which includes all four injected
		// services.
		log.info("new instance={}", this);
	}

	@GetMapping("/swagger")
	public String swagger() {
		// The "redirect:" prefix makes Spring MVC send an HTTP redirect instead of rendering a
		// view.
		return "redirect:/swagger-ui.html";
	}

	/**
	 * Download Verification Proof
	 */
	@GetMapping("/verificationProof/{clearanceOrder}/{indexValue}")
	public ResponseEntity<VerificationProof> verificationProof(@PathVariable Long clearanceOrder,
			@PathVariable String indexValue) {
		log.debug("verificationProof(), clearanceOrder={}, indexValue={}", clearanceOrder, indexValue);
		// The request holds a list of locator pairs, so the single path pair is wrapped in a
		// one-element list and one proof is asked for per call.
		VerificationProofRequest req = VerificationProofRequest.builder()
				.clearanceOrderAndIndexValuePairs(Collections.singletonList(Locator.builder()
						.clearanceOrder(clearanceOrder).indexValue(indexValue).build()))
				.build();
		VerificationProof res = dashboardClient.verificationProof(req);
		if (res != null) {
			// For example, indexValue "abc" and clearanceOrder 42 give the file name
			// "abc_42.json".
			String fileName = String.format("%s_%d.json", indexValue, clearanceOrder);
			return ResponseEntity.ok().contentType(MediaType.APPLICATION_JSON)
					.header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"" + fileName + "\"").body(res);
		} else {
			// A null proof gives 204 with no body, so the browser downloads no file.
			return ResponseEntity.noContent().build();
		}
	}


	@GetMapping("/verificationProofQuery/{lastDay}/{indexValueKey}")
	public ResponseEntity<VerificationProof> verificationProofQuery(@PathVariable String lastDay, 
			@PathVariable String indexValueKey) {
		log.debug("[REQ] verificationProofQuery() lastDay={}, indexValueKey={}", lastDay, indexValueKey);


		// The end of the window is always exactly one day (86,400,000 ms) after the parsed start,
		// so the query covers the single day named in the path; a day that does not parse gives 400.
		Long fromTimestamp = TimeUtil.parseDateString(lastDay);
		if (fromTimestamp == null) {
			return ResponseEntity.badRequest().build();
		}
		Long toTimestamp = Instant.ofEpochMilli(fromTimestamp).plus(Duration.ofDays(1)).toEpochMilli();
		
		VerificationProof res = dashboardClient.obtainVerificationProof(
				VerificationProofQuery.builder()
				.indexValueKey(indexValueKey)
				.fromTimestamp(fromTimestamp)
				.toTimestamp(toTimestamp)
				.build()
				);
		if (res != null) {
			// The raw lastDay path text goes into the file name unchanged, giving for example
			// "key_<lastDay>.json".
			String fileName = String.format("%s_%s.json", indexValueKey, lastDay);
			return ResponseEntity.ok().contentType(MediaType.APPLICATION_JSON)
					.header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"" + fileName + "\"").body(res);
		} else {
			return ResponseEntity.noContent().build();
		}
	}


	

	/**
	 * Redirect to etherscan
	 */
	@GetMapping("/etherscan/{clearanceOrder}")
	public String etherScan(@PathVariable Long clearanceOrder) {
		// A null URL means the client could not build a link for this clearance order, and the
		// index view is rendered instead of redirecting.
		String etherscanUrl = dashboardClient.buildEtherscanUrl(clearanceOrder);
		log.debug("etherScan(), clearanceOrder={}, etherScanUrl={}", clearanceOrder, etherscanUrl);
		if (etherscanUrl != null) {
			return "redirect:" + etherscanUrl;
		} else {
			return "index";
		}
	}

}
