/*
 * Lombok-generated data holder that carries one MerkleProof together with one Receipt, built by
 * builder or constructor.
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
public class MerkleProofAndReceiptPair {
    MerkleProof merkleProof;
    Receipt receipt;
}
