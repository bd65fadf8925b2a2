/*
 * Builds one power-station status record per call to packageData from several sources:
 * electric-field settings, the real-power point read through ProtocolDataContainer, three
 * reference-power estimates, forecast averages and system parameters. From these it derives real,
 * able, theory and obstructed power. init must run first. It collects the reflective fields of the
 * status classes, loads the electric field, and maps POWERSTATION gather points by field name. It
 * also registers calculators, a 1.5× capacity filter and an optional change trigger on the
 * real-power point, and builds the measuring calculator. After computing, packageData fills
 * further fields from the container and pushes selected fields back into it.
 */
package com.evravex.ipfcst.dataexchange.dataprocesser.datapacker.iml;

import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.abst.equipmentstatus.AbstractEquipmentStatusData;
import com.evravex.ipfcst.common.data.constant.enums.DataSourceEnum;
import com.evravex.ipfcst.common.data.constant.enums.ElectricFieldTypeEnum;
import com.evravex.ipfcst.common.data.constant.enums.EquipmentTypeEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.EquipmentAttribute;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermHis;
import com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTermHis;
import com.evravex.ipfcst.common.data.entity.PowerLimitPlanSign;
import com.evravex.ipfcst.common.data.entity.PowerStationStatusData;
import com.evravex.ipfcst.common.data.entity.ProtocolGatherDataPoint;
import com.evravex.ipfcst.common.data.repository.PowerLimitPlanSignRepository;
import com.evravex.ipfcst.console.service.ElectricFieldService;
import com.evravex.ipfcst.console.service.ForecastPowerShortTermService;
import com.evravex.ipfcst.console.service.ForecastPowerUltraShortTermService;
import com.evravex.ipfcst.console.service.NwpService;
import com.evravex.ipfcst.console.service.OverHaulPlanService;
import com.evravex.ipfcst.console.service.SysParameterService;
import com.evravex.ipfcst.dataexchange.container.ProtocolDataContainer;
import com.evravex.ipfcst.dataexchange.dataprocesser.WeatherStationStatusDataFilter;
import com.evravex.ipfcst.dataexchange.dataprocesser.datagainerhandler.BaseDataGainer;
import com.evravex.ipfcst.dataexchange.dataprocesser.datagainerhandler.NumOrBool;
import com.evravex.ipfcst.dataexchange.dataprocesser.datagainerhandler.iml.GetDataFromContainer;
import com.evravex.ipfcst.dataexchange.dataprocesser.datagainerhandler.iml.PointDataCalculator;
import com.evravex.ipfcst.dataexchange.dataprocesser.datapacker.AbstractDataPacker;
import com.evravex.ipfcst.dataexchange.dataprocesser.datapacker.powerofreference.BasePowerOfReferenceCalculator;
import com.evravex.ipfcst.dataexchange.exception.DataExchangeException;
import com.evravex.ipfcst.dataexchange.service.EquipmentAttributeService;
import com.evravex.ipfcst.dataexchange.service.ProtocolGatherDataPointService;
import com.evravex.ipfcst.dataexchange.service.SaveEquipmentStatusData;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import lombok.SneakyThrows;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * As a Spring service bean, this instance keeps its cached fields (point map, field list, electric
 * field, time range, manual flag) across every packageData call.
 */
@Service
/**
 * 设备状态数据包组装器：场站状态数据包组装器
 */
