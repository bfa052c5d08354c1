/*
 * Holds two Azure Storage settings, connectionStringEnv and containerName, with a Lombok builder,
 * getters and setters, an all-field constructor and an empty one.
 */
package com.synelia.dashboard.config;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class AzureStorageConfig {

    String connectionStringEnv;

    String containerName;

    public AzureStorageConfig(String connectionStringEnv, String containerName) {
        this.connectionStringEnv = connectionStringEnv;
        this.containerName = containerName;
    }

    /**
     * The empty constructor leaves both fields null.
     */
    public AzureStorageConfig() {

    }

    // connectionStringEnv is left out of the string form
    @Override
    public String toString() {
        return "AzureStorageConfig(containerName=" + this.getContainerName() + ")";
    }

}
