/*
 * Registers per-point value filters that zero weather-station radiation readings when no sunlight
 * is possible, and keeps today's sunrise and sunset times for those checks. addFilters matches
 * each data point by its attribute field name and adds a lambda to ProtocolDataContainer's data
 * filtering. The lambdas call back into this bean each time a value is filtered, so they always
 * read the current sun times. Sunrise and sunset come from the station's longitude and latitude
 * through SunRiseSet. They are computed at startup and recomputed lazily by the getters once the
 * stored sunrise belongs to an earlier day. Instantaneous radiation and daily accumulations use
 * different time windows.
 */
package com.evravex.ipfcst.dataexchange.dataprocesser;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.SunRiseSet;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.ProtocolGatherDataPoint;
import com.evravex.ipfcst.console.service.ElectricFieldService;
import com.evravex.ipfcst.dataexchange.container.ProtocolDataContainer;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.annotation.PostConstruct;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@Slf4j
public class WeatherStationStatusDataFilter {

    @Autowired
    private ElectricFieldService electricFieldService;

    /**
     * Fetched on the first computation and reused afterwards without refreshing.
     */
    private ElectricField electricField;
    /**
     * Today's date combined with the parsed time of day; a null value makes the filters skip that
     * side of their check.
     */
    private DateTime sunUpTime;
    private DateTime sunDownTime;

    // 日出前或日落后一小时外，辐射值大于零则需置零
    public boolean radiationValueFiltering(BigDecimal val){
        // A positive value is flagged when now is more than 60 minutes before sunrise or after
        // sunset; e.g. sunrise 06:00 and sunset 18:30 flag positive readings before 05:00 or after
        // 19:30. Zero and negative values are never flagged.
        DateTime up = getSunUpTime();
        DateTime down = getSunDownTime();
        return ((up != null && DateTime.now().isBefore(up.minusMinutes(60))) || (down != null && DateTime.now().isAfter(down.plusMinutes(60))) ) && val.compareTo(BigDecimal.ZERO) > 0;
    }
    // 日出前或跨天时段，累计值大于零则需置零
    public boolean radiationAccumulationValueFiltering(BigDecimal val){
        // Flags a positive accumulated value when now is earlier than 60 milliseconds before
        // sunrise, anywhere in hour 0, or in the minute 23:59; e.g. a reading of 12.3 at 00:20 is
        // flagged. Sunset plays no part here.
        DateTime n = DateTime.now();
        DateTime up = getSunUpTime();
        return ((up != null && n.isBefore(up.minusMillis(60))) || n.getHourOfDay() == 0 || (n.getHourOfDay() == 23 && n.getMinuteOfHour() == 59) ) && val.compareTo(BigDecimal.ZERO) > 0;
    }

