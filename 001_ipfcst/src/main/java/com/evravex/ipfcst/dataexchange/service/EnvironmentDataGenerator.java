/*
 * Produces synthetic wind tower and weather station readings by stepping each value from the last
 * known reading toward the numerical weather forecast due within the next 15 minutes, adding
 * random jitter. Generators are created lazily per device ID and cached. Each keeps its own
 * previous and forecast records, while all of them share one cached forecast record from the NWP
 * repository and one Random. A generator first fetches the forecast, then its previous reading,
 * which comes from its cache or from the status-data service. It seeds the previous reading from
 * the forecast when none exists, then interpolates each field with the shared getNextValOf*
 * helpers. Generated records are flagged with setIsGenerated(true) and stamped to the start of the
 * current minute.
 */
package com.evravex.ipfcst.dataexchange.service;

import com.evravex.ipfcst.common.data.entity.Nwp;
import com.evravex.ipfcst.common.data.entity.WeatherStationStatusData;
import com.evravex.ipfcst.common.data.entity.WindTowerStatusData;
import com.evravex.ipfcst.common.data.repository.NwpRepository;
import com.evravex.ipfcst.console.service.SysParameterService;
import com.evravex.ipfcst.dataexchange.service.equipmentstatusdata.WeatherStationStatusDataService;
import com.evravex.ipfcst.dataexchange.service.equipmentstatusdata.WindTowerStatusDataService;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 生成测风塔和气象站的假数据
 * <p>
 * 1. 优先使用的是nwp天气预报(暂定15minNwp)生成假数据；15分钟取1次，每时刻将实时数据与天气预报的误差平均到15分钟到之前的时刻；不同气象站/测风塔之间差异不大，同理。
 * 2. 若15分钟内实时数据被写入到数据库：根据实时数据生成假数据(暂定每分钟生成一次)；
 *
 * @see WeatherStationDataGenerator#generateWeatherStationData 生成气象数据
 * @see WindTowerDataGenerator#generateWindTowerData 生成测风数据
 */

public class EnvironmentDataGenerator {

    private static final Logger log = LoggerFactory.getLogger(EnvironmentDataGenerator.class);

    protected final WindTowerStatusDataService windTowerStatusDataService;

    protected final WeatherStationStatusDataService weatherStationStatusDataService;

    protected final NwpRepository nwpRepository;

    /**
     * Read for the hubHeight parameter each time a tower record is generated.
     */
    protected final SysParameterService sysParameterService;

    /**
     * Generators are keyed by device ID and hold their previous and forecast records between
     * calls, so callers must reuse them through the two getters below to keep that state.
     */
    private Map<Integer, WindTowerDataGenerator> windTowerDataGenerators = new HashMap<Integer, WindTowerDataGenerator>();
    private Map<Integer, WeatherStationDataGenerator> weatherStationDataGenerators = new HashMap<Integer, WeatherStationDataGenerator>();

    /**
     * Shared by every generator and read only through getRandomVal.
     */
    protected final Random random = new Random();

    /**
     * Forecast record shared by both generator kinds: a record fetched for a tower also serves the
     * stations until its preTime passes.
     */
    private Nwp nextTimeNwp;

    /**
     * Only stores the collaborators; the generator maps and the forecast cache start empty.
     */
    public EnvironmentDataGenerator(WindTowerStatusDataService windTowerStatusDataService,
                                    WeatherStationStatusDataService weatherStationStatusDataService,
                                    NwpRepository nwpRepository, SysParameterService sysParameterService) {

        this.windTowerStatusDataService = windTowerStatusDataService;

        this.weatherStationStatusDataService = weatherStationStatusDataService;

        this.nwpRepository = nwpRepository;

        this.sysParameterService = sysParameterService;
    }

    /**
     * 以下两个方法，用于获得测风塔或气象站的假数据生成器
     */
    public WindTowerDataGenerator getWindTowerDataGenerator(Integer windTowerId) {
        // Creates the generator on the first request for an ID and returns that same instance
        // afterwards; HashMap accepts a null key, so a null ID also gets its own generator.
        if (!windTowerDataGenerators.containsKey(windTowerId))
            windTowerDataGenerators.put(windTowerId, new WindTowerDataGenerator(windTowerId));

        return windTowerDataGenerators.get(windTowerId);
    }

    public WeatherStationDataGenerator getWeatherStationDataGenerator(Integer weatherStationId) {
        // Same create-then-reuse rule as for wind towers, but in a separate map, so a station and
        // a tower may have the same ID without sharing state.
        if (!weatherStationDataGenerators.containsKey(weatherStationId))
            weatherStationDataGenerators.put(weatherStationId, new WeatherStationDataGenerator(weatherStationId));

        return weatherStationDataGenerators.get(weatherStationId);
    }

