/*
 * Runs the ultra-short-term forecast job, the short-term and ultra-short-term history services,
 * the Quartz upload-line and ultra-short-data jobs and the accuracy job against rows each test
 * saves, then checks what they store or return. Every test first calls station() so the jobs have
 * a station to read. Quartz jobs are built through the bean factory and their execute is called
 * directly. Several tests delete the rows they add in finally blocks, so the shared database is
 * restored even when an assertion fails.
 */
package com.evravex.ipfcst.scheduled;

import com.evravex.ipfcst.calculate.job.AccuracyPassRateCalculateJob;
import com.evravex.ipfcst.calculate.service.CalculateMethod;
import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.abst.AbstractForecastPower;
import com.evravex.ipfcst.common.data.abst.AbstractForecastPowerHis;
import com.evravex.ipfcst.common.data.constant.enums.PredictionModelEnum;
import com.evravex.ipfcst.common.data.constant.enums.ProvinceEnum;
import com.evravex.ipfcst.common.data.entity.AccuracyPassRate;
import com.evravex.ipfcst.common.data.entity.DataLimitation;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTerm;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermHis;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermOne;
import com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTerm;
import com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTermHis;
import com.evravex.ipfcst.common.data.entity.OverhaulPlan;
import com.evravex.ipfcst.common.data.entity.PowerStationStatusData;
import com.evravex.ipfcst.common.data.entity.SysParameter;
import com.evravex.ipfcst.common.data.repository.AccuracyPassRateRepository;
import com.evravex.ipfcst.common.data.repository.DataLimitationRepository;
import com.evravex.ipfcst.common.data.repository.ElectricFieldRepository;
import com.evravex.ipfcst.common.data.repository.ForecastPowerShortTermHisRepository;
import com.evravex.ipfcst.common.data.repository.ForecastPowerShortTermOneRepository;
import com.evravex.ipfcst.common.data.repository.ForecastPowerShortTermRepository;
import com.evravex.ipfcst.common.data.repository.ForecastPowerUltraShortTermHisRepository;
import com.evravex.ipfcst.common.data.repository.ForecastPowerUltraShortTermOneHisRepository;
import com.evravex.ipfcst.common.data.repository.ForecastPowerUltraShortTermRepository;
import com.evravex.ipfcst.common.data.repository.OverhaulPlanRepository;
import com.evravex.ipfcst.common.data.repository.PowerStationStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.SysParameterRepository;
import com.evravex.ipfcst.console.job.ForecastPowerUltraShortTermJob;
import com.evravex.ipfcst.console.service.ForecastPowerShortTermOneService;
import com.evravex.ipfcst.console.service.ForecastPowerShortTermService;
import com.evravex.ipfcst.console.service.ForecastPowerUltraShortTermService;
import com.evravex.ipfcst.fileupload.job.GenerateUltraShortDataJob;
import com.evravex.ipfcst.fileupload.job.MakeCdqOneUploadLineJob;
import com.evravex.ipfcst.fileupload.job.MakeCdqUploadLineJob;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.quartz.JobDataMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * Ultra-short-term generation (the 60 s job and the Quartz line jobs, made as Quartz makes them) and the Quartz
 * accuracy job, over rows entered here.
 */
class ForecastAndAccuracyJobsTest extends ScheduledTestSupport {

    /**
     * Builds fresh instances of the Quartz job classes with their dependencies injected, so
     * execute can be called on them outside a scheduler.
     */
    @Autowired AutowireCapableBeanFactory beans;
    @Autowired ForecastPowerUltraShortTermJob ultraJob;
    @Autowired ForecastPowerUltraShortTermService ultraService;
    @Autowired ForecastPowerShortTermRepository shortTerms;
    @Autowired ForecastPowerShortTermHisRepository shortTermHis;
    @Autowired ForecastPowerUltraShortTermRepository ultras;
    @Autowired ForecastPowerUltraShortTermHisRepository ultraHis;
    @Autowired ForecastPowerUltraShortTermOneHisRepository ultraOneHis;
    @Autowired PowerStationStatusDataRepository statuses;
    @Autowired OverhaulPlanRepository overhauls;
    @Autowired AccuracyPassRateRepository rates;
    @Autowired ElectricFieldRepository stations;
    @Autowired ForecastPowerShortTermService shortTermService;
    @Autowired ForecastPowerShortTermOneService shortTermOneService;
    @Autowired ForecastPowerShortTermOneRepository shortTermsOne;
    @Autowired DataLimitationRepository limits;
    @Autowired SysParameterRepository parameters;

