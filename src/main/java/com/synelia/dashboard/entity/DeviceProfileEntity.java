/*
 * Maps one row of the DEVICE_PROFILE table, keyed by the device id.
 */
package com.synelia.dashboard.entity;

import com.synelia.dashboard.constants.DeviceCategory;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * One row per device. DEVICE_ID is the primary key, so saving an entity with an existing id
 * targets that same row.
 */
@Entity
@Table(name = "DEVICE_PROFILE")
@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class DeviceProfileEntity {
	@Id
	@Column(name = "DEVICE_ID")
	String deviceId;

	@Column(name = "NAME")
	String name;

	/**
	 * The category is stored as the enum constant's name, so renaming a DeviceCategory constant
	 * leaves existing rows unreadable.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "CATEGORY")
	DeviceCategory category;

	@Column(name = "HARDWARE_TYPE")
	String hardwareType;

	@Column(name = "UPDATE_TIME")
	Long updateTime;

	@Column(name = "STATUS")
	String status;
}
