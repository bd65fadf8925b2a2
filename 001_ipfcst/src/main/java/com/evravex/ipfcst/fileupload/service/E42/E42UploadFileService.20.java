package com.evravex.ipfcst.fileupload.service.E42;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.core.util.NumberUtils;
import com.evravex.ipfcst.common.data.constant.enums.ElectricFieldTypeEnum;
import com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermHis;
import com.evravex.ipfcst.common.data.entity.InverterInfo;
import com.evravex.ipfcst.common.data.entity.Nwp;
import com.evravex.ipfcst.common.data.entity.WindTurbineInfo;
import com.evravex.ipfcst.common.data.repository.InverterStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.NwpRepository;
import com.evravex.ipfcst.common.data.repository.WeatherStationInfoRepository;
import com.evravex.ipfcst.common.data.repository.WeatherStationStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerInfoRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.WindTurbineInfoRepository;
import com.evravex.ipfcst.common.data.repository.WindTurbineStatusDataRepository;
import com.evravex.ipfcst.common.data.service.uploadfilerule.E42UploadFileRuleService;
import com.evravex.ipfcst.console.service.ForecastPowerShortTermService;
import com.evravex.ipfcst.console.service.ForecastPowerUltraShortTermService;
import com.evravex.ipfcst.console.service.InverterInfoService;
import com.evravex.ipfcst.console.service.NwpService;
import com.evravex.ipfcst.dataexchange.service.EnvironmentDataAnyTimeGenerator;
import com.evravex.ipfcst.fileupload.service.BaseUploadFileService;
import com.evravex.ipfcst.fileupload.service.IUploadFileService;
import com.evravex.ipfcst.fileupload.util.FileUtil;

import java.io.File;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.hibernate.service.spi.ServiceException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Builds the E42 upload files (turbine and inverter base data, NWP, short-term forecast) from
 * Velocity templates under vmsPath. Each generator swallows and logs its own errors, so one
 * failing file does not stop the others.
 */
@Service
public class E42UploadFileService extends BaseUploadFileService implements IUploadFileService {
	private static final Logger log = LoggerFactory.getLogger(E42UploadFileService.class);

	/**
	 * vm文件路径
	 */
	private String vmsPath = FileUtil.getResourceBasePath() + "/vms/E42";

	private final VelocityEngine velocityEngine;

	private final ForecastPowerShortTermService forecastPowerShortTermService;

	private final ForecastPowerUltraShortTermService forecastPowerUltraShortTermService;

	private final NwpService nwpService;

	private final WindTowerInfoRepository windTowerInfoRepository;

	private final WindTowerStatusDataRepository windTowerStatusDataRepository;

	private final NwpRepository nwpRepository;

	private final E42UploadFileRuleService e42UploadFileRuleService;

	private final WeatherStationInfoRepository weatherStationInfoRepository;

	private final WeatherStationStatusDataRepository weatherStationStatusDataRepository;

	private final WindTurbineInfoRepository windTurbineInfoRepository;

	private final WindTurbineStatusDataRepository windTurbineStatusDataRepository;

	private final InverterInfoService inverterInfoService;

	private final InverterStatusDataRepository inverterStatusDataRepository;

	private final EnvironmentDataAnyTimeGenerator environmentDataAnyTimeGenerator;

