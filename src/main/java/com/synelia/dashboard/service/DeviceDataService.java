/*
 * Stores and queries device data records through DeviceDataRepo, converting domain DeviceData to
 * DeviceDataEntity and back with Dozer mapping functions. A save also passes the stored record to
 * DeviceProfileService so the device profile follows the latest data. Receipt verification results
 * find a stored record by index value and clearance order and rewrite its status and verification
 * result. Paged queries, apart from findAll, sort by id descending, and the tracker query combines
 * per-device criteria into a single JPA Specification.
 */
package com.synelia.dashboard.service;

import com.synelia.dashboard.constants.DeviceDataStatus;
import com.synelia.dashboard.domain.DeviceData;
import com.synelia.dashboard.domain.DeviceDataQuery;
import com.synelia.dashboard.domain.DeviceProfile;
import com.synelia.dashboard.domain.VerifyReceiptResult;
import com.synelia.dashboard.entity.DeviceDataEntity;
import com.synelia.dashboard.repo.DeviceDataRepo;
import com.synelia.dashboard.util.DeviceDataUtil;
import com.synelia.dashboard.util.DozerUtil;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import javax.persistence.criteria.Predicate;

import lombok.NonNull;
import lombok.ToString;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

@Service
@Slf4j
@ToString
public class DeviceDataService {

    private static final Function<DeviceData, DeviceDataEntity> toEntity
            = domain -> DozerUtil.map(domain, DeviceDataEntity.class);

    private static final Function<DeviceDataEntity, DeviceData> toDomain
            = entity -> DozerUtil.map(entity, DeviceData.class);

    private final DeviceDataRepo repo;
    private final DeviceProfileService deviceProfileService;
    public DeviceDataService(@NonNull final DeviceDataRepo repo, @NonNull final DeviceProfileService deviceProfileService) {
        this.repo = repo;
        this.deviceProfileService = deviceProfileService;
        log.info("new instance={}", this);
    }

    public DeviceData save(DeviceData data) {

        final DeviceDataEntity entity = repo.save(toEntity.apply(data));
        log.info("save() domain={}: entity={}", data, entity);
        final DeviceData deviceData = toDomain.apply(entity);
        // The profile is updated from the record returned by repo.save, not from the caller's
        // input, so it carries the values as the repository stored them.
        deviceProfileService.saveOrUpdateDeviceProfile(deviceData);
        return deviceData;
    }

    public Page<DeviceData> findAll(int pageNumber, int pageSize) {
        // No Sort is given, so record order is whatever the repository returns.
        final Page<DeviceData> result = repo.findAll(PageRequest.of(pageNumber,pageSize)).map(toDomain);
        log.debug("findAll() result={}", result);
        return result;
    }

    public Page<DeviceData> findByPageAndDescById(int pageNumber, int pageSize) {
        // PageRequest.of takes a zero-based page number and rejects a negative page or a page size
        // below one.
        final Pageable pageable = PageRequest.of(pageNumber,pageSize,Sort.by(Sort.Direction.DESC, "id"));
        final Page<DeviceData> result = repo.findAll(pageable).map(toDomain);
        log.debug("findByPageAndDescById() pageNumber={}, pageSize={}, result={}", pageNumber, pageSize, result);
        return result;
    }

    public Page<DeviceData> findByDeviceIdAndDescById(String deviceId,int pageNumber, int pageSize) {
        final Page<DeviceData> result =
                repo.findByDeviceId(deviceId,
								PageRequest.of(pageNumber,pageSize,Sort.by(Sort.Direction.DESC, "id")))
								.map(toDomain);
        log.debug("findByDeviceId() deviceId={}, pageNumber={}, pageSize={}, result={}",
                deviceId, pageNumber, pageSize,result);
        return result;
    }

    public DeviceData updateDeviceData(VerifyReceiptResult verifyReceiptResult) {
        log.debug("updateDeviceData() VerifyReceiptResult={}", verifyReceiptResult);
        // The index value and clearance order pair selects the record; if none exists the method
        // returns null without saving.
        final Optional<DeviceDataEntity> dataEntity = repo.findByIndexValueAndClearanceOrder(
                verifyReceiptResult.getIndexValue(), verifyReceiptResult.getClearanceOrder());
        DeviceData result = null;
        if (dataEntity.isPresent()) {
        		DeviceDataEntity entity = dataEntity.get();
        		String firstStatus = entity.getStatus();
            // checkStatus combines the stored status with the incoming one; a null result means
            // the record is left untouched and null is returned.
            String status = DeviceDataUtil.checkStatus(firstStatus, verifyReceiptResult.getStatus());
            if (Objects.nonNull(status)) {
	            entity.setStatus(status);
	            // The comparison ignores case, and any status other than VERIFY_OK, including
	            // other success-like values, sets the ERROR result.
	            if (StringUtils.equalsIgnoreCase(status, DeviceDataStatus.VERIFY_OK.name())) {
	                entity.setVerificationResult(DeviceData.VerificationResult.OK);
	            } else {
	                entity.setVerificationResult(DeviceData.VerificationResult.ERROR);
	            }
	            final DeviceDataEntity deviceDataEntity = repo.save(entity);
	            result = toDomain.apply(deviceDataEntity);
            }
        }
        log.debug("updateDeviceData() result={}", result);
        return result;
    }

