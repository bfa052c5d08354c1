/*
 * Stores receipt verification results, found and deleted by their clearance order and index value.
 */
package com.synelia.dashboard.repo;

import com.synelia.dashboard.entity.VerifyReceiptResultEntity;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;

public interface VerifyReceiptResultRepo extends
    JpaRepository<VerifyReceiptResultEntity, Long> {

  Optional<VerifyReceiptResultEntity> findByClearanceOrderAndIndexValue(
      Long clearanceOrder, String indexValue);

  /**
   * Returns the number of rows deleted.
   */
  Long deleteByClearanceOrderAndIndexValue(Long clearanceOrder, String indexValue);
}