    private Nwp getNextTimeNwp() {
        Long startTime = DateTime.now().getMillis();

        // The cached record is kept while its forecast time is still ahead of now. Once that time
        // has passed, the repository is asked for records between now and now plus 15 minutes, and
        // the first one returned is taken.
        if(nextTimeNwp != null && nextTimeNwp.getPreTime() - startTime > 0){
            return nextTimeNwp;
        }

        Long endTime = startTime + 15 * 60 * 1000L;

        List<Nwp> nwps = nwpRepository.findByPreTimeBetween(startTime, endTime);

        // On an empty result nextTimeNwp keeps what it held before, so a record whose time has
        // already passed can still be returned; the exception below fires only when nothing was
        // ever found.
        if (nwps.size() > 0)
            nextTimeNwp = nwps.get(0);

        if (nextTimeNwp == null) {
            log.error("数据库中没有该时刻的气象数据");
            // The wind tower path catches this exception and falls back, while the weather station
            // path lets it reach its caller.
            throw new RuntimeException("数据库中没有该时刻的气象数据");
        }

        return nextTimeNwp;
    }

    /**
     * 测风塔假数据生成器
     * <p>
     * 假数据均服从15分钟内，由上一时刻的值(P)与15分钟后的预测值（F）的均匀方式变化
     */
    public class WindTowerDataGenerator {


        protected Integer windTowerId;
        /**
         * Power-law exponent used to extrapolate wind speed to 60, 110 and 120 m; null until first
         * computed.
         */
        protected BigDecimal windShearIndex;

        public WindTowerDataGenerator(Integer windTowerId) {
            this.windTowerId = windTowerId;
        }

        /**
         * generateWindTowerData overwrites this with each record it produces, making it the
         * starting value for the next minute.
         */
        protected WindTowerStatusData pWindTowerData = null;      //上次设置的数据

        protected WindTowerStatusData fWindTowerData = null; //15分钟预测数据

        /**
         * 最近2分钟内的测风塔数据
         */
        private WindTowerStatusData getPreWindTowerData() {
            //计算结果保存2分钟
            if (pWindTowerData != null && pWindTowerData.getTime().after(DateTime.now().minusMinutes(2).toDate()))
                return pWindTowerData;

            // Once the 2-minute cache has lapsed, the service is asked for this tower's records
            // from the last 2 minutes. The first element is used, so which record wins depends on
            // the order the service returns. An empty result clears the cache to null.
            List<WindTowerStatusData> l = windTowerStatusDataService.findByEquipmentNoAndTimeBetween(windTowerId, DateTime.now().minusMinutes(2).toDate(), DateTime.now().toDate());
            if (l.size() == 0)
                pWindTowerData = null;
            else
                pWindTowerData = l.get(0);


            return pWindTowerData;
        }

        protected BigDecimal getWindShearIndex() {

            // Computed on first use and refreshed on each forecast rebuild. With a zero 10 m
            // direction it is set to the default 0.2.
            if (windShearIndex == null) {
                try {
                    Nwp nwp = EnvironmentDataGenerator.this.getNextTimeNwp();
                    if (nwp.getWd10().compareTo(BigDecimal.ZERO) != 0) {
                        windShearIndex = flushWindShearIndex(nwp);
                    } else {
                        windShearIndex = BigDecimal.valueOf(0.2);
                    }
                } catch (Exception e) {
                    // Any failure, including no NWP in the window or a zero 10 m speed, sets the
                    // exponent to 0.2 until a forecast rebuild computes it again.
                    windShearIndex = BigDecimal.valueOf(0.2);
                }
            }


            return windShearIndex;
        }

        /**
         * Averages per-height exponents, each log10(ws_h / ws10) / log10(h / 10) for h = 30, 50,
         * 70, 90 and 100 m, with the speed ratio rounded to 2 decimals. Each new exponent is
         * averaged with the running result, so the final weights are 1/16, 1/16, 1/8, 1/4 and 1/2
         * from 30 m up to 100 m. A ws10 of zero makes divide throw ArithmeticException. A ratio
         * that rounds to 0 gives an infinite log, which BigDecimal.valueOf rejects with
         * NumberFormatException.
         */
        protected BigDecimal flushWindShearIndex(Nwp nwp) {
            if (nwp.getWd10().compareTo(BigDecimal.ZERO) == 0) {
                return BigDecimal.valueOf(0.2);
            }

            // Example: ws10 = 5 and ws30 = 6 give a ratio of 1.20, and 0.0792 / 0.4771 is stored
            // as 0.17.
            double d1 = Math.log10(nwp.getWs30().divide(nwp.getWs10(), 2, BigDecimal.ROUND_HALF_UP).doubleValue());
            double d2 = Math.log10(3d);
            BigDecimal w = BigDecimal.valueOf(d1).divide(BigDecimal.valueOf(d2), 2, BigDecimal.ROUND_HALF_UP);

            d1 = Math.log10(nwp.getWs50().divide(nwp.getWs10(), 2, BigDecimal.ROUND_HALF_UP).doubleValue());
            d2 = Math.log10(5d);
            // The new exponent is added to w and the sum halved; dividing by 2 always terminates,
            // so no scale is needed.
            w = BigDecimal.valueOf(d1).divide(BigDecimal.valueOf(d2), 2, BigDecimal.ROUND_HALF_UP).add(w).divide(BigDecimal.valueOf(2));

            d1 = Math.log10(nwp.getWs70().divide(nwp.getWs10(), 2, BigDecimal.ROUND_HALF_UP).doubleValue());
            d2 = Math.log10(7d);
            w = BigDecimal.valueOf(d1).divide(BigDecimal.valueOf(d2), 2, BigDecimal.ROUND_HALF_UP).add(w).divide(BigDecimal.valueOf(2));

            d1 = Math.log10(nwp.getWs90().divide(nwp.getWs10(), 2, BigDecimal.ROUND_HALF_UP).doubleValue());
            d2 = Math.log10(9d);
            w = BigDecimal.valueOf(d1).divide(BigDecimal.valueOf(d2), 2, BigDecimal.ROUND_HALF_UP).add(w).divide(BigDecimal.valueOf(2));

            d1 = Math.log10(nwp.getWs100().divide(nwp.getWs10(), 2, BigDecimal.ROUND_HALF_UP).doubleValue());
            // log10(10) is 1, so the 100 m exponent is just log10 of its speed ratio, and it
            // carries half of the final weight.
            d2 = Math.log10(10d);
            w = BigDecimal.valueOf(d1).divide(BigDecimal.valueOf(d2), 2, BigDecimal.ROUND_HALF_UP).add(w).divide(BigDecimal.valueOf(2));

            return w;
        }

