/*
 * Starts the report program as a Spring Boot application, scanning components from this package
 * down.
 */
package com.evravex.ipfcst;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class IpfcstReportApplication {

    public static void main(String[] args) {
        SpringApplication.run(IpfcstReportApplication.class, args);
    }

}
