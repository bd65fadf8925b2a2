/*
 * Keeps registered data packers for weather stations, wind towers, wind turbines and inverters in
 * four lists, plus at most one power station packer. On fixed 60-second schedules it asks each
 * packer for its current record and passes that record to the status data service for its
 * equipment type. Each save walks a copy of its list, so packers can be added or removed while a
 * save runs. Weather station and wind tower records are saved one at a time, while turbine and
 * inverter records are collected and saved as one list per run. Turbine records pass through the
 * hub speed theoretical power calculation before saving, and the same calculation also feeds a
 * summed total on request.
 */
package com.evravex.ipfcst.dataexchange.service;

import com.evravex.ipfcst.common.data.entity.InverterStatusData;
import com.evravex.ipfcst.common.data.entity.WeatherStationStatusData;
import com.evravex.ipfcst.common.data.entity.WindTowerStatusData;
import com.evravex.ipfcst.common.data.entity.WindTurbineStatusData;
import com.evravex.ipfcst.dataexchange.dataprocesser.datapacker.AbstractDataPacker;
import com.evravex.ipfcst.dataexchange.dataprocesser.datapacker.TheoreticalPowerByHubSpeedCalculateFactory;
import com.evravex.ipfcst.dataexchange.dataprocesser.datapacker.iml.PowerStationDataPacker;
import com.evravex.ipfcst.dataexchange.exception.DataExchangeException;
import com.evravex.ipfcst.dataexchange.service.equipmentstatusdata.InverterStatusDataService;
import com.evravex.ipfcst.dataexchange.service.equipmentstatusdata.PowerStationStatusDataService;
import com.evravex.ipfcst.dataexchange.service.equipmentstatusdata.WeatherStationStatusDataService;
import com.evravex.ipfcst.dataexchange.service.equipmentstatusdata.WindTowerStatusDataService;
import com.evravex.ipfcst.dataexchange.service.equipmentstatusdata.WindTurbineStatusDataService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

/**
 * Holds data packers per equipment type; each save method packages their current data and hands it
 * to the matching status data service. Each save method runs every 60 s, the packers' default
 * interval (EquipmentDataSaveMethod=1); the status times are cut to the minute.
 */
@Service
@EnableScheduling
public class SaveEquipmentStatusData {
    private  final static Logger log = LoggerFactory.getLogger(SaveEquipmentStatusData.class);
    //各类设备的数据包装器列表
    private List<AbstractDataPacker<WindTowerStatusData>> windTowerPackers = Collections.synchronizedList(new ArrayList<>());
    private List<AbstractDataPacker<WeatherStationStatusData>> weatherStationPackers= Collections.synchronizedList(new ArrayList<>());
    private List<AbstractDataPacker<WindTurbineStatusData>> windTurbinePackers = Collections.synchronizedList(new ArrayList<>());
    private List<AbstractDataPacker<InverterStatusData>> inverterPackers = Collections.synchronizedList(new ArrayList<>());
    /**
     * Holds the single power station packer. addPacker and setPowerStationDataPacker replace it,
     * and removePacker clears it. While it is null, saveStationData does nothing.
     */
    PowerStationDataPacker powerStationDataPacker;

    @Autowired
    PowerStationStatusDataService powerStationStatusDataService;
    @Autowired
    WindTurbineStatusDataService windTurbineStatusDataService;
    @Autowired
    InverterStatusDataService inverterStatusDataService;
    @Autowired
    WeatherStationStatusDataService weatherStationStatusDataService;
    @Autowired
    WindTowerStatusDataService windTowerStatusDataService;

    /**
     * Null packers are ignored. The same packer can be added twice, and it is then packed and
     * saved twice per run. The other three add methods follow the same rule.
     */
    public void addWindTowerPacker(AbstractDataPacker<WindTowerStatusData> windTowerPacker) {
        if (windTowerPacker != null) {
            this.windTowerPackers.add(windTowerPacker);
        }
    }

    public void addWeatherStationPacker(AbstractDataPacker<WeatherStationStatusData> weatherStationPacker) {
        if (weatherStationPacker != null) {
            this.weatherStationPackers.add(weatherStationPacker);
        }
    }

    public void addWindTurbinePacker(AbstractDataPacker<WindTurbineStatusData> windTurbinePacker) {
        if (windTurbinePacker != null) {
            this.windTurbinePackers.add(windTurbinePacker);
        }
    }

    public void addInverterPacker(AbstractDataPacker<InverterStatusData> inverterPacker) {
        if (inverterPacker!=null){
            this.inverterPackers.add(inverterPacker);
        }
    }

    /**
     * remove drops only the first equal entry, so a packer added twice stays registered once. Null
     * or unregistered packers are ignored, and the other remove methods behave the same way.
     */
    public void removeWindTowerPacker(AbstractDataPacker<WindTowerStatusData> windTowerPacker) {
        if ((windTowerPacker != null) &&(this.windTowerPackers.contains(windTowerPacker))) {
            this.windTowerPackers.remove(windTowerPacker);
        }
    }