	/**
	 * 基础文件， E232:宜昌地调风机基础信息
	 *
	 * @param date 函数参数：上传文件时刻
	 */
	private void generateE232File(Date date) {
		Template t = velocityEngine.getTemplate(vmsPath + "/FJ_BASE_YC.vm");
		if (t != null) {
			ElectricField electricFieldInfo = null;
			try {
				// On failure the field stays null; every later use of it is inside the try below,
				// so the file is skipped and the failure is logged there.
				electricFieldInfo = super.getElectricField();
			} catch (BusinessException e) {
				log.error("场站获取失败", e);
			}
			Date systemDate = new Date();
			// A null upload time means "now".
			if (date != null) {
				systemDate = date;
			}
			try {
				// 向前取时刻
				Long startTime;
				try {
					// Steps 300000 ms (5 minutes) back from the upload time before the moment
					// lookup, so the file describes the 5-minute step that has just ended.
					startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 300000, 1, 300000);
				} catch (ServiceException e) {
					log.error("风机基础信息文件生成时刻步长错误", e);
					// If the moment lookup rejects the step, the start of the upload day is used,
					// so a file is still produced.
					startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
				}
				// Last second of the 5-minute step, e.g. start 10:00:00 gives end 10:04:59;
				// endTime + 1000 (10:05:00) is the time used for the file name and header.
				Long endTime = startTime + 300000 - 1000;
				String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E232.name(),
						endTime + 1000);
				// Files are built only when getFileName returns true for the name produced by the
				// rule service.
				if (getFileName(fileName, FileTypeEnum.E232.name())) {
					List<Map<String, String>> vList = new ArrayList<>();
					List<WindTurbineInfo> windTurbineInfoList = windTurbineInfoRepository.findAllByOrderByIdAsc();
					List<WindTurbineInfo> filterWindInfoList = windTurbineInfoList.stream().filter(w -> w.getReport())
							.collect(Collectors.toList());
					filterWindInfoList.sort(Comparator.comparing(WindTurbineInfo::getId));
					DecimalFormat df = new DecimalFormat("0.00");
					Double cap = 0d;
					int index = 0;
					String name = "";
					for (WindTurbineInfo windTurbineInfo : filterWindInfoList) {
						// Reported turbines are numbered 1, 2, ... in ascending id order; numbers
						// below 10 are zero padded ("01" to "09"), from 10 on they are not.
						if (++index < 10) {
							name = "0" + String.valueOf(index);
						} else {
							name = String.valueOf(index);
						}
						Map<String, String> map = new HashMap<>();
						map.put("name", name);
						// Each row and the running total below both divide maxPower by 1000 and
						// print two decimals, e.g. 2000 gives "2.00".
						map.put("maxPower", df.format(windTurbineInfo.getMaxPower().doubleValue() / 1000));
						map.put("modelNumber", windTurbineInfo.getModelNumber());
						map.put("longitude", windTurbineInfo.getLongitude() == null ? "无"
								: DDtoDMS(windTurbineInfo.getLongitude()));
						map.put("latitude",
								windTurbineInfo.getLatitude() == null ? "无" : DDtoDMS(windTurbineInfo.getLatitude()));
						map.put("sample", windTurbineInfo.getSample() ? "1" : "0");
						vList.add(map);
						cap += windTurbineInfo.getMaxPower() / 1000.0;
					}
					File file = super.createTempFile(fileName);
					VelocityContext velocityContext = new VelocityContext();
					velocityContext.put("vList", vList);
					velocityContext.put("sign", electricFieldInfo.getNetSubstationName());
					velocityContext.put("capacity", df.format(cap));
					velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm:ss"));
					velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm"));
					StringWriter writer = new StringWriter();
					t.merge(velocityContext, writer);
					super.copyUploadFile(writer, file, FileTypeEnum.E232.name(), null, date);
				}
			} catch (Exception e) {
				log.error("宜昌地调风机基础信息文件生成失败", e);
			}
		} else {
			log.error("宜昌地调风机基础信息上报模板不存在!");
		}
	}

	/**
	 * 基础文件， E233:省调逆变器基础信息
	 *
	 * @param date 函数参数：上传文件时刻
	 */
	private void generateE233File(Date date) {
		Template t = velocityEngine.getTemplate(vmsPath + "/NBQ_BASE_DD_YC.vm");
		if (t != null) {
			ElectricField electricFieldInfo = null;
			try {
				electricFieldInfo = super.getElectricField();
			} catch (BusinessException e) {
				log.error("场站获取失败", e);
			}
			Date systemDate = new Date();
			if (date != null) {
				systemDate = date;
			}
			try {
				// 向前取时刻
				Long startTime;
				try {
					startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 300000, 1, 300000);
				} catch (ServiceException e) {
					log.error("基础文件生成时刻步长错误", e);
					startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
				}
				Long endTime = startTime + 300000 - 1000;
				String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E233.name(),
						endTime + 1000);
				if (getFileName(fileName, FileTypeEnum.E233.name())) {
					List<Map<String, String>> vList = new ArrayList<>();
					List<InverterInfo> inverterInfoList = inverterInfoService.getAll();
					List<InverterInfo> filterInverterInfoList = inverterInfoList.stream().filter(w -> w.getReport())
						.collect(Collectors.toList());
					DecimalFormat df = new DecimalFormat("0.00");
					BigDecimal cap = new BigDecimal(0);
					for (InverterInfo inverterInfo : filterInverterInfoList) {
						cap = cap.add(inverterInfo.getCapacity());
						Map<String, String> map = new HashMap<>();
						map.put("name", inverterInfo.getName());
						map.put("capacity", df.format(inverterInfo.getCapacity()));
						map.put("modelNumber", inverterInfo.getModelNumber());
						map.put("longitude", inverterInfo.getBackupB() == null ? "无"
							: DDtoDMS(Double.valueOf(Double.parseDouble(inverterInfo.getBackupB()))));
						map.put("latitude", inverterInfo.getBackupC() == null ? "无"
							: DDtoDMS(Double.valueOf(Double.parseDouble(inverterInfo.getBackupC()))));
						map.put("sample", inverterInfo.getSample() ? "1" : "0");
						map.put("groupSeries", inverterInfo.getGroupSeries() ? "1" : "0");
						vList.add(map);
					}
					File file = super.createTempFile(fileName);
					VelocityContext velocityContext = new VelocityContext();
					velocityContext.put("vList", vList);
					// Total capacity is passed as the raw BigDecimal sum of reported inverters,
					// not formatted like the per-row capacity.
					velocityContext.put("cap", cap);
					velocityContext.put("sign", electricFieldInfo.getNetSubstationName());
					velocityContext.put("currentTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd_HH:mm:ss"));
					StringWriter writer = new StringWriter();
					t.merge(velocityContext, writer);
					super.copyUploadFile(writer, file, FileTypeEnum.E233.name(), null, date);
				}
			} catch (Exception e) {
				log.error("省调逆变器基础信息文件生成失败", e);
			}
		} else {
			log.error("省调逆变器基础信息上报模板不存在!");
		}
	}

	/**
	 * 地调72NWP文件
	 *
	 * @param date 函数参数：上传文件时刻
	 */
	private void generateE237File(Date date) {
		Template t = velocityEngine.getTemplate(vmsPath + "/NWP72.vm");
		if (t != null) {
			ElectricField electricFieldInfo = null;
			try {
				electricFieldInfo = super.getElectricField();
			} catch (BusinessException e) {
				log.error("场站获取失败", e);
			}
			Date systemDate = new Date();
			if (date != null) {
				systemDate = date;
			}
			int fileNwpDays = super.getTranSysParameter("HUBEI_DD_NWP", "3");
			int turbinH = super.getTranSysParameter("HB_NWP72_TURBINH", "80");
			try {
				// Window starts at the beginning of the day after the upload date and runs to the
				// last time of the day fileNwpDays days after it, minus one second.
				Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
				Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, fileNwpDays).getTime())
						- 1000;
				String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E237.name(),
						startTime);
				if (getFileName(fileName, FileTypeEnum.E237.name())) {
					List<Map<String, Object>> list = new ArrayList<>();
					DecimalFormat df = new DecimalFormat("0.00");
					VelocityContext velocityContext = new VelocityContext();
					String efiLabel = "";
					// Both ends of the query are shifted 900000 ms (15 minutes) later, so the
					// first point of the first day is left out and the point at midnight after the
					// last day is included.
					List<Nwp> nwpDataList = nwpService.getNwpData(startTime + 900000, endTime + 900000);
					// Rows are written in forecast-time order whatever order the service returns.
					nwpDataList.sort(Comparator.comparing(Nwp::getPreTime));
					// E1 fields get radiation columns; every other field type gets wind at several
					// heights plus the field's longitude and latitude.
					if (ElectricFieldTypeEnum.E1.equals(electricFieldInfo.getElectricFieldTypeEnum())) {
						for (int i = 0; i < nwpDataList.size(); i++) {
							Map<String, Object> map = new HashMap<>();
							map.put("time", DateFormatUtils.format(nwpDataList.get(i).getPreTime(), "yyyy-MM-dd HH:mm"));
							map.put("swr", df.format(nwpDataList.get(i).getSwr()));
							// 直接辐射取总辐射*0.7
							map.put("directRadiation",
									df.format(NumberUtils.multiply(nwpDataList.get(i).getSwr(), new BigDecimal(0.7))));
							map.put("t", df.format(nwpDataList.get(i).getT()));
							map.put("rh", df.format(nwpDataList.get(i).getRh()));
							map.put("ps", df.format(nwpDataList.get(i).getPressure()));
							map.put("ws10", df.format(nwpDataList.get(i).getWs10()));
							map.put("wd10", df.format(nwpDataList.get(i).getWd10()));
							list.add(map);
						}
						efiLabel = "hubei." + electricFieldInfo.getSign() + ".guangfuP";
					} else {
						for (int i = 0; i < nwpDataList.size(); i++) {
							Map<String, Object> map = new HashMap<>();
							String tempTime = "";
							// A point at 00:00 is written as "24:00" of the previous day, so each
							// day's rows end at 24:00 instead of starting at 00:00.
							if ("00:00".equals(DateFormatUtils.format(nwpDataList.get(i).getPreTime(), "HH:mm"))) {
								tempTime = DateFormatUtils.format(nwpDataList.get(i).getPreTime() - 86400000,
										"yyyy-MM-dd") + " 24:00";
							} else {
								tempTime = DateFormatUtils.format(nwpDataList.get(i).getPreTime(), "yyyy-MM-dd HH:mm");
							}
							map.put("time", tempTime);
							map.put("ws10", df.format(nwpDataList.get(i).getWs10()));
							map.put("wd10", df.format(nwpDataList.get(i).getWd10()));
							map.put("ws30", df.format(nwpDataList.get(i).getWs30()));
							map.put("wd30", df.format(nwpDataList.get(i).getWd30()));
							map.put("ws100", df.format(nwpDataList.get(i).getWs100()));
							map.put("wd100", df.format(nwpDataList.get(i).getWd100()));
							map.put("ws170", df.format(nwpDataList.get(i).getWs170()));
							map.put("wd170", df.format(nwpDataList.get(i).getWd170()));
							map.put("t", df.format(nwpDataList.get(i).getT()));
							map.put("rh", df.format(nwpDataList.get(i).getRh()));
							map.put("ps", df.format(nwpDataList.get(i).getPressure()));
							list.add(map);
						}
						efiLabel = "hubei." + electricFieldInfo.getSign() + ".fengdianP";
						velocityContext.put("longitude", electricFieldInfo.getLongitude());
						velocityContext.put("latitude", electricFieldInfo.getLatitude());
					}
					File file = super.createTempFile(fileName);
					velocityContext.put("vList", list);
					velocityContext.put("efiLabel", efiLabel);
					velocityContext.put("electricFieldType", electricFieldInfo.getElectricFieldTypeEnum().name());
					// turbinH is passed to the template unchanged; "80" is the second argument
					// given for HB_NWP72_TURBINH.
					velocityContext.put("turbinH", turbinH);
					velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
					StringWriter writer = new StringWriter();
					t.merge(velocityContext, writer);
					super.copyUploadFile(writer, file, FileTypeEnum.E237.name(), null, date);
				}
			} catch (Exception e) {
				log.error("地调72NWP（下午）文件生成失败", e);
			}
		} else {
			log.error("地调72NWP（下午）上报模板不存在!");
		}
	}

	/**
	 * 地调短期预测文件
	 *
	 * @param date 函数参数：上传文件时刻
	 */
	private void generateE238File(Date date) {
		Template t = velocityEngine.getTemplate(vmsPath + "/DQ_DD.vm");
		if (t != null) {
			ElectricField electricFieldInfo = null;
			try {
				electricFieldInfo = super.getElectricField();
			} catch (BusinessException e) {
				log.error("场站获取失败", e);
			}
			Date systemDate = new Date();
			if (date != null) {
				systemDate = date;
			}
			int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "3");
			try {

				Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
				// Unlike E237, the end is not reduced by one second, so the last time of the last
				// day is included in the query.
				Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime());
				String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, FileTypeEnum.E238.name(),
						startTime);
				if (getFileName(fileName, FileTypeEnum.E238.name())) {
					List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = forecastPowerShortTermService
							.getForecastPowerShortTerm(startTime, endTime);
					String efiLabel = "";
					// The label differs only in its suffix by field type; the same label rule is
					// used for the E237 file.
					if (ElectricFieldTypeEnum.E1.equals(electricFieldInfo.getElectricFieldTypeEnum())) {
						efiLabel = "hubei." + electricFieldInfo.getSign() + ".guangfuP";
					} else {
						efiLabel = "hubei." + electricFieldInfo.getSign() + ".fengdianP";
					}
					File file = super.createTempFile(fileName);
					VelocityContext velocityContext = new VelocityContext();
					velocityContext.put("vList", forecastPowerShortTermHisList);
					velocityContext.put("efiLabel", efiLabel);
					velocityContext.put("backupA", electricFieldInfo.getNetSubstationName());
					velocityContext.put("capacity", electricFieldInfo.getCapacity());
					// Header time is the actual upload time, while uploadTime is the start of the
					// forecast window with "_00:00" appended.
					velocityContext.put("currentTime", DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss"));
					velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd") + "_00:00");
					StringWriter writer = new StringWriter();
					t.merge(velocityContext, writer);
					super.copyUploadFile(writer, file, FileTypeEnum.E238.name(), null, date);
				}
			} catch (Exception e) {
				log.error("地调短期（下午）文件生成失败", e);
			}
		} else {
			log.error("地调短期（下午）上报模板不存在!");
		}
	}

	/**
	 * Converts decimal degrees to degrees, minutes and seconds by splitting the decimal text at
	 * the point, e.g. 114.5 gives "114", then 0.5*60 = 30.0 gives "30", then 0.0*60 gives "0", so
	 * "114°30′0″". Minutes and seconds are truncated, not rounded.
	 */
	private String DDtoDMS(Double d) {
		String[] array = String.valueOf(d).split("[.]");
		String degrees = array[0];
		// Expects the text of d to contain a point; the fraction is turned back into a number by
		// prefixing "0.".
		Double m = Double.parseDouble("0." + array[1]) * 60;
		String[] array1 = m.toString().split("[.]");
		String minutes = array1[0];
		Double s = Double.parseDouble("0." + array1[1]) * 60;
		String[] array2 = s.toString().split("[.]");
		String seconds = array2[0];
		return degrees + "°" + minutes + "′" + seconds + "″";
	}

	/**
	 * All collaborators are injected through the constructor; the repositories and services kept
	 * here are shared by every generator in this class.
	 */
	public E42UploadFileService(VelocityEngine velocityEngine, ForecastPowerShortTermService forecastPowerShortTermService,
								ForecastPowerUltraShortTermService forecastPowerUltraShortTermService, NwpService nwpService,
								WindTowerInfoRepository windTowerInfoRepository, WindTowerStatusDataRepository windTowerStatusDataRepository,
								NwpRepository nwpRepository, E42UploadFileRuleService e42UploadFileRuleService,
								WeatherStationInfoRepository weatherStationInfoRepository,
								WeatherStationStatusDataRepository weatherStationStatusDataRepository,
								WindTurbineInfoRepository windTurbineInfoRepository,
								WindTurbineStatusDataRepository windTurbineStatusDataRepository,
								InverterInfoService inverterInfoService,
								InverterStatusDataRepository inverterStatusDataRepository,
								EnvironmentDataAnyTimeGenerator environmentDataAnyTimeGenerator) {
		this.velocityEngine = velocityEngine;
		this.forecastPowerShortTermService = forecastPowerShortTermService;
		this.forecastPowerUltraShortTermService = forecastPowerUltraShortTermService;
		this.nwpService = nwpService;
		this.windTowerInfoRepository = windTowerInfoRepository;
		this.windTowerStatusDataRepository = windTowerStatusDataRepository;
		this.nwpRepository = nwpRepository;
		this.e42UploadFileRuleService = e42UploadFileRuleService;
		this.weatherStationInfoRepository = weatherStationInfoRepository;
		this.weatherStationStatusDataRepository = weatherStationStatusDataRepository;
		this.windTurbineInfoRepository = windTurbineInfoRepository;
		this.windTurbineStatusDataRepository = windTurbineStatusDataRepository;
		this.inverterInfoService = inverterInfoService;
		this.inverterStatusDataRepository = inverterStatusDataRepository;
		this.environmentDataAnyTimeGenerator = environmentDataAnyTimeGenerator;
	}
}