    /**
     * The four instantaneous fields use radiationValueFiltering and the five accumulated fields
     * ending in DA use radiationAccumulationValueFiltering; points with any other field name get
     * no filter.
     */
    public void addFilters(List<ProtocolGatherDataPoint> dataPoints){
        for(ProtocolGatherDataPoint dp : dataPoints){
            switch (dp.getEquipmentAttribute().getFieldName()){
                case "globalR":
                    // A flagged value is replaced by zero and logged at trace level; otherwise the
                    // value passes through unchanged.
                    ProtocolDataContainer.getInstance().getDataFiltering().addFilter(dp.getId(), val ->
                            {
                                if(radiationValueFiltering(val)){
                                    log.trace("总辐射没有太阳的情况下数值不为零，值为："+val+",已置零");
                                    return BigDecimal.ZERO;
                                } else{
                                    return val;
                                }
                            }
                    );
                    break;
                case "directR":
                    ProtocolDataContainer.getInstance().getDataFiltering().addFilter(dp.getId(), val ->
                            {
                                if(radiationValueFiltering(val)){
                                    log.trace("直辐射没有太阳的情况下数值不为零，值为："+val+",已置零");
                                    return BigDecimal.ZERO;
                                } else{
                                    return val;
                                }
                            }
                    );
                    break;
                case "diffuseR":
                    ProtocolDataContainer.getInstance().getDataFiltering().addFilter(dp.getId(), val ->
                            { if(radiationValueFiltering(val)){
                                log.trace("散辐射没有太阳的情况下数值不为零，值为："+val+",已置零");
                                return BigDecimal.ZERO;
                            } else{
                                return val;
                            }}
                    );
                    break;
                case "obliqueR":
                    ProtocolDataContainer.getInstance().getDataFiltering().addFilter(dp.getId(), val ->
                            { if(radiationValueFiltering(val)){
                                log.trace("斜辐射没有太阳的情况下数值不为零，值为："+val+",已置零");
                                return BigDecimal.ZERO;
                            } else{
                                return val;
                            }}
                    );
                    break;
                case "hourDA":
                    ProtocolDataContainer.getInstance().getDataFiltering().addFilter(dp.getId(), val ->
                            { if(radiationAccumulationValueFiltering(val)){
                                log.trace("日照小时数累计值隔天未清零，值为："+val+",已置零");
                                return BigDecimal.ZERO;
                            } else{
                                return val;
                            }}
                    );
                    break;
                case "globalRDA":
                    ProtocolDataContainer.getInstance().getDataFiltering().addFilter(dp.getId(), val ->
                            { if(radiationAccumulationValueFiltering(val)){
                                log.trace("总辐射累计值隔天未清零，值为："+val+",已置零");
                                return BigDecimal.ZERO;
                            } else{
                                return val;
                            }}
                    );
                    break;
                case "directRDA":
                    ProtocolDataContainer.getInstance().getDataFiltering().addFilter(dp.getId(), val ->
                            { if(radiationAccumulationValueFiltering(val)){
                                log.trace("直辐射累计值隔天未清零，值为："+val+",已置零");
                                return BigDecimal.ZERO;
                            } else{
                                return val;
                            }}
                    );
                    break;
                case "diffuseRDA":
                    ProtocolDataContainer.getInstance().getDataFiltering().addFilter(dp.getId(), val ->
                            { if(radiationAccumulationValueFiltering(val)){
                                log.trace("散辐射累计值隔天未清零，值为："+val+",已置零");
                                return BigDecimal.ZERO;
                            } else{
                                return val;
                            }}
                    );
                    break;
                case "obliqueRDA":
                    ProtocolDataContainer.getInstance().getDataFiltering().addFilter(dp.getId(), val ->
                            { if(radiationAccumulationValueFiltering(val)){
                                log.trace("斜辐射累计值隔天未清零，值为："+val+",已置零");
                                return BigDecimal.ZERO;
                            } else{
                                return val;
                            }}
                    );
                    break;
            }

        }
    }

    /**
     * Runs after injection, so the service is available. Without a station row it only logs.
     */
    @PostConstruct
    private void init() {
        // On an empty database the station is entered later; the times are computed on first use.
        try {
            // The getters run the same lazy check, so a failure here is retried on later calls
            // while no sunrise is stored.
            updateTodaySunRiseSetTime();
        } catch (BusinessException e) {
            log.warn("场站信息未维护，日出日落时间待录入场站后计算");
        }
    }

    public void updateTodaySunRiseSetTime(){
        // Recomputes only when no sunrise is stored or the stored one is before today's midnight,
        // i.e. from an earlier day; today's sunrise is after midnight, so once set it suppresses
        // recomputation until the next day.
        if(this.sunUpTime == null || this.sunUpTime.isBefore(DateTime.now().withMillisOfDay(0))) {
            if (this.electricField == null) {
                this.electricField = electricFieldService.getElectricField();
            }
            Date date = DateTime.now().toDate();
            // Both calls take longitude, then latitude, then the current date; the returned
            // strings are parsed as a time of day below.
            String sunRiseTimeString = SunRiseSet.getSunrise(electricField.getLongitude(), electricField.getLatitude(),date);
            String sunSetTimeString = SunRiseSet.getSunset(electricField.getLongitude(), electricField.getLatitude(),date);
            // An empty or unparseable sunrise leaves sunUpTime stale or null, so the check above
            // fires again on the next call; a failed sunset gets no retry of its own once sunrise
            // is set.
            if (StringUtils.isNotEmpty(sunRiseTimeString)) {
                try {
                    // toDateTimeToday attaches the parsed time of day to today's date in the
                    // default time zone.
                    this.sunUpTime = LocalTime.parse(sunRiseTimeString).toDateTimeToday();
                } catch (Exception e) {
                    this.sunUpTime = null;
                }
            }
            if (StringUtils.isNotEmpty(sunSetTimeString)) {
                try {
                    this.sunDownTime = LocalTime.parse(sunSetTimeString).toDateTimeToday();
                } catch (Exception e) {
                    this.sunDownTime = null;
                }
            }
        }
    }

    /**
     * Both getters refresh first, so the filters switch to the new day's times after midnight
     * without any scheduled update.
     */
    public DateTime getSunUpTime() {
        updateTodaySunRiseSetTime();
        return sunUpTime;
    }

    public DateTime getSunDownTime() {
        updateTodaySunRiseSetTime();
        return sunDownTime;
    }
}