    public void removeWeatherStationPacker(AbstractDataPacker<WeatherStationStatusData> weatherStationPacker) {
        if ((weatherStationPacker != null) && (this.weatherStationPackers.contains(weatherStationPacker))) {
            this.weatherStationPackers.remove(weatherStationPacker);
        }
    }

    public void removeWindTurbinePacker(AbstractDataPacker<WindTurbineStatusData> windTurbinePacker) {
        if ((windTurbinePacker != null) && (this.windTurbinePackers.contains(windTurbinePacker))) {
            this.windTurbinePackers.remove(windTurbinePacker) ;
        }
    }

    public void removeInverterPacker(AbstractDataPacker<InverterStatusData> inverterPacker) {
        if ((inverterPacker!=null)&&this.inverterPackers.contains(inverterPacker)){
            this.inverterPackers.remove(inverterPacker);
        }
    }

    /**
     * Routes a packer by the simple class name of the sample record that getT() returns, so getT()
     * must not return null. A record class with any other name is ignored without a log. A packer
     * whose record is PowerStationStatusData must be a PowerStationDataPacker or the cast throws
     * ClassCastException, and it replaces any earlier power station packer. Classes from other
     * packages that share one of these simple names are routed the same way.
     */
    @SuppressWarnings("unchecked")
    public void addPacker(AbstractDataPacker packer){
        Class clazz = packer.getT().getClass();

        switch (clazz.getSimpleName()){
            case "WindTurbineStatusData":
                this.addWindTurbinePacker(packer);
                break;
            case "InverterStatusData":
                this.addInverterPacker(packer);
                break;
            case "PowerStationStatusData":
                this.powerStationDataPacker = (PowerStationDataPacker)packer;
                break;
            case "WeatherStationStatusData":
                this.addWeatherStationPacker(packer);
                break;
            case "WindTowerStatusData":
                this.addWindTowerPacker(packer);
        }
    }

    /**
     * Dispatches the same way as addPacker. For a power station record, the stored packer is
     * cleared whether or not it is the one passed in.
     */
    @SuppressWarnings("unchecked")
    public void removePacker(AbstractDataPacker packer){
        Class clazz = packer.getT().getClass();
        switch (clazz.getSimpleName()){
            case "WindTurbineStatusData":
                this.removeWindTurbinePacker(packer);
                break;
            case "InverterStatusData":
                this.removeInverterPacker(packer);
                break;
            case "PowerStationStatusData":
                this.powerStationDataPacker = null;
                break;
            case "WeatherStationStatusData":
                this.removeWeatherStationPacker(packer);
                break;
            case "WindTowerStatusData":
                this.removeWindTowerPacker(packer);
        }
    }


    /**
     * Skips the run while no power station packer is set. Only DataExchangeException from packing
     * or saving is caught and logged here; any other exception leaves this method.
     */
    @Scheduled(fixedRate = 60 * 1000)
    public void saveStationData(){
        if(powerStationDataPacker != null) {
            try {
                powerStationStatusDataService.save(powerStationDataPacker.packageData());
            } catch (DataExchangeException e) {
                log.error("包装场站数据时出错：",e);
            }
        }
    }

    @Scheduled(fixedRate = 60 * 1000)
    public void saveWeatherStationData(){
        if(weatherStationPackers !=null && weatherStationPackers.size()>0) {
            AbstractDataPacker<WeatherStationStatusData> p = null;
            // The loop walks a copy of the list, so adds and removes during the run do not disturb
            // it, and a packer removed mid-run may still be saved this once. Each packer is packed
            // and saved on its own, so a failure is logged and the remaining packers still run.
            for (Iterator<AbstractDataPacker<WeatherStationStatusData>> it = new ArrayList<>(weatherStationPackers).iterator(); it.hasNext(); ) {
                p = it.next();
                try {
                    weatherStationStatusDataService.save(p.packageData());
                } catch (DataExchangeException e) {
                    log.error("包装气象站数据时出错", e);
                } catch (IllegalAccessException e) {
                    log.error("包装气象站数据时出错", e);
                }catch (Exception e){
                    log.error("包装气象站数据,并存储时出错", e);
                }
            }
        }
    }

    @Scheduled(fixedRate = 60 * 1000)
    public void saveWindTowerData(){
        if(windTowerPackers !=null && windTowerPackers.size()>0) {
            AbstractDataPacker<WindTowerStatusData> p = null;
            // Same per-packer pattern as the weather station save: it walks a copy of the list,
            // and each failure is logged without stopping the others.
            for (Iterator<AbstractDataPacker<WindTowerStatusData>> it = new ArrayList<>(windTowerPackers).iterator(); it.hasNext(); ) {
                p = it.next();
                try {
                    windTowerStatusDataService.save(p.packageData());
                } catch (DataExchangeException e) {
                    log.error("包装测风塔数据时出错", e);
                } catch (IllegalAccessException e) {
                    log.error("包装测风塔数据时出错", e);
                }catch (Exception e){
                    log.error("包装测风塔数据,并存储时出错", e);
                }
            }
        }
    }

