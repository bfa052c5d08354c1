/*
 * Mutable record of one device data entry; Lombok generates accessors, equals, hashCode, toString,
 * both constructors and a builder.
 */
package com.synelia.dashboard.domain;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class DeviceData {
    Long id;
    Long clearanceOrder;
    String indexValue;
    /**
     * Free-text status, separate from the two-valued verification result below.
     */
    String status;
    String deviceId;
    Long timestamp;
    String cmd;
    VerificationResult verificationResult;

    public enum VerificationResult {
        OK, ERROR
    }
}
