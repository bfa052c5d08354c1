/*
 * Image record as stored in IMAGE_METADATA: where the binary and its thumbnail are, and how it
 * was verified.
 */
package com.synelia.dashboard.image.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ImageMetadata {
    Long clearanceOrder;
    String indexValue;
    String indexValueKey;
    String verifyStatus;
    String cmd;
    String originalBinaryFileName;
    String savingMethod;
    String binaryFileUrl;
    String spoServerUrl;
    String binaryFileHash;
    Long binaryFileSize;
    String thumbnailPath;
    String thumbnailUrl;
    Long thumbnailSize;
    Long createTime;
}
