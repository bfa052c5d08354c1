/*
 * Seeds a SOLAR_PANEL_METER and a TRACKER with 2003 data rows each and runs CleanDeviceDataTask
 * once. The meter must be cut to its newest 2000 rows, together with the verify results of the
 * removed rows, while the tracker keeps all 2003.
 */
package com.synelia.dashboard.schedule;

import static org.assertj.core.api.Assertions.assertThat;

import com.synelia.dashboard.ApiTestSupport;
import com.synelia.dashboard.constants.DeviceCategory;
import com.synelia.dashboard.entity.DeviceDataEntity;
import com.synelia.dashboard.entity.DeviceProfileEntity;
import com.synelia.dashboard.entity.VerifyReceiptResultEntity;
import com.synelia.dashboard.repo.DeviceDataRepo;
import com.synelia.dashboard.repo.DeviceProfileRepo;
import com.synelia.dashboard.repo.VerifyReceiptResultRepo;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;

class CleanDeviceDataTaskTests extends ApiTestSupport {

    @Autowired
    CleanDeviceDataTask task;
    @Autowired
    DeviceProfileRepo deviceProfileRepo;
    @Autowired
    DeviceDataRepo deviceDataRepo;
    @Autowired
    VerifyReceiptResultRepo verifyReceiptResultRepo;

    /**
     * Saves count rows with clearance order and timestamp 1..count and index values deviceId_R<n>,
     * returned in that order so list index i holds clearance order i+1.
     */
    private List<DeviceDataEntity> rows(final String deviceId, final int count) {
        return deviceDataRepo.saveAll(LongStream.rangeClosed(1, count).mapToObj(co -> DeviceDataEntity.builder().clearanceOrder(co)
                .indexValue(deviceId + "_R" + co).status("LEDGER_INPUT_OK").deviceId(deviceId).timestamp(co).cmd("{}").build())
                .collect(Collectors.toList()));
    }

    @Test
    void keepsTheNewest2000RowsOfCleanedCategories() {
        final String meter = uniqueId("meter"), tracker = uniqueId("tracker");
        deviceProfileRepo.save(DeviceProfileEntity.builder().deviceId(meter).category(DeviceCategory.SOLAR_PANEL_METER).updateTime(1L).build());
        deviceProfileRepo.save(DeviceProfileEntity.builder().deviceId(tracker).category(DeviceCategory.TRACKER).updateTime(1L).build());
        final List<DeviceDataEntity> meterRows = rows(meter, 2003);
        rows(tracker, 2003);
        // One verify result for R1, which the cleanup removes, and one for R4, which it keeps,
        // show that results go only with their rows.
        verifyReceiptResultRepo.save(VerifyReceiptResultEntity.builder().clearanceOrder(1L).indexValue(meter + "_R1").status("ok").timestamp(1L).build());
        verifyReceiptResultRepo.save(VerifyReceiptResultEntity.builder().clearanceOrder(4L).indexValue(meter + "_R4").status("ok").timestamp(1L).build());

        task.cleanDeviceData();

        assertThat(deviceDataRepo.findByDeviceId(meter, PageRequest.of(0, 1)).getTotalElements()).isEqualTo(2000);
        // With 2003 rows the three oldest, clearance orders 1 to 3 at indexes 0 to 2, are removed;
        // index 3, clearance order 4, is the oldest kept.
        assertThat(deviceDataRepo.findById(meterRows.get(2).getId())).isEmpty();
        assertThat(deviceDataRepo.findById(meterRows.get(3).getId())).isPresent();
        assertThat(verifyReceiptResultRepo.findByClearanceOrderAndIndexValue(1L, meter + "_R1")).isEmpty();
        assertThat(verifyReceiptResultRepo.findByClearanceOrderAndIndexValue(4L, meter + "_R4")).isPresent();
        // The tracker category is not cleaned, so all 2003 rows stay.
        assertThat(deviceDataRepo.findByDeviceId(tracker, PageRequest.of(0, 1)).getTotalElements()).isEqualTo(2003);
    }
}