        /**
         * 获得15分钟后的预测值，从最近的天气预报数据中获得
         */
        private WindTowerStatusData getForecastWindData() {
            // getNextTimeNwp never returns a record more than 15 minutes past the moment it was
            // fetched. The cached forecast is therefore almost always due sooner than now plus 15
            // minutes, so this rebuild runs on nearly every call.
            if (fWindTowerData == null || fWindTowerData.getTime() == null || fWindTowerData.getTime().before(DateTime.now().plusMinutes(15).toDate())) {
                fWindTowerData = new WindTowerStatusData();
                Nwp nwp = EnvironmentDataGenerator.this.getNextTimeNwp();

                /*获取剪切指数*/
                if (nwp != null) {
                    try {
                        // Refreshing the exponent before the conversion below makes the
                        // extrapolated 60, 110 and 120 m speeds follow the current forecast's
                        // profile. A NumberFormatException from flushWindShearIndex is not caught
                        // here and ends in generateWindTowerData's catch.
                        windShearIndex = flushWindShearIndex(nwp);
                    } catch (ArithmeticException e) {
                        // 10 m speed of zero: the previous exponent is kept.
                        log.warn("测风塔{}剪切指数计算失败", windTowerId, e);
                    }
                }

                fWindTowerData = nwpToWindTowerStatusData(nwp);
            }

            return fWindTowerData;
        }

        /**
         * Copies the forecast's speeds and directions at 10, 30, 50, 70, 80, 90 and 100 m, plus
         * temperature, humidity and pressure, into a tower record timed at the forecast's preTime.
         * A null forecast yields an empty record with no time.
         */
        protected WindTowerStatusData nwpToWindTowerStatusData(Nwp nwp) {
            WindTowerStatusData windTowerStatusData = new WindTowerStatusData();

            if (nwp == null)
                return windTowerStatusData;

            /*时间*/
            windTowerStatusData.setTime(new Date(nwp.getPreTime()));

            /*各高度风速*/
            windTowerStatusData.setWsInst10(nwp.getWs10());

            windTowerStatusData.setWsInst30(nwp.getWs30());
            windTowerStatusData.setWsInst50(nwp.getWs50());

            // Heights without a forecast value follow ws10 × (h / 10)^alpha, so 60 m uses 6^alpha.
            // For example, ws10 = 5 and alpha = 0.2 give 5 × 1.431, about 7.155, which is left
            // unrounded here.
            BigDecimal fakeWs = windTowerStatusData.getWsInst10().multiply(BigDecimal.valueOf(Math.pow(6d, getWindShearIndex().doubleValue())));
            windTowerStatusData.setWsInst60(fakeWs);

            windTowerStatusData.setWsInst70(nwp.getWs70());
            windTowerStatusData.setWsInst80(nwp.getWs80());
            windTowerStatusData.setWsInst90(nwp.getWs90());
            windTowerStatusData.setWsInst100(nwp.getWs100());

            // 110 m and 120 m are extrapolated the same way, with 11^alpha and 12^alpha.
            fakeWs = windTowerStatusData.getWsInst10().multiply(BigDecimal.valueOf(Math.pow(11d, getWindShearIndex().doubleValue())));
            windTowerStatusData.setWsInst110(fakeWs);

            fakeWs = windTowerStatusData.getWsInst10().multiply(BigDecimal.valueOf(Math.pow(12d, getWindShearIndex().doubleValue())));
            windTowerStatusData.setWsInst120(fakeWs);

            /*各高度风向*/
            windTowerStatusData.setWdInst10(nwp.getWd10());

            windTowerStatusData.setWdInst30(nwp.getWd30());
            windTowerStatusData.setWdInst50(nwp.getWd50());
            // Directions without a forecast value copy the nearest lower height plus
            // getNextValOfWd's jitter of up to ±10 degrees, so 110 m and 120 m get independent
            // draws around wd100.
            windTowerStatusData.setWdInst60(getNextValOfWd(nwp.getWd50()));
            windTowerStatusData.setWdInst70(nwp.getWd70());
            windTowerStatusData.setWdInst80(nwp.getWd80());
            windTowerStatusData.setWdInst90(nwp.getWd90());
            windTowerStatusData.setWdInst100(nwp.getWd100());
            windTowerStatusData.setWdInst110(getNextValOfWd(nwp.getWd100()));
            windTowerStatusData.setWdInst120(getNextValOfWd(nwp.getWd100()));

            /*温度*/
            windTowerStatusData.setTInst(nwp.getT());
            /*湿度*/
            windTowerStatusData.setRhInst(nwp.getRh());
            /*气压*/
            windTowerStatusData.setPaInst(nwp.getPressure());

            return windTowerStatusData;
        }

