/*
 * JPA entity mapping one row of the IMAGE_METADATA table, with Lombok generating accessors,
 * equals, hashCode, toString, a builder and both constructors; JPA uses the no-argument
 * constructor to instantiate rows, while the builder relies on the all-arguments one.
 */
package com.synelia.dashboard.image.entity;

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
@Table(name = "IMAGE_METADATA")
@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ImageMetadataEntity {
	/**
	 * Left null when building a new entity; the database fills it on insert through an identity
	 * column, so the value is known only after persisting.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	Long id;

	@Column(name = "CLEARANCE_ORDER", nullable = false)
	Long clearanceOrder;

	@Column(name = "INDEX_VALUE", nullable = false)
	String indexValue;

	@Column(name = "INDEX_VALUE_KEY", nullable = false)
	String indexValueKey;

	@Column(name = "VERIFY_STATUS", nullable = false)
	String verifyStatus;

	@Column(name = "CMD", nullable = false)
	String cmd;

	@Column(name = "ORIGINAL_BINARY_FILE_NAME", nullable = false)
	String originalBinaryFileName;

	@Column(name = "SAVING_METHOD", nullable = false)
	String savingMethod;

	@Column(name = "BINARY_FILE_URL", nullable = false)
	String binaryFileUrl;

	/**
	 * Unlike every other mapped column here, declared nullable, so this URL may be absent; the
	 * rest are declared NOT NULL.
	 */
	@Column(name = "SPO_SERVER_URL", nullable = true)
	String spoServerUrl;

	@Column(name = "BINARY_FILE_HASH", nullable = false)
	String binaryFileHash;

	@Column(name = "BINARY_FILE_SIZE", nullable = false)
	Long binaryFileSize;

	@Column(name = "THUMBNAIL_PATH", nullable = false)
	String thumbnailPath;

	@Column(name = "THUMBNAIL_URL", nullable = false)
	String thumbnailUrl;

	@Column(name = "THUMBNAIL_SIZE", nullable = false)
	Long thumbnailSize;

	@Column(name = "CREATE_TIME", nullable = false)
	Long createTime;

}