    //计算孔段理论累加
    public BigDecimal getTheoreticalPowerByHubSpeedInHoleStation(){

        //孔端需要使用
        BigDecimal holePower = BigDecimal.ZERO;
        // Packs every turbine afresh and adds up each turbine's hub speed theoretical power. A
        // turbine adds nothing when its packing or calculation fails, or when its power value is
        // null and add throws. For example, turbines at 1.5 and 2.0 plus a third that fails give
        // 3.5, and with no packers the result is zero. This method calls no save service.
        if(windTurbinePackers !=null && windTurbinePackers.size()>0) {
            AbstractDataPacker<WindTurbineStatusData> p = null;
            WindTurbineStatusData windTurbineStatusData = null;
            for (Iterator<AbstractDataPacker<WindTurbineStatusData>> it = new ArrayList<>(windTurbinePackers).iterator(); it.hasNext(); ) {
                p = it.next();
                try {
                    windTurbineStatusData = p.packageData();
                } catch (Exception e) {
                    log.error("包装风机数据时出错", e);
                    continue;
                }
                try {
                    windTurbineStatusData = TheoreticalPowerByHubSpeedCalculateFactory.getInstance().calculate(windTurbineStatusData);
                    //孔端理论功率累加
                    holePower = holePower.add(windTurbineStatusData.getTheoreticalPowerByHubSpeed());
                } catch (Exception e) {
                    log.error("计算风机机头风速法理论功率出错", e);
                }
            }
        }
        return holePower;
    }

    @Scheduled(fixedRate = 60 * 1000)
    public void saveWindTurbineData(){
        if(windTurbinePackers !=null && windTurbinePackers.size()>0) {
            DateTime d = DateTime.now();
            List<WindTurbineStatusData> l = new ArrayList<WindTurbineStatusData>();
            AbstractDataPacker<WindTurbineStatusData> p = null;
            WindTurbineStatusData windTurbineStatusData = null;
            for (Iterator<AbstractDataPacker<WindTurbineStatusData>> it = new ArrayList<>(windTurbinePackers).iterator(); it.hasNext(); ) {
                p = it.next();
                try {
                    windTurbineStatusData = p.packageData();
                } catch (Exception e) {
                    log.error("包装风机数据时出错", e);
                    // A turbine whose packing fails is left out of this run's list. continue also
                    // stops the previous turbine's record, still held in windTurbineStatusData,
                    // from being added a second time.
                    continue;
                }
                try {
                    // If the calculation throws, the assignment never happens, so the record
                    // returned by packageData is still added to the list.
                    windTurbineStatusData = TheoreticalPowerByHubSpeedCalculateFactory.getInstance().calculate(windTurbineStatusData);
                } catch (Exception e) {
                    log.error("计算风机机头风速法理论功率出错", e);
                }

                l.add(windTurbineStatusData);
            }
            // One batch save per run, made even when every packer failed and the list is empty.
            windTurbineStatusDataService.save(l);
            // The elapsed time covers packing, calculation and the batch save of all turbines.
            log.info("存储风机数据总耗时："+(DateTime.now().getMillis() - d.getMillis()) + "ms");
        }
    }

    @Scheduled(fixedRate = 60 * 1000)
    public void saveInverterData(){
        if(inverterPackers !=null && inverterPackers.size()>0) {
            DateTime d = DateTime.now();
            List<InverterStatusData> l = new ArrayList<InverterStatusData>();
            AbstractDataPacker<InverterStatusData> p = null;
            for (Iterator<AbstractDataPacker<InverterStatusData>> it = new ArrayList<>(inverterPackers).iterator(); it.hasNext(); ) {
                p = it.next();
                try{
                    // An inverter whose packing fails is only logged and left out, and the rest go
                    // into a single batch save below.
                    l.add(p.packageData());
                }catch (Exception e){
                    log.error("包装逆变器数据,并存储时出错", e);
                }
            }
            // Called even when the list is empty because every packer failed.
            inverterStatusDataService.save(l);
            log.info("存储逆变器数据总耗时："+(DateTime.now().getMillis() - d.getMillis()) + "ms");
        }
    }

    /**
     * Sets the power station packer directly, without the record type check that addPacker does;
     * passing null clears it.
     */
    public void setPowerStationDataPacker(PowerStationDataPacker powerStationDataPacker) {
        this.powerStationDataPacker = powerStationDataPacker;
    }
}