public class PowerStationDataPacker extends AbstractDataPacker<PowerStationStatusData> {
	private static final Logger log = LoggerFactory.getLogger(PowerStationDataPacker.class);
	/**
	 * Keys of system parameters read through SysParameterService; the second argument at each call
	 * site is the default used when a key is absent.
	 */
	private static final String LGJSFS="lgjsfs";
	private static final String SFPDXD="sfpdxd";
	private static final String XDXS="xdxs";
	private static final String KYGLJSMIN="kygljsMIN";
	private static final String KYGLJSMAX="kygljsMAX";
	private static final String POWER_LIMIT_TIME_RANGE = "powerLimitTimeRange";
	private static final String QUICK_REFRESH_STATION_STATUS_DATA = "QuickRefreshStationStatusData";
	private static final String QUICK_REFRESH_STATION_STATUS_DATA_DEFAULT = "0";
	private static final String POWER_LIMIT_TIME_RANGE_DEFAULT = "";
	private static final DateTimeFormatter POWER_LIMIT_TIME_FORMATTER = DateTimeFormat.forPattern("HH:mm");
	/**
	 * Minute-of-day pair [start, end] filled lazily by getPowerLimitTimeRange and never reloaded;
	 * an empty array means no valid range was configured.
	 */
	private int [] powerLimitTimeRange = null;
	/**
	 * Shared by getRandomNum and the fallback reference values in packageData, so every generated
	 * jitter draws from this one generator.
	 */
	private static final Random random = new Random();
	/**
	 * Only fields named here are written back into the container by reverseInjection, and only if
	 * a non-GATHER point is mapped to them.
	 */
	private static final List<String> InjectionProperties = Arrays.asList("isRationingByAutoControl","ableValue",
			"theoryValue", "referencePowerBySample", "ablePowerBySample", "ablePowerByMeasuring", "onSiteObstructed",
			"offSiteObstructed", "openCapacity");//需要反向注入的字段名称
	private static final String AUDITREALPOWER = "auditRealPower";
	@Autowired
    ProtocolGatherDataPointService protocolGatherDataPointService;
	@Autowired
    OverHaulPlanService overHaulPlanService;
	@Autowired
    ElectricFieldService electricFieldService;
	@Autowired
    NwpService nwpService;
	@Autowired
    EquipmentAttributeService equipmentAttributeService;
	@Autowired
    ForecastPowerShortTermService forecastPowerShortTermService;
	@Autowired
    ForecastPowerUltraShortTermService forecastPowerUltraShortTermService;
	@Autowired
	@Lazy
	BasePowerOfReferenceCalculator powerOfReferenceCalculatorBySample;//实体类的获取需要用到的bean
	@Autowired
	SysParameterService sysParameterService;
	@Autowired
	PowerLimitPlanSignRepository powerLimitPlanSignRepository;
	@Autowired
	WeatherStationStatusDataFilter weatherStationStatusDataFilter;
	@Autowired
	SaveEquipmentStatusData saveEquipmentStatusData;
	/**
	 * Filled by initPowerStationDataPoint, keyed by the EquipmentAttribute field name; when two
	 * points share a field name the later one in the query result wins.
	 */
	Map<String, ProtocolGatherDataPoint> protocolGatherDataPoints = new HashMap<>();//参数-采集点缓存
	/**
	 * Reflective fields made accessible by initEntityFields; complementDomain and reverseInjection
	 * match them by name against protocolGatherDataPoints.
	 */
	List<Field> fields = new ArrayList<>();
	private PowerStationStatusData t = new PowerStationStatusData();
	/**
	 * Last non-null electric field returned by the service; getOpenRatio reads this directly, so
	 * it must have been loaded by getElectricField first.
	 */
	private ElectricField electricField;
	private PointDataCalculator<BigDecimal> calculatorOfMeasuring;//测气象/光的值
	/**
	 * Source of the real-power value; stays null when no realValue point exists, and
	 * getRealPowerVal then returns the -99 sentinel.
	 */
	private BaseDataGainer<BigDecimal> realPower;
	/**
	 * Turned on once in initPowerStationDataPoint when the auditRealPower parameter is "1";
	 * nothing here turns it back off.
	 */
	private Boolean auditRealPower = false;
	private Integer rationingByManualControl = 0;//单个风场是否手动限电缓存变量,默认不限电

	/**
	 * Reads the whole sign table on every call and overwrites the cached flag, so a value set
	 * through either setter lasts only until the next call; an empty table yields 0. packageData
	 * calls this several times, each time querying the repository.
	 */
	public Integer getRationingByManualControl() {
		List<PowerLimitPlanSign> list = powerLimitPlanSignRepository.findAll();
		if (list.size() > 0){
			//最新一条数据
			rationingByManualControl = list.get(list.size()-1).getSign();
		}else {
			rationingByManualControl = 0;
		}
		return rationingByManualControl;
	}

	/**
	 * A null sign object leaves the cached flag unchanged.
	 */
	public void setRationingByManualControl(PowerLimitPlanSign powerLimitPlanSign) {
		if (powerLimitPlanSign != null){
			rationingByManualControl = powerLimitPlanSign.getSign();
		}
	}

	public void setRationingByManualControl(Integer sign) {
		rationingByManualControl = sign	;
	}

	/**
	 * 实时功率合理性审核
	 * @param power
	 * @return
	 */
	public BigDecimal realPowerRationalityAuditor(BigDecimal power){
		DateTime time = DateTime.now();
		if(getElectricField() != null && getElectricField().getCapacity() != null) {
			if(power.compareTo(getElectricField().getCapacity()) == 1) {
				power = getElectricField().getCapacity();
			}
		}
		if(power.compareTo(BigDecimal.ZERO) < 0) {
			power = BigDecimal.ZERO;
		}
		if(getElectricField() != null && ElectricFieldTypeEnum.E1.equals(getElectricField().getElectricFieldTypeEnum())) {
			DateTime up = weatherStationStatusDataFilter.getSunUpTime();
			DateTime down = weatherStationStatusDataFilter.getSunDownTime();
			if((up != null && time.isBefore(up.minusMinutes(30))) ||
					(down != null && time.isAfter(down.plusMinutes(30)))) {
				power =BigDecimal.ZERO;
			}
		}
		return power;
	}

