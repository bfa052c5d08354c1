/*
 * Lombok-generated data holder for one filter condition: a column name, an operator string and two
 * string operand values.
 */
package com.synelia.dashboard.domain;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class FilterOption {
    String columnName;
    String operator;
    String value1;
    String value2;
}