        public WindTowerStatusData generateWindTowerData() {

            /**
             * 1. 获得最近15分钟的预测数据；
             * 2. 获得最近1分钟的理论数据
             * 3. 根据和当前时间差值计算各个时刻间的理论值
             */

            WindTowerStatusData gWindTowerData = new WindTowerStatusData();
            gWindTowerData.setEquipmentNo(windTowerId);
            // Every step, including a missing-forecast RuntimeException from getNextTimeNwp, runs
            // inside this try, so the method always returns a record.
            try {

                //获得天气预报信息
                WindTowerStatusData fWindTowerData = getForecastWindData();

                //获得上1分钟的生成数据
                WindTowerStatusData pWindTowerData = getPreWindTowerData();

                //上1分钟无数据, 则使用预报数据来填充
                if (pWindTowerData == null) {
                    // The forecast has a future time, so it passes the 2-minute check and the next
                    // getPreWindTowerData call returns it. The first step then goes from the
                    // forecast to itself, and getNextValOfWs returns 95% of each forecast speed.
                    this.pWindTowerData = fWindTowerData;
                    pWindTowerData = getPreWindTowerData();
                } else if (this.pWindTowerData.getTime().after(DateTime.now().minusMinutes(1).toDate())){
                    return pWindTowerData;
                }

                //间隔分钟
                int min = (int) (fWindTowerData.getTime().getTime() - DateTime.now().getMillis()) / (60 * 1000);
                if (min == 0)
                    min = 15;

                gWindTowerData = generateWindTowerDataByPreAndForecast(gWindTowerData, pWindTowerData, fWindTowerData, min);
                // Zeroing seconds and milliseconds gives the start of the current minute, which is
                // the stamp the one-minute check above compares against.
                gWindTowerData.setTime(DateTime.now().withMillisOfSecond(0).withSecondOfMinute(0).toDate());// 分秒置0
                // Cached as the previous value, so the next generated minute steps on from this
                // record instead of re-reading the database.
                this.pWindTowerData = gWindTowerData;
                return gWindTowerData;
            } catch (Exception e) {
                log.warn("测风塔{}生成假数据时发生异常,返回前一时刻数据。", windTowerId, e);

                //无预测数据，上一时刻数据
                if (this.pWindTowerData != null) {
                    // This restamps and returns the cached object itself, so it again passes the
                    // one-minute and 2-minute checks and is reused by the following calls.
                    this.pWindTowerData.setTime(DateTime.now().withMillisOfSecond(0).withSecondOfMinute(0).toDate());// 分秒置0
                    return this.pWindTowerData;
                }


                log.warn("测风塔{}生成假数据时发生异常,没有预测数据，返回空数据。", windTowerId, e);
                // Only the equipment number is set on this record.
                return gWindTowerData;
            }
        }
    }

