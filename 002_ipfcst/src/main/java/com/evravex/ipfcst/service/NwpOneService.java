/*
 * Serves numerical weather prediction rows (NwpOne) for a time range. Rows are read through
 * NwpOneRepository by preTime in epoch milliseconds and shaped as a 15-minute chart series, a
 * sorted page with per-day means, per-period wind-speed statistics for one height, or plain range
 * lists. A stored -99 marks a missing value: defaultReplace turns it into null on returned rows,
 * while isPlaceholder, skipMissing and presentCount keep it out of sums and divisors. Wind column
 * labels come from the NWP_CHANGE_WIND system parameter, a comma list of 16 height names, with
 * fixed labels used when it is absent, malformed or fails to load. Besides the two repositories
 * set at construction, no state is shared between calls.
 */
package com.evravex.ipfcst.service;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.CommonUtil;
import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.NwpOne;
import com.evravex.ipfcst.common.data.entity.SysParameter;
import com.evravex.ipfcst.common.data.repository.NwpOneRepository;
import com.evravex.ipfcst.common.data.repository.SysParameterRepository;
import com.evravex.ipfcst.common.data.service.BaseService;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.apache.commons.lang.time.DateFormatUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class NwpOneService extends BaseService {

	private static final Logger log = LoggerFactory.getLogger(NwpOneService.class);

	/**
	 * Source of every NwpOne row read here; every query filters on preTime in epoch milliseconds.
	 */
	private final NwpOneRepository nwpOneRepository;

	/**
	 * Used for the NWP_CHANGE_WIND label lookup, which runs again on every call; nothing is cached
	 * between calls.
	 */
	private final SysParameterRepository sysParameterRepository;

	/**
	 * Constructor injection lets both repository fields be final, so they are set exactly once.
	 */
	@Autowired
	public NwpOneService(NwpOneRepository nwpOneRepository, SysParameterRepository sysParameterRepository) {
		this.nwpOneRepository = nwpOneRepository;
		this.sysParameterRepository = sysParameterRepository;
	}

	/**
	 * Builds chart data on a fixed 15-minute grid from startTime, rounded down to the grid, up to
	 * but excluding endTime. times holds one formatted label per slot, and datas holds one list
	 * per series with exactly one entry per slot. cName maps each wind series key to its display
	 * label and stays an empty map in the radiation case. Runs outside any transaction.
	 */
	@Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
	public Map<String, Object> findByForecastTimeBetween(Long startTime, Long endTime) throws BusinessException {
		Map<String, Object> map = new HashMap<>();
		List<NwpOne> list = new ArrayList<>();
		List<NwpOne> checkList = new ArrayList<>();
		// LinkedHashMap keeps the series in insertion order in the returned datas map.
		Map<String, Object> datas = new LinkedHashMap<>();
		// A Spring Data derived Between query includes both bounds. After the sort, rows sharing a
		// preTime keep repository order, so the slot loop takes the first of them as returned.
		list = nwpOneRepository.findByPreTimeBetween(startTime, endTime);
		list.sort(Comparator.comparing(NwpOne::getPreTime));
		// SimpleDateFormat formats in the JVM default time zone and is not thread-safe, so a fresh
		// one is created per call.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// 查询存储步长，默认为900000毫秒,单位为毫秒
		long timeStep = 15 * 60 * 1000;
		// Rounds startTime down to a slot boundary so the labels fall on quarter hours: 1,000,000
		// ms gives 1,000,000 % 900,000 = 100,000, so the grid starts at 900,000. Only the local
		// parameter changes.
		if(startTime % timeStep != 0){
			startTime -= startTime % timeStep;
		}
		List<String> times = new ArrayList<>();
		// endTime is exclusive here although the query includes it, so a row exactly at endTime is
		// fetched but never placed. With startTime 900,000 and endTime 2,700,000 the slots are
		// 900,000 and 1,800,000.
		for (long i = startTime; i < endTime; i += timeStep) {
			long finalI = i;
			// Scans the whole list once per slot and matches only exact preTime equality, so rows
			// that fall between grid points are never used.
			List<NwpOne> p = list.stream().filter(t -> t.getPreTime() == finalI).collect(Collectors.toList());
			if (p != null && p.size() > 0) {
				checkList.add(p.get(0));
			} else {
				// An empty row keeps checkList aligned with times, so index k of every series
				// belongs to the label times[k].
				checkList.add(new NwpOne());
			}
			String timeFormat = sdf.format(new Date(i));
			times.add(timeFormat);
		}
		// Runs before the series are extracted so that -99 values reach the chart as null gaps
		// rather than as numbers.
		defaultReplace(checkList);

		ElectricField electricField = this.getElectricField();
		List<BigDecimal> ws10Collect = new ArrayList<>();
		List<BigDecimal> ws30Collect = new ArrayList<>();
		List<BigDecimal> ws50Collect = new ArrayList<>();
		List<BigDecimal> ws70Collect = new ArrayList<>();
		List<BigDecimal> ws80Collect = new ArrayList<>();
		List<BigDecimal> ws90Collect = new ArrayList<>();
		List<BigDecimal> ws100Collect = new ArrayList<>();
		List<BigDecimal> ws170Collect = new ArrayList<>();

		List<BigDecimal> swrCollect = new ArrayList<>();
		List<BigDecimal> diffuseRadiationCollect = new ArrayList<>();
		List<BigDecimal> directRadiationCollect = new ArrayList<>();
		Map<String, String> map1 = new HashMap<>();
		// Code 1 selects the radiation series; every other code takes the wind-speed branch, which
		// is the only one that fills cName.
		if (electricField.getElectricFieldTypeEnum().getCode() == 1) {
			// 储存辐射数据
			swrCollect = checkList.stream().map(NwpOne::getSwr).collect(Collectors.toList());
			diffuseRadiationCollect = checkList.stream().map(NwpOne::getDiffuseRadiation).collect(Collectors.toList());
			directRadiationCollect = checkList.stream().map(NwpOne::getDirectRadiation).collect(Collectors.toList());

			datas.put("swr", swrCollect);
			datas.put("diffuseRadiation", diffuseRadiationCollect);
			datas.put("directRadiation", directRadiationCollect);

		} else {
			// 储存风速数据
			ws10Collect = checkList.stream().map(NwpOne::getWs10).collect(Collectors.toList());
			ws30Collect = checkList.stream().map(NwpOne::getWs30).collect(Collectors.toList());
			ws50Collect = checkList.stream().map(NwpOne::getWs50).collect(Collectors.toList());
			ws70Collect = checkList.stream().map(NwpOne::getWs70).collect(Collectors.toList());
			ws80Collect = checkList.stream().map(NwpOne::getWs80).collect(Collectors.toList());
			ws90Collect = checkList.stream().map(NwpOne::getWs90).collect(Collectors.toList());
			ws100Collect = checkList.stream().map(NwpOne::getWs100).collect(Collectors.toList());
			ws170Collect = checkList.stream().map(NwpOne::getWs170).collect(Collectors.toList());

			datas.put("ws10", ws10Collect);
			datas.put("ws30", ws30Collect);
			datas.put("ws50", ws50Collect);
			datas.put("ws70", ws70Collect);
			datas.put("ws80", ws80Collect);
			datas.put("ws90", ws90Collect);
			datas.put("ws100", ws100Collect);
			datas.put("ws170", ws170Collect);

			// Lookup failures are logged and swallowed so the chart still returns; map1 then stays
			// empty and the default labels below apply.
			try {
				SysParameter sysParameter = sysParameterRepository.findBySysKeyEquals("NWP_CHANGE_WIND");
				if (sysParameter != null) {
					String nwpChangeWind = sysParameter.getSysValue();
					String[] windChangeName = nwpChangeWind.split(",");
					// Only a list of exactly 16 names is used, and this method reads only entries
					// 0 to 7, the speed heights. Any other length leaves map1 empty, so the
					// defaults apply.
					if (windChangeName.length == 16) {
						map1.put("ws10", windChangeName[0] + "米风速");
						map1.put("ws30", windChangeName[1] + "米风速");
						map1.put("ws50", windChangeName[2] + "米风速");
						map1.put("ws70", windChangeName[3] + "米风速");
						map1.put("ws80", windChangeName[4] + "米风速");
						map1.put("ws90", windChangeName[5] + "米风速");
						map1.put("ws100", windChangeName[6] + "米风速");
						map1.put("ws170", windChangeName[7] + "米风速");
					}
				}
			} catch (RuntimeException e) {
				String errorInfo = "NWP风速风向别名参数获取失败" + CommonUtil.printStackTraceToString(e);
				log.error(errorInfo, e);
			}
			// 当参数表中获取为空时，使用默认值
			if (map1.isEmpty()) {
				map1.put("ws10", "10米风速");
				map1.put("ws30", "30米风速");
				map1.put("ws50", "50米风速");
				map1.put("ws70", "70米风速");
				map1.put("ws80", "80米风速");
				map1.put("ws90", "90米风速");
				map1.put("ws100", "100米风速");
				map1.put("ws170", "170米风速");
			}
		}

		// The result has three keys: cName for labels, times for the x-axis and datas for the
		// value series.
		map.put("cName", map1);
		map.put("times", times);
		map.put("datas", datas);
		return map;
	}


	/**
	 * Returns one page of rows in the range, column labels, and per-day means under statistics.
	 * page is 1-based and converted to Spring's 0-based index, so page 1 is the first page; a page
	 * below 1 makes PageRequest.of throw IllegalArgumentException. Runs outside any transaction.
	 */
	@Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
	public Map<String, Object> findByTimeBetweenAndNoForPaging(Long startTime, Long endTime,
															   Integer page, Integer size, String sortOrder) {
		Map<String, Object> map = new HashMap<>();

		// Descending is the default, including for a null sortOrder. contains is case-sensitive,
		// so "ASC" still sorts descending.
		Sort sort = Sort.by(Sort.Direction.DESC, "preTime");
		if (sortOrder != null && sortOrder.contains("asc")) {
			sort = Sort.by(Sort.Direction.ASC, "preTime");
		}
		// This filter excludes endTime, unlike the repository Between queries used elsewhere in
		// this class.
		Specification<NwpOne> specification = specificationFindByTime(startTime, endTime);

		Pageable pageable = PageRequest.of(page - 1, size, sort);
		Page<NwpOne> nwps = nwpOneRepository.findAll(specification, pageable);
		List<NwpOne> datas = new ArrayList<>();

		datas = nwps.getContent();
		// Changes the page's entities in place, replacing -99 with null before they are returned
		// as content.
		defaultReplace(datas);

		map.put("content", datas);
		// count is the total number of matching rows across all pages, not the size of this page.
		map.put("count", nwps.getTotalElements());

		// 表格中文标题特殊处理
		Map<String, String> map1 = new HashMap<>();
		try {
			SysParameter sysParameter = sysParameterRepository.findBySysKeyEquals("NWP_CHANGE_WIND");
			if (sysParameter != null) {
				String nwpChangeWind = sysParameter.getSysValue();
				String[] windChangeName = nwpChangeWind.split(",");
				// All 16 names are used here: entries 0 to 7 label the ws heights and entries 8 to
				// 15 the wd heights, in the same order as the default list below.
				if (windChangeName.length == 16) {
					map1.put("preTime", "预测时间");
					map1.put("scTime", "生成时间");
					map1.put("pressure", "气压(KPa)");
					map1.put("t", "温度(℃)");
					map1.put("rh", "湿度(%)");
					map1.put("swr", "总辐射(W/㎡)");
					map1.put("directRadiation", "直辐射(W/㎡)");
					map1.put("diffuseRadiation", "散辐射(W/㎡)");
					map1.put("senf", "热感通量(W/㎡)");
					map1.put("ws10", windChangeName[0] + "米风速(m/s)");
					map1.put("ws30", windChangeName[1] + "米风速(m/s)");
					map1.put("ws50", windChangeName[2] + "米风速(m/s)");
					map1.put("ws70", windChangeName[3] + "米风速(m/s)");
					map1.put("ws80", windChangeName[4] + "米风速(m/s)");
					map1.put("ws90", windChangeName[5] + "米风速(m/s)");
					map1.put("ws100", windChangeName[6] + "米风速(m/s)");
					map1.put("ws170", windChangeName[7] + "米风速(m/s)");
					map1.put("wd10", windChangeName[8] + "米风向(°)");
					map1.put("wd30", windChangeName[9] + "米风向(°)");
					map1.put("wd50", windChangeName[10] + "米风向(°)");
					map1.put("wd70", windChangeName[11] + "米风向(°)");
					map1.put("wd80", windChangeName[12] + "米风向(°)");
					map1.put("wd90", windChangeName[13] + "米风向(°)");
					map1.put("wd100", windChangeName[14] + "米风向(°)");
					map1.put("wd170", windChangeName[15] + "米风向(°)");
				}
			}
		} catch (RuntimeException e) {
			String errorInfo = "NWP风速风向别名参数获取失败" + CommonUtil.printStackTraceToString(e);
			log.error(errorInfo, e);
		}
		// 当参数表中获取为空时，使用默认值
		if (map1.isEmpty()) {
			map1.put("preTime", "预测时间");
			map1.put("scTime", "生成时间");
			map1.put("pressure", "气压(KPa)");
			map1.put("t", "温度(℃)");
			map1.put("rh", "湿度(%)");
			map1.put("swr", "总辐射(W/㎡)");
			map1.put("directRadiation", "直辐射(W/㎡)");
			map1.put("diffuseRadiation", "散辐射(W/㎡)");
			map1.put("senf", "热感通量(W/㎡)");
			map1.put("ws10", "10米风速(m/s)");
			map1.put("ws30", "30米风速(m/s)");
			map1.put("ws50", "50米风速(m/s)");
			map1.put("ws70", "70米风速(m/s)");
			map1.put("ws80", "80米风速(m/s)");
			map1.put("ws90", "90米风速(m/s)");
			map1.put("ws100", "100米风速(m/s)");
			map1.put("ws170", "170米风速(m/s)");
			map1.put("wd10", "10米风向(°)");
			map1.put("wd30", "30米风向(°)");
			map1.put("wd50", "50米风向(°)");
			map1.put("wd70", "70米风向(°)");
			map1.put("wd80", "80米风向(°)");
			map1.put("wd90", "90米风向(°)");
			map1.put("wd100", "100米风向(°)");
			map1.put("wd170", "170米风向(°)");
		}

		map.put("cName", map1);

		//统计数据
		int days = DateMomentUtil.getDaysBetweenTwoDate(startTime, endTime + 1000);
		List<NwpOne> dataList = new ArrayList<>();
		for (int i = 0; i < days; i++) {
			NwpOne nwp = new NwpOne();
			// Day i covers startTime + i·86,400,000 through that value plus 86,399,000, both ends
			// inclusive: with startTime 0, day 1 spans 86,400,000 to 172,799,000. Days are counted
			// from startTime, not from midnight.
			List<NwpOne> nwpOneList = nwpOneRepository.findByPreTimeBetween(startTime + (i * 60L * 60L * 24L * 1000L), startTime + (((i + 1) * 60L * 60L * 24L * 1000L) - 1000L));
			// One running sum per field, each starting at zero; lwr is averaged too, although
			// cName has no label for it.
			BigDecimal t = new BigDecimal(0);
			BigDecimal rh = new BigDecimal(0);
			BigDecimal pressure = new BigDecimal(0);
			BigDecimal swr = new BigDecimal(0);
			BigDecimal lwr = new BigDecimal(0);
			BigDecimal directRadiation = new BigDecimal(0);
			BigDecimal diffuseRadiation = new BigDecimal(0);
			BigDecimal senf = new BigDecimal(0);
			BigDecimal ws10 = new BigDecimal(0);
			BigDecimal ws30 = new BigDecimal(0);
			BigDecimal ws50 = new BigDecimal(0);
			BigDecimal ws70 = new BigDecimal(0);
			BigDecimal ws80 = new BigDecimal(0);
			BigDecimal ws90 = new BigDecimal(0);
			BigDecimal ws100 = new BigDecimal(0);
			BigDecimal ws170 = new BigDecimal(0);
			BigDecimal wd10 = new BigDecimal(0);
			BigDecimal wd30 = new BigDecimal(0);
			BigDecimal wd50 = new BigDecimal(0);
			BigDecimal wd70 = new BigDecimal(0);
			BigDecimal wd80 = new BigDecimal(0);
			BigDecimal wd90 = new BigDecimal(0);
			BigDecimal wd100 = new BigDecimal(0);
			BigDecimal wd170 = new BigDecimal(0);

			// A null field or a -99 placeholder neither adds to the sum nor counts toward the
			// divisor below. Rows of the page above come back here with their -99 already set to null.
			for (int j = 0; j < nwpOneList.size(); j++) {
				t = t.add(skipMissing(nwpOneList.get(j).getT()));
				rh = rh.add(skipMissing(nwpOneList.get(j).getRh()));
				pressure = pressure.add(skipMissing(nwpOneList.get(j).getPressure()));
				swr = swr.add(skipMissing(nwpOneList.get(j).getSwr()));
				lwr = lwr.add(skipMissing(nwpOneList.get(j).getLwr()));
				directRadiation = directRadiation.add(skipMissing(nwpOneList.get(j).getDirectRadiation()));
				diffuseRadiation = diffuseRadiation.add(skipMissing(nwpOneList.get(j).getDiffuseRadiation()));
				senf = senf.add(skipMissing(nwpOneList.get(j).getSenf()));
				ws10 = ws10.add(skipMissing(nwpOneList.get(j).getWs10()));
				ws30 = ws30.add(skipMissing(nwpOneList.get(j).getWs30()));
				ws50 = ws50.add(skipMissing(nwpOneList.get(j).getWs50()));
				ws70 = ws70.add(skipMissing(nwpOneList.get(j).getWs70()));
				ws80 = ws80.add(skipMissing(nwpOneList.get(j).getWs80()));
				ws90 = ws90.add(skipMissing(nwpOneList.get(j).getWs90()));
				ws100 = ws100.add(skipMissing(nwpOneList.get(j).getWs100()));
				ws170 = ws170.add(skipMissing(nwpOneList.get(j).getWs170()));
				wd10 = wd10.add(skipMissing(nwpOneList.get(j).getWd10()));
				wd30 = wd30.add(skipMissing(nwpOneList.get(j).getWd30()));
				wd50 = wd50.add(skipMissing(nwpOneList.get(j).getWd50()));
				wd70 = wd70.add(skipMissing(nwpOneList.get(j).getWd70()));
				wd80 = wd80.add(skipMissing(nwpOneList.get(j).getWd80()));
				wd90 = wd90.add(skipMissing(nwpOneList.get(j).getWd90()));
				wd100 = wd100.add(skipMissing(nwpOneList.get(j).getWd100()));
				wd170 = wd170.add(skipMissing(nwpOneList.get(j).getWd170()));

			}
			// A day with no rows adds no entry, so statistics can hold fewer entries than there
			// are days.
			if (nwpOneList.size() > 0) {
				// Time, date and farm fields are copied from the first row in repository order,
				// which need not be the earliest row of the day.
				nwp.setScTime(nwpOneList.get(0).getScTime());
				nwp.setScDate(nwpOneList.get(0).getScDate());
				nwp.setPreTime(nwpOneList.get(0).getPreTime());
				nwp.setPreDate(nwpOneList.get(0).getPreDate());
				nwp.setFarmId(nwpOneList.get(0).getFarmId());

				// Each field is the day mean, rounded half-up to 2 decimals, and a negative mean
				// becomes 0, except for temperature. For example, a sum of 10.005 over 3 rows
				// gives 3.34.
				nwp.setT(t.divide(presentCount(nwpOneList, NwpOne::getT), 2, BigDecimal.ROUND_HALF_UP));
				// Each divisor counts only the present values of that field, so fields with
				// different gaps are averaged over different row counts. Every field from rh
				// onward evaluates the division twice, once for the sign test and once for the
				// stored value.
				nwp.setRh(rh.divide(presentCount(nwpOneList, NwpOne::getRh), 2, BigDecimal.ROUND_HALF_UP).doubleValue() < 0 ? new BigDecimal(0) : rh.divide(presentCount(nwpOneList, NwpOne::getRh), 2, BigDecimal.ROUND_HALF_UP));
				nwp.setPressure(pressure.divide(presentCount(nwpOneList, NwpOne::getPressure), 2, BigDecimal.ROUND_HALF_UP).doubleValue() < 0 ? new BigDecimal(0) : pressure.divide(presentCount(nwpOneList, NwpOne::getPressure), 2, BigDecimal.ROUND_HALF_UP));
				nwp.setSwr(swr.divide(presentCount(nwpOneList, NwpOne::getSwr), 2, BigDecimal.ROUND_HALF_UP).doubleValue() < 0 ? new BigDecimal(0) : swr.divide(presentCount(nwpOneList, NwpOne::getSwr), 2, BigDecimal.ROUND_HALF_UP));
				nwp.setLwr(lwr.divide(presentCount(nwpOneList, NwpOne::getLwr), 2, BigDecimal.ROUND_HALF_UP).doubleValue() < 0 ? new BigDecimal(0) : lwr.divide(presentCount(nwpOneList, NwpOne::getLwr), 2, BigDecimal.ROUND_HALF_UP));
				nwp.setDirectRadiation(directRadiation.divide(presentCount(nwpOneList, NwpOne::getDirectRadiation), 2, BigDecimal.ROUND_HALF_UP).doubleValue() < 0 ? new BigDecimal(0) : directRadiation.divide(presentCount(nwpOneList, NwpOne::getDirectRadiation), 2, BigDecimal.ROUND_HALF_UP));
				nwp.setDiffuseRadiation(diffuseRadiation.divide(presentCount(nwpOneList, NwpOne::getDiffuseRadiation), 2, BigDecimal.ROUND_HALF_UP).doubleValue() < 0 ? new BigDecimal(0) : diffuseRadiation.divide(presentCount(nwpOneList, NwpOne::getDiffuseRadiation), 2, BigDecimal.ROUND_HALF_UP));
				nwp.setSenf(senf.divide(presentCount(nwpOneList, NwpOne::getSenf), 2, BigDecimal.ROUND_HALF_UP).doubleValue() < 0 ? new BigDecimal(0) : senf.divide(presentCount(nwpOneList, NwpOne::getSenf), 2, BigDecimal.ROUND_HALF_UP));
				nwp.setWs10(ws10.divide(presentCount(nwpOneList, NwpOne::getWs10), 2, BigDecimal.ROUND_HALF_UP).doubleValue() < 0 ? new BigDecimal(0) : ws10.divide(presentCount(nwpOneList, NwpOne::getWs10), 2, BigDecimal.ROUND_HALF_UP));
				nwp.setWs30(ws30.divide(presentCount(nwpOneList, NwpOne::getWs30), 2, BigDecimal.ROUND_HALF_UP).doubleValue() < 0 ? new BigDecimal(0) : ws30.divide(presentCount(nwpOneList, NwpOne::getWs30), 2, BigDecimal.ROUND_HALF_UP));
				nwp.setWs50(ws50.divide(presentCount(nwpOneList, NwpOne::getWs50), 2, BigDecimal.ROUND_HALF_UP).doubleValue() < 0 ? new BigDecimal(0) : ws50.divide(presentCount(nwpOneList, NwpOne::getWs50), 2, BigDecimal.ROUND_HALF_UP));
				nwp.setWs70(ws70.divide(presentCount(nwpOneList, NwpOne::getWs70), 2, BigDecimal.ROUND_HALF_UP).doubleValue() < 0 ? new BigDecimal(0) : ws70.divide(presentCount(nwpOneList, NwpOne::getWs70), 2, BigDecimal.ROUND_HALF_UP));
				nwp.setWs80(ws80.divide(presentCount(nwpOneList, NwpOne::getWs80), 2, BigDecimal.ROUND_HALF_UP).doubleValue() < 0 ? new BigDecimal(0) : ws80.divide(presentCount(nwpOneList, NwpOne::getWs80), 2, BigDecimal.ROUND_HALF_UP));
				nwp.setWs90(ws90.divide(presentCount(nwpOneList, NwpOne::getWs90), 2, BigDecimal.ROUND_HALF_UP).doubleValue() < 0 ? new BigDecimal(0) : ws90.divide(presentCount(nwpOneList, NwpOne::getWs90), 2, BigDecimal.ROUND_HALF_UP));
				nwp.setWs100(ws100.divide(presentCount(nwpOneList, NwpOne::getWs100), 2, BigDecimal.ROUND_HALF_UP).doubleValue() < 0 ? new BigDecimal(0) : ws100.divide(presentCount(nwpOneList, NwpOne::getWs100), 2, BigDecimal.ROUND_HALF_UP));
				nwp.setWs170(ws170.divide(presentCount(nwpOneList, NwpOne::getWs170), 2, BigDecimal.ROUND_HALF_UP).doubleValue() < 0 ? new BigDecimal(0) : ws170.divide(presentCount(nwpOneList, NwpOne::getWs170), 2, BigDecimal.ROUND_HALF_UP));
				nwp.setWd10(wd10.divide(presentCount(nwpOneList, NwpOne::getWd10), 2, BigDecimal.ROUND_HALF_UP).doubleValue() < 0 ? new BigDecimal(0) : wd10.divide(presentCount(nwpOneList, NwpOne::getWd10), 2, BigDecimal.ROUND_HALF_UP));
				nwp.setWd30(wd30.divide(presentCount(nwpOneList, NwpOne::getWd30), 2, BigDecimal.ROUND_HALF_UP).doubleValue() < 0 ? new BigDecimal(0) : wd30.divide(presentCount(nwpOneList, NwpOne::getWd30), 2, BigDecimal.ROUND_HALF_UP));
				nwp.setWd50(wd50.divide(presentCount(nwpOneList, NwpOne::getWd50), 2, BigDecimal.ROUND_HALF_UP).doubleValue() < 0 ? new BigDecimal(0) : wd50.divide(presentCount(nwpOneList, NwpOne::getWd50), 2, BigDecimal.ROUND_HALF_UP));
				nwp.setWd70(wd70.divide(presentCount(nwpOneList, NwpOne::getWd70), 2, BigDecimal.ROUND_HALF_UP).doubleValue() < 0 ? new BigDecimal(0) : wd70.divide(presentCount(nwpOneList, NwpOne::getWd70), 2, BigDecimal.ROUND_HALF_UP));
				nwp.setWd80(wd80.divide(presentCount(nwpOneList, NwpOne::getWd80), 2, BigDecimal.ROUND_HALF_UP).doubleValue() < 0 ? new BigDecimal(0) : wd80.divide(presentCount(nwpOneList, NwpOne::getWd80), 2, BigDecimal.ROUND_HALF_UP));
				nwp.setWd90(wd90.divide(presentCount(nwpOneList, NwpOne::getWd90), 2, BigDecimal.ROUND_HALF_UP).doubleValue() < 0 ? new BigDecimal(0) : wd90.divide(presentCount(nwpOneList, NwpOne::getWd90), 2, BigDecimal.ROUND_HALF_UP));
				nwp.setWd100(wd100.divide(presentCount(nwpOneList, NwpOne::getWd100), 2, BigDecimal.ROUND_HALF_UP).doubleValue() < 0 ? new BigDecimal(0) : wd100.divide(presentCount(nwpOneList, NwpOne::getWd100), 2, BigDecimal.ROUND_HALF_UP));
				nwp.setWd170(wd170.divide(presentCount(nwpOneList, NwpOne::getWd170), 2, BigDecimal.ROUND_HALF_UP).doubleValue() < 0 ? new BigDecimal(0) : wd170.divide(presentCount(nwpOneList, NwpOne::getWd170), 2, BigDecimal.ROUND_HALF_UP));


				dataList.add(nwp);
			}
		}
		// statistics holds one synthetic NwpOne per day that had rows, in day order.
		map.put("statistics", dataList);
		return map;
	}

	/**
	 * Builds the paging filter preTime >= startTime and preTime < endTime, adding each bound only
	 * when it is non-null. With both bounds null, cb.and of no predicates matches every row. The
	 * intersection cast makes the lambda Serializable.
	 */
	Specification<NwpOne> specificationFindByTime(Long startTime, Long endTime) {

		return (Specification<NwpOne> & Serializable) (Root<NwpOne> root, CriteriaQuery<?> criteriaQuery, CriteriaBuilder cb) -> {
			List<Predicate> predicates = new ArrayList<>();
			if (startTime != null) {
				predicates.add(cb.greaterThanOrEqualTo(root.get("preTime").as(Long.class), startTime));
			}
			if (endTime != null) {
				predicates.add(cb.lessThan(root.get("preTime").as(Long.class), endTime));
			}
			return cb.and(predicates.toArray(new Predicate[predicates.size()]));
		};
	}

	/**
	 * Changes each row in place, setting every checked field that equals -99 to null. compareTo
	 * ignores scale, so -99.00 also matches. Each checked field is read without a null guard, so
	 * it must be non-null on entry.
	 */
	public void defaultReplace(List<NwpOne> datas) {
		BigDecimal nullBig = new BigDecimal(-99);
		for (NwpOne i : datas) {
			if (i.getT().compareTo(nullBig) == 0) {
				i.setT(null);
			}
			if (i.getRh().compareTo(nullBig) == 0) {
				i.setRh(null);
			}

			if (i.getPressure().compareTo(nullBig) == 0) {
				i.setPressure(null);
			}

			if (i.getSwr().compareTo(nullBig) == 0) {
				i.setSwr(null);
			}

			if (i.getDirectRadiation().compareTo(nullBig) == 0) {
				i.setDirectRadiation(null);
			}

			if (i.getDiffuseRadiation().compareTo(nullBig) == 0) {
				i.setDiffuseRadiation(null);
			}

			if (i.getSenf().compareTo(nullBig) == 0) {
				i.setSenf(null);
			}

			if (i.getWs10().compareTo(nullBig) == 0) {
				i.setWs10(null);
			}

			if (i.getWs30().compareTo(nullBig) == 0) {
				i.setWs30(null);
			}

			if (i.getWs50().compareTo(nullBig) == 0) {
				i.setWs50(null);
			}

			if (i.getWs70().compareTo(nullBig) == 0) {
				i.setWs70(null);
			}

			if (i.getWs80().compareTo(nullBig) == 0) {
				i.setWs80(null);
			}

			if (i.getWs90().compareTo(nullBig) == 0) {
				i.setWs90(null);
			}

			if (i.getWs100().compareTo(nullBig) == 0) {
				i.setWs100(null);
			}

			if (i.getWs170().compareTo(nullBig) == 0) {
				i.setWs170(null);
			}

			if (i.getWd10().compareTo(nullBig) == 0) {
				i.setWd10(null);
			}

			if (i.getWd30().compareTo(nullBig) == 0) {
				i.setWd30(null);
			}

			if (i.getWd50().compareTo(nullBig) == 0) {
				i.setWd50(null);
			}

			if (i.getWd70().compareTo(nullBig) == 0) {
				i.setWd70(null);
			}

			if (i.getWd80().compareTo(nullBig) == 0) {
				i.setWd80(null);
			}

			if (i.getWd90().compareTo(nullBig) == 0) {
				i.setWd90(null);
			}

			if (i.getWd100().compareTo(nullBig) == 0) {
				i.setWd100(null);
			}

			if (i.getWd170().compareTo(nullBig) == 0) {
				i.setWd170(null);
			}
		}
	}


	/**
	 * True only for a non-null value numerically equal to -99 at any scale, so -99.0 counts and
	 * null does not.
	 */
	static boolean isPlaceholder(BigDecimal value) {
		return value != null && value.compareTo(new BigDecimal(-99)) == 0;
	}

	/**
	 * Maps missing values to zero so that adding them leaves a sum unchanged: 4, null, -99 and 6
	 * sum to 10.
	 */
	static BigDecimal skipMissing(BigDecimal value) {
		return value == null || isPlaceholder(value) ? BigDecimal.valueOf(0) : value;
	}

	/**
	 * Counts the rows whose field is present, for use as a divisor. The floor of 1 prevents
	 * division by zero: when all values are missing the sum is 0 and the mean 0.00. With 4, null,
	 * -99 and 6 the count is 2 and the mean 5.00.
	 */
	static <T> BigDecimal presentCount(List<T> rows, Function<T, BigDecimal> getter) {
		long count = rows.stream().filter(r -> getter.apply(r) != null && !isPlaceholder(getter.apply(r))).count();
		return BigDecimal.valueOf(Math.max(count, 1L));
	}

	/**
	 * Groups the values of one wind-speed height into periods and returns max, max plus 5%, min
	 * and mean for each. "month" keys by yyyyMM, "year" by yyyy, and any other value by yyyyMMdd;
	 * statistics must be non-null because equals is called on it. wsHeight must be non-null, and
	 * any value other than the eight handled heights matches no branch, giving an empty list.
	 */
	public List<Map<String, Object>> getWsStatistics(Long startTime, Long endTime, String statistics, Integer wsHeight) {
		List<Map<String, Object>> resultList = new ArrayList<>();
		// Both bounds are inclusive, and the rows need not be sorted because the TreeMap below
		// orders the periods.
		List<NwpOne> nList = nwpOneRepository.findByPreTimeBetween(startTime, endTime);
		List<Map<String, Float>> beforeFormatting = new ArrayList<>();
		Map<String, List<Float>> afterFormatting = new HashMap<>();
		String dateformat = "yyyyMMdd";
		if (statistics.equals("month")) {
			dateformat = "yyyyMM";
		}
		if (statistics.equals("year")) {
			dateformat = "yyyy";
		}
		// The eight height branches differ only in the getter; at most one of them runs for a
		// given wsHeight.
		if (wsHeight == 10) {
			for (NwpOne n : nList) {
				Map<String, Float> map1 = new HashMap<>();
				// The group key is preTime formatted in the JVM default time zone. Each row with a
				// present value adds one value under its period key.
				if (n.getWs10() == null || isPlaceholder(n.getWs10())) {
					continue;
				}
				map1.put(DateFormatUtils.format(n.getPreTime(), dateformat), n.getWs10().floatValue());
				beforeFormatting.add(map1);
			}
			// Each single-entry map is flattened and grouped, so afterFormatting maps each period
			// key to every present value in that period, in row order.
			afterFormatting = beforeFormatting.stream()
					.flatMap(m -> m.entrySet().stream())
					.collect(Collectors.groupingBy(Map.Entry::getKey, Collectors.mapping((Map.Entry::getValue), Collectors.toList())));
		}
		if (wsHeight == 30) {
			for (NwpOne n : nList) {
				Map<String, Float> map1 = new HashMap<>();
				if (n.getWs30() == null || isPlaceholder(n.getWs30())) {
					continue;
				}
				map1.put(DateFormatUtils.format(n.getPreTime(), dateformat), n.getWs30().floatValue());
				beforeFormatting.add(map1);
			}
			afterFormatting = beforeFormatting.stream()
					.flatMap(m -> m.entrySet().stream())
					.collect(Collectors.groupingBy(Map.Entry::getKey, Collectors.mapping((Map.Entry::getValue), Collectors.toList())));
		}
		if (wsHeight == 50) {
			for (NwpOne n : nList) {
				Map<String, Float> map1 = new HashMap<>();
				if (n.getWs50() == null || isPlaceholder(n.getWs50())) {
					continue;
				}
				map1.put(DateFormatUtils.format(n.getPreTime(), dateformat), n.getWs50().floatValue());
				beforeFormatting.add(map1);
			}
			afterFormatting = beforeFormatting.stream()
					.flatMap(m -> m.entrySet().stream())
					.collect(Collectors.groupingBy(Map.Entry::getKey, Collectors.mapping((Map.Entry::getValue), Collectors.toList())));
		}
		if (wsHeight == 70) {
			for (NwpOne n : nList) {
				Map<String, Float> map1 = new HashMap<>();
				if (n.getWs70() == null || isPlaceholder(n.getWs70())) {
					continue;
				}
				map1.put(DateFormatUtils.format(n.getPreTime(), dateformat), n.getWs70().floatValue());
				beforeFormatting.add(map1);
			}
			afterFormatting = beforeFormatting.stream()
					.flatMap(m -> m.entrySet().stream())
					.collect(Collectors.groupingBy(Map.Entry::getKey, Collectors.mapping((Map.Entry::getValue), Collectors.toList())));
		}
		if (wsHeight == 80) {
			for (NwpOne n : nList) {
				Map<String, Float> map1 = new HashMap<>();
				if (n.getWs80() == null || isPlaceholder(n.getWs80())) {
					continue;
				}
				map1.put(DateFormatUtils.format(n.getPreTime(), dateformat), n.getWs80().floatValue());
				beforeFormatting.add(map1);
			}
			afterFormatting = beforeFormatting.stream()
					.flatMap(m -> m.entrySet().stream())
					.collect(Collectors.groupingBy(Map.Entry::getKey, Collectors.mapping((Map.Entry::getValue), Collectors.toList())));
		}
		if (wsHeight == 90) {
			for (NwpOne n : nList) {
				Map<String, Float> map1 = new HashMap<>();
				if (n.getWs90() == null || isPlaceholder(n.getWs90())) {
					continue;
				}
				map1.put(DateFormatUtils.format(n.getPreTime(), dateformat), n.getWs90().floatValue());
				beforeFormatting.add(map1);
			}
			afterFormatting = beforeFormatting.stream()
					.flatMap(m -> m.entrySet().stream())
					.collect(Collectors.groupingBy(Map.Entry::getKey, Collectors.mapping((Map.Entry::getValue), Collectors.toList())));
		}
		if (wsHeight == 100) {
			for (NwpOne n : nList) {
				Map<String, Float> map1 = new HashMap<>();
				if (n.getWs100() == null || isPlaceholder(n.getWs100())) {
					continue;
				}
				map1.put(DateFormatUtils.format(n.getPreTime(), dateformat), n.getWs100().floatValue());
				beforeFormatting.add(map1);
			}
			afterFormatting = beforeFormatting.stream()
					.flatMap(m -> m.entrySet().stream())
					.collect(Collectors.groupingBy(Map.Entry::getKey, Collectors.mapping((Map.Entry::getValue), Collectors.toList())));
		}
		if (wsHeight == 170) {
			for (NwpOne n : nList) {
				Map<String, Float> map1 = new HashMap<>();
				if (n.getWs170() == null || isPlaceholder(n.getWs170())) {
					continue;
				}
				map1.put(DateFormatUtils.format(n.getPreTime(), dateformat), n.getWs170().floatValue());
				beforeFormatting.add(map1);
			}
			afterFormatting = beforeFormatting.stream()
					.flatMap(m -> m.entrySet().stream())
					.collect(Collectors.groupingBy(Map.Entry::getKey, Collectors.mapping((Map.Entry::getValue), Collectors.toList())));
		}
		/**已按照key重新排序的结果*/
		Map<String, List<Float>> resultMap = new TreeMap<>((key1, key2) -> {
			return key1.compareTo(key2);
		});
		resultMap.putAll(afterFormatting);
		for (String key : resultMap.keySet()) {
			List<Float> n = afterFormatting.get(key);
			// Each list holds at least one value, because a key is only created together with a
			// value, so max and min never see an empty list.
			Float maxValue = Collections.max(n);
			Float minValue = Collections.min(n);
			Float init = Float.valueOf(0);
			BigDecimal sum = new BigDecimal(init);
			for (int i = 0; i < n.size(); i++) {
				// new BigDecimal(float) keeps the exact binary value of the float, so the sum can
				// carry long fractions until the 4-place rounding.
				BigDecimal value = new BigDecimal(n.get(i));
				sum = sum.add(value);
			}
			BigDecimal size = new BigDecimal(n.size());
			// The mean is rounded half-up to 4 places: the values 4, 6 and 5 give 15 / 3 = 5.0000.
			BigDecimal avgValue = sum.divide(size, 4, BigDecimal.ROUND_HALF_UP);
			// topWs is the max times 1.05, rounded to 4 places: a max of 6 gives 6.3000 and a max
			// of 10 gives 10.5000.
			BigDecimal topWs = new BigDecimal(maxValue).multiply(new BigDecimal(0.05)).add(new BigDecimal(maxValue)).setScale(4, BigDecimal.ROUND_HALF_UP);
			// The entry keys are time, wsHight, maxWs, topWs, minWs and avgWs; maxWs and minWs are
			// floats and avgWs stays a BigDecimal.
			Map<String, Object> map2 = new HashMap<>();
			map2.put("time", key);
			map2.put("wsHight", wsHeight);
			map2.put("maxWs", maxValue);
			map2.put("topWs", topWs.floatValue());
			map2.put("minWs", minValue);
			map2.put("avgWs", avgValue);
			resultList.add(map2);
		}
		return resultList;
	}

	/**
	 * Returns only the rows that fall exactly on a timeStep grid, starting at startTime rounded
	 * down, for slots below endTime. Unlike the chart method, empty slots are skipped rather than
	 * padded, so the result can be shorter than the slot count. timeStep must be positive, since a
	 * zero step makes the long modulo throw ArithmeticException.
	 */
	public List<NwpOne> findByPreTimeBetween(Long startTime, Long endTime, Long timeStep) {
		List<NwpOne> list = new ArrayList<>();
		List<NwpOne> resultList = new ArrayList<>();
		// The list is not sorted, so among rows sharing a preTime the first in repository order
		// wins. With startTime 1,000,000 and timeStep 900,000 the grid starts at 900,000.
		list = nwpOneRepository.findByPreTimeBetween(startTime, endTime);
		if(startTime % timeStep != 0){
			startTime = startTime - startTime % timeStep;
		}
		for (long i = startTime; i < endTime; i += timeStep) {
			long finalI = i;
			List<NwpOne> w = list.stream().filter(t->t.getPreTime()==finalI).collect(Collectors.toList());
			if(w.size()>0){
				resultList.add(w.get(0));
			}
		}
		return resultList;
	}

	/**
	 * Returns the full inclusive range sorted ascending by preTime, sorting the repository's list
	 * in place.
	 */
	public List<NwpOne> findByTimeBetween(Long startTime, Long endTime) {
		List<NwpOne> nwpOneList = nwpOneRepository.findByPreTimeBetween(startTime, endTime);
		Collections.sort(nwpOneList, Comparator.comparing(NwpOne::getPreTime));
		return nwpOneList;
	}

	/**
	 * Reads FILE_NWP_DAYS through BaseService.getSysParameter, passing "3" as its second argument,
	 * and parses it as an int. If parsing throws, for example on "three", the error is logged and
	 * 3 is returned.
	 */
	public int getNwpDay() {
		int nwpDays = 3;
		String days = super.getSysParameter("FILE_NWP_DAYS", "3");
		try {
			nwpDays = Integer.parseInt(days);
		} catch (Exception e) {
			log.error("参数转换数据类型失败");
			e.printStackTrace();
		}
		return nwpDays;
	}

}
