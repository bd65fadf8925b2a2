/*
 * Triggers ForecastPowerUltraShortTermOneService.executeForecast() on a repeating schedule,
 * keeping no state and adding no logic of its own around the call.
 */
package com.evravex.ipfcst.console.job;

import com.evravex.ipfcst.console.service.ForecastPowerUltraShortTermOneService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
@EnableScheduling
public class ForecastPowerUltraShortTermOneJob {

    @Autowired
    private ForecastPowerUltraShortTermOneService forecastPowerUltraShortTermOneService;

    /**
     * Measured from the end of the previous run: 60 * 1000 ms, so runs of this method never
     * overlap and a slow forecast delays the next.
     */
    @Scheduled(fixedDelay = 60 * 1000)
    public void executeForecast() {
        this.forecastPowerUltraShortTermOneService.executeForecast();
    }
}
