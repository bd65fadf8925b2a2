/*
 * Calls DeleteUploadLogService.executeDelete() once a day at 03:11:00. The "?" in the cron's
 * day-of-week field leaves the weekday unrestricted, so the job fires every day, and the deletion
 * logic itself lives in the service.
 */
package com.evravex.ipfcst.console.job;

import com.evravex.ipfcst.console.service.DeleteUploadLogService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
@EnableScheduling
public class DeleteUploadLogJob {

    @Autowired
    private DeleteUploadLogService deleteUploadLogService;

    @Scheduled(cron = "0 11 3 * * ?")
    public void executeForecast() {
        this.deleteUploadLogService.executeDelete();
    }
}
