/*
 * Lombok-generated data holder with a builder: a status string, a BigInteger gas limit, and Long
 * gas price and balance.
 */
package com.synelia.dashboard.domain;

import java.math.BigInteger;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder

public class EthereumStatusAndGasUsage {
    String status;
    BigInteger gasLimit;
    Long gasPrice;
    Long balanceInEther;
}
