/*
 * Image record as answered to clients, without where the thumbnail is kept.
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
public class ImageInfo {
    Long clearanceOrder;
    String indexValue;
    String indexValueKey;
    String verifyStatus;
    String cmd;
    String originalBinaryFileName;
    String binaryFileUrl;
    String binaryFileHash;
    Long binaryFileSize;
    String thumbnailUrl;
    Long thumbnailSize;
    Long createTime;
}
