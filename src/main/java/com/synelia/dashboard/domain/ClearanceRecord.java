/*
 * Clearance record of one clearance order: the root hash written on chain and its transaction.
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
public class ClearanceRecord {

    Long clearanceOrder;
    String rootHash;
    String txHash;
}
