/*
 * Turns stored device data records into status counts for a dashboard chart. Both public methods
 * load records through getDeviceDataEntities, map each record's raw status string to a
 * DeviceDataStatusType with of, and count only records whose timestamp falls in the half-open
 * range [from, to). One method returns a single count map per deviceId over the whole range. The
 * other cuts the range into windows of a fixed duration and returns one DeviceStatusResult per
 * window, each built by buildDeviceStatusResult. Only the windowed method holds the lock and
 * validates its arguments with checkParameters.
 */
package com.synelia.dashboard.service;

import com.synelia.dashboard.constants.DeviceDataStatus;
import com.synelia.dashboard.entity.DeviceDataEntity;
import com.synelia.dashboard.repo.DeviceDataRepo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

/**
 *
 * a service for building device status chart data
 *
 */
@Service
@Slf4j
public class DeviceStatusChartService {

    /**
     * Monitor used only by the windowed chart method, so concurrent windowed queries run one at a
     * time; the per-device method does not take it.
     */
    private final Object lock = new Object[0];

    /**
     * Device id value that makes getDeviceDataEntities query every device instead of a single one.
     */
    public static String SEARCH_ALL_KEYWORD = "ALL";
    private final DeviceDataRepo deviceDataRepo;

    public DeviceStatusChartService(final DeviceDataRepo deviceDataRepo) {
        this.deviceDataRepo = deviceDataRepo;
        log.info("new instance={}", this);
    }

    /**
     *
     * @param fromTimestamp start of search period
     * @param toTimestamp   end of search period
     * @return status counts per deviceId
     */
    public Map<String, Map<DeviceDataStatusType, Long>> deviceStatusChart(final long fromTimestamp,
                                                                          final long toTimestamp) {

        log.debug("deviceStatusChart()  fromTimestamp={}, toTimestamp={}", fromTimestamp, toTimestamp);
        // This method always queries all devices, so records are split by deviceId below rather
        // than by the query.
        List<DeviceDataEntity> all = getDeviceDataEntities(SEARCH_ALL_KEYWORD, fromTimestamp, toTimestamp);
        Map<String, Map<DeviceDataStatusType, Long>> result = new HashMap<>();
        // The filter keeps a half-open range, so a record stamped exactly toTimestamp is not
        // counted, whatever the repository returns at the bounds.
        all.stream().filter(entity -> entity.getTimestamp() >= fromTimestamp && entity.getTimestamp() < toTimestamp)
            .forEach(entity -> {
                // A device seen for the first time gets a fresh empty map, which the check below
                // fills with every type at 0; a map already stored holds all types and skips that
                // step.
                Map<DeviceDataStatusType, Long> statusCountsMap = result.getOrDefault(entity.getDeviceId(), new HashMap<>());

                if (statusCountsMap.size() < DeviceDataStatusType.values().length) {
                    // init statusCountsMap default count value to 0
                    for (var type : DeviceDataStatusType.values()) {
                        statusCountsMap.put(type, 0L);
                    }
                }


                DeviceDataStatusType type = DeviceDataStatusType.of(entity.getStatus());
                // get(type) cannot return null here because every type was preset to 0 above.
                long newCount = statusCountsMap.get(type) + 1;

                statusCountsMap.put(type, newCount);
                // Putting the map back is what stores a new device's map; for a device already
                // seen it rewrites the same map.
                result.put(entity.getDeviceId(), statusCountsMap);
            });

        log.debug("deviceStatusChart() result={}", result);
        return result;
    }

    /**
     *
     * @param deviceId      which deviceId want to search, if client search all data, deviceId is "ALL"
     * @param fromTimestamp start of search period
     * @param toTimestamp   end of search period
     * @param duration      duration of time intervals data
     * @return list can be used to display data on the chart timeline
     */
    public List<DeviceStatusResult> deviceStatusChart(final String deviceId,
                                                      final long fromTimestamp,
                                                      final long toTimestamp,
                                                      final long duration) {
        synchronized (lock) {
            log.debug("deviceStatusChart() deviceId={}, fromTimestamp={}, toTimestamp={}, duration={}", deviceId, fromTimestamp, toTimestamp, duration);
            // Validation runs before any repository query, so bad arguments throw RuntimeException
            // without touching the store.
            checkParameters(fromTimestamp, toTimestamp, duration);
            List<DeviceDataEntity> all = getDeviceDataEntities(deviceId, fromTimestamp, toTimestamp);
            List<DeviceStatusResult> result = new ArrayList<>();
            long tempFrom = fromTimestamp;
            // The first window ends one duration after fromTimestamp and is clamped to toTimestamp
            // when the duration is longer than the whole range, giving a single window [from, to).
            long tempTo = fromTimestamp + duration;

            if (tempTo > toTimestamp) {
                tempTo = toTimestamp;
            }

            // Windows advance by duration while their end stays within toTimestamp; e.g. from 0,
            // to 5000, duration 2000 gives [0,2000) and [2000,4000), then tempTo 6000 ends the
            // loop and [4000,5000) forms no window.
            while (tempTo <= toTimestamp) {
                log.debug("tempFrom={}, tempTo={}", tempFrom, tempTo);
                result.add(buildDeviceStatusResult(all, deviceId, tempFrom, tempTo));
                tempFrom = tempFrom + duration;
                tempTo = tempTo + duration;
            }

            log.debug("deviceStatusChart() result={}", result);
            return result;
        }
    }

