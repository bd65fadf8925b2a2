/*
 * Generates report upload files for one station by rendering Velocity templates with forecast,
 * Nwp, overhaul-plan and measured status data. generateFile maps a type code to one of eight
 * private generators; each loads its template from vmsPath, reads the station through the
 * inherited getElectricField, derives a time window from the given date or the current time, asks
 * the rule service for a file name, and continues only when the inherited getFileName check
 * returns true. It then queries data for that window, formats values into row maps or entities
 * inside a VelocityContext, merges the template into a StringWriter and passes the text, a temp
 * file and the type name to copyUploadFile. Errors raised inside each generator's try block are
 * logged rather than propagated, and the private helpers at the end build the overhaul-plan query
 * and format times and numbers.
 */
package com.evravex.ipfcst.fileupload.service.E61;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.abst.AbstractBaseEntity;
import com.evravex.ipfcst.common.data.abst.AbstractForecastPowerBase;
import com.evravex.ipfcst.common.data.abst.equipmentstatus.AbstractEquipmentStatusData;
import com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.ForecastPowerShortTermHis;
import com.evravex.ipfcst.common.data.entity.ForecastPowerUltraShortTermHis;
import com.evravex.ipfcst.common.data.entity.Nwp;
import com.evravex.ipfcst.common.data.entity.OverhaulPlan;
import com.evravex.ipfcst.common.data.entity.PowerStationStatusData;
import com.evravex.ipfcst.common.data.entity.WindTurbineInfo;
import com.evravex.ipfcst.common.data.repository.InverterStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.OverhaulPlanRepository;
import com.evravex.ipfcst.common.data.repository.PowerStationStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.WeatherStationInfoRepository;
import com.evravex.ipfcst.common.data.repository.WeatherStationStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerInfoRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.WindTurbineStatusDataRepository;
import com.evravex.ipfcst.common.data.service.uploadfilerule.E61UploadFileRuleService;
import com.evravex.ipfcst.console.service.ForecastPowerShortTermService;
import com.evravex.ipfcst.console.service.ForecastPowerUltraShortTermService;
import com.evravex.ipfcst.console.service.InverterInfoService;
import com.evravex.ipfcst.console.service.NwpService;
import com.evravex.ipfcst.console.service.WindTurbineInfoService;
import com.evravex.ipfcst.fileupload.service.BaseUploadFileService;
import com.evravex.ipfcst.fileupload.service.IUploadFileService;
import com.evravex.ipfcst.fileupload.util.FileUtil;
import com.sun.istack.internal.NotNull;

import java.io.File;
import java.io.Serializable;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.criteria.Predicate;

import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.hibernate.service.spi.ServiceException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

/**
 * Registered as a Spring bean; every collaborator arrives through the single constructor and is
 * kept in a final field, so calls share no mutable state apart from the template directory path.
 */
@Service
public class E61UploadFileService extends BaseUploadFileService implements IUploadFileService {

    private static final Logger log = LoggerFactory.getLogger(E61UploadFileService.class);

    /**
     * Base directory for the Velocity templates; each generator appends its own template name, and
     * the E1 and E59 generators both use DQ.vm, so a change to that template affects both file
     * types.
     */
    private String vmsPath = FileUtil.getResourceBasePath() + "/vms/E61";


    /**
     * Loads the templates by path; a template is fetched afresh on every generation call, not
     * cached in this class.
     */
    private final VelocityEngine velocityEngine;
    private final ForecastPowerShortTermService forecastPowerShortTermService;
    private final ForecastPowerUltraShortTermService forecastPowerUltraShortTermService;
    private final InverterInfoService inverterInfoService;
    private final InverterStatusDataRepository inverterStatusDataRepository;
    private final OverhaulPlanRepository overhaulPlanRepository;
    private final NwpService nwpService;
    private final WindTurbineInfoService windTurbineInfoService;
    private final WindTurbineStatusDataRepository windTurbineStatusDataRepository;
    private final WindTowerInfoRepository windTowerInfoRepository;
    private final WindTowerStatusDataRepository windTowerStatusDataRepository;
    private final WeatherStationInfoRepository weatherStationInfoRepository;
    private final WeatherStationStatusDataRepository weatherStationStatusDataRepository;
    private final PowerStationStatusDataRepository powerStationStatusDataRepository;
    private final E61UploadFileRuleService e61UploadFileRuleService;



    /**
     * Constructor injection only: the service cannot be built without all fifteen collaborators.
     */
    public E61UploadFileService(VelocityEngine velocityEngine,ForecastPowerShortTermService forecastPowerShortTermService,
                                ForecastPowerUltraShortTermService forecastPowerUltraShortTermService,
                                InverterInfoService inverterInfoService, InverterStatusDataRepository inverterStatusDataRepository,
                                OverhaulPlanRepository overhaulPlanRepository, NwpService nwpService,
                                E61UploadFileRuleService e61UploadFileRuleService, WindTurbineInfoService windTurbineInfoService,
                                WindTowerInfoRepository windTowerInfoRepository, WindTowerStatusDataRepository windTowerStatusDataRepository,
                                WeatherStationInfoRepository weatherStationInfoRepository, WindTurbineStatusDataRepository windTurbineStatusDataRepository,
                                WeatherStationStatusDataRepository weatherStationStatusDataRepository, PowerStationStatusDataRepository powerStationStatusDataRepository) {

    	this.velocityEngine=velocityEngine;
    	this.forecastPowerShortTermService = forecastPowerShortTermService;
        this.forecastPowerUltraShortTermService = forecastPowerUltraShortTermService;
        this.inverterInfoService = inverterInfoService;
        this.inverterStatusDataRepository = inverterStatusDataRepository;
        this.overhaulPlanRepository = overhaulPlanRepository;
        this.nwpService = nwpService;
        this.windTurbineInfoService = windTurbineInfoService;
        this.windTurbineStatusDataRepository = windTurbineStatusDataRepository;
        this.windTowerInfoRepository = windTowerInfoRepository;
        this.windTowerStatusDataRepository = windTowerStatusDataRepository;
        this.weatherStationInfoRepository = weatherStationInfoRepository;
        this.weatherStationStatusDataRepository = weatherStationStatusDataRepository;
        this.powerStationStatusDataRepository = powerStationStatusDataRepository;
        this.e61UploadFileRuleService = e61UploadFileRuleService;

    }

