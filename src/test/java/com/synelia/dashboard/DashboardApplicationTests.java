/*
 * Checks that once the context has started, the category count service already holds a key for
 * each DeviceCategory, before any test posts data.
 */
package com.synelia.dashboard;

import static org.assertj.core.api.Assertions.assertThat;

import com.synelia.dashboard.constants.DeviceCategory;
import com.synelia.dashboard.service.DeviceCategoryCountService;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class DashboardApplicationTests extends ApiTestSupport {

    @Autowired
    DeviceCategoryCountService deviceCategoryCountService;

    @Test
    void startsWithThePieChartCacheFilled() {
        // containsKeys with all constants requires every category to be present, including those
        // with no devices.
        assertThat(deviceCategoryCountService.getDeviceCategoryCount()).containsKeys(DeviceCategory.values());
    }
}
