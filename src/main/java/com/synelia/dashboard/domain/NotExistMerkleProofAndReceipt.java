/*
 * A requested clearance order and index value that the SPO server holds no proof for.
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
public class NotExistMerkleProofAndReceipt {

    Long clearanceOrder;
    String indexValue;
}
