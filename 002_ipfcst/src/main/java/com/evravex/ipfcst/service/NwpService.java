/*
 * Serves numerical weather forecast rows from NwpRepository in four shapes: a 15-minute chart
 * series, a paged table with per-day means, per-period wind-speed statistics, and plain time-range
 * lists. The value -99 marks a missing reading. defaultReplace nulls it in place on rows about to
 * be returned, while the daily means and wind statistics leave it out through isPlaceholder,
 * skipMissing and presentCount. Slot-based reads align the start down to a multiple of the step
 * and keep the first row whose preTime equals each slot. Wind labels may come from the
 * NWP_CHANGE_WIND parameter if it splits into exactly 16 comma-separated parts; otherwise fixed
 * labels are used.
 */
package com.evravex.ipfcst.service;

import static com.evravex.ipfcst.service.NwpOneService.isPlaceholder;
import static com.evravex.ipfcst.service.NwpOneService.presentCount;
import static com.evravex.ipfcst.service.NwpOneService.skipMissing;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.CommonUtil;
import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.Nwp;
import com.evravex.ipfcst.common.data.entity.SysParameter;
import com.evravex.ipfcst.common.data.repository.NwpRepository;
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
import java.util.stream.Collectors;

import javax.persistence.criteria.Predicate;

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

/**
 * @Description: nwp service 服务层
 */
@Service
public class NwpService extends BaseService {

    private static final Logger log = LoggerFactory.getLogger(NwpService.class);
    /**
     * Source of every Nwp row this service reads. All queries here select by preTime, held as
     * epoch milliseconds.
     */
    private final NwpRepository nwpRepository;
    /**
     * Used only to read the NWP_CHANGE_WIND label parameter; the day-count parameter goes through
     * BaseService instead.
     */
    private final SysParameterRepository sysParameterRepository;

    /**
     * Spring supplies both repositories through this constructor, and the final fields are never
     * reassigned.
     */
    @Autowired
    public NwpService(NwpRepository nwpRepository, SysParameterRepository sysParameterRepository) {
        this.nwpRepository = nwpRepository;
        this.sysParameterRepository = sysParameterRepository;
    }

