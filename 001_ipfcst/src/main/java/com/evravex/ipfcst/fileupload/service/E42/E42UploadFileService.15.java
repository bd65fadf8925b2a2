package com.evravex.ipfcst.fileupload.service.E42;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.constant.enums.ElectricFieldTypeEnum;
import com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermHis;
import com.evravex.ipfcst.common.data.entity.InverterInfo;
import com.evravex.ipfcst.common.data.entity.InverterStatusData;
import com.evravex.ipfcst.common.data.service.uploadfilerule.E42UploadFileRuleService;
import com.evravex.ipfcst.console.service.ForecastPowerShortTermService;
import com.evravex.ipfcst.console.service.InverterInfoService;
import com.evravex.ipfcst.fileupload.service.BaseUploadFileService;
import com.evravex.ipfcst.fileupload.service.IUploadFileService;
import com.evravex.ipfcst.fileupload.util.FileUtil;

import java.io.File;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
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
 * Generates the E42 upload files: each generator loads a Velocity template, fills in the
 * context from the electric field, inverter and forecast data, and copies the merged result
 * to the upload target.
 */
@Service
public class E42UploadFileService extends BaseUploadFileService implements IUploadFileService {

	private static final Logger log = LoggerFactory.getLogger(E42UploadFileService.class);

	/**
	 * 实时上报基础路径
	 */
	private String vmsPath = FileUtil.getResourceBasePath() + "/vms/E42";

	private final VelocityEngine velocityEngine;

	private final ForecastPowerShortTermService forecastPowerShortTermService;

	private final E42UploadFileRuleService e42UploadFileRuleService;

	private final InverterInfoService inverterInfoService;

