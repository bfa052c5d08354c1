/*
 * Holder pairing a device data record with an objection record; Lombok supplies accessors,
 * constructors and a builder.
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
public class DeviceDataAndObjectionRecordPair {
    DeviceData deviceData;
    ObjectionRecord objectionRecord;
}