	/**
	 * 获取限电时间段
	 * @return
	 */
	public int [] getPowerLimitTimeRange() {
		if(powerLimitTimeRange == null) {
			String sysParameter = sysParameterService.getSysParameter(POWER_LIMIT_TIME_RANGE, POWER_LIMIT_TIME_RANGE_DEFAULT);
			if(sysParameter.split("~").length>=2){
				String startTimeStr = sysParameter.split("~")[0];
				String endTimeStr = sysParameter.split("~")[1];
				try {
					DateTime startTime = DateTime.parse(startTimeStr, POWER_LIMIT_TIME_FORMATTER);
					DateTime endTime = DateTime.parse(endTimeStr, POWER_LIMIT_TIME_FORMATTER);
					int startMinute = startTime.getMinuteOfDay();
					int endMinute = endTime.getMinuteOfDay();
					powerLimitTimeRange = new int[]{startMinute, endMinute};
				}catch (IllegalArgumentException e){
					log.error("限电时间段的时间格式不正确");
					powerLimitTimeRange = new int[]{};
				}catch (Exception e){
					log.error("解析限电时间段时异常", e);
					powerLimitTimeRange = new int[]{};
				}
			}else {
				log.error("解析限电时间段时异常,或未配置限电时段");
				powerLimitTimeRange = new int[]{};
			}
		}
		return powerLimitTimeRange;
	}

	/**
	 * 按配置的计算方式获取参考功率，无可用值时返回-99
	 */
	private BigDecimal getPowerOfReference(PowerStationStatusData powerStationStatusData) {
		String lgjsfs = sysParameterService.getSysParameter(LGJSFS, "0");
		switch (lgjsfs){
			case "1":
				log.info("使用样板机方式计算参考值");
				if(powerStationStatusData.getReferencePowerBySample() != null){
					return powerStationStatusData.getReferencePowerBySample().multiply(getOpenRatio());
				}
				log.info("样板机方式计算参考值为空返回倍率计算方式");
			case "2":
				log.info("使用测风/光法方式计算参考值");
				if(powerStationStatusData.getReferencePowerByMeasuring() != null){
					return powerStationStatusData.getReferencePowerByMeasuring().multiply(getOpenRatio());
				}
				log.info("测风/光法方式计算参考值为空返回倍率计算方式");
			default:break;
		}
		log.info("不判断限电,直接判断不限电");
		return BigDecimal.valueOf(-99);
	}

	/**
	 * 获取实际功率
	 *
	 */
	@SneakyThrows
	public BigDecimal getRealPowerVal() {
		if (null == realPower) {
			return BigDecimal.valueOf(-99.0);
		}
		if(auditRealPower) {
			return realPowerRationalityAuditor(realPower.getData());
		}else {
			BigDecimal power = realPower.getData();
			if(power.compareTo(BigDecimal.ZERO) < 0) {
				power = BigDecimal.ZERO;
			}
			return power;
		}
	}

	/**
	 * 这个方法调用过一次之后，init的其他方法才能调用
	 */
	public PowerStationDataPacker init() {
		initEntityFields();
		getElectricField();//这里调用该方法的目的是初始化电场实体类
		initPowerStationDataPoint();
		initCalculatorOfMeasuring();
		return this;
	}

    /**
     * The filter rejects readings above 1.5 × capacity by throwing; with capacity 100 a reading of
     * 151 fails and 150 passes. It reads the capacity at filter time, not at registration.
     */
    private void initPowerFilter(Integer point){
		//过滤超装机1.5倍
		ProtocolDataContainer.getInstance().getDataFiltering().addFilter(point, val -> {
			if(val.compareTo(getElectricField().getCapacity().multiply(BigDecimal.valueOf(1.5))) > 0) {
				log.info("实际功率超装机容量的1.5倍，值为："+val + ",抛出异常");
				throw new RuntimeException("实际功率超装机容量的1.5倍");
			}
			return val;
		});
		// When quick refresh is "1", each change of the real-power point rebuilds the status
		// record. The result is discarded here and a DataExchangeException is only logged.
		if("1".equals(sysParameterService.getSysParameter(QUICK_REFRESH_STATION_STATUS_DATA, QUICK_REFRESH_STATION_STATUS_DATA_DEFAULT))){
			log.info("启用快速刷新场站状态数据");
			//实际功率变动时，触发场站状态数据组装
			ProtocolDataContainer.getInstance().getModifyTriggering().addTrigger(point, val->{
				try {
					log.info("快速刷新场站数据,实际功率：{}", val);
					packageData();
				} catch (DataExchangeException e) {
					log.error("快速刷新场站状态数据时，组装场站数据出错");
				}
			});
		}
	}

