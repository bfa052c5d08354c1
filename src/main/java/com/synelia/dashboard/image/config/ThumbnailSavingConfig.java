/*
 * Binds Spring properties under the thumbnail-file prefix into a component holding a saving method
 * choice plus nested settings groups for local folders and Azure Storage, each settable through
 * Lombok-generated setters, builders and constructors.
 */
package com.synelia.dashboard.image.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;
import org.springframework.validation.annotation.Validated;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Component
@ConfigurationProperties(prefix = ThumbnailSavingConfig.CONFIG_PREFIX)
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Validated
public class ThumbnailSavingConfig {

    static final String CONFIG_PREFIX = "thumbnail-file";
    
    /**
     * Bound from thumbnail-file.saving-method by Spring's relaxed binding; the local and azure
     * groups bind their fields the same way.
     */
    ThumbnailSavingMethod savingMethod;
    
    LocalThumbnailSavingConfig local;

    AzureThumbnailSavingConfig azure;

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    @Builder
    @Validated
    public static class LocalThumbnailSavingConfig {
        String folderPath;
    }

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    @Builder
    @Validated
    public static class AzureThumbnailSavingConfig {
        String connectionStringEnv;
        String containerName;
    }

}
