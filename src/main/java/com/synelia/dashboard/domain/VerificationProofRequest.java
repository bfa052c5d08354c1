/*
 * Asks the SPO server for the proof of each listed clearance order and index value pair.
 */
package com.synelia.dashboard.domain;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class VerificationProofRequest {

    List<Locator> clearanceOrderAndIndexValuePairs;
}
