/*
 * Paging settings plus filter options for a device data query; Lombok supplies accessors,
 * constructors and a builder.
 */
package com.synelia.dashboard.domain;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class DeviceDataQuery {
    Long pageSize;
    Long page;
    List<FilterOption> filterOptions;
}
