/*
 * Stores and reads objection records, converting between the ObjectionRecord domain type and
 * ObjectionRecordEntity with the DozerUtil mappers on each repository call.
 * obtainAllDeviceDataAndObjectionRecord pairs every stored record with its device data, looked up
 * through DeviceDataService by clearance order and index value. A lookup that finds nothing yields
 * null or a skipped entry rather than an error.
 */
package com.synelia.dashboard.service;

import com.synelia.dashboard.domain.DeviceData;
import com.synelia.dashboard.domain.DeviceDataAndObjectionRecordPair;
import com.synelia.dashboard.domain.ObjectionRecord;
import com.synelia.dashboard.entity.ObjectionRecordEntity;
import com.synelia.dashboard.repo.ObjectionRepo;
import com.synelia.dashboard.util.DozerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Service
@ToString
@Slf4j
public class ObjectionService {
    /**
     * Shared mapping functions used by every method; both rely on DozerUtil to copy fields between
     * the two classes.
     */
    public static final Function<ObjectionRecord, ObjectionRecordEntity> toEntity = domain -> DozerUtil.map(domain, ObjectionRecordEntity.class);
    public static final Function<ObjectionRecordEntity, ObjectionRecord> toDomain = entity -> DozerUtil.map(entity, ObjectionRecord.class);
    private final ObjectionRepo repo;
    private final DeviceDataService deviceDataService;

    private ObjectionService(@NonNull ObjectionRepo repo,
                             @NonNull DeviceDataService deviceDataService) {
        this.repo = repo;
        this.deviceDataService = deviceDataService;
        log.info("new instance={}", this);
    }

    public ObjectionRecord save(ObjectionRecord objectionRecord) {
        log.debug("save() objectionRecord={}", objectionRecord);
        // The result is mapped from the entity returned by saveAndFlush, not from the argument, so
        // the caller gets what the repository returned after saving.
        ObjectionRecordEntity saveObjectionRecord = repo.saveAndFlush(toEntity.apply(objectionRecord));
        log.info("save() saveObjectionRecord={}", saveObjectionRecord);
        return toDomain.apply(saveObjectionRecord);
    }

    public List<ObjectionRecord> findAll() {
        return repo.findAll()
                .stream()
                .map(toDomain)
                .collect(Collectors.toList());
    }

    /**
     * Returns null rather than an empty Optional when no record matches both keys.
     */
    public ObjectionRecord findByClearanceOrderAndIndexValue(Long clearanceOrder, String indexValue) {
        Optional<ObjectionRecordEntity> recordEntity = repo.findByClearanceOrderAndIndexValue(clearanceOrder, indexValue);
        ObjectionRecord objectionRecord = null;

        if (recordEntity.isPresent()) {
            objectionRecord = toDomain.apply(recordEntity.get());
        }

        return objectionRecord;
    }

    public List<DeviceDataAndObjectionRecordPair> obtainAllDeviceDataAndObjectionRecord() {
        List<DeviceDataAndObjectionRecordPair> deviceDataAndObjectionRecordPairList = new ArrayList<>();
        List<ObjectionRecord> objectionRecordList = repo.findAll()
                .stream()
                .map(toDomain)
                .collect(Collectors.toList());
        log.debug("objectionRecordList={}", objectionRecordList);

        // Makes one DeviceDataService lookup per record, so the cost grows with the number of
        // stored objection records.
        for (ObjectionRecord objectionRecord : objectionRecordList) {
            DeviceData deviceData = deviceDataService
                    .findByClearanceOrderAndIndexValue(objectionRecord.getClearanceOrder(), objectionRecord.getIndexValue());

            // Records with no matching device data are left out, so the list can be shorter than
            // the number of objection records.
            if (deviceData != null) {
                deviceDataAndObjectionRecordPairList.add(DeviceDataAndObjectionRecordPair.builder()
                        .deviceData(deviceData)
                        .objectionRecord(objectionRecord)
                        .build());
            }
        }

        log.info("obtainAllDeviceDataAndObjectionRecord() deviceDataAndObjectionRecordPairList={}", deviceDataAndObjectionRecordPairList);
        return deviceDataAndObjectionRecordPairList;
    }
}