	/**
	 * Declared fields of the status class are taken from the current t, plus those declared
	 * directly on AbstractEquipmentStatusData. Entries are appended, never cleared.
	 */
	private void initEntityFields(){
		fields.addAll(Arrays.asList(t.getClass().getDeclaredFields()));
		fields.addAll(Arrays.asList(AbstractEquipmentStatusData.class.getDeclaredFields()));
		for ( Field f : fields ) { f.setAccessible(true); }
	}

	/**
	 * 初始化并获取场站采集点对象
	 */
	public void initPowerStationDataPoint() {
		ProtocolGatherDataPoint point = new ProtocolGatherDataPoint();
		point.setMagnification(null);
		EquipmentAttribute equipmentAttribute = new EquipmentAttribute();
		equipmentAttribute.setEquipmentType(EquipmentTypeEnum.POWERSTATION);
		point.setEquipmentAttribute(equipmentAttribute);
		List<ProtocolGatherDataPoint> points = protocolGatherDataPointService.get(point);
		for(ProtocolGatherDataPoint p : points){
			if(p.getDataSource() == DataSourceEnum.GENERATE
					&& !"1".equals(p.getGenerationRegulation())
					&& !"realValue".equals(p.getEquipmentAttribute().getFieldName())) {
				ProtocolDataContainer.getInstance().addCalculator(p);
			}
			protocolGatherDataPoints.put(p.getEquipmentAttribute().getFieldName(), p);
		}
		ProtocolGatherDataPoint dataPoint = protocolGatherDataPoints.get("realValue");
		if (dataPoint != null) {
			initPowerFilter(dataPoint.getId());
			// A generated realValue point is registered as a calculator and read with its own
			// magnification. Any other source is read with factor 1.0.
			if(DataSourceEnum.GENERATE.equals(dataPoint.getDataSource())){
				ProtocolDataContainer.getInstance().addCalculator(dataPoint);
				setRealPower( new GetDataFromContainer<BigDecimal>(NumOrBool.NUM, dataPoint.getId(),
						dataPoint.getMagnification()));
			}else{
				setRealPower( new GetDataFromContainer<BigDecimal> (NumOrBool.NUM, dataPoint.getId(),1.0));
			}
			if("1".equals(sysParameterService.getSysParameter(AUDITREALPOWER, "0"))) {
				auditRealPower = true;
			}
		}
	}

	/**
	 * Refetches from the service on every call. A null result keeps the previously cached field,
	 * so this returns null only if no field was ever loaded.
	 */
	public ElectricField getElectricField() {
		ElectricField electricField = electricFieldService.get();
		if(electricField != null){
			this.electricField = electricField;
		}
		return this.electricField;
	}

	/**
	 * Outside the configured minute range the answer is always false. Otherwise the baseline is
	 * capacity × sfpdxd and the threshold is real × (1 + xdxs). Example: capacity 100, sfpdxd 0.1
	 * gives baseline 10, and xdxs 0.2 gives 1.2. With real 50 the threshold is 60, so a reference
	 * of 65 returns true. A reference of -99, or real below the baseline, returns false.
	 */
	public boolean judgeIsRationing(PowerStationStatusData powerStationStatusData){
		if(getPowerLimitTimeRange() !=null
				&& getPowerLimitTimeRange().length >= 2){
			int minute = new DateTime(powerStationStatusData.getTime()).getMinuteOfDay();
			if(minute < getPowerLimitTimeRange()[0] || minute > getPowerLimitTimeRange()[1]){
				return false;
			}
		}
		BigDecimal baseLinePower = getElectricField().getCapacity()
				.multiply(new BigDecimal(sysParameterService.getSysParameter(SFPDXD, "1")));
		BigDecimal coefficient = new BigDecimal(sysParameterService.getSysParameter
				(XDXS, "0.2")).add(BigDecimal.valueOf(1));
		BigDecimal referencePower =  getPowerOfReference(powerStationStatusData);
		if(powerStationStatusData.getRealValue().compareTo(baseLinePower) == -1) {
			return false;
		}
		return referencePower.compareTo(powerStationStatusData.getRealValue().multiply(coefficient)) == 1;
	}

	/**
	 * 初始化测风/光点的计算器
	 */
	private void initCalculatorOfMeasuring(){
		calculatorOfMeasuring = null;
		ProtocolGatherDataPoint dataPoint = protocolGatherDataPointService
				.get(null, EquipmentTypeEnum.POWERSTATION, "referencePowerByMeasuring");
		if(dataPoint != null && DataSourceEnum.GENERATE.equals(dataPoint.getDataSource())){
			calculatorOfMeasuring = new PointDataCalculator<BigDecimal>
					(NumOrBool.NUM,dataPoint.getGenerationRegulation(), dataPoint.getMagnification());
		}
	}