    /**
     * Lists the eight file types this service can produce, keyed by each enum constant's toString
     * with its message as the display text; generateFile switches on the same eight codes written
     * as string literals.
     */
    @Override
    public Map<String,String> getUploadFileType() {
        // A new map is built on every call, so callers may modify the result without affecting
        // later calls.
        Map<String,String> uploadFileTypeMap = new HashMap<>();
        uploadFileTypeMap.put(FileTypeEnum.E1.toString(),FileTypeEnum.E1.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E2.toString(),FileTypeEnum.E2.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E4.toString(),FileTypeEnum.E4.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E5.toString(),FileTypeEnum.E5.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E12.toString(),FileTypeEnum.E12.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E59.toString(),FileTypeEnum.E59.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E60.toString(),FileTypeEnum.E60.getMessage());
        uploadFileTypeMap.put(FileTypeEnum.E61.toString(),FileTypeEnum.E61.getMessage());
        return uploadFileTypeMap;
    }


	/**
	 * Entry point for one file type: the code selects the generator, and date is the reference
	 * moment from which that generator derives its window (null means the current time).
	 */
	@Override
	public void generateFile(String fileType, Date date) {

		switch (fileType) {
		case "E1":
			this.generateE1File(date);
			break;
		case "E2":
			this.generateE2File(date);
			break;
		case "E4":
			this.generateE4File(date);
			break;
		case "E5":
			this.generateE5File(date);
			break;
		case "E12":
			this.generateE12File(date);
			break;
		case "E59":
			this.generateE59File(date);
           break; 
		case "E60":
			this.generateE60File(date);
			break;
		case "E61":
			this.generateE61File(date);
			break;
		// An unrecognised type code produces no file and no log entry.
		default:
			break;
		}


	}

