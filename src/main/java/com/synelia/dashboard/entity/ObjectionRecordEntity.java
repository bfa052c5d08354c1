/*
 * Maps one row of the OBJECTION_RECORD table as a JPA entity, with Lombok generating accessors,
 * equals/hashCode, a builder and both constructors.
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

@Data
@Entity
@Table(name = "OBJECTION_RECORD")
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class ObjectionRecordEntity {

  /**
   * Left null on new instances; the database identity column assigns it on insert.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  Long id;

  /**
   * Each column below is non-null but not unique, so several rows may share a sender, receipt hash
   * or index value.
   */
  @Column(name = "MESSAGE_SENDER", unique = false, nullable = false)
  String messageSender;

  @Column(name = "RECEIPT_HASH", unique = false, nullable = false)
  String receiptHash;

  @Column(name = "INDEX_VALUE", unique = false, nullable = false)
  String indexValue;

  @Column(name = "CLEARANCE_ORDER", unique = false, nullable = false)
  Long clearanceOrder;

  @Column(name = "OBJECTION_RESULT", unique = false, nullable = false)
  String objectionResult;

  @Column(name = "TX_HASH", unique = false, nullable = false)
  String txHash;

}
