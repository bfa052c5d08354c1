/*
 * Maps one row of the DEVICE_DATA table to a JPA entity, with Lombok generating accessors,
 * constructors, a builder, equals, hashCode and toString; every column except the verification
 * result must be non-null.
 */
package com.synelia.dashboard.entity;

import com.synelia.dashboard.domain.DeviceData;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "DEVICE_DATA")
@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class DeviceDataEntity {
	/**
	 * The database assigns this key on insert, so it stays null on a new or built instance until
	 * persisted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	Long id;

	@Column(name = "CLEARANCE_ORDER", unique = false, nullable = false)
	Long clearanceOrder;

	@Column(name = "INDEX_VALUE", unique = false, nullable = false)
	String indexValue;

	@Column(name = "STATUS", unique = false, nullable = false)
	String status;

	@Column(name = "DEVICE_ID", unique = false, nullable = false)
	String deviceId;

	@Column(name = "TIMESTAMP", unique = false, nullable = false)
	Long timestamp;

	@Column(name = "CMD", unique = false, nullable = false)
	String cmd;

	/**
	 * The only column that may hold null.
	 */
	@Column(name = "VERIFICATION_RESULT", unique = false, nullable = true)
	DeviceData.VerificationResult verificationResult;
}
