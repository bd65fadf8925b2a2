/*
 * Produces synthetic one-minute readings for wind towers and weather stations by interpolating
 * from the most recent measured point toward a forecast point built from NWP records. The outer
 * service keeps one inner generator per equipment id in its maps and returns the same instance on
 * every request, so each generator's previous point, forecast point and cached NWP survive between
 * calls. A wind tower call first refreshes the forecast, then reads the previous measured point
 * from the last 15 minutes, and each generated point becomes the previous point of the next call.
 * Weather station generation follows the same pattern against the current clock, and also
 * accumulates the HourDA, GlobalRDA, DiffuseRDA and DirectRDA fields from the previous point.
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

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 前15分钟测风塔和气象实时数据 + NWP超短期预测数据
 */
@Service
public class EnvironmentDataAnyTimeGenerator extends EnvironmentDataGenerator {

    private static final Logger log = LoggerFactory.getLogger(EnvironmentDataAnyTimeGenerator.class);

    /**
     * Keyed by equipment id; each entry is created lazily by getWindTowerDataGenerator and then
     * reused, which is what lets a tower's interpolation continue from the point produced on its
     * previous call.
     */
    public Map<Integer, EnvironmentDataAnyTimeGenerator.WindTowerDataGenerator> windTowerDataGenerators = new HashMap<>();
    public Map<Integer, EnvironmentDataAnyTimeGenerator.WeatherStationDataGenerator> weatherStationDataGenerators = new HashMap<>();

    public EnvironmentDataAnyTimeGenerator(WindTowerStatusDataService windTowerStatusDataService,
                                           WeatherStationStatusDataService weatherStationStatusDataService,
                                           NwpRepository nwpRepository,
                                           SysParameterService sysParameterService) {
        super(windTowerStatusDataService, weatherStationStatusDataService, nwpRepository, sysParameterService);
    }

    /**
     * Creates the generator on first use of an id, so repeated calls with the same id return the
     * same instance together with its cached previous and forecast points.
     */
    @Override
    public EnvironmentDataAnyTimeGenerator.WindTowerDataGenerator getWindTowerDataGenerator(Integer windTowerId) {
        if (!windTowerDataGenerators.containsKey(windTowerId)) {
            windTowerDataGenerators.put(windTowerId, new EnvironmentDataAnyTimeGenerator.WindTowerDataGenerator(windTowerId));
        }
        return windTowerDataGenerators.get(windTowerId);
    }
    /**
     * Same lazy per-id caching as for wind towers, applied to the weather station map.
     */
    @Override
    public EnvironmentDataAnyTimeGenerator.WeatherStationDataGenerator getWeatherStationDataGenerator(Integer weatherStationId) {
        if (!weatherStationDataGenerators.containsKey(weatherStationId)) {
            weatherStationDataGenerators.put(weatherStationId, new EnvironmentDataAnyTimeGenerator.WeatherStationDataGenerator(weatherStationId));
        }
        return weatherStationDataGenerators.get(weatherStationId);
    }

    public class WindTowerDataGenerator extends EnvironmentDataGenerator.WindTowerDataGenerator{
        /**
         * nextTimeNwp is the NWP record reused by getNextTimeNwp while its forecast time still
         * lies after the requested time; time holds the last time passed to getForecastWindData.
         */
        Nwp nextTimeNwp;
        DateTime time;

