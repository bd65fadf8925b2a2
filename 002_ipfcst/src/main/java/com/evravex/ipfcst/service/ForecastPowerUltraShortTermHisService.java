/*
 * Turns stored ultra-short-term forecast history into chart series on a regular time grid. The
 * first two methods read rows for one forecastHowLongAgo horizon, round the start up to a step
 * boundary, and emit a times list beside a datas list holding ableValue or null per slot. The
 * first uses a fixed 15-minute step and returns empty lists when nothing matches, while the second
 * takes its step from the caller and always fills every slot. The third builds one 24-hour series
 * for each horizon from 1 to 16 and adds them, with the station capacity, to the measured-power
 * map from powerStationStatusDataService.
 */
package com.evravex.ipfcst.service;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTermHis;
import com.evravex.ipfcst.common.data.repository.ForecastPowerUltraShortTermHisRepository;
import com.evravex.ipfcst.common.data.service.BaseService;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 超短期功率预测历史
 */
@Service
public class ForecastPowerUltraShortTermHisService  extends BaseService  {
	
	private final ForecastPowerUltraShortTermHisRepository forecastPowerUltraShortTermHisRepository;
	/**
	 * Supplies the measured-power map that the sixteen forecast series are merged into.
	 */
	private final PowerStationStatusDataService powerStationStatusDataService;
	private final ElectricFieldService electricFieldService;
	@Autowired
	public ForecastPowerUltraShortTermHisService(ForecastPowerUltraShortTermHisRepository forecastPowerUltraShortTermHisRepository,
                                                 PowerStationStatusDataService powerStationStatusDataService,
												 ElectricFieldService electricFieldService) {
		this.forecastPowerUltraShortTermHisRepository = forecastPowerUltraShortTermHisRepository;
		this.powerStationStatusDataService=powerStationStatusDataService;
		this.electricFieldService = electricFieldService;
	}

	/**
	 * 方法：findByForecastTimeBetweenAndForecastHowLongAgoOrderByForecastTime<br>
	 * 描述：经过时间查询 预测功率数据<br>
	 * @param startTime ,endTime,ago
	 * @return <br>
	 */
	@Transactional(propagation = Propagation.NOT_SUPPORTED,readOnly = true)
	public Map<String, Object> findByForecastTimeBetweenAndForecastHowLongAgoOrderByForecastTime(Long startTime,
																								 Long endTime, Integer ago) {
		Map<String, Object> map = new HashMap<>();
		List<ForecastPowerUltraShortTermHis> list = forecastPowerUltraShortTermHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(
				startTime, endTime, ago);
		list.sort(Comparator.comparing(ForecastPowerUltraShortTermHis::getForecastTime));
		long timeStep = 900000L;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		List<String> times = new ArrayList<>();
		List<Float> datas = new ArrayList<>();
		// Rounds up to the next 15-minute boundary; for example, 1,000,000 leaves 100,000 and
		// becomes 1,800,000, while 900,000 stays as it is.
		if (startTime % timeStep != 0) {//当startTime不为整点时，startTime归到下一个整点
			startTime = (startTime - startTime % timeStep) + timeStep;
		}
		// With no rows at all, both lists stay empty and the chart gets no time axis; the ForDB
		// variant fills them with nulls instead.
		if (list != null && list.size() > 0) {//查询结果有数据
			for (Long i = startTime; i < endTime; i += timeStep) {//循环15分钟的时间步长
				long finalI = i;
				// Each slot scans the whole list for an exact forecastTime match, so only rows
				// lying on the grid show up. When several rows share a time, the first one after
				// sorting wins.
				List<ForecastPowerUltraShortTermHis> filterList = list.stream().filter(t -> t.getForecastTime() == finalI).collect(Collectors.toList());
				if (filterList != null && filterList.size() > 0) {//当前时间点有数据
					datas.add(filterList.get(0).getAbleValue().floatValue());
				} else {
					datas.add(null);
				}
				times.add(sdf.format(new Date(finalI)));
			}
		}
		map.put("times", times);
		map.put("datas", datas);
		return map;
	}

