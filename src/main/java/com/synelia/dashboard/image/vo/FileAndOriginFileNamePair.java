/*
 * Pairs a file on disk with the file name it originally had.
 */
package com.synelia.dashboard.image.vo;

import java.io.File;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class FileAndOriginFileNamePair {
    File file;
    String originFileName;
}
