/*
 * Stores, reads, verifies, lists and deletes image records that pair a metadata row with a saved
 * thumbnail. One thumbnail saving strategy, picked from config when the service is built, is
 * shared by save, readThumbnailFile and deleteByClearanceOrderAndIndexValue. Rows are found by
 * clearance order plus index value, or paged by index value key. Receipt checks later overwrite
 * the verify status that save first wrote.
 */
package com.synelia.dashboard.image.service;

import com.google.gson.Gson;
import com.synelia.dashboard.api.ImageApi;
import com.synelia.dashboard.constants.DeviceDataStatus;
import com.synelia.dashboard.domain.IndexValueProperties;
import com.synelia.dashboard.domain.Locator;
import com.synelia.dashboard.domain.VerifyReceiptResult;
import com.synelia.dashboard.image.config.ThumbnailSavingConfig;
import com.synelia.dashboard.image.entity.ImageMetadataEntity;
import com.synelia.dashboard.image.repo.ImageMetadataRepo;
import com.synelia.dashboard.image.service.save.SaveAzureStorageStrategy;
import com.synelia.dashboard.image.service.save.SaveLocalStrategy;
import com.synelia.dashboard.image.service.save.ThumbnailSavingStrategy;
import com.synelia.dashboard.image.util.ImageServiceUtil;
import com.synelia.dashboard.image.vo.FileAndOriginFileNamePair;
import com.synelia.dashboard.image.vo.ImageData;
import com.synelia.dashboard.image.vo.ImageDataResponse;
import com.synelia.dashboard.image.vo.ImageInfo;
import com.synelia.dashboard.image.vo.ImageMetadata;
import com.synelia.dashboard.util.DozerUtil;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

@Service
public class ImageService {
	private static final Logger log = LoggerFactory.getLogger(ImageService.class);

	private final Gson gson = new Gson();
	private final ThumbnailSavingConfig config;
	private final ImageMetadataRepo repo;
	/**
	 * Chosen once in the constructor from config.getSavingMethod(); a LOCAL or AZURE_STORAGE
	 * setting gets its own strategy built from the matching sub-config, and any other method has
	 * no strategy, so the constructor refuses it.
	 */
	private ThumbnailSavingStrategy thumbnailSavingStrategy;

	public ImageService(final ThumbnailSavingConfig config, final ImageMetadataRepo repo) {
		this.config = config;
		this.repo = repo;
		switch (config.getSavingMethod()) {
		case LOCAL:
			this.thumbnailSavingStrategy = new SaveLocalStrategy(config.getLocal());
			break;
		case AZURE_STORAGE:
			this.thumbnailSavingStrategy = new SaveAzureStorageStrategy(config.getAzure());
			break;
		default:
			throw new IllegalArgumentException("unsupported thumbnail saving method=" + config.getSavingMethod());
		}
	}

	/**
	 * Validates the upload, turns the temp binary into a thumbnail, stores the thumbnail through
	 * the strategy, then persists metadata and answers with an ImageInfo view of it; any check
	 * error returns early before anything is written.
	 */
	public ImageDataResponse save(final ImageData imageData, final File tempBinaryFile) {
		log.debug("save() begin, imageData={}", imageData);

		// check imageData
		List<String> errMsgs = ImageServiceUtil.checkImageData(imageData);
		if (!errMsgs.isEmpty()) {
			log.warn("save() checkImageData error, errMsgs={}", errMsgs);
			// The description holds the check messages as a JSON array string, so callers can
			// parse them back.
			return ImageDataResponse.builder()
					.status("error")
					.description(gson.toJson(errMsgs))
					.build();
		}

		// parse fields
		@SuppressWarnings("unchecked")
		// TODO 無法確定cmd為Map<String, String>，需要建立Cmd Object
		Map<String, String> cmdMap = gson.fromJson(imageData.getCmd(), Map.class);
		// A cmd without this key gives null, which is stored as the hash as is.
		String binaryFileHash = cmdMap.get("binaryFileHash");
		log.debug("save() binaryFileHash={}", binaryFileHash);
		
		//TODO check binaryFileHash
		

		Path tempThumbnailFile = ImageServiceUtil.createThumbnail(tempBinaryFile);

		// The thumbnail, not the original binary, is what gets stored, filed under the record's
		// clearance order and index value; its returned path and URL are what later reads and
		// deletes use.
		ThumbnailSavingStrategy.ThumbnailSavingOutput binaryFileSavingOutput = this.thumbnailSavingStrategy.save(imageData.getClearanceOrder(), imageData.getIndexValue(), tempThumbnailFile.toFile());
		log.debug("save() binaryFileSavingOutput={}", binaryFileSavingOutput);

		String verifyStatus = ImageServiceUtil.checkImageDataStatus(imageData);
		log.debug("save() verifyStatus={}", verifyStatus);

		// The key stored here is what findByIndexValueKey later filters on.
		final String indexValueKey = IndexValueProperties.of(imageData.getIndexValue()).getIndexValueKey();
		// build DB VO
		ImageMetadata metadata = ImageMetadata.builder()
				.clearanceOrder(imageData.getClearanceOrder())
				.indexValue(imageData.getIndexValue())
				.indexValueKey(indexValueKey)
				.verifyStatus(verifyStatus)
				.cmd(imageData.getCmd())
				.originalBinaryFileName(imageData.getOriginalBinaryFileName())
				.savingMethod(this.config.getSavingMethod().name())
				.binaryFileUrl(imageData.getBinaryFileUrl())
				.spoServerUrl(imageData.getSpoServerUrl())
				.binaryFileHash(binaryFileHash)
				.binaryFileSize(imageData.getBinaryFileSize())
				.thumbnailPath(binaryFileSavingOutput.getThumbnailPath())
				.thumbnailUrl(binaryFileSavingOutput.getThumbnailUrl())
				.thumbnailSize(binaryFileSavingOutput.getThumbnail().length())
				.createTime(binaryFileSavingOutput.getCreateTime())
				.build();
		// thumbnailSize above is File.length of the stored thumbnail, in bytes.
		log.debug("save() metadata={}", metadata);
		// save to DB
		this.repo.save(DozerUtil.map(metadata, ImageMetadataEntity.class));
		// construct response
		ImageDataResponse imageDataResponse = ImageDataResponse.builder()
				.status("ok")
				.description("ok")
				.imageInfo(DozerUtil.map(metadata, ImageInfo.class))
				.build();
		log.debug("save() end, imageDataResponse={}", imageDataResponse);
		return imageDataResponse;
	}

