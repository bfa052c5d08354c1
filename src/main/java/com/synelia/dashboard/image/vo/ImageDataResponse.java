/*
 * Answer to an image record: status ok or error, a description, and the saved image.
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
public class ImageDataResponse {
    String status;
    String description;
    ImageInfo imageInfo;
}
