/*
 * Stores objection records and finds one by clearance order and index value, with an empty
 * Optional when none matches.
 */
package com.synelia.dashboard.repo;

import com.synelia.dashboard.entity.ObjectionRecordEntity;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ObjectionRepo extends JpaRepository<ObjectionRecordEntity, Long> {

  Optional<ObjectionRecordEntity> findByClearanceOrderAndIndexValue(Long clearanceOrder,
                                                                    String indexValue);
}
