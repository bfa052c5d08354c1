/*
 * Accepts POSTed receipt verification results, either one or a list, and passes each to
 * VerifyLogService for saving. A JSON body reports "ok" or "error". A save counts as successful
 * only when the service returns a non-null value. Both endpoints answer HTTP 200 whatever the
 * outcome, so callers must read the status field to learn whether saving worked.
 */
package com.synelia.dashboard.api;

import com.synelia.dashboard.domain.VerifyReceiptResult;
import com.synelia.dashboard.service.VerifyLogService;

import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@ToString
@RestController
@Slf4j
public class VerifyLogApi {
	/**
	 * Public path constants, used by the mappings below.
	 */
	public static final String						LOG_VERIFY_RECEIPT_RESULT_PATH	= "/log/verifyReceiptResult";
	public static final String						LOG_VERIFY_RECEIPT_RESULTS_PATH	= "/log/verifyReceiptResults";

	private final VerifyLogService	verifyLogService;

	public VerifyLogApi(@NonNull final VerifyLogService verifyLogService) {
		this.verifyLogService = verifyLogService;
		log.info("new instance={}", this);
	}

	@ApiOperation(value = "Verify Receipt Result", notes = "Verify Receipt Result")
	@PostMapping(value = LOG_VERIFY_RECEIPT_RESULT_PATH, produces = { MediaType.APPLICATION_JSON_VALUE
	})
    public ResponseEntity<Response> verifyReceiptResult(
	        @RequestBody final VerifyReceiptResult result) {
		log.debug("[REQ] verifyReceiptResult() req={}", result);

		// Only the nullness of the service's return value is checked; its content is not
		// inspected.
		boolean ok = Objects.nonNull(verifyLogService.saveVerifyReceiptResult(result));

		Response res = Response.builder().status(ok ? "ok" : "error").build();

		log.debug("[RES] verifyReceiptResult() res={}", res);

		// The HTTP status stays 200 even when the body says "error".
		return new ResponseEntity<>(res, HttpStatus.OK);
	}

	@ApiOperation(value = "Verify Receipt Results", notes = "Verify Receipt Results")
	@PostMapping(value = LOG_VERIFY_RECEIPT_RESULTS_PATH, produces = { MediaType
	        .APPLICATION_JSON_VALUE })
	public ResponseEntity<Response> verifyReceiptResults(
	        @RequestBody final VerifyReceiptResultsRequest req) {
		log.debug("[REQ] input: {}", req);

		boolean isOk = true;

		// Because &= does not short-circuit, every result is passed to the service even after a
		// failure. For example, with three results where the second save returns null, all three
		// are attempted and the response is "error". An empty list skips the loop and returns
		// "ok", while a missing results field leaves the list null and the loop throws
		// NullPointerException.
		for (VerifyReceiptResult result : req.getResults()) {
			isOk &= Objects.nonNull(verifyLogService.saveVerifyReceiptResult(result));
		}

		Response res = Response.builder()
		        .status(isOk ? "ok" : "error")
		        .build();

		log.debug("[RES] output: {}", res);
		return new ResponseEntity<>(res, HttpStatus.OK);
	}

	@Data
	@Builder
	@AllArgsConstructor
	@NoArgsConstructor
	static class Response {
		String status;
	}

	@Data
	@Builder
	@AllArgsConstructor
	@NoArgsConstructor
	static class VerifyReceiptResultsRequest {
		/**
		 * Expects a request body shaped like {"results":[...]}.
		 */
		List<VerifyReceiptResult> results;
	}

}
