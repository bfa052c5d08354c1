/*
 * Handles image records over HTTP: takes an image record, downloading its binary from the SPO
 * server and keeping a thumbnail, serves that thumbnail, sets verify statuses from receipt
 * checks, lists the images of an index value key by page, and deletes an image.
 */
package com.synelia.dashboard.api;

import com.synelia.dashboard.domain.Locator;
import com.synelia.dashboard.domain.VerifyReceiptResult;
import com.synelia.dashboard.image.service.ImageService;
import com.synelia.dashboard.image.util.ImageServiceUtil;
import com.synelia.dashboard.image.vo.FileAndOriginFileNamePair;
import com.synelia.dashboard.image.vo.ImageData;
import com.synelia.dashboard.image.vo.ImageDataResponse;
import com.synelia.dashboard.image.vo.ImageInfo;
import com.synelia.dashboard.service.DashboardClient;

import io.swagger.annotations.ApiOperation;

import java.nio.file.Path;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.MediaTypeFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * REST controller whose endpoints hand their work to ImageService; DashboardClient is used only by
 * imageData to download the binary. Every handler answers HTTP 200 except thumbnail, which answers
 * 404 when the thumbnail cannot be read, so callers must read the status field of the body to see
 * a failure.
 */
@RestController
@ToString
@Slf4j
public class ImageApi {
	public static final String	IMAGE_DATA_PATH					= "/image/imageData";
	/**
	 * The names in braces are bound by name to the Long clearanceOrder and String indexValue
	 * parameters of thumbnail, so renaming either one means renaming the matching parameter too.
	 */
	public static final String	THUMBNAIL_PATH					= "/image/thumbnail/{clearanceOrder}/{indexValue}";
	public static final String	VERIFY_RECEIPT_RESULT_PATH		= "/image/verifyReceiptResult";
	public static final String	VERIFY_RECEIPT_RESULTS_PATH		= "/image/verifyReceiptResults";
	/**
	 * page and pageSize are bound as int, so a non-numeric path segment fails binding before
	 * findByIndexValueKey runs.
	 */
	public static final String	INDEX_VALUE_KEY_PATH			= "/image/indexValueKey/{indexValueKey}/{page}/{pageSize}";
	public static final String	IMAGE_PATH						= "/image/{clearanceOrder}/{indexValue}";

	private final ImageService		imageService;
	private final DashboardClient	dashboardClient;

	public ImageApi(@NonNull final ImageService imageService, @NonNull final DashboardClient dashboardClient) {
		this.imageService = imageService;
		this.dashboardClient = dashboardClient;
		log.info("new instance={}", this);
	}

	@ApiOperation(value = "take an image record", notes = "take an image record")
	@PostMapping(value = IMAGE_DATA_PATH, produces = { MediaType.APPLICATION_JSON_VALUE })
	public ResponseEntity<ImageDataResponse> imageData(@RequestBody final ImageData imageData) {
		log.debug("[REQ] imageData() imageData={}", imageData);
		ImageDataResponse res;
		// A save happens only when there is no URL, or when the download succeeded and its file
		// name passes the image check; the two other outcomes build an error response without
		// touching the service.
		if (imageData.getBinaryFileUrl() == null) {
			// nothing to download: save reports the missing fields
			res = imageService.save(imageData, null);
		} else {
			// A null path is how a failed download is reported here, so it is checked before the
			// path is used.
			final Path tempBinaryFile = dashboardClient.getBinaryFile(imageData.getBinaryFileUrl());
			if (tempBinaryFile == null) {
				res = ImageDataResponse.builder().status("error").description("download binary file error").build();
			} else if (!ImageServiceUtil.isImageFile(tempBinaryFile.getFileName().toString())) {
				res = ImageDataResponse.builder().status("error").description("not an image file").build();
			} else {
				res = imageService.save(imageData, tempBinaryFile.toFile());
			}
		}
		log.debug("[RES] imageData() res={}", res);
		return new ResponseEntity<>(res, HttpStatus.OK);
	}