	/**
	 * 获取当前时间的可用功率均值
	 * @return
	 */
	@SneakyThrows
	private BigDecimal getForecastPowerAvg(){
		long nowQuarterTime = DateMomentUtil.getMomentTime(System.currentTimeMillis(), 1, 1000*60*15);
		BigDecimal dq = BigDecimal.valueOf(0);
		BigDecimal cdq = BigDecimal.valueOf(0);
		List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService.getForecastPowerShortTerm(nowQuarterTime, nowQuarterTime);
		if(null != forecastPowerShortTermHisList && forecastPowerShortTermHisList.size()>0){
			dq = forecastPowerShortTermHisList.get(0).getAbleValue();
		}
		List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermHisList = forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(nowQuarterTime, nowQuarterTime);
		if(null != forecastPowerUltraShortTermHisList && forecastPowerUltraShortTermHisList.size()>0){
			cdq = forecastPowerUltraShortTermHisList.get(0).getAbleValue();
		}
		BigDecimal val = dq.add(cdq).divide(new BigDecimal(2),2, RoundingMode.HALF_DOWN);
		return (val);
	}

	//时间，
	//装机容量，
	//开机容量，
	//并网台数，
	//工作状态，
	//实际功率，
	//参考功率，
	//可用功率，
	//受阻理论功率，
	//现场受阻功率，
	//场外受阻功率，
	//是否限电
	@Override
	public PowerStationStatusData packageData() throws DataExchangeException {
		PowerStationStatusData powerStationStatusData = new PowerStationStatusData();
		try {
			// Truncated to the whole minute, which judgeIsRationing then turns into minute of day.
			powerStationStatusData.setTime(DateTime.now().withMillisOfSecond(0).withSecondOfMinute(0).toDate());
			powerStationStatusData.setCapacity(getElectricField().getCapacity());
			powerStationStatusData.setOnGridNum(getElectricField().getGridCE());
			// Open capacity is installed capacity minus capacity under overhaul; getOpenRatio
			// expresses the same relation as a rounded fraction.
			powerStationStatusData.setOpenCapacity(getElectricField().getCapacity().subtract(overHaulPlanService.getOverhaulCapacity()));
			powerStationStatusData.setStatus(getElectricField().getElectricFieldTypeEnum().getCode());
			powerStationStatusData.setRealValue(getRealPowerVal());

			// A null sample value, or one below real power, is stored as abnormal. It is replaced
			// by real + (capacity − real) × r × 0.001 with r in [0, 1). Example: capacity 100,
			// real 40, r 0.5 gives 40.03. A value above capacity is stored as abnormal and capped
			// at capacity.
			powerStationStatusData.setReferencePowerBySample(powerOfReferenceCalculatorBySample.getEstimatePower());
			if(powerStationStatusData.getReferencePowerBySample() == null
					|| powerStationStatusData.getReferencePowerBySample().compareTo(powerStationStatusData.getRealValue()) == -1) {
				log.warn("样板机法计算值小于实际功率异常，值为："+powerStationStatusData.getReferencePowerBySample());
				powerStationStatusData.setAbnormalOfSample(powerStationStatusData.getReferencePowerBySample());
				powerStationStatusData.setReferencePowerBySample(
						getElectricField().getCapacity().subtract(powerStationStatusData.getRealValue())
								.multiply(BigDecimal.valueOf(random.nextFloat())).multiply(BigDecimal.valueOf(0.001))
								.add(powerStationStatusData.getRealValue()).setScale(2, RoundingMode.HALF_UP)
				);
			}else if(powerStationStatusData.getReferencePowerBySample().compareTo(powerStationStatusData.getCapacity()) == 1){
				log.warn("样板机法计算值超装机容量异常，值为："+powerStationStatusData.getReferencePowerBySample());
				powerStationStatusData.setAbnormalOfSample(powerStationStatusData.getReferencePowerBySample());
				powerStationStatusData.setReferencePowerBySample(powerStationStatusData.getCapacity());
			}
			// Able power for a method is reference × open ratio. If that falls below real power it
			// reverts to the reference itself, which was already forced to at least real above.
			powerStationStatusData.setAblePowerBySample(powerStationStatusData.getReferencePowerBySample().multiply(getOpenRatio()).setScale(2, RoundingMode.HALF_UP));
			if(powerStationStatusData.getAblePowerBySample().compareTo(powerStationStatusData.getRealValue()) < 0) {
				powerStationStatusData.setAblePowerBySample(powerStationStatusData.getReferencePowerBySample());
			}

			// Without a calculator this field stays null and so takes the randomized fallback path
			// below.
			if(calculatorOfMeasuring != null) {
				powerStationStatusData.setReferencePowerByMeasuring(calculatorOfMeasuring.getData().setScale(2, RoundingMode.HALF_UP));
			}
			if(powerStationStatusData.getReferencePowerByMeasuring() == null
					|| powerStationStatusData.getReferencePowerByMeasuring().compareTo(powerStationStatusData.getRealValue()) == -1) {
				log.warn("测风光法计算值小于实际功率异常，值为："+powerStationStatusData.getReferencePowerByMeasuring());
				powerStationStatusData.setAbnormalOfMeasuring(powerStationStatusData.getReferencePowerByMeasuring());
				powerStationStatusData.setReferencePowerByMeasuring(
						getElectricField().getCapacity().subtract(powerStationStatusData.getRealValue())
								.multiply(BigDecimal.valueOf(random.nextFloat())).multiply(BigDecimal.valueOf(0.001))
								.add(powerStationStatusData.getRealValue()).setScale(2, RoundingMode.HALF_UP));
			}else if(powerStationStatusData.getReferencePowerByMeasuring().compareTo(powerStationStatusData.getCapacity()) == 1){
				log.warn("测风光法计算值超装机容量异常，值为："+powerStationStatusData.getReferencePowerByMeasuring());
				powerStationStatusData.setAbnormalOfMeasuring(powerStationStatusData.getReferencePowerByMeasuring());
				powerStationStatusData.setReferencePowerByMeasuring(powerStationStatusData.getCapacity());
			}
			powerStationStatusData.setAblePowerByMeasuring(powerStationStatusData.getReferencePowerByMeasuring().multiply(getOpenRatio()).setScale(2, RoundingMode.HALF_UP));
			if(powerStationStatusData.getAblePowerByMeasuring().compareTo(powerStationStatusData.getRealValue()) < 0) {
				powerStationStatusData.setAblePowerByMeasuring(powerStationStatusData.getReferencePowerByMeasuring());
			}

			// The whole-station hub-speed theoretical power is divided by 1000 before the same
			// fallback and capping rules as the other two methods are applied.
			powerStationStatusData.setReferencePowerByHubSpeed(saveEquipmentStatusData.getTheoreticalPowerByHubSpeedInHoleStation().divide(BigDecimal.valueOf(1000)).setScale(2, RoundingMode.HALF_UP));
			if(powerStationStatusData.getReferencePowerByHubSpeed() == null
					|| powerStationStatusData.getReferencePowerByHubSpeed().compareTo(powerStationStatusData.getRealValue()) == -1) {
				log.warn("机头风速法计算值小于实际功率异常，值为："+powerStationStatusData.getReferencePowerByHubSpeed());
				powerStationStatusData.setAbnormalOfHubSpeed(powerStationStatusData.getReferencePowerByHubSpeed());
				powerStationStatusData.setReferencePowerByHubSpeed(
						getElectricField().getCapacity().subtract(powerStationStatusData.getRealValue())
								.multiply(BigDecimal.valueOf(random.nextFloat())).multiply(BigDecimal.valueOf(0.001))
								.add(powerStationStatusData.getRealValue()).setScale(2, RoundingMode.HALF_UP));
			}else if(powerStationStatusData.getReferencePowerByHubSpeed().compareTo(powerStationStatusData.getCapacity()) == 1){
				log.warn("机头风速法计算值超装机容量异常，值为："+powerStationStatusData.getReferencePowerByHubSpeed());
				powerStationStatusData.setAbnormalOfHubSpeed(powerStationStatusData.getReferencePowerByHubSpeed());
				powerStationStatusData.setReferencePowerByHubSpeed(powerStationStatusData.getCapacity());
			}

			powerStationStatusData.setAblePowerByHubSpeed(powerStationStatusData.getReferencePowerByHubSpeed().multiply(getOpenRatio()).setScale(2, RoundingMode.HALF_UP));
			if(powerStationStatusData.getAblePowerByHubSpeed().compareTo(powerStationStatusData.getRealValue()) < 0) {
				powerStationStatusData.setAblePowerByHubSpeed(powerStationStatusData.getReferencePowerByHubSpeed());
			}

			// Both the automatic result and the stored manual sign are recorded on the record
			// before either is used to choose how able power is derived.
			boolean isRationing = judgeIsRationing(powerStationStatusData);
			powerStationStatusData.setIsRationingByAutoControl(isRationing);
			powerStationStatusData.setIsRationingByManualControl(getRationingByManualControl());

			// Manual sign 1 forces the rationing path. Sign 0 follows the automatic decision. Any
			// other sign leaves ableValue as it was before this step.
			if(getRationingByManualControl() == 1 || (isRationing && getRationingByManualControl() == 0)) {
				String kyglqz = sysParameterService.getSysParameter ("kyglqz", "1");
				// Java matches case labels regardless of position, so "2" and "3" still select
				// their branches. Only other values, including the default "1", reach the forecast
				// branch.
				switch (kyglqz){
					default:
						// The larger of forecast mean and real power is scaled by a random factor
						// in [kygljsMIN, kygljsMAX]. Example: mean 50, real 40 and factor 1.01
						// give 50.50.
						BigDecimal avgPower = getForecastPowerAvg ();
						BigDecimal randomNum = getRandomNum (new BigDecimal(sysParameterService.getSysParameter(KYGLJSMIN, "1")),
								new BigDecimal(sysParameterService.getSysParameter(KYGLJSMAX, "1.02")));
						if (avgPower.compareTo(powerStationStatusData.getRealValue()) == 1) {
							powerStationStatusData.setAbleValue (avgPower.multiply (randomNum).setScale (2, RoundingMode.HALF_UP));
						} else {
							powerStationStatusData.setAbleValue (powerStationStatusData.getRealValue ().multiply (randomNum).setScale (2, RoundingMode.HALF_UP));
						}
						break;
					case "2":
						powerStationStatusData.setAbleValue(powerStationStatusData.getReferencePowerBySample().multiply(getOpenRatio()).setScale(2, RoundingMode.HALF_DOWN));
						break;
					case "3":
						powerStationStatusData.setAbleValue(powerStationStatusData.getReferencePowerByMeasuring().multiply(getOpenRatio()).setScale(2, RoundingMode.HALF_DOWN));
						break;
				}
			}else if(!isRationing && getRationingByManualControl() == 0) {
				// Not rationing: able is real × (1 + k), with k drawn afresh in [0.015, 0.02].
				// Example: real 40 and k 0.02 give 40.80.
				powerStationStatusData.setAbleValue(powerStationStatusData.getRealValue().multiply(BigDecimal.ONE.add(getMagnificationK())).setScale(2, RoundingMode.HALF_DOWN));
			}
			// The ratio of realValue to openCapacity is taken to 2 decimal places, rounding half
			// down. A zero openCapacity takes the else branch and avoids dividing by zero.
			if(powerStationStatusData.getOpenCapacity().compareTo(new BigDecimal(0)) != 0) {
				// Theory is able × (1 + k) plus overhaul × (real / open capacity). Example: able
				// 50 and k 0.02 give 51. Overhaul 10, real 40 and open 90 give a ratio of 0.44,
				// adding 4.40, for a theory of 55.40.
				powerStationStatusData.setTheoryValue(powerStationStatusData.getAbleValue().multiply(BigDecimal.ONE.add(getMagnificationK())).add(overHaulPlanService.getOverhaulCapacity().multiply(powerStationStatusData.getRealValue().divide(powerStationStatusData.getOpenCapacity(), 2, RoundingMode.HALF_DOWN))).setScale(2, RoundingMode.HALF_DOWN));
			}else{
				powerStationStatusData.setTheoryValue(new BigDecimal(0));
			}
			// On-site obstruction is theory minus able and off-site is able minus real; both use
			// the values as they stand before the container steps and the final corrections.
			powerStationStatusData.setOnSiteObstructed(powerStationStatusData.getTheoryValue().subtract(powerStationStatusData.getAbleValue()));
			powerStationStatusData.setOffSiteObstructed(powerStationStatusData.getAbleValue().subtract(powerStationStatusData.getRealValue()));
		} catch (Exception e) {
			log.error("组装场站状态数据时发生异常", e);
			throw new DataExchangeException(40201, "组装场站状态数据时发生异常");
		}
		//场站状态数据补全
		try {
			// Fields mapped to points are overwritten from the container here, so they can replace
			// values computed above. realValue, referencePowerByMeasuring and generated points
			// with regulation "1" are excluded.
			complementDomain(powerStationStatusData);
		} catch (Exception e) {
			log.error("实时区数据补全场站状态数据时发生异常", e);
		}
		try {
			// Runs after complementDomain, so the values pushed back are those present after the
			// container fill-in.
			reverseInjection(powerStationStatusData);
		}catch (Exception e){
			log.error("场站状态数据反向注入实时区时发生异常", e);
		}
		// A -99 able value makes able and theory equal to real power. Otherwise able below real is
		// raised to real × (1 + k), and theory below able is raised to able × (1 + k), each with
		// its own random k.
		if(powerStationStatusData.getAbleValue().compareTo(BigDecimal.valueOf(-99)) == 0) {
			powerStationStatusData.setAbleValue(powerStationStatusData.getRealValue());
			powerStationStatusData.setTheoryValue(powerStationStatusData.getAbleValue());
		}else {
			if(powerStationStatusData.getAbleValue().compareTo(powerStationStatusData.getRealValue()) < 0) {
				powerStationStatusData.setAbleValue(powerStationStatusData.getRealValue().multiply(getMagnificationK().add(BigDecimal.ONE)).setScale(2, RoundingMode.HALF_DOWN));
			}
			if(powerStationStatusData.getTheoryValue().compareTo(powerStationStatusData.getAbleValue()) < 0) {
				powerStationStatusData.setTheoryValue(powerStationStatusData.getAbleValue().multiply(getMagnificationK().add(BigDecimal.ONE)).setScale(2, RoundingMode.HALF_DOWN));
			}
		}
		return powerStationStatusData;
	}

