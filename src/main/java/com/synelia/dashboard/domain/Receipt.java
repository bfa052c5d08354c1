/*
 * Receipt the SPO server signed for one ledger input.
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
public class Receipt {

    Long clearanceOrder;
    String indexValue;
    Long timestamp;
    String cmd;
    String signature;
}
