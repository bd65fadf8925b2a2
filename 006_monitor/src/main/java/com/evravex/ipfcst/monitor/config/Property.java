package com.evravex.ipfcst.monitor.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.PropertySource;
import org.springframework.stereotype.Component;

/**
 * Monitor settings (prefix "monitor" in application.yml): the login user, the build version and
 * the work folder that holds ipfcst-lib/version.
 */
@Data
@Component
@ConfigurationProperties(prefix = "monitor")
@PropertySource(value = "classpath:META-INF/build-info.properties", ignoreResourceNotFound = true)
public class Property {

    private String username;

    private String password;

    private String version;

    private String basePath;
}
