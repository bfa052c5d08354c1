/*
 * A device as the dashboard shows it; id is the device id of its data.
 */
package com.synelia.dashboard.domain;

import com.synelia.dashboard.constants.DeviceCategory;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class DeviceProfile {

    String id;
    String name;
    DeviceCategory category;
    String hardwareType;
    Long updateTime;
    String status;
}
