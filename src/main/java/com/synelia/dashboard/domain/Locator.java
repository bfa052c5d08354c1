/*
 * Lombok-generated data holder pairing a Long clearance order with a string index value.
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
public class Locator {

    Long clearanceOrder;
    String indexValue;
}
