/*
 * Assembles a status view of one device data record for the dashboard. It looks up the device
 * profile by device id, the data record by clearance order and index value, and any verification
 * log by the same pair. Each lookup gates the next, so a missing profile or data record yields a
 * null page. A missing verification log only changes which event entries are recorded. Profile
 * fields, data fields and one or two timestamped event-log entries are gathered into one builder,
 * which is built at the end.
 */
package com.synelia.dashboard.service;

import com.synelia.dashboard.constants.DeviceCategory;
import com.synelia.dashboard.constants.DeviceDataStatus;
import com.synelia.dashboard.domain.DeviceData;
import com.synelia.dashboard.domain.DeviceProfile;
import com.synelia.dashboard.domain.VerifyReceiptResult;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Singular;
import lombok.ToString;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Service
@Slf4j
@ToString
@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
public class DeviceDataStatusPageService {

    DeviceDataService deviceDataService;
    DeviceProfileService deviceProfileService;
    VerifyLogService verifyLogService;

    public DeviceDataStatusPageService(
            @NonNull final DeviceDataService deviceDataService,
            @NonNull final DeviceProfileService deviceProfileService,
            @NonNull final VerifyLogService verifyLogService
    ){
        this.deviceDataService = deviceDataService;
        this.deviceProfileService = deviceProfileService;
        this.verifyLogService = verifyLogService;

        log.info("new instance={}", this);
    }

    /**
     * Returns null rather than an empty page when the device id has no profile, or when the
     * clearance order and index value match no data record, so callers must check for null.
     */
    public DeviceDataStatusPage buildStatusPage(
            //input
            final String deviceId, final Long clearanceOrder, final String indexValue
    ){
        log.debug("buildStatusPage() deviceId={}, CO={}, IV={}", deviceId, clearanceOrder, indexValue);

        //builder
        DeviceDataStatusPage.DeviceDataStatusPageBuilder resBuilder = DeviceDataStatusPage.builder();

        //output
        DeviceDataStatusPage result = null;

        //devProfile
        Optional<DeviceProfile> deviceProfileOpt = deviceProfileService.findByDeviceId(deviceId);
        if(deviceProfileOpt.isPresent()){
            DeviceProfile deviceProfile = deviceProfileOpt.get();
            // The page's deviceId comes from the stored profile's id, not from the input argument.
            resBuilder = resBuilder
                    .deviceId(deviceProfile.getId())
                    .deviceName(deviceProfile.getName())
                    .category(deviceProfile.getCategory());

            //devData
            DeviceData deviceData = deviceDataService.findByClearanceOrderAndIndexValue(clearanceOrder, indexValue);
            if(Objects.nonNull(deviceData)){

                //verifyLog
                VerifyReceiptResult verifyReceiptResult = verifyLogService.findByClearanceOrderAndIndexValue(clearanceOrder, indexValue);

                //eventLogKey
                String initEventLogKey = Objects.isNull(verifyReceiptResult) ?
                        deviceData.getStatus() :
                        DeviceDataStatus.LEDGER_INPUT_OK.name();

                //timestamp
                Long deviceDataTimestamp = deviceData.getTimestamp();

                // The first event entry is keyed by the data record's own status when no
                // verification log exists, and by LEDGER_INPUT_OK otherwise. Either way it carries
                // the data record's timestamp.
                resBuilder = resBuilder
                        .clearanceOrder(deviceData.getClearanceOrder())
                        .indexValue(deviceData.getIndexValue())
                        .timestamp(deviceDataTimestamp)
                        .cmd(deviceData.getCmd())
                        .status(deviceData.getStatus())
                        .eventLog(initEventLogKey, deviceDataTimestamp);

                if(Objects.nonNull(verifyReceiptResult)){

                    // The whole key is upper-cased, so a verification status of pass becomes
                    // VERIFY_PASS, timestamped with the verification log's time rather than the
                    // data record's.
                    String verifyStatusKey = ("verify_" + verifyReceiptResult.getStatus()).toUpperCase();
                    resBuilder = resBuilder
                            .eventLog(verifyStatusKey, verifyReceiptResult.getTimestamp());

                }

                // The builder is only built once both the profile and the data record were found,
                // so a half-filled page is never returned.
                result = resBuilder.build();
            }
        }

        log.debug("buildStatusPage() result={}", result);
        return result;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class DeviceDataStatusPage {
        String deviceId;
        String deviceName;
        DeviceCategory category;
        Long clearanceOrder;
        String indexValue;
        Long timestamp;
        String cmd;
        String status;

        @Singular
        Map<String, Long> eventLogs;
    }
}