        public WindTowerDataGenerator(Integer windTowerId) {
            super(windTowerId);
        }
        /**
         * Returns the cached NWP while its preTime is later than the requested time; otherwise it
         * queries NWP records with preTime in the next 15 minutes and caches the first one
         * returned. If that query is empty, the old cached record is returned unchanged, even when
         * it is stale or null. Example: time 12:03 with a cached record at 12:00 triggers a query
         * over 12:03 to 12:18.
         */
        private Nwp getNextTimeNwp(DateTime time) {
            Long startTime =  time.getMillis();
            if (nextTimeNwp != null && nextTimeNwp.getPreTime() - startTime > 0) {
                return nextTimeNwp;
            }
            Long endTime = startTime + 15 * 60 * 1000;
            List<Nwp> nwps = nwpRepository.findByPreTimeBetween(startTime, endTime);
            if (nwps.size() > 0) {
                nextTimeNwp = nwps.get(0);
            }
            return nextTimeNwp;
        }
        /**
         * Reuses the cached previous point while its time lies within the 15 minutes before the
         * requested time. Otherwise it takes the last element of this tower's measurements between
         * time minus 15 minutes and time, or null when there are none.
         */
        private WindTowerStatusData getPreWindTowerData(DateTime time) {
            if (pWindTowerData != null && pWindTowerData.getTime().after(time.minusMinutes(15).toDate())) {
                return pWindTowerData;
            }
            List<WindTowerStatusData> windTowerDataList =
                    windTowerStatusDataService.findByEquipmentNoAndTimeBetween(windTowerId, time.minusMinutes(15).toDate(), time.toDate());
            if (windTowerDataList.size() == 0) {
                pWindTowerData = null;
            }else {
                pWindTowerData = windTowerDataList.get(windTowerDataList.size() - 1);
            }
            return pWindTowerData;
        }
        /**
         * Rebuilds the forecast point when none exists or when its time is earlier than 15 minutes
         * after the requested time. Example: at time 12:00, a forecast stamped 12:10 is before
         * 12:15 and is rebuilt from the NWP chosen by getNextTimeNwp.
         */
        private WindTowerStatusData getForecastWindData(DateTime time) {
            this.time = time;
            if (fWindTowerData == null || fWindTowerData.getTime().before(this.time.plusMinutes(15).toDate())) {
                /**
                 * 更新未来预测数据
                 */
                fWindTowerData = new WindTowerStatusData();
                Nwp nwp = getNextTimeNwp(time);
                fWindTowerData = nwpToWindTowerStatusData(nwp);
            }
            return fWindTowerData;
        }
        /**
         * Order matters: the forecast is refreshed before the previous point is read, because when
         * no measurement exists the forecast itself is installed as the previous point.
         */
        public WindTowerStatusData generateWindTowerData(DateTime time) {
            WindTowerStatusData gWindTowerData = new WindTowerStatusData();
            gWindTowerData.setEquipmentNo(windTowerId);
            try {
                WindTowerStatusData fWindTowerData = getForecastWindData(time);

                WindTowerStatusData pWindTowerData = getPreWindTowerData(time); //筛选

                // With no measurement in the last 15 minutes, the forecast point becomes the
                // previous point. The second lookup returns it from the cache when its time falls
                // after time minus 15 minutes, so interpolation starts from the forecast itself.
                if (pWindTowerData == null) {
                    this.pWindTowerData = fWindTowerData;
                    pWindTowerData = getPreWindTowerData(time);
                }
                else if (this.pWindTowerData.getTime().after(time.minusMinutes(1).toDate())) //前一点距当前不足1分钟
                {
                    // The previous point is less than a minute old, so it is re-stamped to the
                    // requested time and returned as is instead of generating a new point.
                    this.pWindTowerData.setTime(time.toDate());
                    return pWindTowerData;
                }
                /**
                 * 插值向前推进1分钟
                 *
                 */
                int min = (int) (fWindTowerData.getTime().getTime() - time.getMillis()) / 60000;
                // min is the whole minutes from the requested time to the forecast time,
                // truncated. Example: forecast 12:15:00 and time 12:03:30 give 690000 ms, so min
                // is 11. A forecast less than a minute away gives 0, which is replaced with 15 so
                // the interpolation never receives a zero step count.
                if (min == 0) {
                    min = 15;
                }
                // Fills the new point from the previous and forecast points with min as the last
                // argument; the equipment number was set when the point was created and the time
                // is set next.
                generateWindTowerDataByPreAndForecast(gWindTowerData, pWindTowerData, fWindTowerData, min);
                gWindTowerData.setTime(time.toDate());
                // The generated point replaces the previous point, so the next call interpolates
                // from it and, within a minute, returns it re-stamped.
                this.pWindTowerData = gWindTowerData;
                return gWindTowerData;
            } catch (Exception e) {
                log.warn("测风塔{}生成假数据时发生异常,返回前一时刻数据。", windTowerId,e);
                // On any exception the previous point is re-stamped to the current time and
                // returned instead of a new one; with no previous point, null is returned.
                if (this.pWindTowerData == null) {
                    return null;
                }
                this.pWindTowerData.setTime(time.toDate());
                return this.pWindTowerData;
            }

        }
    }

