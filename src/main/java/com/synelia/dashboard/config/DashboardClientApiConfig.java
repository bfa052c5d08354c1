/*
 * Holds the SPO server URL and contract address, with a Lombok builder and accessors, an all-field
 * constructor and an empty one that leaves both null.
 */
package com.synelia.dashboard.config;

import lombok.Builder;
import lombok.Data;
import lombok.ToString;

@Data
@Builder
@ToString
public class DashboardClientApiConfig {
    String spoServerUrl;

    String contractAddress;

    public DashboardClientApiConfig(String spoServerUrl, String contractAddress) {
        this.spoServerUrl = spoServerUrl;
        this.contractAddress = contractAddress;
    }

    public DashboardClientApiConfig() {

    }

}
