/*
 * Starts the Spring Boot dashboard application with scheduled tasks enabled, and registers two
 * beans. One is a startup runner that logs the qualified "dataSource" bean. The other is the
 * DashboardClient, built from the SPO client configuration.
 */
package com.synelia.dashboard;

import com.synelia.dashboard.config.DashboardClientApiConfig;
import com.synelia.dashboard.config.SpoDashboardClientApiConfig;
import com.synelia.dashboard.service.DashboardClient;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.scheduling.annotation.EnableScheduling;

import springfox.documentation.swagger2.annotations.EnableSwagger2;

@SpringBootApplication
@EnableScheduling
@EnableSwagger2
public class DashboardApplication {

    private static final Logger log = LoggerFactory.getLogger(DashboardApplication.class);

    public static void main(String[] args) {
        SpringApplication.run(DashboardApplication.class, args);
    }

    // logs the data source in use and, for Hikari, its pool size at startup
    @Bean
    ApplicationRunner logDataSource(@Qualifier("dataSource") final DataSource dataSource) {
        return (ApplicationArguments args) -> {
            // getConnection() takes a real connection from the data source and hands it back
            // after logging. If none can be obtained, the runner throws and application startup
            // fails.
            try (Connection connection = dataSource.getConnection()) {
                log.info("Use DataSource={}, Connection={}", dataSource, connection);
            }
            // Only Hikari pools have their maximum pool size logged; any other DataSource
            // implementation gets just the first log line.
            if (dataSource instanceof HikariDataSource hikariDataSource) {
                log.info("HikariDataSource MaximumPoolSize={}", hikariDataSource.getMaximumPoolSize());
            }
        };
    }

    @Bean
    DashboardClient dashboardClientService(final SpoDashboardClientApiConfig config) {
        log.debug("dashboardClientService() config={}", config);
        // Only the contract address and the SPO server URL are copied into the client config. The
        // client comes from the static getInstance factory, so how instances are shared is decided
        // by DashboardClient.
        return DashboardClient.getInstance(
                DashboardClientApiConfig.builder().contractAddress(config.getContractAddress())
                        .spoServerUrl(config.getSpoServerUrl()).build());
    }
}
