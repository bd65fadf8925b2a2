/*
 * Drives the Quartz job screens through MockMvc and checks each effect on the autowired Scheduler
 * directly. One test runs the steps in a fixed order. It adds a demo job whose simple trigger must
 * fire, then pauses and resumes it by sending its row back with another jobState. It then runs the
 * init script and checks that each row it adds is running under a matching cron trigger, and
 * finally deletes every row it made. The auth field is set first and is read by call on each
 * request.
 */
package com.evravex.ipfcst.console;

import com.evravex.ipfcst.ConsoleTestSupport;
import com.evravex.ipfcst.console.service.ElectricFieldService;
import com.jayway.jsonpath.JsonPath;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.quartz.CronTrigger;
import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;
import org.quartz.Trigger;
import org.quartz.TriggerKey;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;

/**
 * Quartz rows over /quartzs and /initJobClasses: scheduled in the JDBC store, fired, paused, resumed, loaded by script.
 */
class QuartzJobsTest extends ConsoleTestSupport {

    @Autowired Scheduler scheduler;
    @Autowired ElectricFieldService electricFieldService;

    String auth;

    @Test
    void demoJobRowFiresPausesResumesAndScriptRowsAreScheduled() throws Exception {
        // Login must come first because call attaches auth to every request; a station is added
        // only when the service reports none.
        auth = login();
        if (electricFieldService.get() == null) {
            call(put("/electricField/"), "{\"stationCode\":\"QUARTZ\",\"name\":\"quartz\",\"stationStatusEnum\":\"E1\",\"electricFieldTypeEnum\":\"E1\","
                    + "\"provinceEnum\":\"E65\",\"capacity\":100}");
        }
        // startTime is the current time in epoch milliseconds; the row names DemoJob as the class
        // to run.
        String demo = "{\"jobName\":\"demo-job\",\"jobType\":\"demo\",\"executeClass\":\"com.evravex.ipfcst.console.job.DemoJob\","
                + "\"cronExpression\":\"1\",\"startTime\":" + System.currentTimeMillis() + ",\"jobState\":\"正常\"}";
        assertThat(call(post("/quartzs"), demo)).contains("添加成功！");
        // A second row that differs from the first only in jobName still gets the refusal message,
        // so the check is not on the name alone.
        assertThat(call(post("/quartzs"), demo.replace("demo-job", "demo-job2"))).contains("添加失败，任务已存在！");
        // no space: an interval in seconds
        Trigger trigger = scheduler.getTrigger(TriggerKey.triggerKey("demo-job"));
        // The cronExpression value 1 yields a repeat interval of 1000 ms.
        assertThat(((SimpleTrigger) trigger).getRepeatInterval()).isEqualTo(1000L);
        long until = System.currentTimeMillis() + 90000;
        // Polls every 500 ms for up to 90 s until the trigger has fired once; the trigger is
        // fetched again each round because the instance held above is not updated after firing.
        while (scheduler.getTrigger(trigger.getKey()).getPreviousFireTime() == null && System.currentTimeMillis() < until) {
            Thread.sleep(500);
        }
        assertThat(scheduler.getTrigger(trigger.getKey()).getPreviousFireTime()).isNotNull();

        // Reads the first row of the listing queried with demo-job; its laetFireTime, under that
        // spelling, must be set once the trigger has fired.
        Map<String, Object> row = JsonPath.read(call(get("/quartzs/1/10/demo-job/1"), null), "$.data.emps[0]");
        assertThat(row.get("laetFireTime")).isNotNull();
        // The whole row is sent back with only jobState changed: 暂停 pauses the trigger and 正常 on
        // the next call lifts the pause.
        call(put("/quartzs"), JsonPath.parse(row).set("$.jobState", "暂停").jsonString());
        assertThat(scheduler.getTriggerState(trigger.getKey())).isEqualTo(Trigger.TriggerState.PAUSED);
        call(put("/quartzs"), JsonPath.parse(row).set("$.jobState", "正常").jsonString());
        assertThat(scheduler.getTriggerState(trigger.getKey())).isNotEqualTo(Trigger.TriggerState.PAUSED);

        // Ids taken before the init script runs, so the rows it adds can be told apart from
        // existing ones.
        List<Integer> before = JsonPath.read(call(get("/quartzs/1/1000/1/1"), null), "$.data.emps[*].id");
        assertThat(call(get("/initJobClasses/initJob"), null)).contains("初始化成功！");
        List<Map<String, Object>> rows = JsonPath.read(call(get("/quartzs/1/1000/1/1"), null), "$.data.emps");
        List<Integer> added = new ArrayList<>();
        for (Map<String, Object> r : rows) {
            if (!before.contains(r.get("id"))) {
                assertThat(r.get("jobState")).as((String) r.get("jobName")).isEqualTo("正常");
                added.add((Integer) r.get("id"));
                // a space: a cron expression
                Trigger t = scheduler.getTrigger(TriggerKey.triggerKey((String) r.get("jobName")));
                assertThat(((CronTrigger) t).getCronExpression()).isEqualTo(r.get("cronExpression"));
            }
        }
        assertThat(added).isNotEmpty();
        // a row saved after the script's rows takes a free id
        assertThat(call(post("/quartzs"), demo.replace("demo-job", "demo-line").replace("console.job.DemoJob", "fileupload.job.MakeCdqUploadLineJob")))
                .contains("添加成功！");
        List<Integer> mine = JsonPath.read(call(get("/quartzs/1/1000/demo-/1"), null), "$.data.emps[*].id");
        added.addAll(mine);
        // List.toString gives for example [5, 6, 7], and stripping brackets and spaces leaves
        // 5,6,7 for the delete path.
        assertThat(call(delete("/quartzs/delete/" + added.toString().replaceAll("[\\[\\] ]", "")), null)).contains("删除成功!");
        // Deleting the demo row also removes its trigger from the scheduler.
        assertThat(scheduler.checkExists(trigger.getKey())).isFalse();
    }

    /**
     * Sends json as the body only when it is not null; the reply is decoded as UTF-8 so the
     * Chinese messages compare correctly.
     */
    private String call(MockHttpServletRequestBuilder request, String json) throws Exception {
        request.header("Authorization", auth);
        if (json != null) {
            request.contentType("application/json").content(json);
        }
        return mvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
    }
}
