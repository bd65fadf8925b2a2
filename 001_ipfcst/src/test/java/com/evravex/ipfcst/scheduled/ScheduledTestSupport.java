package com.evravex.ipfcst.scheduled;

import com.evravex.ipfcst.ConsoleTestSupport;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.console.service.ElectricFieldService;

import java.time.LocalTime;

import org.springframework.beans.factory.annotation.Autowired;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

/** The station the jobs read (entered over /electricField when the shared context has none). */
abstract class ScheduledTestSupport extends ConsoleTestSupport {

    static final long MIN15 = 900000L, DAY = 86400000L;

    @Autowired
    ElectricFieldService electricFieldService;

    ElectricField station() throws Exception {
        if (electricFieldService.get() == null) {
            mvc.perform(put("/electricField/").header("Authorization", login()).contentType("application/json")
                    .content("{\"stationCode\":\"SCHEDULED\",\"name\":\"scheduled\",\"stationStatusEnum\":\"E1\",\"electricFieldTypeEnum\":\"E1\","
                            + "\"provinceEnum\":\"E12\",\"capacity\":50,\"longitude\":117.2,\"latitude\":39.1}"));
        }
        return electricFieldService.get();
    }

    /** Keeps a direct call clear of the console's own runs of the same job at second 0 of each minute. */
    static void clearOfMinuteStart() throws InterruptedException {
        int s = LocalTime.now().getSecond();
        if (s > 50 || s < 3) {
            Thread.sleep(((63 - s) % 60) * 1000L);
        }
    }
}