    /**
     * Rejects an empty or reversed range (to <= from) and any duration below 1000, each by logging
     * and throwing RuntimeException; a duration of exactly 1000 passes.
     */
    void checkParameters(final long fromTimestamp, final long toTimestamp, final long duration) {
        if (toTimestamp <= fromTimestamp) {
            String errMsg = String.format("toTimestamp[%d] must > fromTimestamp[%d]", toTimestamp, fromTimestamp);
            log.error(errMsg);
            throw new RuntimeException(errMsg);
        }

        if (duration < 1000) {
            String errMsg = String.format("duration[%d] must > 1000 ms", duration);
            log.error(errMsg);
            throw new RuntimeException(errMsg);
        }

    }

    /**
     * @param deviceId When user wants to query data from all devices, the value is "ALL".
     *                 When you want to query data from only one device, then deviceId is the deviceId of the device you want to query
     */
    List<DeviceDataEntity> getDeviceDataEntities(final String deviceId,
                                                 final long fromTimestamp,
                                                 final long toTimestamp) {

        List<DeviceDataEntity> result;
        // The comparison is called on the constant, so a null deviceId goes to the per-device
        // query instead of throwing here.
        if (SEARCH_ALL_KEYWORD.equals(deviceId)) {
            result = deviceDataRepo.findAllByTimestampBetween(fromTimestamp, toTimestamp);
        } else {
            result = deviceDataRepo.findAllByDeviceIdAndTimestampBetween(deviceId, fromTimestamp, toTimestamp);
        }

        return result;
    }

    /**
     * Counts the records of list inside [fromTimestamp, toTimestamp) per status type, presetting
     * every type to 0 so the result has one entry per enum constant; deviceId is only copied into
     * the result and is not used to filter.
     */
    DeviceStatusResult buildDeviceStatusResult(final List<DeviceDataEntity> list,
                                               final String deviceId,
                                               final long fromTimestamp,
                                               final long toTimestamp) {
        Map<DeviceDataStatusType, Long> statusCountMap = new HashMap<>();

        for (var type : DeviceDataStatusType.values()) {
            statusCountMap.put(type, 0L);
        }

        list.stream()
            .filter(entity -> entity.getTimestamp() >= fromTimestamp && entity.getTimestamp() < toTimestamp)
            .forEach(entity -> {
                DeviceDataStatusType type = DeviceDataStatusType.of(entity.getStatus());
                long newCount = statusCountMap.get(type) + 1;
                statusCountMap.put(type, newCount);
            });

        return DeviceStatusResult.builder()
            .deviceId(deviceId)
            .fromTimestamp(fromTimestamp)
            .toTimestamp(toTimestamp)
            .statusCounts(statusCountMap)
            .build();
    }

    /**
     * Chart categories for record statuses; OBJECTION_SUCCESS and OBJECTION_ERROR are never
     * returned by of, so in these counts they stay at 0.
     */
    public enum DeviceDataStatusType {
        REPLY_MSG_RECEIVE,
        CLIENT_AUDIT,
        LEDGER_INPUT_ERROR,
        CLIENT_AUDIT_ERROR,
        OBJECTION_SUCCESS,
        OBJECTION_ERROR,
        REPLY_MSG_RECEIVE_TX_COUNT_WARN,
        TX_COUNT_EXCEED,
        UNKNOWN;


        /**
         * Matches clientInput exactly against DeviceDataStatus constant names, e.g.
         * LEDGER_INPUT_OK becomes REPLY_MSG_RECEIVE; any other string, including null, maps to
         * UNKNOWN.
         */
        public static DeviceDataStatusType of(String clientInput) {
            if (DeviceDataStatus.LEDGER_INPUT_OK.name().equals(clientInput)) {
                return REPLY_MSG_RECEIVE;
            } else if (DeviceDataStatus.LEDGER_INPUT_ERROR.name().equals(clientInput)) {
                return LEDGER_INPUT_ERROR;
            } else if (DeviceDataStatus.LEDGER_INPUT_OK_AND_ALMOST_OUT_OF_TX_COUNT.name().equals(clientInput)) {
                return REPLY_MSG_RECEIVE_TX_COUNT_WARN;
            } else if (DeviceDataStatus.VERIFY_OK.name().equals(clientInput)) {
                return CLIENT_AUDIT;
            } else if (DeviceDataStatus.MERKLE_PROOF_ERROR.name().equals(clientInput)) {
                return CLIENT_AUDIT_ERROR;
            } else if (DeviceDataStatus.TX_COUNT_ERROR.name().equals(clientInput)) {
                return TX_COUNT_EXCEED;

            } else {
                return UNKNOWN;
            }
        }
    }

    /**
     * a model can be used to display data on the chart timeline
     */
    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    @Builder
    public static class DeviceStatusResult {
        String deviceId;
        /**
         * fromTimestamp and toTimestamp are the window bounds, start inclusive and end exclusive;
         * statusCounts holds one entry per DeviceDataStatusType.
         */
        long fromTimestamp;
        long toTimestamp;
        Map<DeviceDataStatusType, Long> statusCounts;
    }
}
