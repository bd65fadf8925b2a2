/*
 * Starts the monitor service as a Spring Cloud application with scheduling enabled, so any
 * @Scheduled methods in the context are run by Spring's scheduler.
 */
package com.evravex.ipfcst.monitor;

import org.springframework.boot.SpringApplication;
import org.springframework.cloud.client.SpringCloudApplication;
import org.springframework.scheduling.annotation.EnableScheduling;

@EnableScheduling
@SpringCloudApplication
public class IpfcstMonitorApplication {

    public static void main(String[] args) {
        SpringApplication.run(IpfcstMonitorApplication.class, args);
    }

}
