/*
 * Wraps an Azure Blob Storage account for listing, reading properties of, downloading, uploading
 * and deleting blobs in one configured container. The constructor builds a BlobServiceClient from
 * the configured connection string. Each public operation goes through getBlobContainerClient(),
 * which creates the container on first use if it is absent and caches its client. That method also
 * makes sure the container allows public read access to blobs. A private lock object serializes
 * container lookup and setup.
 */
package com.synelia.dashboard.service;

import com.azure.core.http.rest.PagedIterable;
import com.azure.storage.blob.BlobClient;
import com.azure.storage.blob.BlobContainerClient;
import com.azure.storage.blob.BlobServiceClient;
import com.azure.storage.blob.BlobServiceClientBuilder;
import com.azure.storage.blob.models.BlobContainerAccessPolicies;
import com.azure.storage.blob.models.BlobContainerItem;
import com.azure.storage.blob.models.BlobItem;
import com.azure.storage.blob.models.BlobProperties;
import com.azure.storage.blob.models.PublicAccessType;
import com.synelia.dashboard.config.AzureStorageConfig;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

@ToString
@Slf4j
public class AzureStorageService {
    final AzureStorageConfig config;
    final BlobServiceClient blobServiceClient;
    /**
     * Set on the first getBlobContainerClient call and reused afterwards; guarded by lock.
     */
    BlobContainerClient blobContainerClient;

    public AzureStorageService(@NonNull final AzureStorageConfig config) {
        this.config = config;
        // getConnectionStringEnv names the environment variable that holds the connection string.
        // A variable that is unset, empty or whitespace fails construction with
        // IllegalArgumentException.
        String connectStr = System.getenv(config.getConnectionStringEnv());
        if (StringUtils.isBlank(connectStr)) {
            String errMsg = String.format("No ConnectStr value with ENV=%s", config.getConnectionStringEnv());
            log.error(errMsg);
            throw new IllegalArgumentException(errMsg);
        }

        this.blobServiceClient =
                new BlobServiceClientBuilder()
                        .connectionString(connectStr)
                        .buildClient();
        log.info("new instance={}", this);
    }

    Stream<BlobContainerItem> listBlobContainers() {
        synchronized (lock) {
            log.debug("listBlobContainers() start");
            return blobServiceClient.listBlobContainers().stream();
        }
    }

    /**
     * On the first call, looks the name up among the account's containers and either opens the
     * existing one or creates it; later calls reuse the cached client.
     */
    BlobContainerClient getBlobContainerClient(final String containerName) {
        synchronized (lock) {
            log.debug("getBlobContainerClient() start");
            if (this.blobContainerClient == null) {
                List<String> blobContainerItemNames = this.listBlobContainers()
                        .map(BlobContainerItem::getName).collect(Collectors.toList());
                log.debug("exist blobContainerItemNames={}", blobContainerItemNames);
                if (blobContainerItemNames.contains(containerName)) {
                    log.debug("containerName={} exist", containerName);
                    this.blobContainerClient = blobServiceClient.getBlobContainerClient(containerName);
                } else {
                    log.info("containerName={} not exist, create blobContainer={}", containerName, containerName);
                    this.blobContainerClient = blobServiceClient.createBlobContainer(containerName);
                }
            }

            // Runs on every call with a remote read of the policy. Unless blobs already have
            // public read access, it sets BLOB access and passes back the existing stored access
            // policy identifiers so they are kept.
            BlobContainerAccessPolicies accessPolicy = this.blobContainerClient.getAccessPolicy();
            log.debug("accessPolicy={}", ReflectionToStringBuilder.toString(accessPolicy, ToStringStyle.SHORT_PREFIX_STYLE));
            if (!PublicAccessType.BLOB.equals(accessPolicy.getBlobAccessType())) {
                this.blobContainerClient.setAccessPolicy(PublicAccessType.BLOB, accessPolicy.getIdentifiers());
                log.debug("update accessPolicy for {}", accessPolicy.getIdentifiers());
            }

            log.debug("getBlobContainerClient() result={}", this.blobContainerClient);
            return this.blobContainerClient;
        }
    }

    /**
     * Uses the configured container name. Java monitors are reentrant, so taking the lock here and
     * again in the named overload and in listBlobContainers does not block.
     */
    BlobContainerClient getBlobContainerClient() {
        synchronized (lock) {
            return this.getBlobContainerClient(config.getContainerName());
        }
    }

    /**
     * The stream is backed by the SDK's paged listing, which fetches further pages as the stream
     * is consumed.
     */
    public Stream<BlobItem> listBlobs() {
        log.debug("listBlobs() start");
        PagedIterable<BlobItem> blobItems = getBlobContainerClient().listBlobs();
        return blobItems.stream();
    }

    public Stream<String> listBlobNames() {
        log.debug("listBlobNames() start");
        return this.listBlobs().map(BlobItem::getName);
    }

    public BlobProperties obtainBlobProperties(final String blobName) {
        log.debug("obtainBlobProperties() start, blobName={}", blobName);
        BlobClient blobClient = getBlobContainerClient().getBlobClient(blobName);
        BlobProperties blobProperties = blobClient.getProperties();
        log.debug("obtainBlobProperties() blobName={}, blobProperties={}", blobName, ReflectionToStringBuilder.toString(blobProperties, ToStringStyle.SHORT_PREFIX_STYLE));

        return blobProperties;
    }

    public BlobProperties download(final String blobName, final File outputFile) {
        log.debug("download() start, blobName={}, outputFile={}", blobName, outputFile);
        BlobClient blobClient = getBlobContainerClient().getBlobClient(blobName);
        // Writes to the absolute path; this SDK call, without an overwrite flag, fails when the
        // file already exists.
        BlobProperties blobProperties = blobClient.downloadToFile(outputFile.getAbsolutePath());
        log.debug("download() blobName={}, blobProperties={}", blobName, ReflectionToStringBuilder.toString(blobProperties, ToStringStyle.SHORT_PREFIX_STYLE));
        return blobProperties;
    }

    public String uploadFromFile(final String blobName, final String filePath) {
        log.debug("uploadFromFile() start, blobName={}, filePath={}", blobName, filePath);
        BlobClient blobClient = getBlobContainerClient().getBlobClient(blobName);
        // The true flag lets the upload replace an existing blob of the same name.
        blobClient.uploadFromFile(filePath, true);
        log.debug("uploadFromFile() end, blobName={}, filePath={}", blobName, filePath);

        // format: https://{AzureStorageAccountName}.blob.core.windows.net/{BlobContainer}/{blobName}
        String accountName = blobClient.getAccountName();
        String fileUrl = String.format("https://%s.blob.core.windows.net/%s/%s", accountName, config.getContainerName(), blobName);
        log.debug("fileUrl={}", fileUrl);
        return fileUrl;
    }

    public void delete(final String blobName) {
        log.debug("delete() start, blobName={}", blobName);
        BlobClient blobClient = getBlobContainerClient().getBlobClient(blobName);
        blobClient.delete();
        log.debug("delete() end, blobName={}", blobName);
    }

    @ToString.Exclude
    private final Object lock = new Object[0];
}