    @Test
    void ultraShortTermFollowsShortTermTimesCoefficientThenLeansToAvailablePower() throws Exception {
        station();
        // The short-term rows run from the start of today to six hours ahead, which covers the
        // five-hour window the ultra-short-term results are read from below.
        long now = System.currentTimeMillis(), from = DateMomentUtil.getDayStartTime(now), to = now + 6 * 3600000L;
        // Removes earlier short-term rows in the range so each 15-minute slot holds only the value
        // 20 written here and the expected 21.00 and 24.00 follow from it.
        shortTerms.deleteAll(shortTerms.findByForecastTimeBetween(from, to));
        List<ForecastPowerShortTerm> dq = new ArrayList<>();
        // The bound is inclusive, so a row is also written at exactly `to` when it falls on the
        // 15-minute grid from `from`.
        for (long t = from; t <= to; t += MIN15) {
            ForecastPowerShortTerm s = new ForecastPowerShortTerm();
            s.setForecastTime(t);
            s.setFpValue(new BigDecimal("20"));
            s.setGenDate(new Date());
            s.setPredictionModelEnum(PredictionModelEnum.E1);
            dq.add(s);
        }
        shortTerms.saveAll(dq);

        // This first run has no fresh real-power record, so the result is the plain short-term
        // value times the coefficient.
        ultraJob.executeForecast();
        // Reads back what the job wrote for the next five hours; the test expects 17 points there.
        List<ForecastPowerUltraShortTerm> made = ultras.findByForecastTimeBetween(now, now + 5 * 3600000L);
        assertThat(made).hasSize(17).allSatisfy(u -> {
            assertThat(u.getFpValue()).isEqualByComparingTo("21.00"); // 20 x CDQ_COE 1.05
            assertThat(u.getPredictionModelEnum()).isEqualTo(PredictionModelEnum.E9);
        });

        // A real-power record just over a minute old, whose available value 30 the second run is
        // expected to blend into every point.
        PowerStationStatusData real = new PowerStationStatusData();
        real.setTime(new Date(now - 61234));
        real.setRealValue(new BigDecimal("29"));
        real.setAbleValue(new BigDecimal("30"));
        real = statuses.save(real);
        // The status row is removed in finally so later runs of the job in the shared context do
        // not pick it up.
        try {
            ultraJob.executeForecast();
            // (30 - 20 + 20) x 0.4 + 20 x 0.6
            assertThat(ultras.findByForecastTimeBetween(now, now + 5 * 3600000L)).hasSize(17)
                    .allSatisfy(u -> assertThat(u.getFpValue()).isEqualByComparingTo("24.00"));
        } finally {
            statuses.delete(real);
        }
    }

