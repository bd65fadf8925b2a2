/*
 * Repeatedly runs ForecastPowerUltraShortTermService.executeForecast(). With fixedDelay, the next
 * run starts 60,000 ms (one minute) after the previous one ends, so runs of this method never
 * overlap and a slow forecast pushes the next one back.
 */
package com.evravex.ipfcst.console.job;

import com.evravex.ipfcst.console.service.ForecastPowerUltraShortTermService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
@EnableScheduling
public class ForecastPowerUltraShortTermJob {

    @Autowired
    private ForecastPowerUltraShortTermService forecastPowerUltraShortTermService;

    @Scheduled(fixedDelay = 60 * 1000)
    public void executeForecast() {
        this.forecastPowerUltraShortTermService.executeForecast();
    }
}