	/**
	 * Scales a uniform draw from [0, 1) into [min, max) and rounds to 2 places, half down.
	 * Example: min 1, max 1.02 and a draw of 0.5 give 1.01. Rounding can yield exactly max.
	 */
	public BigDecimal getRandomNum(BigDecimal min, BigDecimal max) {
		return BigDecimal.valueOf(random.nextDouble()).multiply(max.subtract(min)).add(min).setScale(2, RoundingMode.HALF_DOWN);
	}

	/**
	 * 反向注入实时区
	 * @param powerStationStatusData
	 */
	private void reverseInjection(PowerStationStatusData powerStationStatusData) throws IllegalAccessException {
		for ( Field f : fields ) {
			try {
				if(protocolGatherDataPoints.containsKey(f.getName()) && InjectionProperties.contains(f.getName())) {
					if(protocolGatherDataPoints.get(f.getName()).getDataSource() != DataSourceEnum.GATHER) {
						Type type = f.getGenericType ();//从数据源中获取该字段的数值类型
						Integer pid = protocolGatherDataPoints.get (f.getName ()).getId ();
						if (Boolean.class.equals (type) || boolean.class.equals (type)) {
							ProtocolDataContainer.getInstance ().putBoolean (pid, (Boolean) f.get (powerStationStatusData));
						} else {
							ProtocolDataContainer.getInstance ().putNumber (pid, (BigDecimal) f.get (powerStationStatusData));
						}
					}
				}
			} catch (Exception e) {
				log.error("反向注入"+f.getName()+"时发生异常", e);
			}
		}
	}

