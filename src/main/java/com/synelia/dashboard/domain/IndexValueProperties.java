/*
 * Parts of an index value: the key it starts with, the device id, up to its last underscore; a
 * value without an underscore is its own key.
 */
package com.synelia.dashboard.domain;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NonNull;

@Data
@AllArgsConstructor
public class IndexValueProperties {

    String indexValueKey;

    public static IndexValueProperties of(@NonNull final String indexValue) {
        final int end = indexValue.lastIndexOf('_');
        return new IndexValueProperties(end < 0 ? indexValue : indexValue.substring(0, end));
    }
}
