package com.evravex.ipfcst.common.data;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.data.jpa.repository.config.EnableJpaAuditing;

/**
 * Test-only program: 004's entities, repositories and services as an application loads them.
 */
@SpringBootApplication
@EnableJpaAuditing
public class DataTestApplication {
}
