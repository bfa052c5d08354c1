/*
 * Four fixed states for the Ethereum network, from normal through error.
 */
package com.synelia.dashboard.constants;

public  enum EthereumStatus {
    ETHEREUM_NORMAL,
    ETHEREUM_CONGESTION,
    ETHEREUM_BLOCK,
    ETHEREUM_ERROR;
}
