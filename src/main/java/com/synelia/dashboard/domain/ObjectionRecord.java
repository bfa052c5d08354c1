/*
 * Objection raised against one ledger record, with the fields that ObjectionRecordEntity stores.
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
public class ObjectionRecord {

    Long id;
    String messageSender;
    String receiptHash;
    String indexValue;
    Long clearanceOrder;
    String objectionResult;
    String txHash;
}