    /**
     * 根据上一数据与预测数据生成假数据
     *
     * @param generate   需要生成的假数据
     * @param pre        上一分钟的数据
     * @param forecast   预测数据
     * @param spaceByMin 预测数据与假数据的间隔时间
     * @return 生成的假数据
     */
    protected WindTowerStatusData generateWindTowerDataByPreAndForecast(WindTowerStatusData generate, WindTowerStatusData pre, WindTowerStatusData forecast, int spaceByMin) {

        /*10m*/
        generate.setWsInst10(getNextValOfWs(pre.getWsInst10(), forecast.getWsInst10(), spaceByMin));
        // Each average field takes the same value as its instantaneous field, and the same pattern
        // repeats for every height and quantity below.
        generate.setWsAve10(generate.getWsInst10());

        /*30m*/
        generate.setWsInst30(getNextValOfWs(pre.getWsInst30(), forecast.getWsInst30(), spaceByMin));
        generate.setWsAve30(generate.getWsInst30());

        /*50m*/
        generate.setWsInst50(getNextValOfWs(pre.getWsInst50(), forecast.getWsInst50(), spaceByMin));
        generate.setWsAve50(generate.getWsInst50());


        /*60M*/
        generate.setWsInst60(getNextValOfWs(pre.getWsInst60(), forecast.getWsInst60(), spaceByMin));
        generate.setWsAve60(generate.getWsInst60());

        /*70M*/
        generate.setWsInst70(getNextValOfWs(pre.getWsInst70(), forecast.getWsInst70(), spaceByMin));
        generate.setWsAve70(generate.getWsInst70());

        /*80M*/
        generate.setWsInst80(getNextValOfWs(pre.getWsInst80(), forecast.getWsInst80(), spaceByMin));
        generate.setWsAve80(generate.getWsInst80());

        /*90M*/
        generate.setWsInst90(getNextValOfWs(pre.getWsInst90(), forecast.getWsInst90(), spaceByMin));
        generate.setWsAve90(generate.getWsInst90());

        /*100M*/
        generate.setWsInst100(getNextValOfWs(pre.getWsInst100(), forecast.getWsInst100(), spaceByMin));
        generate.setWsAve100(generate.getWsInst100());

         /*110M*/
        generate.setWsInst110(getNextValOfWs(pre.getWsInst110(), forecast.getWsInst110(), spaceByMin));
        generate.setWsAve110(generate.getWsInst110());

        /*120M*/
        generate.setWsInst120(getNextValOfWs(pre.getWsInst120(), forecast.getWsInst120(), spaceByMin));
        generate.setWsAve120(generate.getWsInst120());

        /**
         * 风向
         */
        generate.setWdInst10(getNextValOfWd(pre.getWdInst10()));
        // Directions ignore the forecast and only add up to ±10 degrees of jitter to the previous
        // direction, so tower directions drift randomly away from their seed value.
        generate.setWdAve10(generate.getWdInst10());

        /*30M*/
        generate.setWdInst30(getNextValOfWd(pre.getWdInst30()));
        generate.setWdAve30(generate.getWdInst30());

        /*50M*/
        generate.setWdInst50(getNextValOfWd(pre.getWdInst50()));
        generate.setWdAve50(generate.getWdInst50());

        /*60M*/
        generate.setWdInst60(getNextValOfWd(pre.getWdInst60()));
        generate.setWdAve60(generate.getWdInst60());

        /*70M*/
        generate.setWdInst70(getNextValOfWd(pre.getWdInst70()));
        generate.setWdAve70(generate.getWdInst70());

        /*80M*/
        generate.setWdInst80(getNextValOfWd(pre.getWdInst80()));
        generate.setWdAve80(generate.getWdInst80());

        /*90M*/
        generate.setWdInst90(getNextValOfWd(pre.getWdInst90()));
        generate.setWdAve90(generate.getWdInst90());

        /*100M*/
        generate.setWdInst100(getNextValOfWd(pre.getWdInst100()));
        generate.setWdAve100(generate.getWdInst100());

        /*110M*/
        generate.setWdInst110(getNextValOfWd(pre.getWdInst110()));
        generate.setWdAve110(generate.getWdInst110());

        /*120M*/
        generate.setWdInst120(getNextValOfWd(pre.getWdInst120()));
        generate.setWdAve120(generate.getWdInst120());

        /*温度*/
        generate.setTInst(getNextValOfWsq(pre.getTInst(), forecast.getTInst(), spaceByMin));
        // Temperature, humidity and pressure step with getNextValOfWsq, whose 2-decimal relative
        // rate leaves slow quantities such as pressure nearly flat.
        generate.setTAve(generate.getTInst());

        /*湿度*/
        generate.setRhInst(getNextValOfWsq(pre.getRhInst(), forecast.getRhInst(), spaceByMin));
        generate.setRhAve(generate.getRhInst());

        /*气压*/
        generate.setPaInst(getNextValOfWsq(pre.getPaInst(), forecast.getPaInst(), spaceByMin));
        generate.setPaAve(generate.getPaInst());

        /* 轮毂风速*/
        try {
            // The height comes from the hubHeight parameter, with "70" passed as the default. A
            // value that fails to parse is only logged, and the record is still returned without
            // hub data.
            int h = Integer.parseInt(sysParameterService.getSysParameter("hubHeight", "70"));
            generate.setHubData(h);
        } catch (Exception e) {
            log.error("设置测风塔假数据轮毂风速时发生异常", e);
        }

        /*根据温度和气压计算空气密度*/
        //1.293Kg/m3*((273K)/(273+Tave)*(新气压/标准大气压))
        BigDecimal den = BigDecimal.valueOf(1.293d).multiply(BigDecimal.valueOf(273).divide(BigDecimal.valueOf(273).add(generate.getTInst()), 2, BigDecimal.ROUND_HALF_UP)
            .multiply(
                //气压不大于500时按kPa换算为hPa
                (generate.getPaInst().compareTo(BigDecimal.valueOf(500))>0 ? generate.getPaInst() : generate.getPaInst().multiply(BigDecimal.TEN)
                )
                //标准大气压1013mbar=1013hPa
                .divide(BigDecimal.valueOf(1013), 2, BigDecimal.ROUND_HALF_UP)
            )
        )
            .setScale(2, BigDecimal.ROUND_HALF_UP);
        // Example: T = 20 and Pa = 1000 give 273 / 293 = 0.93 and 1000 / 1013 = 0.99, so 1.293 ×
        // 0.9207 = 1.19. Pa = 100 is first multiplied by 10 and gives the same result. A
        // temperature of -273 makes the first divide throw, and that exception ends in
        // generateWindTowerData's catch.
        generate.setAirDensity(den);

        generate.setIsGenerated(true);
        return generate;
    }

