/*
 * Spring Data repository for image metadata rows keyed by id; the query methods are derived from
 * their names, so a findFirst lookup yields one match or null.
 */
package com.synelia.dashboard.image.repo;

import com.synelia.dashboard.image.entity.ImageMetadataEntity;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaRepository;

public interface ImageMetadataRepo extends JpaRepository<ImageMetadataEntity, Long> {

	ImageMetadataEntity findFirstByClearanceOrderAndIndexValue(Long clearanceOrder, String indexValue);

	List<ImageMetadataEntity> findAllByClearanceOrderAndIndexValue(Long clearanceOrder, String indexValue);

	/**
	 * Sorting and page bounds come from the Pageable the caller passes.
	 */
	Page<ImageMetadataEntity> findByIndexValueKey(String indexValueKey, Pageable pageable);

}
