/*
 * Lists the storage targets a thumbnail saving method can name.
 */
package com.synelia.dashboard.image.config;

public enum ThumbnailSavingMethod {
    LOCAL,
    AWS_S3,
    AZURE_STORAGE;
}