    @Test
    void ultraShortTermHistoryIsScaledByOpenCapacityAndTheQuartzJobsFillTheNextFourHours() throws Exception {
        BigDecimal cap = station().getCapacity();
        // Five days ahead at 10:00, with end four quarter-hours later, gives five points: start
        // plus four steps of MIN15.
        long start = DateMomentUtil.getDayStartTime(System.currentTimeMillis()) + 5 * DAY + 10 * 3600000L, end = start + 4 * MIN15;
        List<ForecastPowerUltraShortTerm> list = new ArrayList<>();
        for (long t = start; t <= end; t += MIN15) {
            ForecastPowerUltraShortTerm u = new ForecastPowerUltraShortTerm();
            u.setForecastTime(t);
            u.setFpValue(new BigDecimal("30"));
            u.setGenDate(new Date());
            u.setPredictionModelEnum(PredictionModelEnum.E9);
            list.add(u);
        }
        ultras.saveAll(list);
        // An active plan taking 10 of capacity out from the second point to the end, so the first
        // point is untouched and the last is scaled.
        OverhaulPlan plan = new OverhaulPlan();
        plan.setName("scheduled");
        plan.setStartTime(start + MIN15);
        plan.setEndTime(end);
        plan.setOverhaulCapactity(new BigDecimal("10"));
        plan.setStatus(1);
        plan = overhauls.save(plan);
        try {
            // Builds history rows from the ultra-short-term rows in [start, end]; one row is
            // expected per saved point, five in all.
            List<ForecastPowerUltraShortTermHis> his = ultraService.getForecastPowerUltraShortTerm(start, end);
            assertThat(his).hasSize(5);
            // The first point lies before the plan start, so its available value stays at the
            // forecast 30.
            assertThat(his.get(0).getAbleValue()).isEqualByComparingTo("30");
            // Inside the plan the open capacity is the station capacity less the 10 under
            // overhaul, for example 50 − 10 = 40.
            assertThat(his.get(4).getSuCapacity()).isEqualByComparingTo(cap.subtract(BigDecimal.TEN));
            assertThat(his.get(4).getTheoryValue()).isEqualByComparingTo("30");
            // The available value is the forecast scaled by open over full capacity, rounded half
            // up to two places: with capacity 50, 30 × 40 / 50 = 24.00, while the theory value
            // stays 30.
            assertThat(his.get(4).getAbleValue())
                    .isEqualByComparingTo(new BigDecimal(30).multiply(cap.subtract(BigDecimal.TEN)).divide(cap, 2, BigDecimal.ROUND_HALF_UP));
        } finally {
            overhauls.delete(plan);
        }

        // Marks the time before the jobs run; the history they write is looked for from one
        // quarter-hour after it.
        long next = System.currentTimeMillis();
        // Both line jobs get an empty data map and must report success by returning true.
        assertThat(beans.createBean(MakeCdqUploadLineJob.class).execute(new JobDataMap())).isTrue();
        assertThat(beans.createBean(MakeCdqOneUploadLineJob.class).execute(new JobDataMap())).isTrue();
        // This job is given a null context, so its execute must not read one.
        beans.createBean(GenerateUltraShortDataJob.class).execute(null);
        // From next + 15 minutes to next + 4 hours is 3 h 45 min, which holds at least 15
        // quarter-hour marks wherever next falls, hence at least 15 rows rather than an exact
        // count.
        assertThat(ultraHis.findByForecastTimeBetween(next + MIN15, next + 4 * 3600000L)).hasSizeGreaterThanOrEqualTo(15);
        assertThat(ultraOneHis.findByForecastTimeBetween(next + MIN15, next + 4 * 3600000L)).hasSizeGreaterThanOrEqualTo(15);
    }

    @Test
    void shortTermHistoryClipsThePointAtTheEndOfTheRangeToItsLimit() throws Exception {
        station();
        // Seven days ahead at 10:00, with end two quarter-hours later: three points, at start,
        // start + MIN15 and end.
        long start = DateMomentUtil.getDayStartTime(System.currentTimeMillis()) + 7 * DAY + 10 * 3600000L, end = start + 2 * MIN15;
        List<ForecastPowerShortTerm> dq = new ArrayList<>();
        List<ForecastPowerShortTermOne> dqOne = new ArrayList<>();
        for (long t = start; t <= end; t += MIN15) {
            ForecastPowerShortTerm s = new ForecastPowerShortTerm();
            ForecastPowerShortTermOne one = new ForecastPowerShortTermOne();
            // Both entity types share the fields set here through their common abstract type, so
            // the two services get identical input.
            for (AbstractForecastPower r : List.of(s, one)) {
                r.setForecastTime(t);
                r.setFpValue(new BigDecimal("20"));
                r.setGenDate(new Date());
                r.setPredictionModelEnum(PredictionModelEnum.E1);
            }
            dq.add(s);
            dqOne.add(one);
        }
        shortTerms.saveAll(dq);
        shortTermsOne.saveAll(dqOne);
        // A limit set only at the last point's time, with upper limit 5 below the forecast 20.
        DataLimitation limit = new DataLimitation();
        limit.setLimitTime(end);
        limit.setUpperLimit(new BigDecimal("5"));
        limit = limits.save(limit);
        try {
            // Both short-term services must give the same result: the first two points keep 20 and
            // only the point whose time matches the limit is clipped to 5.
            for (List<? extends AbstractForecastPowerHis> his : List.of(shortTermService.getForecastPowerShortTermHis(start, end),
                    shortTermOneService.getForecastPowerShortTermHis(start, end))) {
                assertThat(his).extracting(h -> h.getTheoryValue().doubleValue()).containsExactly(20.0, 20.0, 5.0);
            }
        } finally {
            // Removes the limit and both sets of forecast rows so later tests over the same days
            // see none of them.
            limits.delete(limit);
            shortTerms.deleteAll(dq);
            shortTermsOne.deleteAll(dqOne);
        }
    }

