/*
 * Stores thumbnails as blobs in an Azure Storage container, through an AzureStorageService built
 * from the config's connection-string environment name and container name. save names the blob
 * from the clearance order, index value and file name, and queues the upload. It then returns at
 * once with a path of the form container:blob. read and delete strip that prefix off again; read
 * downloads into a temporary file and waits up to 30 seconds, while delete is queued like the
 * upload.
 */
package com.synelia.dashboard.image.service.save;

import com.azure.storage.blob.models.BlobProperties;
import com.synelia.dashboard.config.AzureStorageConfig;
import com.synelia.dashboard.image.config.ThumbnailSavingConfig;
import com.synelia.dashboard.image.util.TempFileUtil;
import com.synelia.dashboard.service.AzureStorageService;
import com.synelia.dashboard.util.HashUtils;

import java.io.File;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import lombok.NonNull;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@ToString
public class SaveAzureStorageStrategy implements ThumbnailSavingStrategy {

    final ThumbnailSavingConfig.AzureThumbnailSavingConfig config;
    final AzureStorageService service;
    final ExecutorService executorService;

    public SaveAzureStorageStrategy(@NonNull final ThumbnailSavingConfig.AzureThumbnailSavingConfig config) {
        this.config = config;
        final AzureStorageConfig azureStorageConfig = AzureStorageConfig.builder()
                .connectionStringEnv(config.getConnectionStringEnv())
                .containerName(config.getContainerName())
                .build();
        this.service = new AzureStorageService(azureStorageConfig);
        // Shared by save and delete: with one worker thread, a delete submitted after a save runs
        // only after that upload has finished.
        this.executorService = Executors.newSingleThreadExecutor();

        log.info("new instance={}", this);
    }

    @Override
    public ThumbnailSavingOutput save(final Long clearanceOrder, final String indexValue, final File tempThumbnailFile) {
        log.debug("save() begin, clearanceOrder={}, indexValue={}, tempThumbnailFilePath={}", clearanceOrder, indexValue, tempThumbnailFile.getAbsolutePath());

        // create thumbnail
        final String thumbnailHash = HashUtils.sha256(tempThumbnailFile);
        // For clearanceOrder 12, indexValue "abc" and a file named "t.png" this gives
        // "12_abc_t.png".
        final String blobName = String.format("%s_%s_%s", clearanceOrder, indexValue, tempThumbnailFile.getName());
        log.debug("save() thumbnailHash+{}, blobName={}", thumbnailHash, blobName);

        // The upload runs on the worker thread and save does not wait for it, so the returned
        // output can reach the caller before the blob exists.
        executorService.submit(() -> {
            try {
                this.service.uploadFromFile(blobName, tempThumbnailFile.getAbsolutePath());

                final BlobProperties blobProperties = this.service.obtainBlobProperties(blobName);
                log.debug("save() blobProperties={}", blobProperties);
            } catch (Exception e) {
                log.error("save() error", e);
                throw new RuntimeException("save file error");
            }
        });

        // The URL keeps the literal placeholder text and holds no blob name, e.g.
        // "{dashboard-url}/image/thumbnail/12/abc"; createTime and size below are read from the
        // temporary file.
        final String thumbnailUrl = SaveLocalStrategy.DASHBOARD_URL_CONFIG_KEY + "/image/thumbnail/" + clearanceOrder + "/" + indexValue;

        // build output
        final ThumbnailSavingStrategy.ThumbnailSavingOutput output = ThumbnailSavingOutput.builder()
                .thumbnailUrl(thumbnailUrl)
                .thumbnailPath(config.getContainerName() + ":" + blobName)
                .createTime(tempThumbnailFile.lastModified())
                .binaryFileSize(tempThumbnailFile.length())
                .thumbnail(tempThumbnailFile)
                .build();

        log.debug("save() end, output={}", output);
        return output;
    }

    @Override
    public File read(final String thumbnailPath) {
        log.debug("read() begin, thumbnailPath={}", thumbnailPath);

        // With container "thumbs", "thumbs:12_abc_t.png" becomes "12_abc_t.png"; replace removes
        // every occurrence of the prefix text, not just a leading one.
        final String blobName = thumbnailPath.replace(config.getContainerName() + ":", "");

        final File tempFile = Paths.get(TempFileUtil.getTempFilePath(blobName)).toFile();
        log.debug("read() blobName={}, tempFilePath={}", blobName, tempFile.getAbsoluteFile());

        try {
            // An existing temp file with this name is removed first so the download writes into a
            // missing file; if removal fails, read stops with an error.
            if (tempFile.exists() && !tempFile.delete()) {
                log.error("read() temp file error");
                throw new RuntimeException("temp file error");
            }

            // The download uses its own executor, not the shared one, so it is not queued behind
            // pending uploads and deletes; shutdown lets its thread end once the download is over.
            final ExecutorService downloadExecutorService = Executors.newSingleThreadExecutor();
            final Future<?> submit = downloadExecutorService.submit(() -> {
                this.service.download(blobName, tempFile);
            });
            downloadExecutorService.shutdown();
            final long startTimestamp = System.currentTimeMillis();
            // Polls every 100 ms for at most 30 seconds.
            while (!submit.isDone() && (System.currentTimeMillis() - startTimestamp < 30 * 1000)) {
                TimeUnit.MILLISECONDS.sleep(100);
            }

            if (!submit.isDone()) {
                log.error("read() download file timeout");
                submit.cancel(true);
                // This is thrown inside the try, so the catch below turns the timeout, like any
                // other failure here, into a RuntimeException with the "download file error"
                // message.
                throw new InterruptedException("download file timeout");
            }
            // Rethrows a failed download, wrapped in an ExecutionException, so it too ends in the
            // catch below.
            submit.get();
        } catch (Exception e) {
            log.error("read() download file error", e);
            throw new RuntimeException("download file error");
        }

        log.debug("read() end, tempFile={}", tempFile);
        return tempFile;
    }

    @Override
    public void delete(String thumbnailPath) {
        log.debug("delete() thumbnailPath={}", thumbnailPath);
        final String blobName = thumbnailPath.replace(config.getContainerName() + ":", "");

        executorService.submit(() -> {
            this.service.delete(blobName);
        });
    }
}
