/*
 * Produces substitute measurement records for a wind tower or a weather station at a given time
 * from the stored NWP forecast row for that moment. Both methods query NWP rows whose start and
 * end time both equal the value DateMomentUtil.getMomentTime returns for the time with a 15-minute
 * step, and take the first match. The forecast values are copied, random offsets are added to some
 * fields, and the record is flagged as generated with status 1. When no row is found or any
 * exception occurs, the message is logged and the record is returned holding only the fields set
 * so far, so callers get an object rather than null.
 */
package com.evravex.ipfcst.dataexchange.service;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.RandomUtil;

import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.entity.Nwp;
import com.evravex.ipfcst.common.data.entity.WeatherStationStatusData;
import com.evravex.ipfcst.common.data.entity.WindTowerStatusData;
import com.evravex.ipfcst.common.data.repository.NwpRepository;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class GetDataService {
	
	private final static Logger log = LoggerFactory.getLogger(GetDataService.class);

    @Autowired
    NwpRepository nwpRepository;

    /**
    * 获取测风塔补数
    * @param equipmentNo 设备id
    * @param time 时间
    */
    public WindTowerStatusData getWindTowerStatusData(int equipmentNo,Date time){
        // This object is returned on every path, even when empty, so callers cannot use null to
        // detect a failed fill.
        WindTowerStatusData windTowerStatusData=new WindTowerStatusData();
        try{
            // 15 * 60 * 1000L is fifteen minutes in milliseconds. Passing the moment as both
            // bounds means only a row whose preTime equals it exactly is used.
            Long startTime=DateMomentUtil.getMomentTime(time.getTime(),1, 15 * 60 * 1000L);
            List<Nwp> nwpList=nwpRepository.findByPreTimeBetween(startTime,startTime);
            // With several matches only the first row is used; an empty list leads to the warning
            // below.
            if(nwpList.size()>0){
                Nwp nwpData=nwpList.get(0);
                // All reads happen before any setter, so a null NWP field throws here and leaves
                // the record completely empty.
                double ws10=nwpData.getWs10().doubleValue();
                double ws30=nwpData.getWs30().doubleValue();
                double ws50=nwpData.getWs50().doubleValue();
                double ws70=nwpData.getWs70().doubleValue();
                double ws80=nwpData.getWs80().doubleValue();
                double ws90=nwpData.getWs90().doubleValue();
                double ws100=nwpData.getWs100().doubleValue();
                double ws110=nwpData.getWs170().doubleValue();
                double wd10=nwpData.getWd10().doubleValue();
                double wd30=nwpData.getWd30().doubleValue();
                double wd50=nwpData.getWd50().doubleValue();
                double wd70=nwpData.getWd70().doubleValue();
                double wd80=nwpData.getWd80().doubleValue();
                double wd90=nwpData.getWd90().doubleValue();
                double wd100=nwpData.getWd100().doubleValue();
                double wd110=nwpData.getWd170().doubleValue();
                double rh=nwpData.getRh().doubleValue();
                double t=nwpData.getT().doubleValue();
                double p=nwpData.getPressure().doubleValue();
                // One speed offset, from 0 up to 3 with two decimals, is shared by every height,
                // e.g. ws10 = 5.2 and an offset of 1.37 give 6.57.
                double valueWs= RandomUtil.randomDouble(0, 3, 2, RoundingMode.HALF_UP);
                // The direction offset lies between 40 and 60 and the sum is wrapped at 360. For
                // example, 330 plus 45 gives 15.
                double valueWd=RandomUtil.randomDouble(40,60,2, RoundingMode.HALF_UP);
                // new BigDecimal(double) keeps the full binary expansion of each value, so these
                // fields are not rounded to two decimals.
                windTowerStatusData.setTInst(new BigDecimal(t));
                windTowerStatusData.setRhInst(new BigDecimal(rh));
                windTowerStatusData.setPaInst(new BigDecimal(p));
                windTowerStatusData.setWsInst10(new BigDecimal(ws10+valueWs));
                windTowerStatusData.setWdInst10(new BigDecimal((wd10+valueWd)%360));
                windTowerStatusData.setWsInst30(new BigDecimal(ws30+valueWs));
                windTowerStatusData.setWdInst30(new BigDecimal((wd30+valueWd)%360));
                windTowerStatusData.setWsInst50(new BigDecimal(ws50+valueWs));
                windTowerStatusData.setWdInst50(new BigDecimal((wd50+valueWd)%360));
                windTowerStatusData.setWsInst70(new BigDecimal(ws70+valueWs));
                windTowerStatusData.setWdInst70(new BigDecimal((wd70+valueWd)%360));
                windTowerStatusData.setWsInst80(new BigDecimal(ws80+valueWs));
                windTowerStatusData.setWdInst80(new BigDecimal((wd80+valueWd)%360));
                windTowerStatusData.setWsInst90(new BigDecimal(ws90+valueWs));
                windTowerStatusData.setWdInst90(new BigDecimal((wd90+valueWd)%360));
                windTowerStatusData.setWsInst100(new BigDecimal(ws100+valueWs));
                windTowerStatusData.setWdInst100(new BigDecimal((wd100+valueWd)%360));
                windTowerStatusData.setWsInst110(new BigDecimal(ws110+valueWs));
                windTowerStatusData.setWdInst110(new BigDecimal((wd110+valueWd)%360));
                // The hub-height fields copy the 70 m speed and direction.
                windTowerStatusData.setWsInstHubHeight(new BigDecimal(ws70+valueWs));
                windTowerStatusData.setWdInstHubHeight(new BigDecimal((wd70+valueWd)%360));
                windTowerStatusData.setEquipmentNo(equipmentNo);
                windTowerStatusData.setStatus(1);
                windTowerStatusData.setTime(time);
                // The generated flag and status 1 are set only on success, which tells a filled
                // record apart from an empty one.
                windTowerStatusData.setIsGenerated(true);
            }
            else {
            	log.warn("当前数据库内没有"+startTime+"的NWP数据，未能生成合理的测风塔数据");
            }
        }
        catch (Exception e){
            log.error("测风塔补数失败，设备id："+equipmentNo+"，时间："+time,e);
        }
        return windTowerStatusData;
    }

    /**
    *获取环境监测仪的补数
    * @param equipmentNo 设备id
    * @param time 时间
    */
    public WeatherStationStatusData getWeatherStationStatusData(int equipmentNo, Date time){
        WeatherStationStatusData weatherStationStatusData=new WeatherStationStatusData();
        try{
            Long startTime=DateMomentUtil.getMomentTime(time.getTime(),1, 15 * 60 * 1000L);
            List<Nwp> nwpList=nwpRepository.findByPreTimeBetween(startTime,startTime);
            if(nwpList.size()>0){
                Nwp nwpData=nwpList.get(0);
                RandomUtil.randomDouble(0, 5, 2, RoundingMode.HALF_UP);
                // This offset, from 0 up to 50 with two decimals, is added to the NWP short-wave
                // radiation for the oblique value, and the sum is rounded to two places, e.g.
                // 600.00 + 23.45 gives 623.45.
                double rRandomValue=RandomUtil.randomDouble(0,50,2, RoundingMode.HALF_UP);
                // These values are set straight from the NWP getters without conversion, and the
                // cell temperature below reuses the air temperature.
                weatherStationStatusData.setGlobalR(nwpData.getSwr());
                weatherStationStatusData.setDirectR(nwpData.getDirectRadiation());
                weatherStationStatusData.setDiffuseR(nwpData.getDiffuseRadiation());
                weatherStationStatusData.setObliqueR(new BigDecimal(rRandomValue).add(nwpData.getSwr()).setScale(2,RoundingMode.HALF_UP));
                weatherStationStatusData.setAirT(nwpData.getT());
                weatherStationStatusData.setP(nwpData.getPressure());
                weatherStationStatusData.setRh(nwpData.getRh());
                weatherStationStatusData.setCellT(nwpData.getT());
                weatherStationStatusData.setWs(nwpData.getWs10());
                weatherStationStatusData.setWd(nwpData.getWd10());
                // The hour of day in 24-hour HH format minus 7, e.g. 13:00 gives 6 and 03:00 gives
                // -4.
                weatherStationStatusData.setHourDA(new BigDecimal(Integer.parseInt(DateUtil.format(time, "HH"))-7));
                weatherStationStatusData.setEquipmentNo(equipmentNo);
                weatherStationStatusData.setStatus(1);
                weatherStationStatusData.setTime(time);
                weatherStationStatusData.setIsGenerated(true);
            }
            else{
            	log.warn("当前数据库内没有"+startTime+"的NWP数据，未能生成合理的环境检测仪数据");
            }
        }
        catch (Exception e){
        	log.error("环境监测仪补数失败，设备id："+equipmentNo+"，时间："+time,e);
        }
        return weatherStationStatusData;
    }
}