	@ApiOperation(value = "thumbnail of an image", notes = "thumbnail of an image")
	@GetMapping(THUMBNAIL_PATH)
	public ResponseEntity<Resource> thumbnail(@PathVariable final Long clearanceOrder, @PathVariable final String indexValue) {
		log.debug("[REQ] thumbnail() CO={}, IV={}", clearanceOrder, indexValue);
		final FileAndOriginFileNamePair pair;
		// Any exception from the service, including a missing record, is logged and turned into
		// 404 rather than 500.
		try {
			pair = imageService.readThumbnailFile(Locator.builder().clearanceOrder(clearanceOrder).indexValue(indexValue).build());
		} catch (Exception e) {
			log.error("thumbnail() error", e);
			return ResponseEntity.notFound().build();
		}
		// The content type is guessed from the original file name's extension, so "a.png" gives
		// image/png; a name with no known extension falls back to application/octet-stream. With
		// "inline", browsers display the image instead of saving it.
		return ResponseEntity.ok()
				.contentType(MediaTypeFactory.getMediaType(pair.getOriginFileName()).orElse(MediaType.APPLICATION_OCTET_STREAM))
				.header(HttpHeaders.CONTENT_DISPOSITION, "inline; filename=\"" + pair.getOriginFileName() + "\"")
				.body(new FileSystemResource(pair.getFile()));
	}

	@ApiOperation(value = "verify status of an image", notes = "verify status of an image")
	@PostMapping(value = VERIFY_RECEIPT_RESULT_PATH, produces = { MediaType.APPLICATION_JSON_VALUE })
	public ResponseEntity<Response> verifyReceiptResult(@RequestBody final VerifyReceiptResult verifyReceiptResult) {
		log.debug("[REQ] verifyReceiptResult() verifyReceiptResult={}", verifyReceiptResult);
		return verify(() -> imageService.verifyReceiptResult(verifyReceiptResult));
	}

	@ApiOperation(value = "verify status of images", notes = "verify status of images")
	@PostMapping(value = VERIFY_RECEIPT_RESULTS_PATH, produces = { MediaType.APPLICATION_JSON_VALUE })
	public ResponseEntity<Response> verifyReceiptResults(@RequestBody final List<VerifyReceiptResult> verifyReceiptResults) {
		log.debug("[REQ] verifyReceiptResults() verifyReceiptResults={}", verifyReceiptResults);
		return verify(() -> imageService.verifyReceiptResults(verifyReceiptResults));
	}

	/**
	 * Both verify endpoints share this wrapper. Because a Runnable cannot throw checked
	 * exceptions, only runtime exceptions reach the catch, and their message becomes the
	 * description. Either way the answer is 200.
	 */
	private ResponseEntity<Response> verify(final Runnable verification) {
		Response res;
		try {
			verification.run();
			res = Response.builder().status("ok").description("ok").build();
		} catch (Exception e) {
			log.error("verify() error", e);
			res = Response.builder().status("error").description(e.getMessage()).build();
		}
		log.debug("[RES] verify() res={}", res);
		return new ResponseEntity<>(res, HttpStatus.OK);
	}

	@ApiOperation(value = "images of an index value key by page", notes = "images of an index value key by page")
	@GetMapping(value = INDEX_VALUE_KEY_PATH, produces = { MediaType.APPLICATION_JSON_VALUE })
	public ResponseEntity<List<ImageInfo>> findByIndexValueKey(@PathVariable final String indexValueKey, @PathVariable final int page,
			@PathVariable final int pageSize) {
		log.debug("[REQ] findByIndexValueKey() indexValueKey={}, page={}, pageSize={}", indexValueKey, page, pageSize);
		// page and pageSize reach the service unchanged; no range check is made here.
		return new ResponseEntity<>(imageService.findByIndexValueKey(indexValueKey, page, pageSize), HttpStatus.OK);
	}

	@ApiOperation(value = "delete an image", notes = "delete an image")
	@DeleteMapping(value = IMAGE_PATH, produces = { MediaType.APPLICATION_JSON_VALUE })
	public ResponseEntity<Response> delete(@PathVariable final Long clearanceOrder, @PathVariable final String indexValue) {
		log.debug("[REQ] delete() CO={}, IV={}", clearanceOrder, indexValue);
		// The service builds the Response itself, and it is returned with 200 whatever its status
		// says.
		final Response res = imageService.deleteByClearanceOrderAndIndexValue(Locator.builder().clearanceOrder(clearanceOrder).indexValue(indexValue).build());
		log.debug("[RES] delete() res={}", res);
		return new ResponseEntity<>(res, HttpStatus.OK);
	}

	/**
	 * Status and description body shared by the verify and delete endpoints.
	 */
	@Data
	@Builder
	@AllArgsConstructor
	@NoArgsConstructor
	public static class Response {
		String status;
		String description;
	}
}
