/*
 * Supplies the default short-term forecast correction bean. Because of the missing-bean condition,
 * any other IForePowerShortTermCorrect bean in the context takes its place.
 */
package com.evravex.ipfcst.common.core.integration.config;

import com.evravex.ipfcst.common.core.integration.correct.dq.CForePowerShortTermCorrect;
import com.evravex.ipfcst.common.core.integration.correct.dq.IForePowerShortTermCorrect;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Integration相关配置信息
 *
 */
@Configuration
public class IntegrationConfig {

    /**
     * This method runs only when no IForePowerShortTermCorrect bean is already registered, and
     * then it returns the no-op default.
     */
    @Bean
    @ConditionalOnMissingBean(IForePowerShortTermCorrect.class)
    public IForePowerShortTermCorrect forePowerShortTermCorrect(){
        return new CForePowerShortTermCorrect();
    }

}