    public class WeatherStationDataGenerator extends EnvironmentDataGenerator.WeatherStationDataGenerator{

        public WeatherStationDataGenerator(Integer weatherStationId) {
            super(weatherStationId);
        }

        @Override
        public WeatherStationStatusData getPreWeatherStationStatusData() {
            // Unlike the wind tower path, this uses the current clock rather than a passed time.
            // The cached previous point is reused while it is under a minute old; otherwise the
            // station's records from the last minute are queried and the first one returned is
            // kept, or null when none exist.
            if (pWeatherStationStatusData != null && pWeatherStationStatusData.getTime().after(org.joda.time.DateTime.now().minusMinutes(1).toDate())) {
                return pWeatherStationStatusData;
            }
            List<WeatherStationStatusData> weatherStationDataList =
                    weatherStationStatusDataService.findByEquipmentNoAndTimeBetween(weatherStationId, org.joda.time.DateTime.now().minusMinutes(1).toDate(), org.joda.time.DateTime.now().toDate());
            if (weatherStationDataList.size() == 0) {
                pWeatherStationStatusData = null;
            }else {
                pWeatherStationStatusData = weatherStationDataList.get(0);
            }
            return pWeatherStationStatusData;
        }

        @Override
        public WeatherStationStatusData getForecastWeatherStationStatusData() {
            // TODO: 未来预测数据什么时候搞？
            if (this.fWeatherStationStatusData == null
                    || this.fWeatherStationStatusData.getTime().before(org.joda.time.DateTime.now().plusMinutes(15).toDate())) {
                this.fWeatherStationStatusData = new WeatherStationStatusData();
                Nwp nwp = null;
                fWeatherStationStatusData.setTime(new Date(nwp.getPreTime()));
                fWeatherStationStatusData.setWs(nwp.getWs10());
                fWeatherStationStatusData.setWd(nwp.getWd10());
                fWeatherStationStatusData.setGlobalR(nwp.getSwr());
                fWeatherStationStatusData.setDiffuseR(nwp.getDiffuseRadiation());
                fWeatherStationStatusData.setDirectR(nwp.getDirectRadiation());
                fWeatherStationStatusData.setAirT(nwp.getT());
                fWeatherStationStatusData.setRh(nwp.getRh());
                fWeatherStationStatusData.setP(nwp.getPressure());
            }
            return this.fWeatherStationStatusData;
        }