    /**
     * Runs outside any transaction, suspending one already active, and builds a chart payload with
     * one slot every 15 minutes. Slots run from the aligned start up to, but excluding, endTime.
     * The result holds "times" (formatted slot labels), "datas" (one value list per field, each
     * the same length and order as times) and "cName" (labels keyed like datas, left empty in the
     * type-1 branch).
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public Map<String,Object> findByForecastTimeBetween(Long startTime, Long endTime) throws BusinessException{
		Map<String, Object> map = new HashMap<>();
		List<Nwp> list = new ArrayList<>();
		List<Nwp> checkList = new ArrayList<>();
		Map<String, Object> datas = new LinkedHashMap<>();
		// Rows are fetched once for the whole range and matched to slots in memory, so each slot
		// costs one scan of this list.
		list = nwpRepository.findByPreTimeBetween(startTime,
				endTime);
		list.sort(Comparator.comparing(Nwp::getPreTime));
		long startTimeLong = startTime;
		long endTimeLong = endTime;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// 15 * 60 * 1000 = 900000 ms, the slot width.
		long timeStep = 15 * 60 * 1000;
		// 15分钟时刻
		if (startTimeLong % timeStep != 0) {
			// Aligns down to a multiple of 900000 ms since the epoch; for example 1000000 ms has
			// remainder 100000 and becomes 900000.
			startTimeLong -= startTimeLong % timeStep;
		}
		List<String> times = new ArrayList<>();

		// Half-open walk: a start of 10:07 and an end of 11:00 give slots 10:00, 10:15, 10:30 and
		// 10:45, four entries in all. endTime itself is never a slot.
		for (long i = startTimeLong; i < endTimeLong; i = i + timeStep) {
			// 按照15分钟为单位
			long finalI = i;

			// Only a row whose preTime equals the slot exactly is used. Rows between slot
			// boundaries are ignored, and among several matches the first in list order wins.
			List<Nwp> p = list.stream().filter(t -> t.getPreTime().longValue() == finalI)
					.collect(Collectors.toList());
			if (p == null || p.size() <= 0) {
				// An empty row stands in for a missing slot, so every series stays index-aligned
				// with times.
				checkList.add(new Nwp());
			} else {
				checkList.add(p.get(0));
			}
			// 将Long类型的时间转换成相对应的时间
			String timeFormat = sdf.format(new Date(i));
			times.add(timeFormat);
		}
		// 默认值替换null
		defaultReplace(checkList);

		// The station type decides which fields are charted: code 1 gives the three radiation
		// series, and any other code gives the eight wind-speed heights.
		ElectricField electricField = getElectricField();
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

		// Label map for cName; only the wind branch fills it, so it stays empty when the radiation
		// branch runs.
		Map<String,String> map1 = new HashMap<>();
		if(electricField.getElectricFieldTypeEnum().getCode() == 1){//光伏
			swrCollect = checkList.stream().map(Nwp::getSwr).collect(Collectors.toList());
			diffuseRadiationCollect = checkList.stream().map(Nwp::getDiffuseRadiation).collect(Collectors.toList());
			directRadiationCollect = checkList.stream().map(Nwp::getDirectRadiation).collect(Collectors.toList());
			datas.put("swr", swrCollect);
			datas.put("diffuseRadiation", diffuseRadiationCollect);
			datas.put("directRadiation", directRadiationCollect);
		}else{
			// Every wind list maps the same checkList, so all eight have one entry per slot.
			ws10Collect = checkList.stream().map(Nwp::getWs10).collect(Collectors.toList());
			ws30Collect = checkList.stream().map(Nwp::getWs30).collect(Collectors.toList());
			ws50Collect = checkList.stream().map(Nwp::getWs50).collect(Collectors.toList());
			ws70Collect = checkList.stream().map(Nwp::getWs70).collect(Collectors.toList());
			ws80Collect = checkList.stream().map(Nwp::getWs80).collect(Collectors.toList());
			ws90Collect = checkList.stream().map(Nwp::getWs90).collect(Collectors.toList());
			ws100Collect = checkList.stream().map(Nwp::getWs100).collect(Collectors.toList());
			ws170Collect = checkList.stream().map(Nwp::getWs170).collect(Collectors.toList());
			datas.put("ws10", ws10Collect);
			datas.put("ws30", ws30Collect);
			datas.put("ws50", ws50Collect);
			datas.put("ws70", ws70Collect);
			datas.put("ws80", ws80Collect);
			datas.put("ws90", ws90Collect);
			datas.put("ws100", ws100Collect);
			datas.put("ws170", ws170Collect);
			//动态别名部分
			try {
				// A missing parameter leaves map1 empty, so the fixed labels below apply.
				SysParameter sysParameter = sysParameterRepository.findBySysKeyEquals("NWP_CHANGE_WIND");
				if(sysParameter!=null){
					String nwpChangeWind = sysParameter.getSysValue();
					String[] windChangeName = nwpChangeWind.split(",");
					// The value must split into exactly 16 parts, even though only the first eight
					// (the speed heights) are read here; the other eight label wind directions in
					// the paged method. Any other count is ignored: "10,30,50,70,80,90,100,170"
					// alone has 8 parts and falls back to the defaults.
					if(windChangeName.length==16){//长度限制
						map1.put("ws10",  windChangeName[0] +"米风速");
						map1.put("ws30",  windChangeName[1] +"米风速");
						map1.put("ws50",  windChangeName[2] +"米风速");
						map1.put("ws70",  windChangeName[3] +"米风速");
						map1.put("ws80",  windChangeName[4] +"米风速");
						map1.put("ws90",  windChangeName[5] +"米风速");
						map1.put("ws100",  windChangeName[6] +"米风速");
						map1.put("ws170",  windChangeName[7] +"米风速");
					}
				}
			}catch (RuntimeException e) {
				String errorInfo = "NWP风速风向别名参数获取失败"+ CommonUtil.printStackTraceToString(e);
				log.error(errorInfo,e);
			}

			if(map1.isEmpty()){//为空 采取原始默认选项
				map1.put("ws10","10米风速");
				map1.put("ws30","30米风速");
				map1.put("ws50","50米风速");
				map1.put("ws70","70米风速");
				map1.put("ws80","80米风速");
				map1.put("ws90","90米风速");
				map1.put("ws100","100米风速");
				map1.put("ws170","170米风速");
			}
		}
		map.put("cName",map1);
		map.put("times", times);
		map.put("datas", datas);
		return map;
    }


    /**
     * 描述: 根据预测时间查询nwp分页
     *
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public Map<String,Object> findByTimeBetweenAndNoForPaging(Long startTime, Long endTime, Integer page,Integer size,String sortOrder) {
        // Returns one page of raw rows ("content", with -99 turned to null), the total row count
        // ("count"), column labels ("cName") and "statistics". Statistics hold one averaged row
        // per day that has data, counted from startTime. The page uses a start-inclusive,
        // end-exclusive preTime range; the daily windows are queried separately afterwards.
        Map<String,Object> map = new HashMap<>();
        //得到排序方法
        Sort sort = Sort.by(Sort.Direction.DESC, "preTime");
        // Any sortOrder containing "asc" sorts ascending, and everything else, null included,
        // sorts descending.
        if (sortOrder != null && sortOrder.contains("asc")) {
            sort = Sort.by(Sort.Direction.ASC, "preTime");
        }
        //根据时间
        Specification<Nwp> specification = specificationFindByTime(startTime, endTime);
        // page is 1-based here, so page 1 maps to index 0. A page below 1 gives a negative index,
        // which PageRequest.of rejects with IllegalArgumentException.
        Pageable pageable = PageRequest.of(page - 1, size, sort);
        Page<Nwp> nwps = nwpRepository.findAll(specification, pageable);
        List<Nwp> datas = new ArrayList<>();
        datas = nwps.getContent();
        // 数据都是以默认值产生，默认值替换null
        defaultReplace(datas);
        // defaultReplace changed the page's rows in place, so content already carries null for
        // each -99 field.
        map.put("content",datas);
        map.put("count",nwps.getTotalElements());

		// Labels cover 25 columns, and only the 16 wind columns depend on the parameter.
		Map<String,String> map1 = new HashMap<>();
		//动态别名部分
		try {
			SysParameter sysParameter = sysParameterRepository.findBySysKeyEquals("NWP_CHANGE_WIND");
			if(sysParameter!=null){
				String nwpChangeWind = sysParameter.getSysValue();
				String[] windChangeName = nwpChangeWind.split(",");
				// Index k (0 to 7) names the k-th speed height, and index k+8 names the matching
				// direction height. A "10" at positions 0 and 8 yields "10米风速(m/s)" and
				// "10米风向(°)".
				if(windChangeName.length==16){//长度限制
					map1.put("preTime","预测时间");
					map1.put("scTime","生成时间");
					map1.put("pressure","气压(KPa)");
					map1.put("t","温度(℃)");
					map1.put("rh","湿度(%)");
					map1.put("swr","总辐射(W/㎡)");
					map1.put("directRadiation","直辐射(W/㎡)");
					map1.put("diffuseRadiation","散辐射(W/㎡)");
					map1.put("senf","热感通量(W/㎡)");
					map1.put("ws10",  windChangeName[0] +"米风速(m/s)");
					map1.put("ws30",  windChangeName[1] +"米风速(m/s)");
					map1.put("ws50",  windChangeName[2] +"米风速(m/s)");
					map1.put("ws70",  windChangeName[3] +"米风速(m/s)");
					map1.put("ws80",  windChangeName[4] +"米风速(m/s)");
					map1.put("ws90",  windChangeName[5] +"米风速(m/s)");
					map1.put("ws100",  windChangeName[6] +"米风速(m/s)");
					map1.put("ws170",  windChangeName[7] +"米风速(m/s)");
					map1.put("wd10",  windChangeName[8] +"米风向(°)");
					map1.put("wd30",  windChangeName[9] +"米风向(°)");
					map1.put("wd50",  windChangeName[10] +"米风向(°)");
					map1.put("wd70",  windChangeName[11] +"米风向(°)");
					map1.put("wd80",  windChangeName[12] +"米风向(°)");
					map1.put("wd90",  windChangeName[13] +"米风向(°)");
					map1.put("wd100",  windChangeName[14] +"米风向(°)");
					map1.put("wd170",  windChangeName[15] +"米风向(°)");
				}
			}
		}catch (RuntimeException e) {
			// On any runtime failure, for example a null parameter value, the full default label
			// set below is used instead.
			String errorInfo = "NWP风速风向别名参数获取失败"+ CommonUtil.printStackTraceToString(e);
			log.error(errorInfo,e);
		}
		if(map1.isEmpty()){//为空 采取原始默认选项
			map1.put("preTime","预测时间");
			map1.put("scTime","生成时间");
			map1.put("pressure","气压(KPa)");
			map1.put("t","温度(℃)");
			map1.put("rh","湿度(%)");
			map1.put("swr","总辐射(W/㎡)");
			map1.put("directRadiation","直辐射(W/㎡)");
			map1.put("diffuseRadiation","散辐射(W/㎡)");
			map1.put("senf","热感通量(W/㎡)");
			map1.put("ws10","10米风速(m/s)");
			map1.put("ws30","30米风速(m/s)");
			map1.put("ws50","50米风速(m/s)");
			map1.put("ws70","70米风速(m/s)");
			map1.put("ws80","80米风速(m/s)");
			map1.put("ws90","90米风速(m/s)");
			map1.put("ws100","100米风速(m/s)");
			map1.put("ws170","170米风速(m/s)");
			map1.put("wd10","10米风向(°)");
			map1.put("wd30","30米风向(°)");
			map1.put("wd50","50米风向(°)");
			map1.put("wd70","70米风向(°)");
			map1.put("wd80","80米风向(°)");
			map1.put("wd90","90米风向(°)");
			map1.put("wd100","100米风向(°)");
			map1.put("wd170","170米风向(°)");
		}
		map.put("cName",map1);
        // 根据天折算
        int days=DateMomentUtil.getDaysBetweenTwoDate(startTime,endTime+1000l);
        // Collects one new, unsaved Nwp per day that had rows; these are not stored rows.
        List<Nwp> dataList = new ArrayList<>();

        // One window per day, with the count taken from DateMomentUtil; each window costs its own
        // repository query.
        for (int i = 0; i < days; i++) {
            Nwp nwp = new Nwp();
            // Day i covers startTime + i·86400000 through startTime + (i+1)·86400000 − 1000. With
            // startTime 0, day 0 spans 0 to 86399000 and day 1 starts at 86400000.
            List<Nwp> nwpList = nwpRepository.findByPreTimeBetween(startTime + i * 60 * 60 * 24 * 1000l, startTime + ((i + 1) * 60 * 60 * 24 * 1000l - 1000l));
            // Sums start at zero. lwr is summed and averaged too, although the labels above have
            // no lwr column.
            BigDecimal t = new BigDecimal(0);
            BigDecimal rh = new BigDecimal(0);
            BigDecimal pressure = new BigDecimal(0);
            BigDecimal swr = new BigDecimal(0);
            BigDecimal lwr = new BigDecimal(0);
            BigDecimal directRadiation= new BigDecimal(0);
            BigDecimal diffuseRadiation= new BigDecimal(0);
            BigDecimal senf= new BigDecimal(0);
            BigDecimal ws10= new BigDecimal(0);
            BigDecimal ws30= new BigDecimal(0);
            BigDecimal ws50= new BigDecimal(0);
            BigDecimal ws70= new BigDecimal(0);
            BigDecimal ws80= new BigDecimal(0);
            BigDecimal ws90= new BigDecimal(0);
            BigDecimal ws100= new BigDecimal(0);
            BigDecimal ws170= new BigDecimal(0);
            BigDecimal wd10= new BigDecimal(0);
            BigDecimal wd30= new BigDecimal(0);
            BigDecimal wd50= new BigDecimal(0);
            BigDecimal wd70= new BigDecimal(0);
            BigDecimal wd80= new BigDecimal(0);
            BigDecimal wd90= new BigDecimal(0);
            BigDecimal wd100= new BigDecimal(0);
            BigDecimal wd170= new BigDecimal(0);
            // 依次累加一天中的数据
            for (int j = 0; j < nwpList.size(); j++) {//遍历 nwp for循环
                // A null field or a -99 placeholder neither adds to the sum nor counts toward the
                // divisor below. Rows of the page above come back here with their -99 already set to null.
                t = t.add(skipMissing(nwpList.get(j).getT()));
                rh = rh.add(skipMissing(nwpList.get(j).getRh()));
                pressure = pressure.add(skipMissing(nwpList.get(j).getPressure()));
                swr = swr.add(skipMissing(nwpList.get(j).getSwr()));
                lwr = lwr.add(skipMissing(nwpList.get(j).getLwr()));
                directRadiation= directRadiation.add(skipMissing(nwpList.get(j).getDirectRadiation()));
                diffuseRadiation= diffuseRadiation.add(skipMissing(nwpList.get(j).getDiffuseRadiation()));
                senf= senf.add(skipMissing(nwpList.get(j).getSenf()));
                ws10= ws10.add(skipMissing(nwpList.get(j).getWs10()));
                ws30= ws30.add(skipMissing(nwpList.get(j).getWs30()));
                ws50= ws50.add(skipMissing(nwpList.get(j).getWs50()));
                ws70= ws70.add(skipMissing(nwpList.get(j).getWs70()));
                ws80= ws80.add(skipMissing(nwpList.get(j).getWs80()));
                ws90= ws90.add(skipMissing(nwpList.get(j).getWs90()));
                ws100= ws100.add(skipMissing(nwpList.get(j).getWs100()));
                ws170= ws170.add(skipMissing(nwpList.get(j).getWs170()));
                wd10= wd10.add(skipMissing(nwpList.get(j).getWd10()));
                wd30= wd30.add(skipMissing(nwpList.get(j).getWd30()));
                wd50= wd50.add(skipMissing(nwpList.get(j).getWd50()));
                wd70= wd70.add(skipMissing(nwpList.get(j).getWd70()));
                wd80= wd80.add(skipMissing(nwpList.get(j).getWd80()));
                wd90= wd90.add(skipMissing(nwpList.get(j).getWd90()));
                wd100= wd100.add(skipMissing(nwpList.get(j).getWd100()));
                wd170= wd170.add(skipMissing(nwpList.get(j).getWd170()));
            }
            // A day with no rows adds nothing, so statistics can be shorter than the day count.
            if (nwpList.size() > 0) {
                // 将计算的结果封装到对象中
                nwp.setScTime(nwpList.get(0).getScTime());
                nwp.setScDate(nwpList.get(0).getScDate());
                nwp.setPreTime(nwpList.get(0).getPreTime());
                nwp.setPreDate(nwpList.get(0).getPreDate());
                nwp.setFarmId(nwpList.get(0).getFarmId());
                // Each daily value is the plain mean of that day's rows, rounded to 2 decimals
                // with rounding mode 4 (half up). A negative mean, other than temperature, is
                // replaced by 0. Example: two rows with ws10 1.005 and 2 give 3.005 / 2 = 1.5025,
                // stored as 1.50.
                nwp.setT(t.divide(presentCount(nwpList, Nwp::getT), 2, 4));
                // The mean is computed twice, once for the sign test and once for the stored
                // value. Both use the same sum and divisor, so the two results agree.
                nwp.setRh(rh.divide(presentCount(nwpList, Nwp::getRh), 2, 4).doubleValue() < 0? new BigDecimal(0):rh.divide(presentCount(nwpList, Nwp::getRh), 2, 4));
                nwp.setPressure(pressure.divide(presentCount(nwpList, Nwp::getPressure), 2, 4).doubleValue() < 0? new BigDecimal(0):pressure.divide(presentCount(nwpList, Nwp::getPressure), 2, 4));
                nwp.setSwr(swr.divide(presentCount(nwpList, Nwp::getSwr), 2, 4).doubleValue() < 0? new BigDecimal(0):swr.divide(presentCount(nwpList, Nwp::getSwr), 2, 4));
                nwp.setLwr(lwr.divide(presentCount(nwpList, Nwp::getLwr), 2, 4).doubleValue() < 0? new BigDecimal(0):lwr.divide(presentCount(nwpList, Nwp::getLwr), 2, 4));
                nwp.setDirectRadiation(directRadiation.divide(presentCount(nwpList, Nwp::getDirectRadiation), 2, 4).doubleValue() < 0? new BigDecimal(0):directRadiation.divide(presentCount(nwpList, Nwp::getDirectRadiation), 2, 4));
                nwp.setDiffuseRadiation(diffuseRadiation.divide(presentCount(nwpList, Nwp::getDiffuseRadiation), 2, 4).doubleValue() < 0? new BigDecimal(0):diffuseRadiation.divide(presentCount(nwpList, Nwp::getDiffuseRadiation), 2, 4));
                nwp.setSenf(senf.divide(presentCount(nwpList, Nwp::getSenf), 2, 4).doubleValue() < 0? new BigDecimal(0):senf.divide(presentCount(nwpList, Nwp::getSenf), 2, 4));
                nwp.setWs10(ws10.divide(presentCount(nwpList, Nwp::getWs10), 2, 4).doubleValue() < 0? new BigDecimal(0):ws10.divide(presentCount(nwpList, Nwp::getWs10), 2, 4));
                nwp.setWs30(ws30.divide(presentCount(nwpList, Nwp::getWs30), 2, 4).doubleValue() < 0? new BigDecimal(0):ws30.divide(presentCount(nwpList, Nwp::getWs30), 2, 4));
                nwp.setWs50(ws50.divide(presentCount(nwpList, Nwp::getWs50), 2, 4).doubleValue() < 0? new BigDecimal(0):ws50.divide(presentCount(nwpList, Nwp::getWs50), 2, 4));
                nwp.setWs70(ws70.divide(presentCount(nwpList, Nwp::getWs70), 2, 4).doubleValue() < 0? new BigDecimal(0):ws70.divide(presentCount(nwpList, Nwp::getWs70), 2, 4));
                nwp.setWs80(ws80.divide(presentCount(nwpList, Nwp::getWs80), 2, 4).doubleValue() < 0? new BigDecimal(0):ws80.divide(presentCount(nwpList, Nwp::getWs80), 2, 4));
                nwp.setWs90(ws90.divide(presentCount(nwpList, Nwp::getWs90), 2, 4).doubleValue() < 0? new BigDecimal(0):ws90.divide(presentCount(nwpList, Nwp::getWs90), 2, 4));
                nwp.setWs100(ws100.divide(presentCount(nwpList, Nwp::getWs100), 2, 4).doubleValue() < 0? new BigDecimal(0):ws100.divide(presentCount(nwpList, Nwp::getWs100), 2, 4));
                nwp.setWs170(ws170.divide(presentCount(nwpList, Nwp::getWs170), 2, 4).doubleValue() < 0? new BigDecimal(0):ws170.divide(presentCount(nwpList, Nwp::getWs170), 2, 4));
                nwp.setWd10(wd10.divide(presentCount(nwpList, Nwp::getWd10), 2, 4).doubleValue() < 0? new BigDecimal(0):wd10.divide(presentCount(nwpList, Nwp::getWd10), 2, 4));
                nwp.setWd30(wd30.divide(presentCount(nwpList, Nwp::getWd30), 2, 4).doubleValue() < 0? new BigDecimal(0):wd30.divide(presentCount(nwpList, Nwp::getWd30), 2, 4));
                nwp.setWd50(wd50.divide(presentCount(nwpList, Nwp::getWd50), 2, 4).doubleValue() < 0? new BigDecimal(0):wd50.divide(presentCount(nwpList, Nwp::getWd50), 2, 4));
                nwp.setWd70(wd70.divide(presentCount(nwpList, Nwp::getWd70), 2, 4).doubleValue() < 0? new BigDecimal(0):wd70.divide(presentCount(nwpList, Nwp::getWd70), 2, 4));
                nwp.setWd80(wd80.divide(presentCount(nwpList, Nwp::getWd80), 2, 4).doubleValue() < 0? new BigDecimal(0):wd80.divide(presentCount(nwpList, Nwp::getWd80), 2, 4));
                nwp.setWd90(wd90.divide(presentCount(nwpList, Nwp::getWd90), 2, 4).doubleValue() < 0? new BigDecimal(0):wd90.divide(presentCount(nwpList, Nwp::getWd90), 2, 4));
                nwp.setWd100(wd100.divide(presentCount(nwpList, Nwp::getWd100), 2, 4).doubleValue() < 0? new BigDecimal(0):wd100.divide(presentCount(nwpList, Nwp::getWd100), 2, 4));
                nwp.setWd170(wd170.divide(presentCount(nwpList, Nwp::getWd170), 2, 4).doubleValue() < 0? new BigDecimal(0):wd170.divide(presentCount(nwpList, Nwp::getWd170), 2, 4));
                // 将封装后的对象添加到集合中
                dataList.add(nwp);
            }
        }
        map.put("statistics",dataList);

        return map;
    }


    /**
     * 描述: 用于动态查询 带条件
     */
    Specification<Nwp> specificationFindByTime(Long startTime, Long endTime) {
        // The intersection cast makes the lambda Serializable as well as a Specification.
        return (Specification<Nwp> & Serializable) (root, criteriaQuery, cb) -> {
            List<Predicate> predicates = new ArrayList<>();
            if (startTime != null) {
                // Inclusive lower bound, so a row at exactly startTime is returned.
                predicates.add(cb.greaterThanOrEqualTo(root.get("preTime").as(Long.class),startTime));
            }
            if (endTime != null) {
                // Exclusive upper bound, so a row at exactly endTime belongs to the next range.
                predicates.add(cb.lessThan(root.get("preTime").as(Long.class),endTime));
            }
            // With both bounds null the conjunction is empty and matches every row.
            return cb.and(predicates.toArray(new Predicate[predicates.size()]));
        };
    }