	/**
	 * Looks up the first row for the locator, asks the strategy to resolve its stored thumbnail
	 * path to a File, and pairs it with the original binary file name for the caller.
	 */
	public FileAndOriginFileNamePair readThumbnailFile(final Locator pair) {
		log.debug("readThumbnailFile() pair={}", pair);
		// find metadata from DB
		ImageMetadataEntity entity = this.repo.findFirstByClearanceOrderAndIndexValue(pair.getClearanceOrder(), pair.getIndexValue());
		ImageMetadata metadata = DozerUtil.map(entity, ImageMetadata.class);
		log.debug("readThumbnailFile() metadata={}", metadata);
		// read to File
		File thumbnail = this.thumbnailSavingStrategy.read(metadata.getThumbnailPath());
		// if file not exists, throw RuntimeException
		if (!thumbnail.exists()) {
			String errorMsg = String.format("readBinaryFile() file not found, binaryFilePath=%s", thumbnail.getAbsoluteFile());
			log.error(errorMsg);
			throw new RuntimeException(errorMsg);
		}
		// else construct FileAndOriginFileNamePair and return
		log.debug("readThumbnailFile() thumbnailPath={}", thumbnail.getAbsolutePath());
		return FileAndOriginFileNamePair.builder().file(thumbnail).originFileName(metadata.getOriginalBinaryFileName()).build();
	}

	/**
	 * Sets the first matching row's verify status from the receipt check and writes it at once
	 * with saveAndFlush, then rereads the returned entity to confirm the value stuck.
	 */
	public void verifyReceiptResult(final VerifyReceiptResult verifyReceiptResult) {
		// find db entity
		ImageMetadataEntity entity = this.repo.findFirstByClearanceOrderAndIndexValue(verifyReceiptResult.getClearanceOrder(), verifyReceiptResult.getIndexValue());
		log.debug("saveVerifyReceiptResult() entity={}", entity);
		// check verify result true or false
		boolean verifyResult = ImageServiceUtil.checkVerifyReceiptResult(verifyReceiptResult);
		// true maps to VERIFY_OK and false to MERKLE_PROOF_ERROR; no other status is written here.
		String verifyStatus = verifyResult ? DeviceDataStatus.VERIFY_OK.name() : DeviceDataStatus.MERKLE_PROOF_ERROR.name();
		log.debug("saveVerifyReceiptResult() verifyStatus={}", verifyStatus);
		// set db entity attribute verifyStatus
		entity.setVerifyStatus(verifyStatus);
		ImageMetadataEntity resultEntity = this.repo.saveAndFlush(entity);
		log.debug("saveVerifyReceiptResult() resultEntity={}", resultEntity);
		// check db updated or not
		if (!verifyStatus.equals(resultEntity.getVerifyStatus())) {
			String errMsg = String.format("update db error, update verifyStatus=%s, but result verifyStatus=%s, verifyReceiptResult=%s",
					verifyStatus, resultEntity.getVerifyStatus(), verifyReceiptResult);
			log.error(errMsg);
			throw new RuntimeException(errMsg);
		}
	}

