/*
 * Carries one image's clearance order, index, status, JSON cmd and file details; checkImageData in
 * ImageServiceUtil reports which of its required fields are null.
 */
package com.synelia.dashboard.image.vo;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The Class ImageData.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ImageData {

    /** The clearance order. */
    Long clearanceOrder;

    /** The index value. */
    String indexValue;

    /** The status. */
    String status;

    /** The cmd. */
    String cmd;

    /** The original binary file name. */
    String originalBinaryFileName;

    /** The binary file url. */
    String binaryFileUrl;

    /**
     * This field is not among those checkImageData requires, so it may be null.
     */
    String spoServerUrl;

    /** The binary file size. */
    Long binaryFileSize;

}
