/*
 * Merkle proof of one record: the slice and the pair that lead to the clearance record's root
 * hash, signed by the server.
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
public class MerkleProof {

    Long clearanceOrder;
    String indexValue;
    String slice;
    List<String> pbPair;
    String signature;
}