    /**
     * 气象站假数据生成器
     * <p>
     * 假数据均服从15分钟内，由上一时刻的值(P)与15分钟后的预测值（F）的均匀方式变化
     */
    public class WeatherStationDataGenerator {


        protected Integer weatherStationId;

        public WeatherStationDataGenerator(Integer weatherStationId) {
            this.weatherStationId = weatherStationId;
        }

        /**
         * Unlike the tower generator, nothing below stores the generated record here; the field
         * only ever holds a service record or the forecast seed.
         */
        protected WeatherStationStatusData pWeatherStationStatusData = null;   //最近上次缓存数据
        protected WeatherStationStatusData fWeatherStationStatusData = null;   //最近15分钟预测数据

        /**
         * 获得最近1分钟插入数据库的数据
         */
        public WeatherStationStatusData getPreWeatherStationStatusData() {
            //计算结果保存1分钟
            if (pWeatherStationStatusData != null && pWeatherStationStatusData.getTime().after(DateTime.now().minusMinutes(1).toDate()))
                return pWeatherStationStatusData;

            // Once the 1-minute cache has lapsed, the service is asked only for the last minute,
            // half of the tower's window. The first element wins, and an empty result clears the
            // cache.
            List<WeatherStationStatusData> l = weatherStationStatusDataService.findByEquipmentNoAndTimeBetween(weatherStationId, DateTime.now().minusMinutes(1).toDate(),DateTime.now().toDate());
            if (l.size() == 0)
                pWeatherStationStatusData = null;
            else
                //注意：Sql的设置影响
                pWeatherStationStatusData = l.get(0);

            return pWeatherStationStatusData;
        }

        public WeatherStationStatusData getForecastWeatherStationStatusData() {
            // The forecast is rebuilt when missing or when its time is less than 15 milliseconds
            // ahead (plusMillis), so one NWP record is reused until its time has essentially
            // arrived. Failures of getNextTimeNwp are not caught here.
            if (fWeatherStationStatusData == null || fWeatherStationStatusData.getTime().before(DateTime.now().plusMillis(15).toDate())) {
                fWeatherStationStatusData = new WeatherStationStatusData();
                Nwp nwp = EnvironmentDataGenerator.this.getNextTimeNwp();

                /* 时间*/
                fWeatherStationStatusData.setTime(new Date(nwp.getPreTime()));
                /* 水平风*/
                fWeatherStationStatusData.setWs(nwp.getWs10());
                /* 水平风向*/
                fWeatherStationStatusData.setWd(nwp.getWd10());

                /*总辐射*/
                fWeatherStationStatusData.setGlobalR(nwp.getSwr());

                /*漫射辐射*/
                fWeatherStationStatusData.setDiffuseR(nwp.getDiffuseRadiation());


                /*直接辐射*/
                fWeatherStationStatusData.setDirectR(nwp.getDirectRadiation());

                /*1分钟平均空气温度*/
                fWeatherStationStatusData.setAirT(nwp.getT());
                /*1分钟平均相对湿度*/
                fWeatherStationStatusData.setRh(nwp.getRh());
                /*1分钟平均气压*/
                fWeatherStationStatusData.setP(nwp.getPressure());
            }

            return fWeatherStationStatusData;
        }