    /**
     * 描述: nwp通用方法 抽取出来 将获取数据置为null的值的部分 封装到此方法中
     */
    public void defaultReplace(List<Nwp> datas){
        // compareTo is used instead of equals because it ignores scale, so -99, -99.0 and -99.00
        // all count as the placeholder.
        BigDecimal nullBig= new BigDecimal(-99);
        // Rows are changed in place and nothing is returned. lwr is not checked, so a -99 lwr
        // stays as it is.
        for(Nwp i : datas){
            if(i.getT().compareTo(nullBig)==0){
                i.setT(null);
            }
            if(i.getRh().compareTo(nullBig)==0){
                i.setRh(null);
            }
            if(i.getPressure().compareTo(nullBig)==0){
                i.setPressure(null);
            }
            if(i.getSwr().compareTo(nullBig)==0){
                i.setSwr(null);
            }
            if(i.getDirectRadiation().compareTo(nullBig)==0){
                i.setDirectRadiation(null);
            }
            if(i.getDiffuseRadiation().compareTo(nullBig)==0){
                i.setDiffuseRadiation(null);
            }
            if(i.getSenf().compareTo(nullBig)==0){
                i.setSenf(null);
            }
            if(i.getWs10().compareTo(nullBig)==0){
                i.setWs10(null);
            }
            if(i.getWs30().compareTo(nullBig)==0){
                i.setWs30(null);
            }
            if(i.getWs50().compareTo(nullBig)==0){
                i.setWs50(null);
            }
            if(i.getWs70().compareTo(nullBig)==0){
                i.setWs70(null);
            }
            if(i.getWs80().compareTo(nullBig)==0){
                i.setWs80(null);
            }
            if(i.getWs90().compareTo(nullBig)==0){
                i.setWs90(null);
            }
            if(i.getWs100().compareTo(nullBig)==0){
                i.setWs100(null);
            }
            if(i.getWs170().compareTo(nullBig)==0){
                i.setWs170(null);
            }
            if(i.getWd10().compareTo(nullBig)==0){
                i.setWd10(null);
            }
            if(i.getWd30().compareTo(nullBig)==0){
                i.setWd30(null);
            }
            if(i.getWd50().compareTo(nullBig)==0){
                i.setWd50(null);
            }
            if(i.getWd70().compareTo(nullBig)==0){
                i.setWd70(null);
            }
            if(i.getWd80().compareTo(nullBig)==0){
                i.setWd80(null);
            }
            if(i.getWd90().compareTo(nullBig)==0){
                i.setWd90(null);
            }
            if(i.getWd100().compareTo(nullBig)==0){
                i.setWd100(null);
            }
            if(i.getWd170().compareTo(nullBig)==0){
                i.setWd170(null);
            }
        }
    }

