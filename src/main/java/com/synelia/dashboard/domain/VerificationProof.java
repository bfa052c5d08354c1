/*
 * Proof from the SPO server, downloaded as a JSON file: merkle proofs with their receipts, the
 * clearance records they refer to, and the pairs that have no proof.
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
public class VerificationProof {

    String contractAddress;
    String ethereumEnv;
    String serverWalletAddress;
    List<MerkleProofAndReceiptPair> merkleProofAndReceiptPairs;
    List<ClearanceRecord> clearanceRecordList;
    Long fromClearanceOrder;
    Long toClearanceOrder;
    List<NotExistMerkleProofAndReceipt> notExistMerkleProofAndReceipts;
}