        public WeatherStationStatusData generateWeatherStationData() {
            /**
             * 根据1分钟前设置的数据和与当前实时数据差值计算新实时数据
             */
            //最近15分钟预测数据
            WeatherStationStatusData fWeatherStationStatusData = getForecastWeatherStationStatusData();

            // 生成数据
            WeatherStationStatusData gWeatherStationStatusData = new WeatherStationStatusData();
            // This method has no try block, so any failure, including a missing forecast, reaches
            // the caller.
            gWeatherStationStatusData.setEquipmentNo(weatherStationId);

            //最近1分钟的生成数据
            WeatherStationStatusData pWeatherStationStatusData = getPreWeatherStationStatusData();

            //上1分钟无数据, 则使用预报数据来填充
            if(pWeatherStationStatusData == null){
                // The seed has a future time, so the following getPreWeatherStationStatusData call
                // returns it, and the steps below start from the forecast itself.
                this.pWeatherStationStatusData = fWeatherStationStatusData;
                pWeatherStationStatusData = getPreWeatherStationStatusData();
            }else{
                // The field was just set by getPreWeatherStationStatusData, so a record stamped
                // within the last minute is returned as is instead of being regenerated.
                if (this.pWeatherStationStatusData.getTime().after(DateTime.now().minusMinutes(1).toDate())) {
                    return pWeatherStationStatusData;
                }
            }

            /*时间相差分钟*/
            int min = (int) (fWeatherStationStatusData.getTime().getTime() - DateTime.now().getMillis()) / (60 * 1000);

            // Same truncating minute count as for towers. Radiation, temperature, pressure and
            // humidity then step with getNextValOfWsq and wind speed with getNextValOfWs, while
            // wind direction jitters around the forecast direction rather than the previous one.
            if (min == 0)
                min = 15;

            // 比较上次设置的数据与预报数据，计算每1分钟增加的值

            /*总辐射*/
            gWeatherStationStatusData.setGlobalR(getNextValOfWsq(pWeatherStationStatusData.getGlobalR(), fWeatherStationStatusData.getGlobalR(), min));

            /*直接辐射*/
            gWeatherStationStatusData.setDirectR(getNextValOfWsq(pWeatherStationStatusData.getDirectR(), fWeatherStationStatusData.getDirectR(), min));


            /*漫射辐射*/
            gWeatherStationStatusData.setDiffuseR(getNextValOfWsq(pWeatherStationStatusData.getDiffuseR(), fWeatherStationStatusData.getDiffuseR(), min));

            /*空气温度*/
            gWeatherStationStatusData.setAirT(getNextValOfWsq(pWeatherStationStatusData.getAirT(), fWeatherStationStatusData.getAirT(), min));
            /*大气压*/
            gWeatherStationStatusData.setP(getNextValOfWsq(pWeatherStationStatusData.getP(), fWeatherStationStatusData.getP(), min));
            /*湿度*/
            gWeatherStationStatusData.setRh(getNextValOfWsq(pWeatherStationStatusData.getRh(), fWeatherStationStatusData.getRh(), min));

            /*水平风速*/
            gWeatherStationStatusData.setWs(getNextValOfWs(pWeatherStationStatusData.getWs(), fWeatherStationStatusData.getWs(), min));

            /*风向*/
            gWeatherStationStatusData.setWd(getNextValOfWd(fWeatherStationStatusData.getWd())); //风向以预测为准

            /*每天累计辐射小时*/
            if (pWeatherStationStatusData.getHourDA() == null || pWeatherStationStatusData.getHourDA().compareTo(BigDecimal.valueOf(-99)) == 0) {
                // A missing or -99 accumulator restarts at zero. This writes into the previous
                // record, which may be the cached service record or the forecast seed.
                pWeatherStationStatusData.setHourDA(BigDecimal.ZERO);
            }
            // 0.017 hours is about one minute, so each minute with positive global radiation adds
            // one minute of radiation time, and 60 such minutes add 1.02.
            gWeatherStationStatusData.setHourDA( gWeatherStationStatusData.getGlobalR().compareTo(BigDecimal.ZERO)>0 ? pWeatherStationStatusData.getHourDA().add(BigDecimal.valueOf(0.017)) : pWeatherStationStatusData.getHourDA());

            /**
             * 每天累计总辐射量
             */
            if (pWeatherStationStatusData.getGlobalRDA() == null || pWeatherStationStatusData.getGlobalRDA().compareTo(BigDecimal.valueOf(-99)) == 0) {
                pWeatherStationStatusData.setGlobalRDA(BigDecimal.ZERO);
            }
            // Each total adds one minute's share of the current irradiance, so a global radiation
            // of 600 adds 0.017 × 600 = 10.2.
            gWeatherStationStatusData.setGlobalRDA(pWeatherStationStatusData.getGlobalRDA().add(
                    //1分钟，转为每小时单位
                    BigDecimal.valueOf(0.017).multiply(
                            gWeatherStationStatusData.getGlobalR()
                    )));

            /**
             * 每天累计漫射辐射量
             */
            if (pWeatherStationStatusData.getDiffuseRDA() == null || pWeatherStationStatusData.getDiffuseRDA().compareTo(BigDecimal.valueOf(-99)) == 0) {
                pWeatherStationStatusData.setDiffuseRDA(BigDecimal.ZERO);
            }
            // Diffuse and direct totals accumulate in the same way, each from its own generated
            // irradiance.
            gWeatherStationStatusData.setDiffuseRDA(pWeatherStationStatusData.getDiffuseRDA().add(
                    //1分钟，转为每小时单位
                    BigDecimal.valueOf(0.017).multiply(
                            gWeatherStationStatusData.getDiffuseR()
                    )));

            /**
             * 每天累计直接辐射量
             */
            if (pWeatherStationStatusData.getDirectRDA() == null || pWeatherStationStatusData.getDirectRDA().compareTo(BigDecimal.valueOf(-99)) == 0) {
                pWeatherStationStatusData.setDirectRDA(BigDecimal.ZERO);
            }
            gWeatherStationStatusData.setDirectRDA(pWeatherStationStatusData.getDirectRDA().add(
                    //1分钟，转为每小时单位
                    BigDecimal.valueOf(0.017).multiply(
                            gWeatherStationStatusData.getDirectR()
                    )));

            /*时间*/
            gWeatherStationStatusData.setTime(DateTime.now().withMillisOfSecond(0).withSecondOfMinute(0).toDate());// 分秒置0

            // The stamp above gives the start of the current minute, matching the tower records,
            // and the flag marks the record as synthetic.
            gWeatherStationStatusData.setIsGenerated(true);
            return gWeatherStationStatusData;

        }

    }

