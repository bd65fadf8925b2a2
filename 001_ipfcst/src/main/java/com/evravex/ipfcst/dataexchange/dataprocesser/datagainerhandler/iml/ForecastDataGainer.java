/*
 * Supplies forwarded values from power forecasts. A single static ForecastData cache is shared by
 * every instance. It holds ultra-short-term and short-term available and theoretical power, keyed
 * by 1-based position in forecast-time order. Reading any map first runs the refresh check, which
 * reloads from the forecast services once 15 minutes have passed since the last attempt. getData
 * turns the point's forecast node and point number into a position in the chosen series, then
 * scales the value by magnification. It returns zero when the value is missing.
 */
package com.evravex.ipfcst.dataexchange.dataprocesser.datagainerhandler.iml;

import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.core.util.SpringContextHolder;
import com.evravex.ipfcst.common.data.abst.AbstractForecastPowerBase;
import com.evravex.ipfcst.common.data.entity.ForecastForSendAttribute;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermHis;
import com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTermHis;
import com.evravex.ipfcst.console.service.ForecastPowerShortTermService;
import com.evravex.ipfcst.console.service.ForecastPowerUltraShortTermService;
import com.evravex.ipfcst.console.service.SysParameterService;
import com.evravex.ipfcst.dataexchange.dataprocesser.datagainerhandler.BaseDataGainer;
import com.evravex.ipfcst.dataexchange.dataprocesser.datagainerhandler.NumOrBool;
import com.evravex.ipfcst.dataexchange.exception.DataExchangeException;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.time.DateUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ForecastDataGainer extends BaseDataGainer<BigDecimal> {

    private static final Logger log = LoggerFactory.getLogger(ForecastDataGainer.class);

    /**
     * Service beans are looked up from the Spring context when this cache is created. That happens
     * while the outer class initializes its static field, so the context must be running before
     * ForecastDataGainer is first used.
     */
    static class ForecastData {

        private final ForecastPowerShortTermService forecastPowerShortTermService= SpringContextHolder.getBean(ForecastPowerShortTermService.class);

        private final ForecastPowerUltraShortTermService forecastPowerUltraShortTermService= SpringContextHolder.getBean(ForecastPowerUltraShortTermService.class);

        private final SysParameterService sysParameterService= SpringContextHolder.getBean(SysParameterService.class);

        /**
         * System parameter that chooses which short-term query runs below; a value equal to the
         * default "0" selects the history query.
         */
        private static final String UPDATE_UPLOADED_DATA_WHEN_FLUSH = "updateUploadedDataWhenSenderFlush";

        private static final String UPDATE_UPLOADED_DATA_WHEN_FLUSH_DEFAULT = "0";

        /**
         * Time of the last load attempt, whether it succeeded or failed; null until the first
         * check, which forces a load.
         */
        DateTime updateTime;

//      15分钟超短期数据
        Map<Integer, BigDecimal> ultraShortAvailable = new HashMap<>(16);

        /**
         * Sized for 96 fifteen-minute points a day over 11 days, matching the window from today to
         * ten days ahead queried below.
         */
        Map<Integer, BigDecimal> shortAvailable = new HashMap<>(96 * 11);

        Map<Integer, BigDecimal> ultraShortTheoretical = new HashMap<>(16);

        Map<Integer, BigDecimal> shortTheoretical = new HashMap<>(96 * 11);

        /**
         * Each map getter runs the refresh check before returning the current map reference, which
         * a later load may replace.
         */
        public Map<Integer, BigDecimal> getUltraShortAvailable() {
            judgeUpdateTime();
            return ultraShortAvailable;
        }

        public Map<Integer, BigDecimal> getUltraShortTheoretical() {
            judgeUpdateTime();
            return ultraShortTheoretical;
        }

        public Map<Integer, BigDecimal> getShortAvailable() {
            judgeUpdateTime();
            return shortAvailable;
        }

        public Map<Integer, BigDecimal> getShortTheoretical() {
            judgeUpdateTime();
            return shortTheoretical;
        }

        /**
         * Returns null when the position is absent, for example before any successful load or past
         * the end of the loaded series.
         */
        public BigDecimal getUltraShortAvailable(Integer point) {
            return getUltraShortAvailable().get(point);
        }

        public BigDecimal getUltraShortTheoretical(Integer point) {
            return getUltraShortTheoretical().get(point);
        }

        public BigDecimal getShortAvailable(Integer point) {
            return getShortAvailable().get(point);
        }

        public BigDecimal getShortTheoretical(Integer point) {
            return getShortTheoretical().get(point);
        }

        /**
         * 每15分钟更新1次
         */
        public void judgeUpdateTime() {
            //超过15分钟更新一次
            if (updateTime == null || updateTime.plusMinutes(15).isBeforeNow()) {
                Date systemDate = new Date();
                Long timeBegin = null;
                try {
                    // Start of the ultra-short window, computed by the utility from the current
                    // time plus 900000 ms (15 minutes), with 900000 ms passed as the step.
                    timeBegin = DateMomentUtil.getMomentTime(systemDate.getTime() + 900000L, 1, 900000L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The window spans 14400000 ms, which is 4 hours or 16 fifteen-minute points, the
                // capacity used for the ultra-short maps.
                Long timeEnd = timeBegin + 14400000L;
                List<ForecastPowerUltraShortTermHis> ultraForecastData;
                try {
                    ultraForecastData = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(timeBegin, timeEnd);
                } catch (Exception e) {
                    log.error("转发通道获取超短期数据时发生异常", e);
                    // Setting the time even on failure keeps the old maps in use and delays the
                    // next attempt by another 15 minutes instead of querying on every read.
                    updateTime = DateTime.now();
                    return;
                }
                //按预测时间先后顺序排列
                ultraForecastData.sort(Comparator.comparingLong(AbstractForecastPowerBase::getForecastTime));
                // New maps replace the old ones, so only positions from this load remain and a
                // sender reading meanwhile never sees a half-filled map.
                Map<Integer, BigDecimal> available = new HashMap<>(16);
                Map<Integer, BigDecimal> theoretical = new HashMap<>(16);
                // Keys start at 1, so the earliest forecast time is position 1.
                for (int i = 0; i < ultraForecastData.size(); i++) {
                    available.put(i + 1, ultraForecastData.get(i).getAbleValue());
                    theoretical.put(i + 1, ultraForecastData.get(i).getTheoryValue());
                }
                ultraShortAvailable = available;
                ultraShortTheoretical = theoretical;
                // The short-term window runs from the start of today to the end of the day ten
                // days ahead.
                timeBegin = DateMomentUtil.getDayStartTime(systemDate.getTime());
                timeEnd = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate,10).getTime());
                List<ForecastPowerShortTermHis> forecastData;
                try {
                    // The parameter lookup uses "0" as its fallback, so an unset parameter selects
                    // the history table.
                    if(ForecastDataGainer.ForecastData.UPDATE_UPLOADED_DATA_WHEN_FLUSH_DEFAULT
                            .equals(sysParameterService.getSysParameter(ForecastDataGainer.ForecastData.UPDATE_UPLOADED_DATA_WHEN_FLUSH,
                                    ForecastDataGainer.ForecastData.UPDATE_UPLOADED_DATA_WHEN_FLUSH_DEFAULT))){
                        forecastData =forecastPowerShortTermService.getForecastPowerShortTermHis(timeBegin,timeEnd);
                    }else{
                        forecastData =forecastPowerShortTermService.getForecastPowerShortTerm(timeBegin,timeEnd);
                    }
                } catch (Exception e) {
                    log.error("转发通道获取短期数据时发生异常", e);
                    // On this path the ultra-short maps have already been replaced, but the
                    // short-term maps keep their previous contents.
                    updateTime = DateTime.now();
                    return;
                }
                forecastData.sort(Comparator.comparingLong(AbstractForecastPowerBase::getForecastTime));
                available = new HashMap<>(96 * 11);
                theoretical = new HashMap<>(96 * 11);
                for(int i=0;i<forecastData.size();i++){
                    available.put(i+1,forecastData.get(i).getAbleValue());
                    theoretical.put(i+1,forecastData.get(i).getTheoryValue());
                }
                shortAvailable = available;
                shortTheoretical = theoretical;
                // Reached only after both series loaded; the next refresh is due 15 minutes from
                // here.
                updateTime = DateTime.now();
            }
        }
    }


    /**
     * One cache for the whole class, so every forecast point reads the same series and their reads
     * share one refresh schedule.
     */
    private static ForecastData forecastData = new ForecastData();

    ForecastForSendAttribute forecastForSendAttribute;

    public ForecastDataGainer(ForecastForSendAttribute forecastForSendAttribute, Double magnification) {
        super(NumOrBool.NUM, magnification);
        this.forecastForSendAttribute = forecastForSendAttribute;
    }

    @Override
    public BigDecimal getData() throws DataExchangeException {
        BigDecimal val;
        switch (forecastForSendAttribute.getForecastType()) {
            case SHORT_AVAILABLE:
                // Short-term key is node*96 + pointNumber. For example, node 1 and point 5 give
                // key 101, the 101st record in forecast-time order.
                val = forecastData.getShortAvailable(forecastForSendAttribute.getForecastNode() * 96 + forecastForSendAttribute.getPointNumber());
                break;
            case SHORT_THEORETICAL:
                val = forecastData.getShortTheoretical(forecastForSendAttribute.getForecastNode() * 96 + forecastForSendAttribute.getPointNumber());
                break;
            case ULTRA_SHORT_AVAILABLE:
                // Ultra-short key is node*4 + pointNumber. For example, node 2 and point 3 give
                // key 11.
                val = forecastData.getUltraShortAvailable(forecastForSendAttribute.getForecastNode() * 4 + forecastForSendAttribute.getPointNumber());
                break;
            case ULTRA_SHORT_THEORETICAL:
                val = forecastData.getUltraShortTheoretical(forecastForSendAttribute.getForecastNode() * 4 + forecastForSendAttribute.getPointNumber());
                break;
            default:
                // An unlisted forecast type gives zero, which is still multiplied by magnification
                // below and stays zero.
                val = BigDecimal.ZERO;
        }
        // Only a found value is scaled, and no rounding scale is set, unlike the container gainer.
        // A missing position returns zero directly.
        if (val != null) {
            val = val.multiply(BigDecimal.valueOf(getMagnification()));
        } else {
            val = BigDecimal.ZERO;
        }
        return val;
    }
}
