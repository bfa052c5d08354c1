/*
 * Maps one row of the VERIFY_CLEARANCE_DATA_RESULT table as a JPA entity: a clearance order and
 * index value, an overall pass flag, an optional status, a timestamp and a set of boolean check
 * flags.
 */
package com.synelia.dashboard.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@Table(name = "VERIFY_CLEARANCE_DATA_RESULT")
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class VerifyReceiptResultEntity {

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  Long id;

  @Column(name = "CLEARANCE_ORDER", nullable = false)
  Long clearanceOrder;

  @Column(name = "INDEX_VALUE", nullable = false)
  String indexValue;

  /**
   * Primitive boolean columns fall back to false when the Lombok builder leaves them unset, so a
   * builder that sets only pass stores false for every check flag.
   */
  @Column(name = "PASS", nullable = false)
  boolean pass;
  
  /**
   * The only column that may be null.
   */
  @Column(name = "STATUS", nullable = true)
  String status;

  /**
   * Boxed Long, so omitting it from the builder leaves null, which conflicts with this non-null
   * column.
   */
  @Column(name = "TIMESTAMP", nullable = false)
  Long timestamp;

  @Column(name = "MERKLE_PROOF_SIGNATURE_OK", nullable = false)
  boolean merkleproofSignatureOk;

  @Column(name = "RECEIPT_SIGNATURE_OK", nullable = false)
  boolean receiptSignatureOk;

  @Column(name = "SIGNATURE_OK", nullable = false)
  boolean signatureOk;

  @Column(name = "CLEARANCE_ORDER_OK", nullable = false)
  boolean clearanceOrderOk;

  @Column(name = "PB_PAIR_OK", nullable = false)
  boolean pbPairOk;

  @Column(name = "SLICE_Ok", nullable = false)
  boolean sliceOk;

  @Column(name = "CLEARANCE_RECORD_ROOT_HASH_OK", nullable = false)
  boolean clearanceRecordRootHashOk;

}
