/*
 * Keeps thumbnails on the local file system under the configured folder. save copies the temporary
 * file to a path from ImageServiceUtil, creating the parent folder if needed. It reports the
 * copy's absolute path, which read and delete later take as input. read only wraps that path in a
 * File, and delete removes the file.
 */
package com.synelia.dashboard.image.service.save;

import com.synelia.dashboard.image.config.ThumbnailSavingConfig;
import com.synelia.dashboard.image.util.ImageServiceUtil;
import com.synelia.dashboard.util.HashUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import lombok.NonNull;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.FileUtils;

@Slf4j
@ToString
public class SaveLocalStrategy implements ThumbnailSavingStrategy {

    /**
     * Literal placeholder text that starts every thumbnail URL, both here and in the Azure
     * strategy.
     */
    public static final String DASHBOARD_URL_CONFIG_KEY = "{dashboard-url}";
    final ThumbnailSavingConfig.LocalThumbnailSavingConfig config;

    public SaveLocalStrategy(@NonNull final ThumbnailSavingConfig.LocalThumbnailSavingConfig config) {
        this.config = config;
        log.info("new instance={}", this);
    }

    @Override
    public ThumbnailSavingOutput save(final Long clearanceOrder, final String indexValue, final File tempThumbnailFile) {
        log.debug("save() begin, clearanceOrder={}, indexValue={}, tempThumbnailFile={}", clearanceOrder, indexValue, tempThumbnailFile);

        // create thumbnail
        final String thumbnailHash = HashUtils.sha256(tempThumbnailFile);
        final String thumbnailPath = ImageServiceUtil.buildThumbnailPath(clearanceOrder, indexValue, tempThumbnailFile.getName(), config.getFolderPath());
        log.debug("save() thumbnailHash={}, thumbnailPath={}", thumbnailHash, thumbnailPath);
        final File thumbnail = new File(thumbnailPath);
        final String folderPath = thumbnail.getParent();
        // The folder must exist or be creatable before copying; otherwise save fails with a
        // RuntimeException naming the folder.
        if (!ImageServiceUtil.checkDirExistAndCreate(folderPath)) {
            final String errorMsg = String.format("checkBinaryFileIdAndCreateDir() save folder error, folderPath=%s", folderPath);
            log.error(errorMsg);
            throw new RuntimeException(errorMsg);
        }
        log.debug("save() tempThumbnailFile={}, thumbnail={}", tempThumbnailFile, thumbnail);
        String thumbnailUrl;
        try {
            // The temporary file is copied, not moved, so it stays in place; createTime and size
            // below are then read from the copy.
            FileUtils.copyFile(tempThumbnailFile, thumbnail);
            // For clearanceOrder 12 and indexValue "abc" the URL is
            // "{dashboard-url}/image/thumbnail/12/abc".
            thumbnailUrl = DASHBOARD_URL_CONFIG_KEY + "/image/thumbnail/" + clearanceOrder + "/" + indexValue;
        } catch (IOException e) {
            throw new RuntimeException("copy binary file error");
        }

        // build output
        final ThumbnailSavingStrategy.ThumbnailSavingOutput output = ThumbnailSavingOutput.builder()
                .thumbnailUrl(thumbnailUrl)
                .thumbnailPath(thumbnail.getAbsolutePath())
                .createTime(thumbnail.lastModified())
                .binaryFileSize(thumbnail.length())
                .thumbnail(thumbnail)
                .build();

        log.debug("save() end, output={}", output);
        return output;
    }

    @Override
    public File read(final String thumbnailPath) {
        log.debug("read() begin, thumbnailPath={}", thumbnailPath);

        // There is no existence check: a missing file still yields a File object, and the error
        // surfaces only when the caller opens it.
        final File thumbnailFile = Paths.get(thumbnailPath).toFile();

        log.debug("read() end, thumbnailFile={}", thumbnailFile);
        return thumbnailFile;
    }

    @Override
    public void delete(String thumbnailPath) {
        log.debug("delete() thumbnailPath={}", thumbnailPath);

        try {
            // Files.delete throws if the file is missing or cannot be removed; either case becomes
            // a RuntimeException carrying the path.
            Files.delete(Paths.get(thumbnailPath));
        } catch (IOException e) {
            final String errMsg = String.format("delete thumbnail file error, thumbnailPath=%s", thumbnailPath);
            log.debug("delete() {}", errMsg);
            throw new RuntimeException(errMsg);
        }
    }
}
