/*
 * Builds a path for a named file inside the system temp directory, adding a separator only when
 * the directory path lacks one at the end.
 */
package com.synelia.dashboard.image.util;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.FileUtils;

/**
 * The Class TempFileUtil.
 */
@Slf4j
public final class TempFileUtil {

    /**
     * Gets the temp file path.
     *
     * @param tempFileName the temp file name
     * @return the temp file path
     */
    public static String getTempFilePath(@NonNull final String tempFileName) {
        final String tempDir = FileUtils.getTempDirectoryPath();
        String result;
        // For example, /tmp and /tmp/ both give /tmp/a.png. A directory without a trailing
        // separator gets a forward slash, even when it uses backslashes.
        if (tempDir.endsWith("/") || tempDir.endsWith("\\")) {
            result = tempDir + tempFileName;
        } else {
            result = tempDir + "/" + tempFileName;
        }
        log.debug("getTempFilePath() tempFileName={}, result={}", tempFileName, result);
        return result;
    }

    /**
     * Instantiates a new temp file util.
     */
    private TempFileUtil() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

}