    public DeviceData findByClearanceOrderAndIndexValue(long clearanceOrder, String indexValue) {
        log.debug("findByClearanceOrderAndIndexValue() clearanceOrder={}, indexValue={}", clearanceOrder, indexValue);
        final Optional<DeviceDataEntity> deviceDataEntity = repo.findByIndexValueAndClearanceOrder(indexValue, clearanceOrder);
        // Returns null, not an empty Optional, when no record matches.
        return deviceDataEntity.map(toDomain).orElse(null);
    }

    public Long countBySpecification(@NonNull final Specification<DeviceDataEntity> specification) {
        log.debug("countAllByDeviceId() start");
        final Long count = repo.count(specification);
        log.debug("count={}", count);
        return count;
    }

    public Long countAll() {
        final Long count = repo.count();
        log.debug("countAll() count={}", count);
        return count;
    }

    public Page<DeviceData> findAllTrackerDeviceData(final List<DeviceProfile> deviceProfileList, final int page, final int pageSize) {
        log.debug("findAllTrackerDeviceData() deviceProfileList={}, page={}, pageSize={}", deviceProfileList, page, pageSize);
        final Specification<DeviceDataEntity> specification = (root, criteriaQuery, criteriaBuilder) -> {
            List<Predicate> predicatesList = new ArrayList<>();
            for (DeviceProfile deviceProfile : deviceProfileList) {
                // records with location data from midnight of the device's last update day up to that update
                final LocalDateTime localDateTime = Instant.ofEpochMilli(deviceProfile.getUpdateTime()).atZone(ZoneId.systemDefault()).toLocalDateTime();
                final long fromTimestamp = localDateTime.with(LocalTime.MIDNIGHT)
                                                                .atZone(ZoneId.systemDefault())
                                                                .toInstant()
                                                                .toEpochMilli();
                final Predicate predicateDeviceId = criteriaBuilder.equal(root.get("deviceId"), deviceProfile.getId());
                final Predicate predicateLastDay = criteriaBuilder.between(root.get("timestamp"), fromTimestamp, deviceProfile.getUpdateTime());
                // Both LIKE patterns must match the cmd text, so only rows whose command mentions
                // both latitude and longitude are returned.
                final Predicate predicateLatitude = criteriaBuilder.like(root.get("cmd"), "%latitude%");
                final Predicate predicateLongitude = criteriaBuilder.like(root.get("cmd"), "%longitude%");
                final Predicate predicate = criteriaBuilder.and(predicateDeviceId, predicateLastDay, predicateLatitude, predicateLongitude);
                predicatesList.add(predicate);
            }
            Predicate[] predicates = new Predicate[predicatesList.size()];
            // With an empty profile list the OR has no terms, which JPA treats as false, so the
            // page is empty.
            return criteriaBuilder.or(predicatesList.toArray(predicates));
        };
        final PageRequest pageRequest = PageRequest.of(page, pageSize, Sort.by(Sort.Direction.DESC, "id"));
        final Page<DeviceData> deviceDataList = repo.findAll(specification, pageRequest).map(toDomain);
        log.debug("findAllTrackerDeviceData() deviceDataList={}", deviceDataList);
        return deviceDataList;
    }

    public Page<DeviceData> findByDeviceDataQueryAndSpecification(@NonNull final DeviceDataQuery query, @NonNull final Specification<DeviceDataEntity> specification) {
        log.debug("findByDeviceDataQuery start(), query={}", query);
        // getPage() and getPageSize() are unboxed with intValue(), so both must be set on the
        // query; the page number is zero-based.
        final Pageable pageable = PageRequest.of(query.getPage().intValue(), query.getPageSize().intValue(), Sort.by(Sort.Direction.DESC, "id"));
        final Page<DeviceData> deviceDataList = repo.findAll(specification, pageable).map(toDomain);
        // Logs the total match count across all pages, not the size of this page.
        log.debug("deviceDataListSize={}", deviceDataList.getTotalElements());
        return deviceDataList;
    }
}