    // 计算10、30、50、70、80、90、100、170米风速的最大值、最小值、平均值
    public List<Map<String,Object>> getWsStatistics(Long startTime,Long endTime,String statistics,Integer wsHeight) {
        // Builds per-period wind-speed figures for one height. Values are grouped by formatted
        // preTime, and each group yields its max, min, mean and a trend ceiling 5% above the max,
        // in period order. A null or -99 speed is left out of every figure.
        List<Map<String,Object>> resultList = new ArrayList<>();
        List<Nwp> nList = nwpRepository.findByPreTimeBetween(startTime, endTime);
        List<Map<String,Float>> beforeFormatting = new ArrayList<>();
        Map<String,List<Float>> afterFormatting = new HashMap<>();
        String dateformat = "yyyyMMdd";
        // "month" groups by yyyyMM and "year" by yyyy; any other value groups by day as yyyyMMdd.
        if(statistics.equals("month")){
            dateformat = "yyyyMM";
        }
        if(statistics.equals("year")){
            dateformat = "yyyy";
        }
        // At most one branch matches. Any height other than the eight listed leaves
        // afterFormatting empty, and the method returns an empty list.
        if(wsHeight == 10) {
            for (Nwp n : nList) {
                Map<String, Float> map1 = new HashMap<>();
                // Each row gets its own single-entry map so that rows in the same period are not
                // overwritten. groupingBy then gathers every value under its period key. A null or
                // -99 speed is left out.
                if(n.getWs10() == null || isPlaceholder(n.getWs10())){
                    continue;
                }
                // The key is preTime formatted in the JVM default time zone, so days and months
                // follow server-local boundaries.
                map1.put(DateFormatUtils.format(n.getPreTime(), dateformat), n.getWs10().floatValue());
                beforeFormatting.add(map1);
            }
            // Flattening the single-entry maps and grouping by key gives, per period, the list of
            // every kept speed in row order.
            afterFormatting = beforeFormatting.stream()
                    .flatMap(m -> m.entrySet().stream())
                    .collect(Collectors.groupingBy(Map.Entry::getKey,
                            Collectors.mapping(Map.Entry::getValue, Collectors.toList())));
        }
        if(wsHeight == 30) {
            for (Nwp n : nList) {
                Map<String, Float> map1 = new HashMap<>();
                if(n.getWs30() == null || isPlaceholder(n.getWs30())){
                    continue;
                }
                map1.put(DateFormatUtils.format(n.getPreTime(), dateformat), n.getWs30().floatValue());
                beforeFormatting.add(map1);
            }
            afterFormatting = beforeFormatting.stream()
                    .flatMap(m -> m.entrySet().stream())
                    .collect(Collectors.groupingBy(Map.Entry::getKey,
                            Collectors.mapping(Map.Entry::getValue, Collectors.toList())));
        }
        if(wsHeight == 50) {
            for (Nwp n : nList) {
                Map<String, Float> map1 = new HashMap<>();
                if(n.getWs50() == null || isPlaceholder(n.getWs50())){
                    continue;
                }
                map1.put(DateFormatUtils.format(n.getPreTime(), dateformat), n.getWs50().floatValue());
                beforeFormatting.add(map1);
            }
            afterFormatting = beforeFormatting.stream()
                    .flatMap(m -> m.entrySet().stream())
                    .collect(Collectors.groupingBy(Map.Entry::getKey,
                            Collectors.mapping(Map.Entry::getValue, Collectors.toList())));
        }
        if(wsHeight == 70) {
            for (Nwp n : nList) {
                Map<String, Float> map1 = new HashMap<>();
                if(n.getWs70() == null || isPlaceholder(n.getWs70())){
                    continue;
                }
                map1.put(DateFormatUtils.format(n.getPreTime(), dateformat), n.getWs70().floatValue());
                beforeFormatting.add(map1);
            }
            afterFormatting = beforeFormatting.stream()
                    .flatMap(m -> m.entrySet().stream())
                    .collect(Collectors.groupingBy(Map.Entry::getKey,
                            Collectors.mapping(Map.Entry::getValue, Collectors.toList())));

        }
        if(wsHeight == 80) {
            for (Nwp n : nList) {
                Map<String, Float> map1 = new HashMap<>();
                if(n.getWs80() == null || isPlaceholder(n.getWs80())){
                    continue;
                }
                map1.put(DateFormatUtils.format(n.getPreTime(), dateformat), n.getWs80().floatValue());
                beforeFormatting.add(map1);
            }
            afterFormatting = beforeFormatting.stream()
                    .flatMap(m -> m.entrySet().stream())
                    .collect(Collectors.groupingBy(Map.Entry::getKey,
                            Collectors.mapping(Map.Entry::getValue, Collectors.toList())));
        }
        if(wsHeight == 90) {
            for (Nwp n : nList) {
                Map<String, Float> map1 = new HashMap<>();
                if(n.getWs90() == null || isPlaceholder(n.getWs90())){
                    continue;
                }
                map1.put(DateFormatUtils.format(n.getPreTime(), dateformat), n.getWs90().floatValue());
                beforeFormatting.add(map1);
            }
            afterFormatting = beforeFormatting.stream()
                    .flatMap(m -> m.entrySet().stream())
                    .collect(Collectors.groupingBy(Map.Entry::getKey,
                            Collectors.mapping(Map.Entry::getValue, Collectors.toList())));
        }
        if(wsHeight == 100) {
            for (Nwp n : nList) {
                Map<String, Float> map1 = new HashMap<>();
                if(n.getWs100() == null || isPlaceholder(n.getWs100())){
                    continue;
                }
                map1.put(DateFormatUtils.format(n.getPreTime(), dateformat), n.getWs100().floatValue());
                beforeFormatting.add(map1);
            }
            afterFormatting = beforeFormatting.stream()
                    .flatMap(m -> m.entrySet().stream())
                    .collect(Collectors.groupingBy(Map.Entry::getKey,
                            Collectors.mapping(Map.Entry::getValue, Collectors.toList())));
        }
        if(wsHeight == 170) {
            for (Nwp n : nList) {
               Map<String,Float> map1 = new HashMap<>();
               if(n.getWs170() == null || isPlaceholder(n.getWs170())){
                   continue;
               }
               map1.put(DateFormatUtils.format(n.getPreTime(), dateformat),n.getWs170().floatValue());
               beforeFormatting.add(map1);
            }
            afterFormatting = beforeFormatting.stream()
                    .flatMap(m -> m.entrySet().stream())
                    .collect(Collectors.groupingBy(Map.Entry::getKey,
                            Collectors.mapping(Map.Entry::getValue, Collectors.toList())));
        }
        // Keys of one format share a length and are all digits, so plain string order is also time
        // order.
        Map<String, List<Float>> resultMap = new TreeMap<String, List<Float>>((String str1, String str2) -> {
            return str1.compareTo(str2);
        });
        resultMap.putAll(afterFormatting);
        for (String key : resultMap.keySet()) {
               // Each list holds at least one value, because a key exists only once a value was
               // added, so max and min never see an empty list.
               List<Float> n = afterFormatting.get(key);
               Float maxValue = Collections.max(n);
               Float minValue = Collections.min(n);
               Float init = 0f;
               BigDecimal sum = new BigDecimal(init);
               for(int i = 0; i < n.size(); i++){
                // new BigDecimal on a Float takes the float's exact binary value, so 0.1f enters
                // as about 0.100000001; the 4-place rounding below hides most of this.
                BigDecimal value = new BigDecimal(n.get(i));
                sum = sum.add(value);
               }
               BigDecimal size = new BigDecimal(n.size());
               // Example: speeds 2.0 and 3.0 sum to 5, and 5 / 2 gives 2.5000.
               BigDecimal avgValue = sum.divide(size,4, BigDecimal.ROUND_HALF_UP);//四舍五入;
               // topWs is max × 1.05 rounded half up to 4 places; a max of 10.0 gives 10.5000.
               BigDecimal topWs = new BigDecimal(maxValue).multiply(new BigDecimal(0.05)).add(new BigDecimal(maxValue)).setScale(4, BigDecimal.ROUND_HALF_UP);//四舍五入
               Map<String,Object> map2 = new HashMap<>();
               // maxWs and minWs are Floats, topWs is a float, and avgWs stays a BigDecimal of
               // scale 4, so the value types differ by key.
               map2.put("time", key);//时间
               map2.put("wsHight",wsHeight);//高度
               map2.put("maxWs",maxValue);//最大值
               map2.put("topWs",topWs.floatValue());//走势线最高值
               map2.put("minWs",minValue);//最小值
               map2.put("avgWs",avgValue);//平均值
               resultList.add(map2);
        }
        return resultList;
    }

