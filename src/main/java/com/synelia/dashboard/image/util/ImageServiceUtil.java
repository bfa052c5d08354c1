/*
 * Static helpers for an image upload flow: they validate incoming ImageData for required fields
 * and for a hash key in its JSON cmd, map its textual status onto a DeviceDataStatus name, and
 * reduce a VerifyReceiptResult to a single pass or fail flag. The file helpers create directories,
 * build thumbnail paths joined by underscores, recognise image extensions case-insensitively, and
 * write a 640 by 640 center-cropped thumbnail into the system temp directory. The methods share no
 * mutable state; the class holds only one Gson instance, used to parse cmd.
 */
package com.synelia.dashboard.image.util;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.synelia.dashboard.constants.DeviceDataStatus;
import com.synelia.dashboard.domain.VerifyReceiptResult;
import com.synelia.dashboard.image.vo.ImageData;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import net.coobird.thumbnailator.Thumbnails;
import net.coobird.thumbnailator.geometry.Positions;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * The Class ImageServiceUtil.
 */
@Slf4j
public final class ImageServiceUtil {
    /**
     * Check dir exist and create.
     *
     * @param dirPath
     *            the dir path
     * @return true, if successful
     */
    public static boolean checkDirExistAndCreate(final String dirPath) {
        log.debug("checkDirExistAndCreate() begin, dirPath={}", dirPath);
        final File dir = new File(dirPath);
        boolean result = true;
        // Returns true when anything already exists at the path, without checking that it is a
        // directory; otherwise the result is what mkdirs reports, which is false when any level
        // could not be created.
        if (!dir.exists()) {
            result = dir.mkdirs();
        }
        log.debug("checkDirExistAndCreate() result={}, absolutePath={}", result, dir.getAbsolutePath());
        return result;
    }

    /**
     * Builder for thumbnail path.
     *
     * @param clearanceOrder
     *            the clearance order
     * @param indexValue
     *            the index value
     * @param binaryFileName
     *            the binary file name
     * @param binaryFileDir
     *            the binary file dir
     * @return the string
     */
    public static String buildThumbnailPath(final Long clearanceOrder, final String indexValue, final String binaryFileName,
            final String binaryFileDir) {
        // Joins the parts with a slash and underscores: dir /data, order 12, index abc and name
        // a.png give /data/12_abc_a.png. A null order or index appears as the text null.
        return binaryFileDir + "/" + clearanceOrder + "_" + indexValue + "_" + binaryFileName;
    }

    /**
     * Check image data.
     *
     * @param imageData
     *            the image data
     * @return the list
     */
    public static List<String> checkImageData(final ImageData imageData) {
        log.debug("checkImageData() imageData={}", imageData);
        // Every check runs even after a failure, so the list holds all problems at once; an empty
        // list means every required field was present.
        final List<String> errMsgs = new ArrayList<String>();
        if (imageData.getClearanceOrder() == null) {
            final String errMsg = "clearanceOrder is null";
            log.warn(errMsg);
            errMsgs.add(errMsg);
        }
        if (imageData.getIndexValue() == null) {
            final String errMsg = "indexValue is null";
            log.warn(errMsg);
            errMsgs.add(errMsg);
        }
        if (imageData.getStatus() == null) {
            final String errMsg = "status is null";
            log.warn(errMsg);
            errMsgs.add(errMsg);
        }
        if (imageData.getCmd() == null) {
            final String errMsg = "cmd is null";
            log.warn(errMsg);
            errMsgs.add(errMsg);
        } else {
            // A cmd that does not parse as a JSON object counts as one without the key, and only
            // the presence of the hash key is checked, not its value.
            Map<String, String> cmdMap;
            try {
                cmdMap = gson.fromJson(imageData.getCmd(), Map.class);
            } catch (JsonSyntaxException e) {
                cmdMap = null;
            }
            if (cmdMap == null || !cmdMap.containsKey(BINARY_FILE_HASH_KEY)) {
                final String errMsg = String.format("cmd not contains key=%s", BINARY_FILE_HASH_KEY);
                log.warn(errMsg);
                errMsgs.add(errMsg);
            }
        }
        if (imageData.getOriginalBinaryFileName() == null) {
            final String errMsg = "originalBinaryFileName is null";
            log.warn(errMsg);
            errMsgs.add(errMsg);
        }
        if (imageData.getBinaryFileUrl() == null) {
            final String errMsg = "binaryFileUrl is null";
            log.warn(errMsg);
            errMsgs.add(errMsg);
        }
        if (imageData.getBinaryFileSize() == null) {
            final String errMsg = "binaryFileSize is null";
            log.warn(errMsg);
            errMsgs.add(errMsg);
        }
        return errMsgs;
    }