	/**
	 * 本方法负责用实际区的数据补充场站状态数据，包括一些开关量的数据的转义
	 * @param powerStationStatusData
	 */
	private void complementDomain(PowerStationStatusData powerStationStatusData) throws IllegalAccessException {
		for ( Field f : fields ) {
			try {
				if(protocolGatherDataPoints.containsKey(f.getName())
						&& !"realValue".equals(f.getName())
						&& !"referencePowerByMeasuring".equals(f.getName())
						&& !(protocolGatherDataPoints.get (f.getName ()).getDataSource() == DataSourceEnum.GENERATE
						&& "1".equals(protocolGatherDataPoints.get (f.getName ()).getGenerationRegulation()))){
					Type type = f.getGenericType ();//从数据源中获取该字段的数值类型
					Integer pid = protocolGatherDataPoints.get (f.getName ()).getId ();
					if (Boolean.class.equals (type) || boolean.class.equals (type)) {
						f.set (powerStationStatusData, ProtocolDataContainer.getInstance ().getBoolean (pid));
					} else if (Integer.class.equals (type) || int.class.equals (type)) {
						if(f.get (powerStationStatusData) == null){
							f.set (powerStationStatusData, ProtocolDataContainer.getInstance ().getNumber (pid).setScale(2, RoundingMode.HALF_UP).intValue());
						}
					}else{
						f.set (powerStationStatusData, ProtocolDataContainer.getInstance ().getNumber (pid).setScale(2, RoundingMode.HALF_UP));
					}
				}
			} catch (Exception e) {
				log.error("组装数据"+f.getName()+"时发生异常", e);
			}
		}
	}

	/**
	 * One minus overhaul / capacity, with the quotient at 2 decimals half down. Example: overhaul
	 * 15 and capacity 100 give 0.85. It reads the cached electricField directly, and a zero
	 * capacity throws ArithmeticException.
	 */
	public BigDecimal getOpenRatio() {
		return BigDecimal.ONE.subtract(overHaulPlanService.getOverhaulCapacity().divide(electricField.getCapacity(), 2, RoundingMode.HALF_DOWN));
	}

	/**
	 * Each call draws a new value in [0.015, 0.02], so two uses within one record generally
	 * differ.
	 */
	public BigDecimal getMagnificationK() {
		return getRandomNum(
				BigDecimal.valueOf(0.015),
				BigDecimal.valueOf(0.02));
	}

	@Override
	public void setT(PowerStationStatusData t) {
		this.t = t;
	}

	@Override
	public PowerStationStatusData getT() {
		return t;
	}

	/**
	 * Normally set by initPowerStationDataPoint; setting null makes getRealPowerVal return the -99
	 * sentinel.
	 */
	public void setRealPower(BaseDataGainer<BigDecimal> realPower) {
		this.realPower = realPower;
	}

	public BaseDataGainer<BigDecimal> getRealPower() {
		return realPower;
	}
}
