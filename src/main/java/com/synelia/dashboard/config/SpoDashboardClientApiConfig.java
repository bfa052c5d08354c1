/*
 * Spring creates this component through the no-argument constructor and fills spoServerUrl and
 * contractAddress through the Lombok setters from properties under the spo-dashboard-client-api
 * prefix.
 */
package com.synelia.dashboard.config;

import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;
import org.springframework.validation.annotation.Validated;

@Data
@Builder
@Component
@NotNull
@Validated
@AllArgsConstructor
@NoArgsConstructor
@ConfigurationProperties(prefix = "spo-dashboard-client-api")
@ToString
public class SpoDashboardClientApiConfig {
    String spoServerUrl;

    String contractAddress;
}
