/*
 * Runs nightly to trim the stored data of SOLAR_PANEL_METER and OTHER devices, keeping each
 * device's newest KEEP_COUNT rows by id. For each such device it collects all older rows page by
 * page and deletes them. It then deletes the verify receipt results that share those rows'
 * clearance order and index value. All of this happens inside one transaction.
 */
package com.synelia.dashboard.schedule;

import com.synelia.dashboard.constants.DeviceCategory;
import com.synelia.dashboard.domain.Locator;
import com.synelia.dashboard.entity.DeviceDataEntity;
import com.synelia.dashboard.entity.DeviceProfileEntity;
import com.synelia.dashboard.repo.DeviceDataRepo;
import com.synelia.dashboard.repo.DeviceProfileRepo;
import com.synelia.dashboard.repo.VerifyReceiptResultRepo;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Slf4j
@ToString
public class CleanDeviceDataTask {
    /**
     * The number of rows kept per device, also used as the page size. Because of this, skipping
     * page 0 keeps exactly this many of the newest rows.
     */
    static int KEEP_COUNT = 2000;
    private final DeviceProfileRepo deviceProfileRepo;
    private final DeviceDataRepo deviceDataRepo;
    private final VerifyReceiptResultRepo verifyReceiptResultRepo;

    public CleanDeviceDataTask(DeviceProfileRepo deviceProfileRepo, DeviceDataRepo deviceDataRepo, VerifyReceiptResultRepo verifyReceiptResultRepo) {
        this.deviceProfileRepo = deviceProfileRepo;
        this.deviceDataRepo = deviceDataRepo;
        this.verifyReceiptResultRepo = verifyReceiptResultRepo;
        log.info("new instance={}", this);
    }

    // exec after 00:00 everyday
    @Scheduled(cron = "0 0 0 * * ?")
    @Transactional
    public void cleanDeviceData() {
        // The transaction covers the whole run, which the derived delete in
        // VerifyReceiptResultRepo needs. The cron expression fires at midnight every day.
        log.debug("cleanDeviceData() start");
        // Loads every profile and filters in memory; devices in other categories are left
        // untouched.
        List<DeviceProfileEntity> needCleanDevices = deviceProfileRepo.findAll().stream().filter(deviceEntity ->
                DeviceCategory.SOLAR_PANEL_METER.equals(deviceEntity.getCategory()) || DeviceCategory.OTHER.equals(deviceEntity.getCategory())
        ).collect(Collectors.toList());

        log.debug("needCleanDevices={}", needCleanDevices);

        for (DeviceProfileEntity deviceProfileEntity : needCleanDevices) {
            log.debug("clean deviceProfileEntity[{}] start", deviceProfileEntity.getDeviceId());
            List<DeviceDataEntity> toDeleteList = new ArrayList<>();
            Sort sort = Sort.by(Sort.Direction.DESC, "id");
            // Starts at page 1 because, under the descending id sort, page 0 holds the newest
            // KEEP_COUNT rows that are kept. With 4500 rows, page 1 yields rows 2001 to 4000, and
            // page 2 yields rows 4001 to 4500 and has no next page, so 2500 rows are deleted. With
            // 2000 or fewer rows, page 1 is empty and nothing is deleted.
            int pageIndex = 1;
            while (true) {
                Pageable pageable = PageRequest.of(pageIndex, KEEP_COUNT, sort);
                Page<DeviceDataEntity> page = deviceDataRepo.findByDeviceId(deviceProfileEntity.getDeviceId(), pageable);

                log.debug("get page={}", page);

                // query deleted list
                toDeleteList.addAll(page.get().collect(Collectors.toList()));

                pageIndex++;
                if (!page.hasNext()) {
                    break;
                }
            }

            // All pages are read before any delete, so removing rows cannot shift page offsets
            // during the scan.
            log.debug("deviceProfileEntity[{}] toDeleteList count={}", deviceProfileEntity.getDeviceId(), toDeleteList.size());

            // delete deviceData for paging algorithm
            deviceDataRepo.deleteAll(toDeleteList);

            // delete verifyReceiptResultEntity
            this.deleteVerifyReceiptResultByDeletedDeviceData(toDeleteList);

            log.debug("clean deviceProfileEntity[{}] end", deviceProfileEntity.getDeviceId());
        }

        log.debug("cleanDeviceData() end");
    }


    /**
     * Issues one delete per removed data row by its clearance order and index value; a row with no
     * matching result deletes nothing.
     */
    private void deleteVerifyReceiptResultByDeletedDeviceData(@NonNull final List<DeviceDataEntity> toDeleteList) {
        List<Locator> toDeleteLocatorList = toDeleteList.stream()
                .map(deviceDataEntity ->
                        Locator.builder().clearanceOrder(deviceDataEntity.getClearanceOrder()).indexValue(deviceDataEntity.getIndexValue()).build()
                ).collect(Collectors.toList());
        for (Locator locator : toDeleteLocatorList) {
            verifyReceiptResultRepo.deleteByClearanceOrderAndIndexValue(locator.getClearanceOrder(), locator.getIndexValue());
        }
    }

}