	/**
	 * Builds the short-term forecast file from DQ.vm: one row per forecast point from the start of
	 * the next day to the end of the configured last day, each with its forecast value and any
	 * overhaul capacity active at that moment.
	 */
	private void generateE1File(Date date) {

		Template template = this.velocityEngine.getTemplate(this.vmsPath + "/DQ.vm");
		if (template != null) {
			ElectricField electricFieldInfo = null;
			try {
				// A failed station lookup is only logged here; processing continues with a null
				// field, and any later use of it throws inside the try below, where it is logged
				// as a generation failure.
				electricFieldInfo = super.getElectricField();
			} catch (BusinessException e) {
				this.log.error("场站获取失败", e);
			}
			// The reference moment defaults to now, so scheduled calls can pass null and reruns
			// can pass an explicit moment.
			Date systemDate = new Date();
			if (date != null)
				systemDate = date;
			// Number of days the forecast window spans, read from system parameters with "8" as
			// the fallback.
			int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "8");
			try {
				// The window starts at midnight of the day after the reference moment; with the
				// default of 8 it ends one second before the last moment of the eighth day after
				// the reference day, so eight whole days are covered.
				Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
				Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime()) - 1000;
				// The file name is derived from the window start, so every run for the same
				// reference day yields the same name.
				String fileName = this.e61UploadFileRuleService.getFileNameRule(electricFieldInfo, "E1",startTime);
				// Nothing is queried or written unless the inherited name check approves this name
				// for type E1.
				if (this.getFileName(fileName, "E1")) {
					List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = this.forecastPowerShortTermService.getForecastPowerShortTerm(startTime,endTime);
					List<Map<String, String>> resultValue = new ArrayList<>();
					// Rows are emitted in list order, so sorting by forecast time ascending puts
					// the file in chronological order; an empty list skips the sort and yields a
					// file with no rows.
					if (forecastPowerShortTermHisList.size() > 0) {
						forecastPowerShortTermHisList
								.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
					}
					// Forecast values, plan capacities, station capacity and the sample capacity
					// all use one decimal place in this file.
					DecimalFormat df = new DecimalFormat("0.0");
					// Loads only plans for this station whose time range overlaps the forecast
					// window, so the per-row scan below stays short.
					Specification<OverhaulPlan> overhaulPlanSpecification = this.querySpecification(electricFieldInfo.getStationCode(), startTime, endTime);
					List<OverhaulPlan> overhaulPlanList = this.overhaulPlanRepository.findAll(overhaulPlanSpecification);

					for (ForecastPowerShortTermHis forecastPowerShortTerm : forecastPowerShortTermHisList) {
						Map<String, String> map = new HashMap<>();
						map.put("value", df.format(forecastPowerShortTerm.getAbleValue()));
						// A forecast point covered by no plan reports 0.0 for the plan column.
						float overhaulCapactity = 0;
						if (overhaulPlanList.size() != 0) {
							// The first plan whose range contains the point wins; a plan from
							// 10:00:00 to 12:00:00 covers points from 10:00:00 through 11:59:59,
							// so a point at 12:00 falls to the next plan or to 0.0.
							for (OverhaulPlan overhaulPlan : overhaulPlanList) {
								if (forecastPowerShortTerm.getForecastTime() >= overhaulPlan.getStartTime()
										&& forecastPowerShortTerm.getForecastTime() <= (overhaulPlan.getEndTime()
												- 1000)) {
									overhaulCapactity = overhaulPlan.getOverhaulCapactity().floatValue();
									break;
								}
							}
							// Each row therefore always carries both a "value" and a "plan" entry,
							// whichever branch runs.
							map.put("plan", df.format(overhaulCapactity));
						} else {
							map.put("plan", df.format(0));
						}
						resultValue.add(map);
					}
					// The temp file is named after the approved file name and receives the merged
					// text in copyUploadFile.
					File file = super.createTempFile(fileName);
					VelocityContext velocityContext = new VelocityContext();
					velocityContext.put("vList", resultValue);
					// The station's sign is used as its name in the file header.
					velocityContext.put("electricFieldName", electricFieldInfo.getSign());
					velocityContext.put("capacity", df.format(electricFieldInfo.getCapacity()));
					// A field whose type enum prints as "E1" is written as photovoltaic; every
					// other type is treated as wind and gets the sample-turbine fields.
					if(electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {//光伏电场
					velocityContext.put("electricFieldType", "Photovoltaic");
					}else {//风电
						velocityContext.put("electricFieldType", "WindPower");

						// Collects the turbines flagged as samples: their names become a
						// comma-separated list and their maximum powers are summed.
						List<WindTurbineInfo> windTurbineInfoList = windTurbineInfoService.getAll();		
						String sampleid="";
						float samplecap=0;
						
						// For turbines A with max power 2000 and B with 2500, both sampled,
						// sampleid becomes "A,B," before trimming and samplecap becomes 4500.
						for (WindTurbineInfo windTurbineInfo : windTurbineInfoList) {
							if (windTurbineInfo.getSample()) {
								sampleid+=windTurbineInfo.getName()+",";
								samplecap+=windTurbineInfo.getMaxPower();
							}
						}
						// Removes the trailing comma; with no sampled turbines the list stays
						// empty and samplecap stays 0.
						if (sampleid.length() > 0) {
							sampleid = sampleid.substring(0, sampleid.length() - 1);
						}
					
						// Divides the summed maximum power by 1000, rounded half-up to two places:
						// 4510 gives 4.51, which the one-decimal format then prints as "4.5".
						samplecap=div(samplecap, 1000, 2);
						velocityContext.put("sampleid", sampleid);
						velocityContext.put("samplecap", df.format(samplecap));
						
					}
					
					// The upload time is always the window's first day at 00:15:00, whatever the
					// time of day of the reference moment.
					velocityContext.put("uploadTime",
							DateFormatUtils.format(startTime, "yyyy-MM-dd ") + "00:15:00");
					StringWriter writer = new StringWriter();
					template.merge(velocityContext, writer);
					// The original date argument is passed on, not the defaulted systemDate, so
					// copyUploadFile still sees null for a scheduled run.
					super.copyUploadFile(writer, file, FileTypeEnum.E1.name(), null, date);
				}
			} catch (Exception e) {
				// Any failure between window calculation and copying, including query or template
				// errors, ends here and produces no file.
				this.log.error("短期文件生成失败", e);
			}

		} else {
            this.log.error("短期上报模板不存在!");
        }
	}
	
	/**
	 * Produces the same content as generateE1File from DQ.vm; only the type code given to the
	 * file-name rule, the name check and copyUploadFile differs, so changes to one usually need
	 * mirroring in the other.
	 */
	private void generateE59File(Date date) {
		
		 Template template = this.velocityEngine.getTemplate(this.vmsPath + "/DQ.vm");
	        if (template != null) {
	            ElectricField electricFieldInfo = null;
	            try {
	                electricFieldInfo = super.getElectricField();
	            } catch (BusinessException e) {
	                this.log.error("场站获取失败", e);
	            }
	            Date systemDate = new Date();
	            if (date != null)
	                systemDate = date;
	            int dqDays = super.getTranSysParameter("FILE_FORECAST_DAYS", "8");
	            try {
	                Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
	                Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, dqDays).getTime()) - 1000;
	                // The file name is built for type E59, so it can differ from the E1 name for
	                // the same window.
	                String fileName = this.e61UploadFileRuleService.getFileNameRule(electricFieldInfo, "E59",startTime);
	                if (this.getFileName(fileName, "E59")) {
	                    List<ForecastPowerShortTermHis> forecastPowerShortTermHisList = this.forecastPowerShortTermService.getForecastPowerShortTerm(startTime,endTime);
	                    List<Map<String, String>> resultValue = new ArrayList<>();
	                    if (forecastPowerShortTermHisList.size() > 0) {
	                        forecastPowerShortTermHisList
	                                .sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));
	                    }
	                    DecimalFormat df = new DecimalFormat("0.0");
	                    Specification<OverhaulPlan> overhaulPlanSpecification = this.querySpecification(electricFieldInfo.getStationCode(), startTime, endTime);
	                    List<OverhaulPlan> overhaulPlanList = this.overhaulPlanRepository.findAll(overhaulPlanSpecification);

	                    for (ForecastPowerShortTermHis forecastPowerShortTerm : forecastPowerShortTermHisList) {
	                        Map<String, String> map = new HashMap<>();
	                        map.put("value", df.format(forecastPowerShortTerm.getAbleValue()));
	                        float overhaulCapactity = 0;
	                        if (overhaulPlanList.size() != 0) {
	                            for (OverhaulPlan overhaulPlan : overhaulPlanList) {
	                                if (forecastPowerShortTerm.getForecastTime() >= overhaulPlan.getStartTime()
	                                        && forecastPowerShortTerm.getForecastTime() <= (overhaulPlan.getEndTime()
	                                        - 1000)) {
	                                    overhaulCapactity = overhaulPlan.getOverhaulCapactity().floatValue();
	                                    break;
	                                }
	                            }
	                            map.put("plan", df.format(overhaulCapactity));
	                        } else {
	                            map.put("plan", df.format(0));
	                        }
	                        resultValue.add(map);
	                    }
      
	                    File file = super.createTempFile(fileName);
	                    VelocityContext velocityContext = new VelocityContext();
	                    velocityContext.put("vList", resultValue);
	                    velocityContext.put("electricFieldName", electricFieldInfo.getSign());
	                    velocityContext.put("capacity", df.format(electricFieldInfo.getCapacity()));
	                    if(electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {//光伏电场
							velocityContext.put("electricFieldType", "Photovoltaic");
							}else {//风电
								velocityContext.put("electricFieldType", "WindPower");

								List<WindTurbineInfo> windTurbineInfoList = windTurbineInfoService.getAll();		
								String sampleid="";
								float samplecap=0;
								
								for (WindTurbineInfo windTurbineInfo : windTurbineInfoList) {
									if (windTurbineInfo.getSample()) {
										sampleid+=windTurbineInfo.getName()+",";
										samplecap+=windTurbineInfo.getMaxPower();
									}
								}
								if (sampleid.length() > 0) {
									sampleid = sampleid.substring(0, sampleid.length() - 1);
								}
							
								samplecap=div(samplecap, 1000, 2);
								velocityContext.put("sampleid", sampleid);
								velocityContext.put("samplecap", df.format(samplecap));
								
							}
	                    
	                    velocityContext.put("uploadTime",
	                            DateFormatUtils.format(startTime, "yyyy-MM-dd ") + "00:15:00");
	                    StringWriter writer = new StringWriter();
	                    template.merge(velocityContext, writer);
	                    // Registered under E59 so the upload is tracked separately from the E1
	                    // file built from identical data.
	                    super.copyUploadFile(writer, file, FileTypeEnum.E59.name(), null, date);
	                }
	            } catch (Exception e) {
	                this.log.error("短期文件生成失败", e);
	            }

	        } else {
	            this.log.error("短期上报模板不存在!");
	        }
		
	}


	/**
	 * Builds the ultra-short-term forecast file from CDQ.vm, covering a configured number of
	 * 15-minute points starting at the next 15-minute moment after the reference time.
	 */
	private void generateE2File(Date date) {

		Template template = this.velocityEngine.getTemplate(this.vmsPath + "/CDQ.vm");
		if (template != null) {
			ElectricField electricFieldInfo = null;
			try {
				electricFieldInfo = super.getElectricField();
			} catch (BusinessException e) {
				this.log.error("场站获取失败", e);
			}
			Date systemDate = new Date();
			if (date != null)
				systemDate = date;
			// Number of 15-minute points in the window, "16" by default.
			int cdqPoint = super.getTranSysParameter("FILE_CDQ_POINT", "16");
			try {
				Long startTime;
				try {
					// Aligns the reference time plus 15 minutes to a 900000 ms (15-minute) step
					// through DateMomentUtil; if that helper reports a step error the window falls
					// back to the start of the reference day.
					startTime = DateMomentUtil.getMomentTime(systemDate.getTime() + 900000, 1, 900000);
				} catch (ServiceException e) {
					this.log.error("超短期文件生成时刻步长错误", e);
					startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
				}
				// The window spans cdqPoint slots minus one second: with 16 points and a start of
				// 08:15 it ends at 12:14:59. The product is computed in int, which holds exactly
				// up to 2386 points.
				Long endTime = startTime + (cdqPoint * 15 * 60 * 1000) - 1000;
				String fileName = this.e61UploadFileRuleService.getFileNameRule(electricFieldInfo, "E2", startTime);
				// Only for fields whose type enum prints as "E2" is the rule-service name replaced
				// at midnight.
				if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E2")) {
					// The formatted text contains "00:00" only when the hour and minute are 00:00,
					// since the date part has no colon; a window starting at midnight is then
					// named after the previous day with a 2400 time suffix.
					if (DateFormatUtils.format(startTime, "yyyy-MM-dd HH:mm").contains("00:00")) {
						fileName = electricFieldInfo.getSign() + "_4Cwind_"
								+ DateFormatUtils.format((startTime - (24*60*60*1000)), "yyyyMMdd") + "2400.rb";
					}
				}
				if (this.getFileName(fileName, "E2")) {

					// Sorted by forecast time so rows appear chronologically; an empty result
					// yields a file without rows.
					List<ForecastPowerUltraShortTermHis> forecastPowerUltraShortTermList = this.forecastPowerUltraShortTermService.getForecastPowerUltraShortTerm(startTime, endTime);
					forecastPowerUltraShortTermList
							.sort(Comparator.comparing(AbstractForecastPowerBase::getForecastTime));

					DecimalFormat df = new DecimalFormat("0.00");
					for (ForecastPowerUltraShortTermHis forecastPowerUltraShortTerm : forecastPowerUltraShortTermList) {
						// Each entity's value is rounded to two decimals through the formatter and
						// written back, so the template prints the rounded figure; the change is
						// made on the entities returned by the query.
						forecastPowerUltraShortTerm.setAbleValue(new BigDecimal(df.format(forecastPowerUltraShortTerm.getAbleValue())));
					}
					File file = super.createTempFile(fileName);
					VelocityContext velocityContext = new VelocityContext();
					velocityContext.put("vList", forecastPowerUltraShortTermList);
					velocityContext.put("electricFieldName", electricFieldInfo.getSign());
					// Running capacity is reported equal to the installed capacity in this file.
					velocityContext.put("capacity", electricFieldInfo.getCapacity());
					velocityContext.put("runningCap", electricFieldInfo.getCapacity());
					// The current time is one slot before the window start with seconds forced to
					// 00: a start of 08:15 gives 08:00:00 with an underscore between date and
					// time.
					velocityContext.put("currentTime",
							DateFormatUtils.format((startTime - 900000), "yyyy-MM-dd_HH:mm") + ":00");
					velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd_HH:mm"));
					StringWriter writer = new StringWriter();
					template.merge(velocityContext, writer);

					super.copyUploadFile(writer, file, FileTypeEnum.E2.name(),
							null, date);
				}
			} catch (Exception e) {
				this.log.error("超短期文件生成失败", e);
			}
		} else {
            this.log.error("超短期上报模板不存在!");
		}

	}

    /**
     * Builds the next-day Nwp file from NWP24.vm; detail rows are produced only for photovoltaic
     * fields.
     */
    @SuppressWarnings("deprecation")
	private void generateE4File(Date date) {

		Template template = this.velocityEngine.getTemplate(this.vmsPath + "/NWP24.vm");
		if (template != null) {
			ElectricField electricFieldInfo = null;
			try {
				electricFieldInfo = super.getElectricField();
			} catch (BusinessException e) {
				this.log.error("场站获取失败", e);
			}
			Date systemDate = new Date();
			if (date != null)
				systemDate = date;
			// Number of forecast days, "1" by default, so the window normally covers exactly the
			// next day.
			int nwpDays = super.getTranSysParameter("FILE_NWP24_DAYS", "1");

            // Computed outside the try block, so an exception from these date helpers propagates
            // to the caller instead of being logged here.
            Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
            Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, nwpDays).getTime()) - 1000;
			try {
				String fileName = this.e61UploadFileRuleService.getFileNameRule(electricFieldInfo, "E4",startTime);
				if (this.getFileName(fileName, "E4")) {

					List<Nwp> nwpDataList = nwpService.getNwpData(startTime, endTime);
					if (nwpDataList.size() > 0) {
						nwpDataList.sort(Comparator.comparing(Nwp::getPreTime));
					}
					File file = super.createTempFile(fileName);
					VelocityContext velocityContext = new VelocityContext();
					List<Map<String, String>> resultList = new ArrayList<Map<String, String>>();
					DecimalFormat df = new DecimalFormat("0.00");
					// For non-photovoltaic fields neither electricFieldType nor vList is put into
					// the context, so the template renders its header without rows.
					if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {
						velocityContext.put("electricFieldType", "Photovoltaic");
						for (int i = 0; i < nwpDataList.size(); i++) {
							Map<String, String> map = new HashMap<String, String>();
							// The lwr column is derived from swr scaled by 1.03 and printed with
							// two decimals: swr 100 gives "103.00".
							map.put("lwr", df.format(nwpDataList.get(i).getSwr().multiply(new BigDecimal(1.03))));
							map.put("swr", df.format(nwpDataList.get(i).getSwr()));
							map.put("tAfter",df.format(nwpDataList.get(i).getT()));
							map.put("rh2mAfter",df.format(nwpDataList.get(i).getRh()));
							map.put("psAfter",df.format(nwpDataList.get(i).getPressure()));
							map.put("ws10After",df.format(nwpDataList.get(i).getWs10()));
							map.put("dir10After",df.format(nwpDataList.get(i).getWd10()));
							// Each row is labelled with the end of its 15-minute interval: a
							// prediction time of 00:00 is shown as 00:15:00, using the JVM's
							// default time zone.
							String time = transferLongToDate("HH:mm:ss", nwpDataList.get(i).getPreTime() + 900000);
							map.put("signTime", time);
	                        resultList.add(map);
						}
						velocityContext.put("vList", resultList);
					}
					
					// Header fields are filled for every field type, including the station's
					// coordinates as stored.
					velocityContext.put("electricFieldName", electricFieldInfo.getSign());
					velocityContext.put("longitude", electricFieldInfo.getLongitude());
					velocityContext.put("latitude", electricFieldInfo.getLatitude());
					velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
					StringWriter writer = new StringWriter();
					template.merge(velocityContext, writer);
					super.copyUploadFile(writer, file, FileTypeEnum.E4.name(), null, date);
				}
			} catch (Exception e) {
				this.log.error("24nwp文件生成失败", e);
			}
		} else {
            this.log.error("24nwp上报模板不存在!");
        }
	}
	
	/**
	 * Builds the multi-day Nwp file from NWP72.vm; as in the 24-hour file, only photovoltaic
	 * fields get rows, here numbered instead of time-labelled.
	 */
	@SuppressWarnings("deprecation")
	private void generateE5File(Date date) {
		
		 Template template = this.velocityEngine.getTemplate(this.vmsPath + "/NWP72.vm");
		    if (template != null) {
		    	ElectricField electricFieldInfo = null;
				try {
					electricFieldInfo = super.getElectricField();
				} catch (BusinessException e) {
					this.log.error("场站获取失败", e);
				}
				Date systemDate = new Date();
				if (date != null)
					systemDate = date;
				super.getTranSysParameter("FILE_NWP_DAYS", "3");

				try {
		            Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, 1).getTime());
		            // The window runs from the start of the next day to one second before the last
		            // moment of the tenth day after the reference day.
		            Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, 10).getTime()) - 1000;
					String fileName = this.e61UploadFileRuleService.getFileNameRule(electricFieldInfo, "E5",startTime);
					if (this.getFileName(fileName, "E5")) {

						List<Nwp> nwpDataList = nwpService.getNwpData(startTime, endTime);
						if (nwpDataList.size() > 0) {
							nwpDataList.sort(Comparator.comparing(Nwp::getPreTime));
						}
						File file = super.createTempFile(fileName);
						VelocityContext velocityContext = new VelocityContext();
						
						List<Map<String, String>> resultList = new ArrayList<Map<String, String>>();

						DecimalFormat df = new DecimalFormat("0.00");
						// For other field types the context gets no rows, no type and no upload
						// time.
						if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {
							velocityContext.put("electricFieldType", "Photovoltaic");
							int i=0;
							for (Nwp nwpData : nwpDataList) {
								
								Map<String, String> map = new HashMap<String, String>();
								map.put("lwr", df.format(nwpData.getSwr().multiply(new BigDecimal(1.03))));
								map.put("swr", df.format(nwpData.getSwr()));
								map.put("tAfter",df.format(nwpData.getT()));
								map.put("rh2mAfter",df.format(nwpData.getRh()));
								map.put("psAfter",df.format(nwpData.getPressure()));
								map.put("ws10After",df.format(nwpData.getWs10()));
								map.put("dir10After",df.format(nwpData.getWd10()));
								// Rows carry a one-based sequence number in sorted prediction-time
								// order, so the first row is "1".
								map.put("nwpIndex", String.valueOf(i + 1).toString());
		                        resultList.add(map);
		                        i++;
							}
							velocityContext.put("vList", resultList);
							// The upload time is the window's first day at 00:15:00.
							velocityContext.put("uploadTime",
									DateFormatUtils.format(startTime, "yyyy-MM-dd") + " 00:15:00");
						}
						velocityContext.put("electricFieldName", electricFieldInfo.getSign());
						velocityContext.put("longitude", electricFieldInfo.getLongitude());
						velocityContext.put("latitude", electricFieldInfo.getLatitude());
					
						StringWriter writer = new StringWriter();
						template.merge(velocityContext, writer);
						super.copyUploadFile(writer, file, FileTypeEnum.E5.name(),
								null, date);
					}
				} catch (Exception e) {
					this.log.error("72nwp文件生成失败", e);
				}

		    } else {
		        this.log.error("72nwp上报模板不存在!");
		    }
		
	
	}

	/**
	 * Builds the previous day's measured power file from ZR.vm: 96 fixed 15-minute slots, each
	 * with the measured value at that instant and the running capacity.
	 */
	private void generateE12File(Date date) {

			Template template = this.velocityEngine.getTemplate(this.vmsPath + "/ZR.vm");
		if (template != null) {
			ElectricField electricFieldInfo = null;
			try {
				electricFieldInfo = super.getElectricField();
			} catch (BusinessException e) {
				this.log.error("场站获取失败", e);
			}
			Date systemDate = new Date();
			if (date != null)
				systemDate = date;
			
			// The window is the whole calendar day before the reference moment.
			Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, -1).getTime());
            Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, -1).getTime());
			try {
				String fileName = this.e61UploadFileRuleService.getFileNameRule(electricFieldInfo, "E12",startTime);
				if (this.getFileName(fileName, "E12")) {

					// Status rows are matched to slots below by exact timestamp, so rows not on a
					// 15-minute boundary never appear in the file.
					List<PowerStationStatusData> powerStationStatusDataList = this.powerStationStatusDataRepository.findByTimeBetween(new Date(startTime),
							new Date(endTime));
					List<Map<String, Object>> mapList = new ArrayList<>();

					DecimalFormat df = new DecimalFormat("0.00");
					// Photovoltaic fields print per-row power with three decimals, others with
					// two.
					if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {
						df = new DecimalFormat("0.000");
					}
					

					// Slot i starts at midnight plus i times 15 minutes; the int product peaks at
					// 95 × 900000 = 85,500,000, well within int range.
					long[] consultTime = new long[96];
					for (int i = 0; i < 96; i++) {
						consultTime[i] = startTime + i * 1000 * 60 * 15;
					}
					for (int i = 0; i < consultTime.length; i++) {
						Map<String, Object> map = new HashMap<>();
						map.put("realPowerTime", consultTime[i]);
						// A slot without a matching row reports zero.
						map.put("realPowerValue", df.format(0));
						if ((powerStationStatusDataList != null) && (powerStationStatusDataList.size() > 0)) {
							for (int j = 0; j < powerStationStatusDataList.size(); j++) {
								// No break follows a match, so if several rows share a slot's
								// timestamp the last one in query order wins.
								if (powerStationStatusDataList.get(j).getTime().compareTo(new Date(consultTime[i])) == 0) {					
								    // A stored real value equal to -99 is written as 0.
								    BigDecimal realValue = powerStationStatusDataList.get(j).getRealValue().compareTo(new BigDecimal(-99)) == 0?new BigDecimal(0):powerStationStatusDataList.get(j).getRealValue();
									map.put("realPowerValue", df.format(realValue));
								}
							}
							
						}
						mapList.add(map);
					}
					// Converts each slot's start time into the label of its end: the 00:00 slot
					// becomes "00:15:00" and the last slot, starting 23:45, becomes "24:00:00"
					// instead of rolling over to 00:00:00.
					for (int i = 0; i < consultTime.length; i++) {
						// The cast works because the time was stored as a boxed long a few lines
						// above and has not been replaced yet in this pass.
						if (((long) mapList.get(i).get("realPowerTime")) == consultTime[95]) {
							mapList.get(i).put("realPowerTime", "24:00:00");
						} else {
							long time = (long) mapList.get(i).get("realPowerTime");
							time += 900000;
							mapList.get(i).put("realPowerTime", transferLongToDate("HH:mm:ss", time));
						}
					}
					
					//设置开机容量
					Map<Long,BigDecimal> openCapacityMap = forecastPowerShortTermService.queryOpenCapacity(startTime,endTime,electricFieldInfo.getCapacity());	
					// The capacity map is used only when it has exactly 96 entries. Every row then
					// receives the value keyed by its own slot start time. Without that key, or
					// with any other map size, each row gets the field's full capacity.
					if(openCapacityMap != null && openCapacityMap.size() == 96) {
						for (int i = 0; i < mapList.size(); i++) {
							if(openCapacityMap.get(consultTime[i]) != null) {
								mapList.get(i).put("runningCap", openCapacityMap.get(consultTime[i]).toString());
							}else{
								mapList.get(i).put("runningCap", electricFieldInfo.getCapacity().toString());
							}
				        }
					}else{
						for (int i = 0; i < mapList.size(); i++) {
							mapList.get(i).put("runningCap", electricFieldInfo.getCapacity().toString());
			            }
					}
					
					// The temp file is created only after all rows are built, so a failed query
					// leaves no file behind.
					File file = super.createTempFile(fileName);
					VelocityContext velocityContext = new VelocityContext();
					if(electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {//光伏电场
						velocityContext.put("electricFieldType", "Photovoltaic");
						}else {//风电
							velocityContext.put("electricFieldType", "WindPower");
							List<WindTurbineInfo> windTurbineInfoList = windTurbineInfoService.getAll();		
							String sampleid="";
							float samplecap=0;
							for (WindTurbineInfo windTurbineInfo : windTurbineInfoList) {
								if (windTurbineInfo.getSample()) {
									sampleid+=windTurbineInfo.getName()+",";
									samplecap+=windTurbineInfo.getMaxPower();
								}
							}
							if (sampleid.length() > 0) {
								sampleid = sampleid.substring(0, sampleid.length() - 1);
							}
						
							samplecap=div(samplecap, 1000, 2);
							// The sample capacity always uses two decimals here, regardless of the
							// per-row format chosen above.
							df = new DecimalFormat("0.00");
							velocityContext.put("sampleid", sampleid);
							velocityContext.put("samplecap", df.format(samplecap));
						}
					
					velocityContext.put("vList", mapList);
					// The station capacity in the header is always printed with two decimals, even
					// for photovoltaic fields whose rows use three.
					df = new DecimalFormat("0.00");
					velocityContext.put("capacity", df.format(electricFieldInfo.getCapacity()));
					velocityContext.put("electricFieldName", electricFieldInfo.getSign());
					velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
					StringWriter writer = new StringWriter();
					template.merge(velocityContext, writer);
					super.copyUploadFile(writer, file, FileTypeEnum.E12.name(), null, date);
				}		
			} catch (Exception e) {
				this.log.error("昨日开机容量文件生成失败", e);
			}

		} else {
            this.log.error("昨日开机容量上报模板不存在!");
        }
	}
	
	/**
	 * Builds the previous day's theoretical power file from LXTheroy.vm with the same 96-slot
	 * layout, time labels and capacity rules as the measured power file, but with measured-based
	 * and sample-based reference powers and a rationing flag per slot.
	 */
	private void generateE60File(Date date) {
		
		Template template = this.velocityEngine.getTemplate(this.vmsPath + "/LXTheroy.vm");
		if (template != null) {
			ElectricField electricFieldInfo = null;
			try {
				electricFieldInfo = super.getElectricField();
			} catch (BusinessException e) {
				this.log.error("场站获取失败", e);
			}
			Date systemDate = new Date();
			if (date != null)
				systemDate = date;
			
			Long startTime = DateMomentUtil.getDayStartTime(DateUtils.addDays(systemDate, -1).getTime());
            Long endTime = DateMomentUtil.getDayLastTime(DateUtils.addDays(systemDate, -1).getTime());
			try {
				String fileName = this.e61UploadFileRuleService.getFileNameRule(electricFieldInfo, "E60",startTime);
				if (this.getFileName(fileName, "E60")) {

					List<PowerStationStatusData> powerStationStatusDataList = this.powerStationStatusDataRepository.findByTimeBetween(new Date(startTime),
							new Date(endTime));
					List<Map<String, Object>> mapList = new ArrayList<>();

					DecimalFormat df = new DecimalFormat("0.00");
					if (electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {
						df = new DecimalFormat("0.000");
					}

					long[] consultTime = new long[96];
					for (int i = 0; i < 96; i++) {
						consultTime[i] = startTime + i * 1000 * 60 * 15;
					}
					for (int i = 0; i < consultTime.length; i++) {
						Map<String, Object> map = new HashMap<>();
						map.put("realPowerTime", consultTime[i]);
						// Defaults for slots without a matching status row: both powers print as
						// zero and the flag is the integer 0.
						map.put("zy", df.format(0));
						map.put("yb", df.format(0));
						map.put("xd", 0);
						if ((powerStationStatusDataList != null) && (powerStationStatusDataList.size() > 0)) {
							for (int j = 0; j < powerStationStatusDataList.size(); j++) {
								if (powerStationStatusDataList.get(j).getTime().compareTo(new Date(consultTime[i])) == 0) {
									// A reference power equal to -99 is printed as 0; otherwise
									// the stored value is formatted with the field's precision.
									map.put("zy", df.format(powerStationStatusDataList.get(j).getReferencePowerByMeasuring().compareTo(new BigDecimal(-99)) == 0?0:powerStationStatusDataList.get(j).getReferencePowerByMeasuring()));
									map.put("yb", df.format(powerStationStatusDataList.get(j).getReferencePowerBySample().compareTo(new BigDecimal(-99)) == 0?0:powerStationStatusDataList.get(j).getReferencePowerBySample()));
									// The flag is 1 when the status row is marked as rationed by
									// automatic control, otherwise 0.
									map.put("xd", powerStationStatusDataList.get(j).getIsRationingByAutoControl() ? 1 : 0);
								}
							}

						}
						mapList.add(map);
					}
					// Same relabelling as in the measured power file: each slot shows its end time
					// and the last one shows "24:00:00".
					for (int i = 0; i < consultTime.length; i++) {
						if (((long) mapList.get(i).get("realPowerTime")) == consultTime[95]) {
							mapList.get(i).put("realPowerTime", "24:00:00");
						} else {
							long time = (long) mapList.get(i).get("realPowerTime");
							time += 900000;
							mapList.get(i).put("realPowerTime", transferLongToDate("HH:mm:ss", time));
						}
					}
					
					//设置开机容量
					Map<Long,BigDecimal> openCapacityMap = forecastPowerShortTermService.queryOpenCapacity(startTime,endTime,electricFieldInfo.getCapacity());	
					// Per-slot running capacity follows the rule used in the measured power file:
					// a 96-entry map supplies values by slot start time, otherwise the installed
					// capacity is used.
					if(openCapacityMap != null && openCapacityMap.size() == 96) {
						for (int i = 0; i < mapList.size(); i++) {
							if(openCapacityMap.get(consultTime[i]) != null) {
								mapList.get(i).put("runningCap", openCapacityMap.get(consultTime[i]).toString());
							}else{
								mapList.get(i).put("runningCap", electricFieldInfo.getCapacity().toString());
							}
				        }
					}else{
						for (int i = 0; i < mapList.size(); i++) {
							mapList.get(i).put("runningCap", electricFieldInfo.getCapacity().toString());
			            }
					}
					
					
					File file = super.createTempFile(fileName);
					VelocityContext velocityContext = new VelocityContext();
					if(electricFieldInfo.getElectricFieldTypeEnum().toString().equals("E1")) {//光伏电场
						velocityContext.put("electricFieldType", "Photovoltaic");
						}else {//风电
							velocityContext.put("electricFieldType", "WindPower");
							List<WindTurbineInfo> windTurbineInfoList = windTurbineInfoService.getAll();		
							String sampleid="";
							float samplecap=0;
							for (WindTurbineInfo windTurbineInfo : windTurbineInfoList) {
								if (windTurbineInfo.getSample()) {
									sampleid+=windTurbineInfo.getName()+",";
									samplecap+=windTurbineInfo.getMaxPower();
								}
							}
							if (sampleid.length() > 0) {
								sampleid = sampleid.substring(0, sampleid.length() - 1);
							}
						
							samplecap=div(samplecap, 1000, 2);
							df = new DecimalFormat("0.00");
							velocityContext.put("sampleid", sampleid);
							velocityContext.put("samplecap", df.format(samplecap));
						}

					velocityContext.put("vList", mapList);
					// Header capacity is fixed at two decimals for every field type.
					df = new DecimalFormat("0.00");
					velocityContext.put("capacity", df.format(electricFieldInfo.getCapacity()));
					velocityContext.put("electricFieldName", electricFieldInfo.getSign());
					velocityContext.put("uploadTime", DateFormatUtils.format(startTime, "yyyy-MM-dd"));
					StringWriter writer = new StringWriter();
					template.merge(velocityContext, writer);
					super.copyUploadFile(writer, file, FileTypeEnum.E60.name(), null, date);
				}
			} catch (Exception e) {
				this.log.error("离线理论功率文件生成失败", e);
			}

		} else {
            this.log.error("离线理论功率上报模板不存在!");
        }
	}
	
	/**
	 * Builds the real-time theoretical power file from RtTheroy.vm for a single 5-minute window,
	 * reporting the values of the newest status row inside it.
	 */
	private void generateE61File(Date date) {
	
		Template template = this.velocityEngine.getTemplate(this.vmsPath + "/RtTheroy.vm");
		if (template != null) {
			ElectricField electricFieldInfo = null;
			try {
				electricFieldInfo = super.getElectricField();
			} catch (BusinessException e) {
				this.log.error("场站获取失败", e);
			}
			Date systemDate = new Date();
			if (date != null)
				systemDate = date;
			try {
				Long startTime;
				try {
					// Aligns the reference time minus five minutes to a 300000 ms step; any
					// exception falls back to the start of the reference day.
					startTime = DateMomentUtil.getMomentTime(systemDate.getTime() - 300000, 1, 300000);
				} catch (Exception e) {
					this.log.error("在线理论功率文件生成时刻步长错误", e);
					startTime = DateMomentUtil.getDayStartTime(systemDate.getTime());
				}
				// If the aligned start is 10:05:00 the window is 10:05:00 to 10:09:59.
				Long endTime = startTime + 300000 - 1000;
				// The name is built for the window's end, 10:10 in the example above, not its
				// start.
				String fileName = this.e61UploadFileRuleService.getFileNameRule(electricFieldInfo, "E61", startTime + 300000);
				if (this.getFileName(fileName, "E61")) {

					List<PowerStationStatusData> powerStationStatusDataList = this.powerStationStatusDataRepository.findByTimeBetween(new Date(startTime),
							new Date(endTime));
					// Sorted newest first so the element at index 0 is the latest row in the
					// window.
					powerStationStatusDataList
					   .sort(Comparator.comparing(AbstractEquipmentStatusData::getTime).reversed());
					     
					DecimalFormat df = new DecimalFormat("0.00");
					BigDecimal zyf = new BigDecimal("0");//测量理论功率
					BigDecimal ybf = new BigDecimal("0");//样本理论功率
					BigDecimal openCapacity = new BigDecimal("0");//开机容量
					BigDecimal realValue = new BigDecimal("0");//实测功率
					
					// With no rows in the window every reported value stays zero and the file is
					// still written.
					if(!powerStationStatusDataList.isEmpty()) {
						PowerStationStatusData powerStationStatusData=powerStationStatusDataList.get(0);
						zyf = powerStationStatusData.getReferencePowerByMeasuring();
						ybf = powerStationStatusData.getReferencePowerBySample();
						openCapacity = powerStationStatusData.getOpenCapacity();
						realValue = powerStationStatusData.getRealValue();
					}
					
					File file = super.createTempFile(fileName);
					VelocityContext velocityContext = new VelocityContext();
					velocityContext.put("sign", electricFieldInfo.getSign());
					velocityContext.put("zyf", df.format(zyf));
					velocityContext.put("ybf", df.format(ybf));
					// The rationing flag is always "0" in this file.
					velocityContext.put("xd", "0");
					velocityContext.put("openCapacity",df.format(openCapacity));
					velocityContext.put("realValue", df.format(realValue));
					// Adding back the subtracted second gives the window end, so the example
					// window reports 10:10.
					velocityContext.put("uploadTime", DateFormatUtils.format(endTime + 1000, "yyyy-MM-dd HH:mm"));
					
				
					StringWriter writer = new StringWriter();
					template.merge(velocityContext, writer);
					
					
				
					super.copyUploadFile(writer, file, FileTypeEnum.E61.name(), null, date);
				}
			} catch (Exception e) {
				this.log.error("在线理论功率文件生成失败", e);
			}

		} else {
            this.log.error("在线理论上报模板不存在!");
        }
	}

	/**
	 * 查询对象生成 1、场站编号作为查询条件 2、指定的开始到结束时间内的数据
	 * 
	 * @param stationCode
	 * @param startTime
	 * @param endTime
	 * @param <T>
	 * @return Specification<T>
	 */
	private <T extends AbstractBaseEntity> Specification<T> querySpecification(@NotNull String stationCode,
			@NotNull Long startTime, @NotNull Long endTime) {
		// Matches entities of this station whose own range overlaps the query window: a plan
		// counts when it starts no later than endTime and ends no earlier than startTime, so a
		// plan from 06:00 to 18:00 matches a window starting at midnight of that day.
		return (Specification<T> & Serializable) (root, criteriaQuery, cb) -> {
			List<Predicate> predicates = new ArrayList<>();
			predicates.add(cb.equal(root.get("stationCode").as(String.class), stationCode));
			if (startTime != null)
				predicates.add(cb.lessThanOrEqualTo(root.get("startTime").as(long.class), endTime));
			if (endTime != null)
				predicates.add(cb.greaterThanOrEqualTo(root.get("endTime").as(long.class), startTime));
			return cb.and(predicates.toArray(new Predicate[predicates.size()]));
		};
	}

	/**
	 * Formats an epoch-millisecond value with a fresh SimpleDateFormat on each call, using the
	 * JVM's default time zone, so calls share no formatter state.
	 */
	private String transferLongToDate(String dateFormat, Long millSec) {
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
		Date date = new Date(millSec);
		return sdf.format(date);
	}

	
	/**
	 * Divides through BigDecimal with half-up rounding to the given scale, returning a float; a
	 * negative scale is rejected before any arithmetic.
	 */
	private float div(float v1,float v2,int scale) {
		if(scale<0) {
			throw new IllegalArgumentException("The scale must be a positive integer or zero");
		}
		// BigDecimal(float) holds the float's exact binary value, so rounding acts on that value:
		// 4510 / 1000 at scale 2 gives 4.51.
		BigDecimal b1=new BigDecimal(v1);
		BigDecimal b2=new BigDecimal(v2);
	
		return b1.divide(b2,scale,BigDecimal.ROUND_HALF_UP).floatValue();	
	}
	
	/**
	 * Converts decimal degrees to a degrees-minutes-seconds string by splitting the decimal text
	 * at the point: 116.5 gives degrees "116", minutes 0.5 × 60 = 30.0 → "30", seconds 0.0 × 60 →
	 * "0", so "116°30′0″".
	 */
	private String DDtoDMS(Double d) {

        //字符串数组存储度分秒
        String[] array = String.valueOf(d).split("[.]");
        String degrees = array[0];
        // The fractional digits are reread as "0." plus the digits and scaled by 60; minutes and
        // seconds are truncated, never rounded.
        Double m = Double.parseDouble("0." + array[1]) * 60;
        String[] array1 = m.toString().split("[.]");
        String minutes = array1[0];
        Double s = Double.parseDouble("0." + array1[1]) * 60;
        String[] array2 = s.toString().split("[.]");
        String seconds = array2[0];
        return degrees + "°" + minutes + "′" + seconds + "″";

	}


   
}