	/**
	 * Handles results in list order; an exception from one element stops the loop, so later
	 * elements are left untouched.
	 */
	public void verifyReceiptResults(final List<VerifyReceiptResult> verifyReceiptResults) {
		log.debug("verifyReceiptResults() verifyReceiptResults={}", verifyReceiptResults);
		for (VerifyReceiptResult verifyReceiptResult : verifyReceiptResults) {
			verifyReceiptResult(verifyReceiptResult);
		}
	}

	/**
	 * page is zero-based and rows come newest first by descending id; for example page 1 with
	 * pageSize 10 gives the 11th to 20th newest rows for that key. PageRequest.of rejects a
	 * negative page or a size below 1.
	 */
	public List<ImageInfo> findByIndexValueKey(final String indexValueKey, final int page, final int pageSize) {
		log.debug("findByIndexValueKey() indexValueKey={}, page={}, pageSize={}", indexValueKey, page, pageSize);
		PageRequest pageRequest = PageRequest.of(page, pageSize, Sort.by(Sort.Direction.DESC, "id"));
		List<ImageInfo> imageInfoList = this.repo.findByIndexValueKey(indexValueKey, pageRequest).stream()
				.map(imageMetadataEntity -> DozerUtil.map(imageMetadataEntity, ImageInfo.class))
				.collect(Collectors.toList());
		log.debug("findByIndexValueKey() imageInfoList={}", imageInfoList);
		return imageInfoList;
	}

	/**
	 * Removes every row matching the locator and each row's thumbnail, then reports by how many
	 * rows matched: none gives warn, one gives ok, more than one gives warn.
	 */
	public ImageApi.Response deleteByClearanceOrderAndIndexValue(final Locator pair) {
		log.debug("deleteByClearanceOrderAndIndexValue() pair={}", pair);
		// find all matching imageMetadataEntities
		List<ImageMetadataEntity> toDeleteList = this.repo.findAllByClearanceOrderAndIndexValue(pair.getClearanceOrder(), pair.getIndexValue());
		// Rows go first, then their thumbnails, one strategy delete per row path.
		this.repo.deleteAll(toDeleteList);
		// delete thumbnails
		toDeleteList.forEach(imageMetadataEntity -> thumbnailSavingStrategy.delete(imageMetadataEntity.getThumbnailPath()));
		if (toDeleteList.size() == 0) {
			// data not found in db
			// return warn
			String description = String.format("data not found in db, CO=%s, IV=%s", pair.getClearanceOrder(), pair.getIndexValue());
			log.warn("deleteByClearanceOrderAndIndexValue() {}", description);
			return ImageApi.Response.builder()
					.status("warn")
					.description(description)
					.build();
		} else if (toDeleteList.size() > 1) {
			// find duplicate documents in db
			// return warn
			String description = String.format("found duplicate %s datas in db, CO=%s, IV=%s", toDeleteList.size(), pair.getClearanceOrder(), pair.getIndexValue());
			log.warn("deleteByClearanceOrderAndIndexValue() {}", description);
			return ImageApi.Response.builder()
					.status("warn")
					.description(description)
					.build();

		} else {
			// delete success, 0 is data not found, 1 is success, more then 1 is database error
			// return ok
			return ImageApi.Response.builder()
					.status("ok")
					.description("ok")
					.build();
		}
	}

	/**
	 * Returns the first row matching both keys, mapped to the metadata view.
	 */
	public ImageMetadata findByClearanceOrderAndIndexValue(final Long clearanceOrder, final String indexValue) {
		log.debug("findImageMetadataByClearanceOrderAndIndexValue() clearanceOrder={}, indexValue={}", clearanceOrder, indexValue);
		ImageMetadataEntity entity = this.repo.findFirstByClearanceOrderAndIndexValue(clearanceOrder, indexValue);
		ImageMetadata metadata = DozerUtil.map(entity, ImageMetadata.class);
		log.debug("findImageMetadataByClearanceOrderAndIndexValue() metadata={}", metadata);
		return metadata;
	}

	/**
	 * Same zero-based, newest-first paging as findByIndexValueKey, but across all rows with no key
	 * filter.
	 */
	public List<ImageMetadata> findPage(int page, int pageSize) {
		log.debug("findImageMetadataPage() page={}, pageSize={}", page, pageSize);
		PageRequest pageRequest = PageRequest.of(page, pageSize, Sort.by(Sort.Direction.DESC, "id"));
		List<ImageMetadata> imageMetadataList = this.repo.findAll(pageRequest).stream()
				.map(entity -> DozerUtil.map(entity, ImageMetadata.class))
				.collect(Collectors.toList());
		log.debug("findImageMetadataPage() imageMetadataList={}", imageMetadataList);
		return imageMetadataList;
	}

	/**
	 * Package-private accessor giving code in the same package direct use of the repository.
	 */
	ImageMetadataRepo getRepo() {
		return this.repo;
	}

}