    /**
     * Steps pv toward fv at a relative rate per minute: jx = (fv - pv) / pv / min, plus jitter,
     * and the result is pv × (1 + jx). Example: pv = 5, fv = 8 and min = 10 give 0.6 / 10 = 0.06,
     * so without jitter the result is 5.30.
     */
    public BigDecimal getNextValOfWs(BigDecimal pv, BigDecimal fv, int min) {
        /**
         * 获得下一时刻的历史平均均匀插值
         */

        if (min == 0)
            return fv.setScale(2, BigDecimal.ROUND_HALF_UP);

        //预测风速数据为-99(未获取)时
        if (fv.compareTo(BigDecimal.valueOf(-99)) == 0)
            return BigDecimal.ZERO;

        //前一时刻风速数据为-99时
        if (pv.compareTo(BigDecimal.valueOf(-99)) == 0)
            return fv.setScale(2, BigDecimal.ROUND_HALF_UP);

        // Equal values return 95% of fv, so fv = 8 gives 7.60; this is also the first step after a
        // generator seeds pv from fv.
        BigDecimal fs = fv.subtract(pv);//线性差值
        //预测风速与前一时刻相同时
        if ((fs.compareTo(BigDecimal.ZERO) == 0))
            return fv.multiply(BigDecimal.valueOf(0.95)).setScale(2, BigDecimal.ROUND_HALF_UP);

        BigDecimal jx;
        if (pv.compareTo(BigDecimal.ZERO) == 0)
            jx = fs.divide(BigDecimal.valueOf(min), 4, BigDecimal.ROUND_HALF_UP);
        else
            jx = fs.divide(pv, 4, BigDecimal.ROUND_HALF_UP).divide(BigDecimal.valueOf(min), 4, BigDecimal.ROUND_HALF_UP);

        // 0.5 minus a draw in [0, 1), times 0.04, lies in (-0.02, 0.02], so each minute gains up
        // to ±2%. The combined rate is then rounded to 2 decimals, so every step is a whole
        // percent of pv.
        jx = jx.subtract(BigDecimal.valueOf(0.5).subtract(getRandomVal()).multiply(BigDecimal.valueOf(0.04))).setScale(2, BigDecimal.ROUND_HALF_UP);

        return pv.multiply(BigDecimal.ONE.add(jx)).setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Same rules as getNextValOfWs, with two differences: a pv of -99 returns fv unrounded, and pv
     * equal to fv gets a random gap in (-1, 1]. A pv of zero steps linearly by fv / min.
     */
    public BigDecimal getNextValOfWsq(BigDecimal pv, BigDecimal fv, int min) {
        // Example: pv = 20, fv = 23 and min = 15 give 3 / 20 = 0.15 and 0.15 / 15 = 0.01, so the
        // result is 20.20. Both divisions round to 2 decimals, so a pressure of 1000 heading for
        // 1003 over 15 minutes gets a rate of 0.00 and stays at 1000.00.
        if (min == 0)
            return fv.setScale(2, BigDecimal.ROUND_HALF_UP);

        if (fv.compareTo(BigDecimal.valueOf(-99)) == 0)
            return BigDecimal.ZERO;

        if (pv.compareTo(BigDecimal.valueOf(-99)) == 0)
            return fv;

        if (pv.compareTo(BigDecimal.ZERO) == 0)
            return fv.divide(BigDecimal.valueOf(min), 2, BigDecimal.ROUND_HALF_UP);

        BigDecimal fs = fv.subtract(pv);
        if ((fs.compareTo(BigDecimal.ZERO) == 0))
            fs=BigDecimal.valueOf(0.5).subtract(getRandomVal()).multiply(BigDecimal.valueOf(2));

        // The random gap is absolute, so its relative effect shrinks as pv grows: for pv = 1000
        // any gap rounds to a zero rate, and equal values stay unchanged.
        BigDecimal jx = fs.divide(pv, 2, BigDecimal.ROUND_HALF_UP).divide(BigDecimal.valueOf(min), 2, BigDecimal.ROUND_HALF_UP);
        return pv.multiply(BigDecimal.ONE.add(jx)).setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Adds a random offset in (-10, 10] degrees and wraps once into [0, 360]. For example, 355
     * plus 8 gives 363, wrapped to 3, and 5 minus 8 gives -3, wrapped to 357. Exactly 360 is kept.
     */
    public BigDecimal getNextValOfWd(BigDecimal fv) {

        fv = fv.add(BigDecimal.valueOf(0.5).subtract(getRandomVal()).multiply(BigDecimal.valueOf(20))).setScale(2, BigDecimal.ROUND_HALF_UP);
        if (fv.compareTo(BigDecimal.valueOf(360)) > 0)
            fv = fv.subtract(BigDecimal.valueOf(360));

        if (fv.compareTo(BigDecimal.ZERO) < 0)
            fv = BigDecimal.valueOf(360).add(fv);

        return fv;
    }

    /**
     * Synchronized so that draws from the shared Random are serialized across callers;
     * BigDecimal.valueOf keeps the double's decimal form.
     */
    private synchronized BigDecimal getRandomVal() {
        return BigDecimal.valueOf(random.nextDouble());
    }
}
