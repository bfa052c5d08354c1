/*
 * Stores receipt-verification results so that each pair of clearance order and index value is
 * saved at most once. Both methods read through the repository and use DozerUtil to map between
 * the persisted entity and the domain result. Saving first calls the lookup. Only when no row
 * exists does it map the input to an entity, save and flush it, map the saved entity back, and
 * then ask DeviceDataService to update device data from the input. When a row already exists, the
 * stored result is returned unchanged.
 */
package com.synelia.dashboard.service;

import com.synelia.dashboard.domain.VerifyReceiptResult;
import com.synelia.dashboard.entity.VerifyReceiptResultEntity;
import com.synelia.dashboard.repo.VerifyReceiptResultRepo;
import com.synelia.dashboard.util.DozerUtil;

import java.util.Objects;
import java.util.Optional;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class VerifyLogService {

    private static final Logger log = LoggerFactory.getLogger(VerifyLogService.class);

    private final VerifyReceiptResultRepo repo;

    private final DeviceDataService deviceDataService;

    public VerifyLogService(@NonNull final VerifyReceiptResultRepo repo,
            @NonNull final DeviceDataService deviceDataService) {
        super();
        this.repo = repo;
        this.deviceDataService = deviceDataService;
        log.info("new instance={}", this);
    }

    /**
     * Returns null rather than an empty Optional when no row matches the pair.
     * saveVerifyReceiptResult relies on that null to decide whether to insert.
     */
    public VerifyReceiptResult findByClearanceOrderAndIndexValue(Long clearanceOrder, String indexValue) {
        log.debug("findByClearanceOrderAndIndexValue() clearanceOrder={},indexValue={}", clearanceOrder, indexValue);
        Optional<VerifyReceiptResultEntity> resultEntity = this.repo
                .findByClearanceOrderAndIndexValue(clearanceOrder, indexValue);

        VerifyReceiptResult result = null;
        if (resultEntity.isPresent()) {
            result = DozerUtil.map(resultEntity.get(), VerifyReceiptResult.class);
        }
        log.debug("findByClearanceOrderAndIndexValue() result={}", result);
        return result;
    }

    /**
     * Works as insert-if-absent: for a repeated clearanceOrder and indexValue, the input is
     * neither saved nor passed on to device data.
     */
    public VerifyReceiptResult saveVerifyReceiptResult(VerifyReceiptResult verifyReceiptResult) {
        log.debug("saveVerifyReceiptResult() verifyReceiptResult={}", verifyReceiptResult);
        VerifyReceiptResult result = this.findByClearanceOrderAndIndexValue(verifyReceiptResult.getClearanceOrder(),
                verifyReceiptResult.getIndexValue());
        if (Objects.isNull(result)) {
            VerifyReceiptResultEntity entity = DozerUtil.map(verifyReceiptResult, VerifyReceiptResultEntity.class);
            // The returned value is mapped from the entity that saveAndFlush gives back, not from
            // the input. Device data is still updated from the original input object.
            result = DozerUtil.map(this.repo.saveAndFlush(entity), VerifyReceiptResult.class);

            // update deviceData
            this.deviceDataService.updateDeviceData(verifyReceiptResult);

            log.info("saveVerifyReceiptResult() result={}", result);
        } else {
            // A duplicate key is logged as a warning, and the result that was already stored is
            // returned to the caller.
            log.warn("saveVerifyReceiptResult() result={}", result);
        }
        return result;
    }

    VerifyReceiptResultRepo getRepo() {
        return this.repo;
    }

    DeviceDataService getDeviceDataService() {
        return this.deviceDataService;
    }

}