    /**
     * Check image data status.
     *
     * @param imageData the image data
     * @return the string
     */
    public static String checkImageDataStatus(final ImageData imageData) {
        log.debug("checkImageDataStatus() imageData={}", imageData);
        String verifyStatus;
        // The comparison is case-insensitive and null-safe because the literal is the receiver:
        // WARN maps to LEDGER_INPUT_OK_AND_ALMOST_OUT_OF_TX_COUNT, while null or any unknown text
        // such as fail falls through to LEDGER_INPUT_ERROR.
        if ("ok".equalsIgnoreCase(imageData.getStatus())) {
            verifyStatus = DeviceDataStatus.LEDGER_INPUT_OK.name();
        } else if ("warn".equalsIgnoreCase(imageData.getStatus())) {
            verifyStatus = DeviceDataStatus.LEDGER_INPUT_OK_AND_ALMOST_OUT_OF_TX_COUNT.name();
        } else if ("TX_COUNT_ERROR".equalsIgnoreCase(imageData.getStatus())) {
            verifyStatus = DeviceDataStatus.TX_COUNT_ERROR.name();
        } else {
            verifyStatus = DeviceDataStatus.LEDGER_INPUT_ERROR.name();
        }
        log.debug("checkImageDataStatus() verifyStatus={}", verifyStatus);
        return verifyStatus;
    }

    /**
     * Check verify receipt result.
     *
     * @param verifyReceiptResult
     *            the verify receipt result
     * @return true, if successful
     */
    public static boolean checkVerifyReceiptResult(final VerifyReceiptResult verifyReceiptResult) {
        log.debug("checkVerifyReceiptResult() verifyReceiptResult={}", verifyReceiptResult);
        // Each of the seven flags is read with no early return, and the result stays true only
        // when all of them are true.
        boolean result = true;
        if (!verifyReceiptResult.isPass()) {
            result = false;
        }
        if (!verifyReceiptResult.isMerkleproofSignatureOk()) {
            result = false;
        }
        if (!verifyReceiptResult.isReceiptSignatureOk()) {
            result = false;
        }
        if (!verifyReceiptResult.isClearanceOrderOk()) {
            result = false;
        }
        if (!verifyReceiptResult.isPbPairOk()) {
            result = false;
        }
        if (!verifyReceiptResult.isSliceOk()) {
            result = false;
        }
        if (!verifyReceiptResult.isClearanceRecordRootHashOk()) {
            result = false;
        }
        log.debug("checkVerifyReceiptResult() result={}", result);
        return result;
    }

    /**
     * Checks if is image file.
     *
     * @param fileName
     *            the file name
     * @return true, if is image file
     */
    public static boolean isImageFile(final String fileName) {
        // Lowercasing first lets PHOTO.JPG match jpg. Only the text after the last dot counts, so
        // a.tar.png matches and a name with no dot does not. A null name throws
        // NullPointerException.
        return FilenameUtils.isExtension(fileName.toLowerCase(), imageExtensions);
    }

    /**
     * Creates the thumbnail.
     *
     * @param tempBinaryFile
     *            the temp binary file
     * @return the path
     */
    public static Path createThumbnail(@NonNull final File tempBinaryFile) {
        // The thumbnail keeps the source file's name but is written to the temp directory, so two
        // sources with the same name write to the same path.
        final Path tempThumbnailFile = Paths.get(FileUtils.getTempDirectoryPath(), tempBinaryFile.getName());
        try {
            // Cropping from the center trims the excess around the middle, so the output fills a
            // 640 by 640 pixel square without distortion.
            Thumbnails.of(tempBinaryFile).crop(Positions.CENTER).size(640, 640).toFile(tempThumbnailFile.toFile());
            return tempThumbnailFile;
        } catch (final IOException e) {
            final String errMsg = "create thumbnail file error, return origin file";
            log.error("createThumbnail() {}", errMsg);
            throw new RuntimeException(errMsg);
        }
    }

    /** The Constant imageExtensions. */
    public static final String[] imageExtensions = new String[] { "jpg", "jpeg", "png", "dng" };

    /** The Constant BINARY_FILE_HASH_KEY. */
    public static final String BINARY_FILE_HASH_KEY = "binaryFileHash";

    /** The gson. */
    private static final Gson gson = new Gson();

    /**
     * Instantiates a new image service util.
     */
    private ImageServiceUtil() {
        // Throwing here also blocks instantiation through reflection.
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

}