    @Test
    void accuracyJobUsesTheProvinceFormulaAgainstTheLargestOpenCapacity() throws Exception {
        // The station's province is kept so the finally block can put it back after the test
        // switches it.
        ElectricField station = station();
        ProvinceEnum province = station.getProvinceEnum();
        long day0 = DateMomentUtil.getDayStartTime(System.currentTimeMillis());
        // Real value 20 with open capacity 1000; the expected accuracies divide the errors by this
        // 1000, not by the station capacity.
        PowerStationStatusData real = new PowerStationStatusData();
        real.setTime(new Date(day0));
        real.setRealValue(new BigDecimal("20"));
        real.setAbleValue(new BigDecimal("20"));
        real.setOpenCapacity(new BigDecimal("1000"));
        real = statuses.save(real);
        // Short-term history 17 with a lead of one and ultra-short-term history 18 at the same
        // time, giving errors 3 and 2 against the real 20.
        ForecastPowerShortTermHis dq = new ForecastPowerShortTermHis();
        dq.setForecastTime(day0);
        dq.setAbleValue(new BigDecimal("17"));
        dq.setForecastHowLongAgo(1);
        dq = shortTermHis.save(dq);
        ForecastPowerUltraShortTermHis cdq = new ForecastPowerUltraShortTermHis();
        cdq.setForecastTime(day0);
        cdq.setAbleValue(new BigDecimal("18"));
        cdq = ultraHis.save(cdq);
        // Province E12 selects the formula the first run is checked against.
        station.setProvinceEnum(ProvinceEnum.E12);
        stations.save(station);
        try {
            // Rows created after this mark belong to this run; the one-second margin allows for a
            // create time slightly before the call.
            long mark = System.currentTimeMillis() - 1000;
            beans.createBean(AccuracyPassRateCalculateJob.class).execute(null);
            AccuracyPassRate rate = rates.findAll().stream().filter(r -> r.getCreateTime().getTime() > mark).findFirst().get();
            // one point, errors 3 and 2 over 1000
            assertThat(rate.getShortTermAccuracy()).isEqualTo("99.7000%");
            assertThat(rate.getUltraShortTermAccuracy()).isEqualTo("99.80%");
            rates.delete(rate);
            // E52 stores the accuracy it computed, also when it is below the set minimum
            station.setProvinceEnum(ProvinceEnum.E52);
            stations.save(station);
            // A minimum short-term accuracy of 100, which the computed value is sure to fall
            // below.
            SysParameter min = new SysParameter();
            min.setSysKey("SHORT_ACCURACY_RATE_MIN");
            min.setSysValue("100");
            min = parameters.save(min);
            try {
                beans.createBean(AccuracyPassRateCalculateJob.class).execute(null);
            } finally {
                // The parameter is removed right after the run so it cannot affect other jobs or
                // tests.
                parameters.delete(min);
            }
            rate = rates.findAll().stream().filter(r -> r.getCreateTime().getTime() > mark).findFirst().get();
            // E52 is expected to match calculateC1 over the same point against the station
            // capacity rather than the open capacity 1000.
            assertThat(rate.getShortTermAccuracy()).isEqualTo(CalculateMethod.calculateC1(List.of(Map.of("sj", new BigDecimal("20"),
                    "yc", new BigDecimal("17"))), station.getCapacity()) + "%");
            rates.delete(rate);
        } finally {
            // Restores the original province and deletes the three rows whatever the assertions
            // did.
            station.setProvinceEnum(province);
            stations.save(station);
            statuses.delete(real);
            shortTermHis.delete(dq);
            ultraHis.delete(cdq);
        }
        // C7: errors 3 and 1 weigh 3/4 and 1/4: sqrt(9 x 0.75 + 1 x 0.25) / 100 = 0.0265
        assertThat(CalculateMethod.calculateC7(List.of(Map.of("sj", new BigDecimal("20"), "yc", new BigDecimal("17")),
                Map.of("sj", new BigDecimal("20"), "yc", new BigDecimal("21"))), new BigDecimal("100"))).isEqualByComparingTo("97.35");
    }
}
