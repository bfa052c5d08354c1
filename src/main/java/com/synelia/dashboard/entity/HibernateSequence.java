/*
 * Maps the HIBERNATE_SEQUENCES table, where each row stores a NEXT_VAL number under a sequence
 * name; Lombok generates its accessors, constructors and builder.
 */
package com.synelia.dashboard.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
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
@Table(name = "HIBERNATE_SEQUENCES")
@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class HibernateSequence implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The name is the primary key, capped at 100 characters, so there is one row per name.
	 */
	@Id
	@Column(name = "SEQUENCE_NAME", unique = true, nullable = false, length = 100)
	private String sequenceName;

	@Column(name = "NEXT_VAL", nullable = false)
	private Long nextVal;

}
