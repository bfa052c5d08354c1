/*
 * Maintains stored device profiles and keeps the per-category device counts held by
 * DeviceCategoryCountService in step with them. Incoming device data registers or refreshes a
 * profile as Online, and a device seen for the first time gets its id as name and the OTHER
 * category. Edited profiles are written by trying an update and falling back to an insert. The
 * update moves a count from the old category to the new one, and the insert adds one to the new
 * category. Reads map repository entities to domain objects through DeviceProfileUtil.
 */
package com.synelia.dashboard.service;

import static lombok.AccessLevel.PRIVATE;

import com.synelia.dashboard.constants.DeviceCategory;
import com.synelia.dashboard.domain.DeviceData;
import com.synelia.dashboard.domain.DeviceProfile;
import com.synelia.dashboard.entity.DeviceProfileEntity;
import com.synelia.dashboard.repo.DeviceProfileRepo;
import com.synelia.dashboard.util.DeviceProfileUtil;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.NonNull;
import lombok.ToString;
import lombok.experimental.FieldDefaults;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Service
@Slf4j
@FieldDefaults(level = PRIVATE,makeFinal = true)
@ToString
public class DeviceProfileService {

    DeviceProfileRepo repo;

    DeviceCategoryCountService deviceCategoryCountService;

    public DeviceProfileService(
            @NonNull final DeviceProfileRepo repo,
            @NonNull final DeviceCategoryCountService deviceCategoryCountService
    ){
        this.repo = repo;
        this.deviceCategoryCountService = deviceCategoryCountService;
        log.info("new instance={}", this);
    }

    /**
     * Status and updateTime always come from the incoming data (Online, plus the data timestamp).
     * An existing device keeps its stored name, category and hardware type, so the category count
     * changes only when the device is first seen, adding one under OTHER.
     */
    public DeviceProfile saveOrUpdateDeviceProfile(final DeviceData data){
        DeviceProfile.DeviceProfileBuilder deviceProfileBuilder = DeviceProfile.builder().id(data.getDeviceId()).updateTime(data.getTimestamp())
                .status("Online");
        Optional<DeviceProfileEntity> deviceProfileEntityOpt = repo.findById(data.getDeviceId());
        if(deviceProfileEntityOpt.isPresent()) {
            DeviceProfileEntity deviceProfileEntity = deviceProfileEntityOpt.get();
            deviceProfileBuilder  =  deviceProfileBuilder.name(deviceProfileEntity.getName());
            deviceProfileBuilder = deviceProfileBuilder.category(deviceProfileEntity.getCategory());
            deviceProfileBuilder = deviceProfileBuilder.hardwareType(deviceProfileEntity.getHardwareType());

        }else {
            deviceProfileBuilder  =  deviceProfileBuilder.name(data.getDeviceId());
            deviceProfileBuilder = deviceProfileBuilder.category(DeviceCategory.OTHER);
            deviceCategoryCountService.incrementDeviceCategoryCount(DeviceCategory.OTHER);

        }
        DeviceProfile deviceProfile = deviceProfileBuilder.build();
        DeviceProfileEntity entity = repo.save(DeviceProfileUtil.toEntity(deviceProfile));
        log.info("saveOrUpdateDeviceProfile() domain={}, document={}",deviceProfile,entity);
        return DeviceProfileUtil.toDomain(entity);
	}

	/**
	 * A null from updateDeviceProfile means no stored entity has this id, which is the cue to
	 * insert instead. Either way the category counts get a single adjusting call.
	 */
	public DeviceProfile saveOrUpdateDeviceProfile(final DeviceProfile deviceProfile) {
		DeviceProfile updateResult = updateDeviceProfile(deviceProfile);
		if(updateResult==null) {
			updateResult = saveDeviceProfile(deviceProfile);
		}
		log.info("saveOrUpdateDeviceProfile() result={}", updateResult);
		return updateResult;
	}

	public DeviceProfile updateDeviceProfile(final DeviceProfile deviceProfile) {
		Optional<DeviceProfileEntity> deviceProfileEntityOpt = repo.findById(deviceProfile.getId());
		DeviceProfile result = null;
		if (deviceProfileEntityOpt.isPresent()) {
			DeviceProfileEntity deviceProfileEntity = deviceProfileEntityOpt.get();
			
			// The count must move from the stored category to the requested one before the fields
			// are overwritten, because the old category is gone once setCategory runs. A false
			// result is only logged and the save still goes ahead.
			boolean updateResult = deviceCategoryCountService.updateDeviceCategoryCount(deviceProfileEntity.getCategory(), deviceProfile.getCategory());
			if (!updateResult) {
				log.warn("saveOrUpdateDeviceProfile() update cache fail");
			}

			// updateTime on the stored entity is left unchanged on this path, unlike
			// saveDeviceProfile, which stamps the current time.
			deviceProfileEntity.setName(deviceProfile.getName());
			deviceProfileEntity.setCategory(deviceProfile.getCategory());
			deviceProfileEntity.setHardwareType(deviceProfile.getHardwareType());
			deviceProfileEntity.setStatus(deviceProfile.getStatus());
			
			DeviceProfileEntity saveEntity = repo.save(deviceProfileEntity);
			log.info("updateDeviceProfile() saveEntity={}", saveEntity);
			result = DeviceProfileUtil.toDomain(saveEntity);
			
		} 

		log.info("updateDeviceProfile() result={}", result);
		return result;
	}
	
	/**
	 * Inserts without checking for an existing entity. It stamps updateTime with the current clock
	 * in milliseconds and adds one to the profile's category count, so calling it for a stored id
	 * would count that device twice.
	 */
	public DeviceProfile saveDeviceProfile(final DeviceProfile deviceProfile) {
		DeviceProfile result = null;

		DeviceProfileEntity deviceProfileEntity = DeviceProfileEntity.builder()
				.deviceId(deviceProfile.getId())
				.name(deviceProfile.getName())
				.category(deviceProfile.getCategory())
				.hardwareType(deviceProfile.getHardwareType())
				.updateTime(System.currentTimeMillis())
				.status(deviceProfile.getStatus())
				.build();
		
		boolean updateResult = deviceCategoryCountService.incrementDeviceCategoryCount(deviceProfile.getCategory());
		if (!updateResult) {
			log.warn("saveOrUpdateDeviceProfile() update cache fail");
		}

		DeviceProfileEntity saveEntity = repo.save(deviceProfileEntity);
		log.info("updateDeviceProfile() saveEntity={}", saveEntity);
		result = DeviceProfileUtil.toDomain(saveEntity);

		return result;
	}

	/**
	 * Returns an empty Optional when no entity has this id.
	 */
	public Optional<DeviceProfile> findByDeviceId(String deviceId){
        Optional<DeviceProfileEntity> deviceProfileEntityOpt = repo.findById(deviceId);
        return deviceProfileEntityOpt.map(DeviceProfileUtil::toDomain);
    }

    public List<DeviceProfile> findAll() {
        return repo.findAll()
                .stream()
                .map(DeviceProfileUtil::toDomain)
                .collect(Collectors.toList());
    }

    /**
     * This is the repository's own row count, taken independently of the cached category counts.
     */
    public long countAll(){
    	return repo.count();
    }
}
