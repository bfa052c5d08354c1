/*
 * Result of a client's receipt verification for one clearance order and index value, with the
 * fields that VerifyReceiptResultEntity stores.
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
public class VerifyReceiptResult {

    Long id;
    Long clearanceOrder;
    String indexValue;
    boolean pass;
    String status;
    Long timestamp;
    boolean merkleproofSignatureOk;
    boolean receiptSignatureOk;
    boolean signatureOk;
    boolean clearanceOrderOk;
    boolean pbPairOk;
    boolean sliceOk;
    boolean clearanceRecordRootHashOk;
}