	/**
	 * 方法：findByForecastTimeBetweenAndForecastHowLongAgoOrderByForecastTimeForDB<br>
	 * 描述：经过时间查询 预测功率数据<br>
	 *
	 * @param endTime,ago
	 * @return <br>
	 */
	@Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
	public Map<String, Object> findByForecastTimeBetweenAndForecastHowLongAgoOrderByForecastTimeForDB(Long startTime,
																									  Long endTime, Integer ago, Long timeStep) {
		Map<String, Object> map = new HashMap<>();
		List<ForecastPowerUltraShortTermHis> list = forecastPowerUltraShortTermHisRepository.findByForecastTimeBetweenAndForecastHowLongAgo(startTime,
				endTime, ago);
		list.sort(Comparator.comparing(ForecastPowerUltraShortTermHis::getForecastTime));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		List<String> times = new ArrayList<>();
		List<Float> datas = new ArrayList<>();
		// timeStep must be non-null and non-zero: null fails on unboxing, and 0 makes the modulo
		// throw ArithmeticException.
		if (startTime % timeStep != 0) {//当startTime不为整点时，startTime归到下一个整点
			startTime = (startTime - startTime % timeStep) + timeStep;
		}
		// Every slot from the rounded start up to endTime gets a time label and a value, null
		// where no row matches, so the two lists always have equal length.
		for (Long i = startTime; i < endTime; i += timeStep) {//按时间步长循环
			if (list != null && list.size() > 0) {//查询结果有数据

				long finalI = i;
				List<ForecastPowerUltraShortTermHis> filterList = list.stream().filter(t -> t.getForecastTime() == finalI).collect(Collectors.toList());
				if (filterList != null && filterList.size() > 0) {//当前时间点有数据
					datas.add(filterList.get(0).getAbleValue().floatValue());
				} else {
					datas.add(null);
				}
			} else {
				datas.add(null);
			}
			times.add(sdf.format(new Date(i)));
		}
		map.put("times", times);
		map.put("datas", datas);
		return map;
	}

	/**
	 * 查询实测数据
	 *
	 * @param startTime
	 * @return
	 */
	@Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
	public Map<String, Object> findByForecastRealTimeUltraShortTerm16(Long startTime) throws BusinessException {
		// The 24-hour end is fixed from the unrounded start, so an unaligned start yields 97 slots
		// instead of 96. For example, a start 100,000 ms past a boundary is rounded down by
		// 100,000, and the loop then includes the slot 86,400,000 past the rounded start.
		Long endTime = startTime + 1000*60*60*24;
		Map<String, Object> realPowerMap = new HashMap<>();
		// Rows for all horizons are read once with the unrounded bounds, then split by
		// forecastHowLongAgo below.
		List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermHisList = forecastPowerUltraShortTermHisRepository.findByForecastTimeBetween(startTime, endTime);
		for (int p = 1; p <= 16; p++) {
			int finalP = p;
			List<ForecastPowerUltraShortTermHis> filterList = forecastPowerUltraShortTermHisList.stream().filter(t -> t.getForecastHowLongAgo() == finalP).collect(Collectors.toList());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			long timeStep = 900000L;
			// Rounding takes effect in the first pass only, because later passes see an already
			// aligned start. The status query below also uses the rounded start.
			if (startTime % timeStep != 0) {//当startTime不为整点时，startTime归到上一个整点
				startTime = (startTime - startTime % timeStep);
			}
			List<Float> ableDatas = new ArrayList<>();
			List<String> times = new ArrayList<>();
			for (long i = startTime; i < endTime; i = i + (900000)) {
				long finalI = i;
				List<ForecastPowerUltraShortTermHis> p1 = filterList.stream().filter(t -> t.getForecastTime() == finalI).collect(Collectors.toList());
				if (p1 != null && p1.size() > 0) {
					// A stored ableValue equal to -99 is plotted as 0 rather than as a gap;
					// compareTo ignores scale, so -99.00 matches too.
					if (p1.get(0).getAbleValue().compareTo(new BigDecimal(-99)) == 0) {
						ableDatas.add(0f);
					} else {
						ableDatas.add(p1.get(0).getAbleValue().floatValue());
					}
				} else {
					ableDatas.add(null);
				}
			}
			// Keys run from value1 to value16, one per forecastHowLongAgo, and the whole map sits
			// under the result's "value" entry.
			realPowerMap.put("value" + p, ableDatas);
		}

		//15分钟一条数据
		Map<String, Object> map = powerStationStatusDataService.findByTimeBetweenForContrast(new Date(startTime), new Date(endTime),900000L);
		ElectricField electricField = electricFieldService.get();
		map.put("value", realPowerMap);
		// Capacity comes from the station record returned by electricFieldService.get().
		map.put("capacity", electricField.getCapacity());
		return map;
	}
}
