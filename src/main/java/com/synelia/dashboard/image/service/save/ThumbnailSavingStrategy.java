/*
 * Defines the contract shared by the local and Azure thumbnail stores: save a temporary file, then
 * read or delete it by the thumbnailPath that save returned.
 */
package com.synelia.dashboard.image.service.save;

import java.io.File;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

public interface ThumbnailSavingStrategy {
    ThumbnailSavingOutput save(final Long clearanceOrder, final String indexValue, final File tempThumbnailFile);
    File read(final String thumbnailPath);
    void delete(final String thumbnailPath);

    @Data
    @Builder
    @AllArgsConstructor
    @NoArgsConstructor
    public static class ThumbnailSavingOutput {
        String thumbnailUrl;
        /**
         * The key passed back to read and delete: an absolute file path locally, container:blob on
         * Azure.
         */
        String thumbnailPath;
        Long createTime;
        Long binaryFileSize;
        File thumbnail;
    }
}