        @Override
        public WeatherStationStatusData generateWeatherStationData() {
            WeatherStationStatusData fWeatherStationStatusData = getForecastWeatherStationStatusData();
            WeatherStationStatusData gWeatherStationStatusData = new WeatherStationStatusData();
            WeatherStationStatusData pWeatherStationStatusData = getPreWeatherStationStatusData();
            // With no recent record, the forecast point is installed as the previous point and
            // looked up again. The lookup returns it only if its time is within the last minute of
            // now; otherwise the record query is repeated.
            if (pWeatherStationStatusData == null) {
                this.pWeatherStationStatusData = fWeatherStationStatusData;
                pWeatherStationStatusData = getPreWeatherStationStatusData();
            }
            else if (this.pWeatherStationStatusData.getTime().after(org.joda.time.DateTime.now().minusMinutes(1).toDate())) //前一点距当前不足1分钟
            {
                return pWeatherStationStatusData;
            }
            /**
             * 插值向前推进1分钟
             */
            int min = (int) (fWeatherStationStatusData.getTime().getTime() - org.joda.time.DateTime.now().getMillis()) / 60000;
            // Same step count as for wind towers, measured from now: a forecast 7 min 40 s ahead
            // gives 7, and one under a minute ahead gives 0, which is replaced by 15.
            if (min == 0) {
                min = 15;
            }
            gWeatherStationStatusData.setGlobalR(getNextValOfWs(pWeatherStationStatusData.getGlobalR(), fWeatherStationStatusData.getGlobalR(), min));
            gWeatherStationStatusData.setDirectR(getNextValOfWs(pWeatherStationStatusData.getDirectR(), fWeatherStationStatusData.getDirectR(), min));
            gWeatherStationStatusData.setDiffuseR(getNextValOfWs(pWeatherStationStatusData.getDiffuseR(), fWeatherStationStatusData.getDiffuseR(), min));
            gWeatherStationStatusData.setAirT(getNextValOfWs(pWeatherStationStatusData.getAirT(), fWeatherStationStatusData.getAirT(), min));
            gWeatherStationStatusData.setP(getNextValOfWs(pWeatherStationStatusData.getP(), fWeatherStationStatusData.getP(), min));
            gWeatherStationStatusData.setRh(getNextValOfWs(pWeatherStationStatusData.getRh(), fWeatherStationStatusData.getRh(), min));
            gWeatherStationStatusData.setWs(getNextValOfWs(pWeatherStationStatusData.getWs(), fWeatherStationStatusData.getWs(), min));
            // Wind direction is taken from the forecast alone through getNextValOfWd, while every
            // other field above is interpolated from the previous value toward the forecast value
            // with min.
            gWeatherStationStatusData.setWd(getNextValOfWd(fWeatherStationStatusData.getWd()));

            // A null or -99 running value on the previous point is set to zero on that object
            // before accumulating, and the same reset is repeated for the three radiation totals
            // below. The write goes into the previous point object itself, which may be the cached
            // field.
            if (pWeatherStationStatusData.getHourDA() == null || pWeatherStationStatusData.getHourDA().compareTo(BigDecimal.valueOf(-99)) == 0) {
                pWeatherStationStatusData.setHourDA(BigDecimal.ZERO);
            }
            // HourDA grows by 0.017 per generated point only while the new GlobalR is positive.
            // Example: a previous 2.000 with GlobalR 350 gives 2.017, and with GlobalR 0 it stays
            // 2.000.
            gWeatherStationStatusData.setHourDA(gWeatherStationStatusData.getGlobalR().compareTo(BigDecimal.ZERO) > 0 ? pWeatherStationStatusData.getHourDA().add(BigDecimal.valueOf(0.017)) : pWeatherStationStatusData.getHourDA());

            if (pWeatherStationStatusData.getGlobalRDA() == null || pWeatherStationStatusData.getGlobalRDA().compareTo(BigDecimal.valueOf(-99)) == 0) {
                pWeatherStationStatusData.setGlobalRDA(BigDecimal.ZERO);
            }

            // Each radiation total adds 0.017 times the new interpolated value. Example: a
            // previous GlobalRDA of 10 and a GlobalR of 500 give 10 + 8.5 = 18.5.
            gWeatherStationStatusData.setGlobalRDA(pWeatherStationStatusData.getGlobalRDA().add(BigDecimal.valueOf(0.017).multiply(gWeatherStationStatusData.getGlobalR())));

            if (pWeatherStationStatusData.getDiffuseRDA() == null || pWeatherStationStatusData.getDiffuseRDA().compareTo(BigDecimal.valueOf(-99)) == 0) {
                pWeatherStationStatusData.setDiffuseRDA(BigDecimal.ZERO);
            }
            gWeatherStationStatusData.setDiffuseRDA(pWeatherStationStatusData.getDiffuseRDA().add(BigDecimal.valueOf(0.017).multiply(gWeatherStationStatusData.getDiffuseR())));

            if (pWeatherStationStatusData.getDirectRDA() == null || pWeatherStationStatusData.getDirectRDA().compareTo(BigDecimal.valueOf(-99)) == 0) {
                pWeatherStationStatusData.setDirectRDA(BigDecimal.ZERO);
            }
            gWeatherStationStatusData.setDirectRDA(pWeatherStationStatusData.getDirectRDA().add(BigDecimal.valueOf(0.017).multiply(gWeatherStationStatusData.getDirectR())));
            // The time is truncated to the start of the current minute, and the point is flagged
            // as generated rather than measured.
            gWeatherStationStatusData.setTime(org.joda.time.DateTime.now().withMillisOfSecond(0).withSecondOfMinute(0).toDate());
            gWeatherStationStatusData.setIsGenerated(true);
            return gWeatherStationStatusData;
        }
    }

}
