/*
 * Asks the SPO server for the proof of one index value key's records within a time range.
 */
package com.synelia.dashboard.domain;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class VerificationProofQuery {

    String indexValueKey;
    Long fromTimestamp;
    Long toTimestamp;
}
