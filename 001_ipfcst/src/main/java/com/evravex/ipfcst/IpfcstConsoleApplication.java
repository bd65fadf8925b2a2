/*
 * Boots the Spring application with caching and JPA auditing switched on, and provides the auditor
 * name that auditing writes into creator and last-modifier fields, read from the security context
 * of the current thread.
 */
package com.evravex.ipfcst;

import java.util.Optional;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.context.annotation.Bean;
import org.springframework.data.domain.AuditorAware;
import org.springframework.data.jpa.repository.config.EnableJpaAuditing;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * 场站控制台（001_ipfcst）启动类
 */
@EnableCaching
@EnableJpaAuditing
@SpringBootApplication
public class IpfcstConsoleApplication {

    public static void main(String[] args) {
        SpringApplication.run(IpfcstConsoleApplication.class, args);
    }

    /**
     * creator/lastModifier：当前登录用户，定时任务为 BaseJob 设置的 "quartzJob"
     */
    @Bean
    public AuditorAware<String> auditorAware() {
        // Yields an empty Optional when the thread's context holds no Authentication, so no
        // auditor name is supplied; otherwise it yields the principal's name.
        return () -> Optional.ofNullable(SecurityContextHolder.getContext().getAuthentication()).map(Authentication::getName);
    }
}