	/**
	 * 上报逆变器实时数据
	 * 
	 * @param date
	 *            生成日期，为空时取当前时间
	 */
	public void generateE177File(Date date) {
		Template template = velocityEngine.getTemplate(this.vmsPath + "/NBQ_DD_XN.vm");
		if (template != null) {

			ElectricField electricFieldInfo = null;
			try {
				electricFieldInfo = super.getElectricField();
			} catch (BusinessException e) {
				log.error("场站获取失败", e);
			}

			Date systemDate = new Date();
			if(date != null){
				systemDate = date;
			}
			try {
				// 取上一个5分钟时刻
				Long startTime = null;
				try {
					// The time is moved back 300000 ms (5 × 60 × 1000) before it is passed to
					// getMomentTime with a 300000 ms step. If that call throws ServiceException,
					// the window starts at 00:00 of the generation day instead.
					startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 5 * 1000 * 60, 1, 5 * 1000 * 60);
				} catch (ServiceException e) {
					log.error("逆变器文件生成时刻步长错误", e);
					// 0晨初始
					startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
				}
				// The window ends one second before the next 5-minute mark. If startTime is
				// 10:05:00, endTime is 10:09:59, and endTime + 1000 gives 10:10:00. That later
				// moment is used for the file name and both timestamps.
				Long endTime = startTime + 5 * 1000 * 60 - 1 * 1000;

				// 第一步：获取文件名
				String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E177",
						endTime + 1 * 1000);

				// Nothing is generated unless getFileName returns true for this name and type
				// code. When it returns false, the method ends without creating or copying a file.
				boolean generateFlag = getFileName(fileName, "E177");
				if (generateFlag) {
					List<Map<String, String>> dtaInverterList = new ArrayList<>();
					List<InverterInfo> inverterInfos = inverterInfoService.getAll();
					// Only inverters whose report flag is true go into the file.
					List<InverterInfo> filterInverterInfoList = inverterInfos.stream()
							.filter(w -> w.getReport()).collect(Collectors.toList());
					if (filterInverterInfoList.size() > 0) {
						for (InverterInfo inverterInfo : filterInverterInfoList) {
							Map<String, String> map = new HashMap<>();
							map.put("name", inverterInfo.getName());
							// The boolean groupSeries flag is written to the template as "1" or
							// "0".
							map.put("groupSeries", inverterInfo.getGroupSeries() ? "1" : "0");
							// Values are written with exactly two decimals, so 12.3 becomes
							// "12.30". A fresh formatter is created for each inverter.
							DecimalFormat df = new DecimalFormat("0.00");
							InverterStatusData inverterStatusData = super
									.getInverterStatusData(inverterInfo.getId());
							if (inverterStatusData != null) {
								map.put("status", inverterStatusData.getStatus().toString());
								map.put("NbqActivePower", df.format(inverterStatusData.getActivePower()));
								map.put("NbqReActivePower",
										df.format(inverterStatusData.getReactivePower()));
								map.put("Voltage", df.format(inverterStatusData.getVoltage()));
								map.put("GalvanicCurrent",
										df.format(inverterStatusData.getElectricalCurrent()));
							} else {
								map.put("status", "3");
								map.put("NbqActivePower", "0");
								map.put("NbqReActivePower", "0");
								map.put("Voltage", "0");
								map.put("GalvanicCurrent", "0");
							}

							dtaInverterList.add(map);
						}
					} else {
						log.info("没有上报的逆变器,不能生成文件！");
						return;
					}
					// 第二步：创建临时文件
					File file = super.createTempFile(fileName);
					// 第三步：向Velocity模板传值
					VelocityContext velocityContext = new VelocityContext();
					velocityContext.put("vList", dtaInverterList);
					velocityContext.put("netSubstationName", electricFieldInfo.getNetSubstationName());
					velocityContext.put("capacity", electricFieldInfo.getCapacity());
					// In this file "sign" holds the net substation name, the same value as
					// netSubstationName. The forecast files fill "sign" from getSign() instead.
					velocityContext.put("sign", electricFieldInfo.getNetSubstationName());
					velocityContext.put("currentTime",
							DateFormatUtils.format(endTime + 1 * 1000, "yyyy-MM-dd_HH:mm") + ":00");
					velocityContext.put("uploadTime",
							DateFormatUtils.format(endTime + 1 * 1000, "yyyy-MM-dd_HH:mm"));
					// 第四步：合并模板
					StringWriter writer = new StringWriter();
					template.merge(velocityContext, writer);
					// 第五步：拷贝到指定目录
					super.copyUploadFile(writer, file, FileTypeEnum.E177.name(), null, date);
				}

			} catch (Exception e) {
				log.error("湖北咸宁地调逆变器文件生成失败", e);
			}
		} else {
			log.error("湖北咸宁地调逆变器上报模板不存在!");
		}
	}


	/**
	 * 生成实时上报上报短期上午文件
	 * 
	 * @param date
	 *            生成日期，为空时取当前时间
	 */
	private void generateE179File(Date date) {
		Template template = velocityEngine.getTemplate(this.vmsPath + "/DQ_SD.vm");
		if (template != null) {

			ElectricField electricFieldInfo = null;
			try {
				electricFieldInfo = super.getElectricField();
			} catch (BusinessException e) {
				log.error("场站获取失败", e);
			}
			// Fields whose type code, as a string, equals "1" switch to DQ_SD_G.vm. All other
			// fields keep DQ_SD.vm.
			if (electricFieldInfo.getElectricFieldTypeEnum().getCode().toString().equals("1")) {
				template = velocityEngine.getTemplate(this.vmsPath + "/DQ_SD_G.vm");
			}

			Date systemDate = new Date();
			if(date != null){
				systemDate = date;
			}
			// The forecast range runs from 00:00 tomorrow to the last moment of the day dqDays
			// after systemDate. For a run at 09:30 on day D, that is day D+1 00:00 to the end of
			// day D+10, which is ten full days.
			int dqDays = 10;
			try {
				// 获取明天0点
				Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
				// 获取第十天的最后时刻
				Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime());

				// 第一步：获取文件名
				String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E179",
						startTime);

				boolean generateFlag = getFileName(fileName, "E179");
				if (generateFlag) {
					List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = this.forecastPowerShortTermService
							.getForecastPowerShortTerm(startTime, endTime);

					// 第二步：创建临时文件
					File file = super.createTempFile(fileName);
					// 第三步：向Velocity模板传值
					VelocityContext velocityContext = new VelocityContext();
					velocityContext.put("vList", forecastPowerShortTermHisList);
					velocityContext.put("efiLabel", electricFieldInfo.getSign());
					velocityContext.put("sign", electricFieldInfo.getSign());
					velocityContext.put("backupA", electricFieldInfo.getNetSubstationName());
					velocityContext.put("capacity", electricFieldInfo.getCapacity());
					velocityContext.put("currentTime",
							DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss"));
					// uploadTime is the date of the first forecast day with "_00:00" appended.
					// currentTime on the line above is the actual generation moment, to the
					// second.
					velocityContext.put("uploadTime",
							DateFormatUtils.format(startTime, "yyyy-MM-dd") + "_00:00");

					// 第四步：合并模板
					StringWriter writer = new StringWriter();
					template.merge(velocityContext, writer);
					// 第五步：拷贝到指定目录
					super.copyUploadFile(writer, file, FileTypeEnum.E179.name(), null, date);
				}
			} catch (Exception e) {
				log.error("短期上午文件生成失败", e);
			}
		} else {
			log.error("短期上午上报模板不存在!");
		}
	}

	/**
	 * 生成实时上报上报短期下午文件
	 * 
	 * @param date
	 *            生成日期，为空时取当前时间
	 */
	private void generateE180File(Date date) {
		// This is the same procedure as generateE179File, with "E180" as the file type code in the
		// name rule, the getFileName check and the copy.
		Template template = velocityEngine.getTemplate(this.vmsPath + "/DQ_SD.vm");
		if (template != null) {
			ElectricField electricFieldInfo = null;
			try {
				electricFieldInfo = super.getElectricField();
			} catch (BusinessException e) {
				log.error("场站获取失败", e);
			}
			if (electricFieldInfo.getElectricFieldTypeEnum().getCode().toString().equals("1")) {
				template = velocityEngine.getTemplate(this.vmsPath + "/DQ_SD_G.vm");
			}

			Date systemDate = new Date();
			if(date != null){
				systemDate = date;
			}
			int dqDays = 10;
			try {
				// 获取明天0点
				Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
				// 获取第十天的最后时刻
				Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime());

				// 第一步：获取文件名
				String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E180",
						startTime);

				boolean generateFlag = getFileName(fileName, "E180");
				if (generateFlag) {
					List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = this.forecastPowerShortTermService
							.getForecastPowerShortTerm(startTime, endTime);

					// 第二步：创建临时文件
					File file = super.createTempFile(fileName);
					// 第三步：向Velocity模板传值
					VelocityContext velocityContext = new VelocityContext();
					velocityContext.put("vList", forecastPowerShortTermHisList);
					velocityContext.put("efiLabel", electricFieldInfo.getSign());
					velocityContext.put("sign", electricFieldInfo.getSign());
					velocityContext.put("backupA", electricFieldInfo.getNetSubstationName());
					velocityContext.put("capacity", electricFieldInfo.getCapacity());
					velocityContext.put("currentTime",
							DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss"));
					velocityContext.put("uploadTime",
							DateFormatUtils.format(startTime, "yyyy-MM-dd") + "_00:00");

					// 第四步：合并模板
					StringWriter writer = new StringWriter();
					template.merge(velocityContext, writer);
					// 第五步：拷贝到指定目录
					super.copyUploadFile(writer, file, FileTypeEnum.E180.name(), null, date);
				}
			} catch (Exception e) {
				log.error("短期下午文件生成失败", e);
			}
		} else {
			log.error("短期下午上报模板不存在!");
		}
	}



	/**
	 * 生成实时上报上报短期下午文件
	 * 
	 * @param date
	 *            生成日期，为空时取当前时间
	 */
	private void generateE181File(Date date) {
		// This is the same procedure as generateE179File, with "E181" as the file type code in the
		// name rule, the getFileName check and the copy.
		Template template = velocityEngine.getTemplate(this.vmsPath + "/DQ_SD.vm");
		if (template != null) {

			ElectricField electricFieldInfo = null;
			try {
				electricFieldInfo = super.getElectricField();
			} catch (BusinessException e) {
				log.error("场站获取失败", e);
			}
			if (electricFieldInfo.getElectricFieldTypeEnum().getCode().toString().equals("1")) {
				template = velocityEngine.getTemplate(this.vmsPath + "/DQ_SD_G.vm");
			}

			Date systemDate = new Date();
			if(date != null){
				systemDate = date;
			}
			int dqDays = 10;
			try {
				// 获取明天0点
				Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
				// 获取第十天的最后时刻
				Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime());

				// 第一步：获取文件名
				String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E181",
						startTime);

				boolean generateFlag = getFileName(fileName, "E181");
				if (generateFlag) {
					List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = this.forecastPowerShortTermService
							.getForecastPowerShortTerm(startTime, endTime);

					// 第二步：创建临时文件
					File file = super.createTempFile(fileName);
					// 第三步：向Velocity模板传值
					VelocityContext velocityContext = new VelocityContext();
					velocityContext.put("vList", forecastPowerShortTermHisList);
					velocityContext.put("efiLabel", electricFieldInfo.getSign());
					velocityContext.put("sign", electricFieldInfo.getSign());
					velocityContext.put("backupA", electricFieldInfo.getNetSubstationName());
					velocityContext.put("capacity", electricFieldInfo.getCapacity());
					velocityContext.put("currentTime",
							DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss"));
					velocityContext.put("uploadTime",
							DateFormatUtils.format(startTime, "yyyy-MM-dd") + "_00:00");

					// 第四步：合并模板
					StringWriter writer = new StringWriter();
					template.merge(velocityContext, writer);
					// 第五步：拷贝到指定目录
					super.copyUploadFile(writer, file, FileTypeEnum.E181.name(), null, date);
				}
			} catch (Exception e) {
				log.error("短期下午文件生成失败", e);
			}
		} else {
			log.error("短期下午上报模板不存在!");
		}
	}

	/**
	 * 生成实时上报上报湖北上午短期（老系统）文件
	 * 
	 * @param date
	 *            生成日期，为空时取当前时间
	 */
	private void generateE182File(Date date) {
		// DQ.vm is used whatever the field type. Here the type only changes the label built below.
		Template template = velocityEngine.getTemplate(this.vmsPath + "/DQ.vm");
		if (template != null) {

			ElectricField electricFieldInfo = null;
			try {
				electricFieldInfo = super.getElectricField();
			} catch (BusinessException e) {
				log.error("场站获取失败", e);
			}

			Date systemDate = new Date();
			if(date != null){
				systemDate = date;
			}
			int dqDays = 10;
			try {
				// 获取明天0点
				Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
				// 获取第十天的最后时刻
				Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime());

				// 第一步：获取文件名
				String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E182",
						startTime);

				boolean generateFlag = getFileName(fileName, "E182");
				if (generateFlag) {
					List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = this.forecastPowerShortTermService
							.getForecastPowerShortTerm(startTime, endTime);

					// 第二步：创建临时文件
					File file = super.createTempFile(fileName);
					// 第三步：向Velocity模板传值
					VelocityContext velocityContext = new VelocityContext();
					velocityContext.put("vList", forecastPowerShortTermHisList);
					String efiLabel = "";
					// Type E1 gets the "guangfuP" suffix and every other type gets "fengdianP".
					// For a sign of X this yields "hubei.X.guangfuP" or "hubei.X.fengdianP".
					if (ElectricFieldTypeEnum.E1.equals(electricFieldInfo.getElectricFieldTypeEnum())) {
						efiLabel = "hubei." + electricFieldInfo.getSign() + ".guangfuP";
					} else {
						efiLabel = "hubei." + electricFieldInfo.getSign() + ".fengdianP";
					}
					velocityContext.put("efiLabel", efiLabel);
					velocityContext.put("sign", electricFieldInfo.getSign());
					velocityContext.put("backupA", electricFieldInfo.getNetSubstationName());
					velocityContext.put("capacity", electricFieldInfo.getCapacity());
					velocityContext.put("currentTime",
							DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss"));
					velocityContext.put("uploadTime",
							DateFormatUtils.format(startTime, "yyyy-MM-dd") + "_00:00");

					// 第四步：合并模板
					StringWriter writer = new StringWriter();
					template.merge(velocityContext, writer);
					// 第五步：拷贝到指定目录
					super.copyUploadFile(writer, file, FileTypeEnum.E182.name(), null, date);
				}
			} catch (Exception e) {
				log.error("湖北上午短期（老系统）文件生成失败", e);
			}
		} else {
			log.error("湖北上午短期（老系统）上报模板不存在!");
		}
	}

	/**
	 * 生成实时上报上报湖北下午短期（老系统）文件
	 * 
	 * @param date
	 *            生成日期，为空时取当前时间
	 */
	private void generateE183File(Date date) {
		// This is the same procedure as generateE182File, with "E183" as the file type code.
		Template template = velocityEngine.getTemplate(this.vmsPath + "/DQ.vm");
		if (template != null) {

			ElectricField electricFieldInfo = null;
			try {
				electricFieldInfo = super.getElectricField();
			} catch (BusinessException e) {
				log.error("场站获取失败", e);
			}

			Date systemDate = new Date();
			if(date != null){
				systemDate = date;
			}
			int dqDays = 10;
			try {
				// 获取明天0点
				Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
				// 获取第十天的最后时刻
				Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime());

				// 第一步：获取文件名
				String fileName = e42UploadFileRuleService.getFileNameRule(electricFieldInfo, "E183",
						startTime);

				boolean generateFlag = getFileName(fileName, "E183");
				if (generateFlag) {
					List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = this.forecastPowerShortTermService
							.getForecastPowerShortTerm(startTime, endTime);

					// 第二步：创建临时文件
					File file = super.createTempFile(fileName);
					// 第三步：向Velocity模板传值
					VelocityContext velocityContext = new VelocityContext();
					velocityContext.put("vList", forecastPowerShortTermHisList);
					String efiLabel = "";
					// This label rule matches generateE182File: E1 maps to
					// "hubei.<sign>.guangfuP", and every other type maps to
					// "hubei.<sign>.fengdianP".
					if (ElectricFieldTypeEnum.E1.equals(electricFieldInfo.getElectricFieldTypeEnum())) {
						efiLabel = "hubei." + electricFieldInfo.getSign() + ".guangfuP";
					} else {
						efiLabel = "hubei." + electricFieldInfo.getSign() + ".fengdianP";
					}
					velocityContext.put("efiLabel", efiLabel);
					velocityContext.put("sign", electricFieldInfo.getSign());
					velocityContext.put("backupA", electricFieldInfo.getNetSubstationName());
					velocityContext.put("capacity", electricFieldInfo.getCapacity());
					velocityContext.put("currentTime",
							DateFormatUtils.format(systemDate, "yyyy-MM-dd_HH:mm:ss"));
					velocityContext.put("uploadTime",
							DateFormatUtils.format(startTime, "yyyy-MM-dd") + "_00:00");

					// 第四步：合并模板
					StringWriter writer = new StringWriter();
					template.merge(velocityContext, writer);
					// 第五步：拷贝到指定目录
					super.copyUploadFile(writer, file, FileTypeEnum.E183.name(), null, date);
				}
			} catch (Exception e) {
				log.error("湖北下午短期（老系统）文件生成失败", e);
			}
		} else {
			log.error("湖北下午短期（老系统）上报模板不存在!");
		}
	}
}