    /**
     * Returns, in slot order, the first row found at each step-aligned slot from the aligned start
     * up to but excluding endTime. Slots without a row are skipped rather than filled, so the list
     * can be shorter than the slot count. timeStep must be positive; zero makes the remainder
     * throw ArithmeticException.
     */
    public List<Nwp> findByPreTimeBetween(Long startTime, Long endTime, Long timeStep) {
        List<Nwp> list = new ArrayList<>();
        List<Nwp> resultList = new ArrayList<>();
        list = nwpRepository.findByPreTimeBetween(startTime, endTime);
        // 起始时间对齐到时间步长
        if (startTime % timeStep != 0) {
            // Example: a step of 3600000 and a start of 5400000 give 3600000, so the first slot is
            // a whole hour of epoch time.
            startTime = startTime - startTime % timeStep;
        }
        BigDecimal nullBig= new BigDecimal(-99);
        for (long i = startTime; i < endTime; i = i + timeStep) {
            long finalI = i;

            // preTime is unboxed for ==, so the match is by value; a row off its slot by even 1 ms
            // is dropped.
            List<Nwp> w = list.stream().filter(t -> t.getPreTime() == finalI)
                    .collect(Collectors.toList());
            if (w.size() > 0) {
                resultList.add(w.get(0));
            }
        }
        return resultList;
    }

    /**
     * Plain range read, sorted ascending by preTime. Unlike the slot methods it keeps every row,
     * aligned or not, and leaves -99 values untouched.
     */
    public List<Nwp> findByTimeBetween(Long startTime,Long endTime) {
        List<Nwp> nwpList = nwpRepository.findByPreTimeBetween(startTime, endTime);
        // 排序
        Collections.sort(nwpList, Comparator.comparing(Nwp::getPreTime));
        return nwpList;
    }

    /**
     * Number of forecast days, read from the FILE_NWP_DAYS parameter with "3" passed to
     * BaseService as the default.
     */
    public int getNwpDay() {
        int nwpDays = 3;//默认设置3天 如果取不到值
        String days = super.getSysParameter("FILE_NWP_DAYS","3");
        try{
            // A value that is not an integer, such as "3d", is logged and 3 is returned instead.
            nwpDays = Integer.parseInt(days);
        }catch(Exception ex){
            log.error("参数转换数据类型失败");
            ex.printStackTrace();
        }
        return nwpDays;
    }
}
