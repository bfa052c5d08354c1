/*
 * Puts the Ethereum status and gas usage on a page's model; a status that cannot be had shows as
 * ETHEREUM_ERROR, as on the status API.
 */
package com.synelia.dashboard.web.util;

import com.synelia.dashboard.constants.EthereumStatus;
import com.synelia.dashboard.domain.EthereumStatusAndGasUsage;
import com.synelia.dashboard.service.EthereumStatusService;

import lombok.NonNull;

import org.springframework.ui.Model;

public final class EthereumStatusUtil {

    public static void addEthereumStatusAttributes(@NonNull final Model model, @NonNull final EthereumStatusService ethereumStatusService) {
        final EthereumStatusAndGasUsage ethereumStatusAndGasUsage = ethereumStatusService.obtainEthereumStatusAndGasUsage();
        model.addAttribute("ethereumStatusAndGasUsage", ethereumStatusAndGasUsage);
        model.addAttribute("ethereumStatus", ethereumStatusAndGasUsage == null ? EthereumStatus.ETHEREUM_ERROR.name() : ethereumStatusAndGasUsage.getStatus());
    }

    private EthereumStatusUtil() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
