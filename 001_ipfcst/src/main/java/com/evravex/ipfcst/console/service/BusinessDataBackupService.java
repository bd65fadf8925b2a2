/*
 * Backs up one day of equipment status records into CSV files, one file per kind of equipment.
 * dataBackup works out a one-day time window, asks ElectricFieldService for the station, and uses
 * the station type to choose between two branches: weather station and inverter data for
 * photovoltaic, or wind tower and wind turbine data for wind. Power station data is added after
 * either branch. Each create...File method reduces its time-sorted list to at most one record per
 * 5-minute mark, turns those records into string rows under a header row, and passes them to
 * createCsvFile. createCsvFile writes them under a dataBackup folder named after the station code
 * and the month.
 */
package com.evravex.ipfcst.console.service;

import cn.hutool.core.text.csv.CsvUtil;
import cn.hutool.core.text.csv.CsvWriter;
import cn.hutool.core.util.CharsetUtil;

import com.evravex.ipfcst.common.core.util.DateTimeUtil;
import com.evravex.ipfcst.common.data.abst.equipmentstatus.AbstractEquipmentStatusData;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.InverterStatusData;
import com.evravex.ipfcst.common.data.entity.PowerStationStatusData;
import com.evravex.ipfcst.common.data.entity.WeatherStationStatusData;
import com.evravex.ipfcst.common.data.entity.WindTowerStatusData;
import com.evravex.ipfcst.common.data.entity.WindTurbineStatusData;
import com.evravex.ipfcst.common.data.repository.InverterStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.PowerStationStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.WeatherStationStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.WindTowerStatusDataRepository;
import com.evravex.ipfcst.common.data.repository.WindTurbineStatusDataRepository;
import com.evravex.ipfcst.fileupload.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class BusinessDataBackupService {

    private static  final Logger log = LoggerFactory.getLogger(BusinessDataBackupService.class);

    /**
     * The repository fields are package-private and not final, and only the constructor at the
     * bottom of the class sets them.
     */
    PowerStationStatusDataRepository powerStationStatusDataRepository;

    WeatherStationStatusDataRepository weatherStationStatusDataRepository;

    WindTowerStatusDataRepository windTowerStatusDataRepository;

    WindTurbineStatusDataRepository windTurbineStatusDataRepository;

    InverterStatusDataRepository inverterStatusDataRepository;

    /**
     * Consulted in dataBackup, and again separately in createCsvFile and saveFile, so each of
     * those paths fetches the station on its own.
     */
    ElectricFieldService electricFieldService;


    /**
     * Takes no arguments and returns nothing. The window and station are computed once here and
     * passed down, except that createCsvFile derives its folder month from a second
     * getMillisecondsSubDay call.
     */
    public void dataBackup() {
        log.info("-----------------开始执行业务数据备份任务----------------------");

        //startTime endTime值是根据当前时间减1天的一天内的时间

        long currentDate = DateTimeUtil.getMillisecondsSubDay();
        // If T is the value returned above, the window starts exactly 86,400,000 ms (24 h) before
        // T.
        long startTime = currentDate - 24 * 60 * 60 * 1000;
        // Stopping 1,000 ms short of T gives the window [T - 86,400,000, T - 1,000], so a record
        // stamped exactly at T falls outside this run's window.
        long endTime = currentDate - 1000;
        // This day-level pattern is used only in file names; the folder name in createCsvFile uses
        // a separate month-level pattern. The formatter is created per run, so no SimpleDateFormat
        // instance is shared between runs.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        // Its station code prefixes every file name, and its type enum chooses the branch below:
        // code 1 takes the photovoltaic branch, and any other code takes the wind branch.
        ElectricField electricField = electricFieldService.getElectricField();
        // 电站类型（1、光伏，2、风电）
        if (electricField.getElectricFieldTypeEnum().getCode() == 1) {
            List<WeatherStationStatusData> weatherStationStatusDataList = weatherStationStatusDataRepository.findByTimeBetween(new Date(startTime), new Date(endTime));
            // Keeps only weather records whose isGenerated flag is false. The inverter, wind
            // turbine and power station lists get no such filter.
            List<WeatherStationStatusData> weatherStationStatusDataCollect = weatherStationStatusDataList.stream().filter(w -> w.getIsGenerated().equals(false)).collect(Collectors.toList());
            // Sorts by timestamp, ascending. List.sort is stable, so records with the same
            // timestamp keep the repository's order, and that order decides which one the 5-minute
            // pass picks.
            weatherStationStatusDataCollect.sort(Comparator.comparing(AbstractEquipmentStatusData::getTime));
            createWeatherStationFile(startTime, endTime, electricField, simpleDateFormat, weatherStationStatusDataCollect);

            // Inverter data is sorted, but unlike the weather list it is not filtered on
            // isGenerated.
            List<InverterStatusData> inverterStatusDataList = inverterStatusDataRepository.findByTimeBetween(new Date(startTime), new Date(endTime));
            inverterStatusDataList.sort(Comparator.comparing(AbstractEquipmentStatusData::getTime));
            createInverterStatusDataFile(startTime, endTime, electricField, simpleDateFormat, inverterStatusDataList);

        } else {
            // Mirrors the photovoltaic branch: wind tower data is filtered on isGenerated, and
            // wind turbine data below is not.
            List<WindTowerStatusData> windTowerStatusDataList = windTowerStatusDataRepository.findByTimeBetween(new Date(startTime), new Date(endTime));
            List<WindTowerStatusData> windTowerStatusDataCollect = windTowerStatusDataList.stream().filter(w -> w.getIsGenerated().equals(false)).collect(Collectors.toList());
            windTowerStatusDataCollect.sort(Comparator.comparing(AbstractEquipmentStatusData::getTime));
            createWindTowerStatusFile(startTime, endTime, electricField, simpleDateFormat, windTowerStatusDataCollect);

            List<WindTurbineStatusData> windTurbineStatusDataList = windTurbineStatusDataRepository.findByTimeBetween(new Date(startTime), new Date(endTime));
            windTurbineStatusDataList.sort(Comparator.comparing(AbstractEquipmentStatusData::getTime));
            createWindTurbineStatusFile(startTime, endTime, electricField, simpleDateFormat, windTurbineStatusDataList);
        }
        // Runs after either branch, so every run writes a power station file whatever the station
        // type.
        List<PowerStationStatusData> powerStationStatusDataList = powerStationStatusDataRepository.findByTimeBetween(new Date(startTime), new Date(endTime));
        powerStationStatusDataList.sort(Comparator.comparing(AbstractEquipmentStatusData::getTime));
        createPowerStationStatusFile(startTime, endTime, electricField, simpleDateFormat, powerStationStatusDataList);
    }

    //生成气象站的数据
    public void createWeatherStationFile(Long startTime, Long endTime, ElectricField electricField, SimpleDateFormat simpleDateFormat,List<WeatherStationStatusData> weatherStationStatusDataCollect){

        // Collects at most one record per 5-minute mark, in mark order.
        List<WeatherStationStatusData> wFilter = new ArrayList<>();
        // Steps through startTime, startTime + 300,000, and so on while the step is at most
        // endTime. With dataBackup's window, endTime - startTime = 86,399,000 ms. Then 287 ×
        // 300,000 = 86,100,000 fits and 288 × 300,000 = 86,400,000 does not, so k runs from 0 to
        // 287 and the file has at most 288 data rows. Each step rescans the whole list, so the
        // work grows as 288 × list size.
        for (long stepTime = startTime; stepTime <= endTime; stepTime += 5 * 60 * 1000) {
            // Copied into an effectively final local so the lambda can capture the current step.
            long finalTime = stepTime;
            // The match is exact to the millisecond: a record stamped 1 ms after a mark, or
            // anywhere between marks, is never picked.
            List<WeatherStationStatusData> ws = weatherStationStatusDataCollect.stream()
                    .filter(p -> p.getTime().getTime() == finalTime)
                    .collect(Collectors.toList());

            // An empty result means no record at that mark; the mark is skipped rather than
            // written as a blank row.
            if (ws != null && ws.size() > 0) {
                // Takes only the first match. Because the list is sorted stably by time, the
                // earliest-listed of several records at the same mark wins.
                wFilter.add(ws.get(0));
            }
        }
        // The name takes the form <stationCode>-<yyyyMMdd of startTime>-weatherStation.csv.
        // createCsvFile uses only this name and chooses the folder itself.
        String fileName = electricField.getStationCode() + "-" + simpleDateFormat.format(startTime) + "-weatherStation.csv";
        // Header row of 18 names. The per-record array below must keep the same order, position by
        // position.
        String[] listName = {"time", "status", "equipmentNo", "globalR", "directR", "diffuseR", "obliqueR", "airT", "p", "rh", "cellT", "ws", "wd", "hourDA", "globalRDA", "directRDA", "diffuseRDA", "obliqueRDA"};
        List<String[]> result = new ArrayList<>();
        result.add(listName);
        for (WeatherStationStatusData w : wFilter
        ) {
            // String.valueOf writes a null field as the text "null" rather than an empty cell. The
            // time column gets the text form of the timestamp object, not the millisecond number
            // used for matching.
            String[] listValue = {String.valueOf(w.getTime()), String.valueOf(w.getStatus()), String.valueOf(w.getEquipmentNo()),
                    String.valueOf(w.getGlobalR()), String.valueOf(w.getDirectR()), String.valueOf(w.getDiffuseR()), String.valueOf(w.getObliqueR()),
                    String.valueOf(w.getAirT()), String.valueOf(w.getP()), String.valueOf(w.getRh()),
                    String.valueOf(w.getCellT()), String.valueOf(w.getWs()), String.valueOf(w.getWd()),
                    String.valueOf(w.getHourDA()), String.valueOf(w.getGlobalRDA()), String.valueOf(w.getDirectRDA()),
                    String.valueOf(w.getDiffuseRDA()), String.valueOf(w.getObliqueRDA())};
            result.add(listValue);
        }
        // When no record matched any mark, the list still holds the header, so the file is written
        // with the header alone.
        createCsvFile(result, fileName);
    }

    /**
     * Same 5-minute reduction and write path as the weather file, with five columns and an
     * unfiltered list.
     */
    public void createInverterStatusDataFile(Long startTime, Long endTime, ElectricField electricField, SimpleDateFormat simpleDateFormat,List<InverterStatusData> inverterStatusDataList){
        List<InverterStatusData> iFilter = new ArrayList<>();
        //按5分钟步长过滤，取每个时刻的第一条数据放入集合中
        for (long stepTime = startTime; stepTime <= endTime; stepTime += 5 * 60 * 1000) {
            long finalTime = stepTime;
            List<InverterStatusData> is = inverterStatusDataList.stream()
                    .filter(p -> p.getTime().getTime() == finalTime)
                    .collect(Collectors.toList());
            if (is != null && is.size() > 0) {
                iFilter.add(is.get(0));
            }
        }

        //生成逆变器的数据
        String iFileName = electricField.getStationCode() + "-" + simpleDateFormat.format(startTime) + "-inverterStatus.csv";
        // Five columns, matched position by position by the row array built per record.
        String[] iListName = {"time", "status", "equipmentNo", "activePower", "reactivePower"};
        List<String[]> result = new ArrayList<>();
        result.add(iListName);
        for (InverterStatusData i : iFilter
        ) {
            String[] listValue = {String.valueOf(i.getTime()), String.valueOf(i.getStatus()), String.valueOf(i.getEquipmentNo()), String.valueOf(i.getActivePower()), String.valueOf(i.getReactivePower())};
            result.add(listValue);
        }
        createCsvFile(result, iFileName);
    }

    /**
     * Wind tower version of the same routine; dataBackup has already filtered and sorted the list
     * it receives.
     */
    public void createWindTowerStatusFile(Long startTime, Long endTime, ElectricField electricField, SimpleDateFormat simpleDateFormat,List<WindTowerStatusData> windTowerStatusDataCollect){
        List<WindTowerStatusData> wFilter = new ArrayList<>();
        for (long stepTime = startTime; stepTime <= endTime; stepTime += 5 * 60 * 1000) {
            long finalTime = stepTime;
            List<WindTowerStatusData> wind = windTowerStatusDataCollect.stream()
                    .filter(p -> p.getTime().getTime() == finalTime)
                    .collect(Collectors.toList());

            if (wind != null && wind.size() > 0) {
                wFilter.add(wind.get(0));
            }
        }
        String fileName = electricField.getStationCode() + "-"  + simpleDateFormat.format(startTime) + "-windTowerStatus.csv";
        // 29 columns, with a speed/direction pair for each height and for hub height. The value
        // array below follows the same order, so adding a height means editing both arrays in
        // step.
        String[] listName = {"time","status" , "equipmentNo", "tInst", "rhInst", "paInst", "wsInst10", "wdInst10",
                "wsInst30", "wdInst30", "wsInst50", "wdInst50", "wsInst60", "wdInst60", "wsInst70", "wdInst70",
                "wsInst80", "wdInst80", "wsInst90", "wdInst90", "wsInst100", "wdInst100", "wsInst110","wdInst110", "wsInst120", "wdInst120",
                "wsInstHubHeight", "wdInstHubHeight", "airDensity"};
        List<String[]> result = new ArrayList<>();
        result.add(listName);
        for (WindTowerStatusData w : wFilter
        ) {
            String[] listValue = {String.valueOf(w.getTime()), String.valueOf(w.getStatus()), String.valueOf(w.getEquipmentNo()), String.valueOf(w.getTInst()),
                    String.valueOf(w.getRhInst()), String.valueOf(w.getPaInst()), String.valueOf(w.getWsInst10()), String.valueOf(w.getWdInst10()), String.valueOf(w.getWsInst30()),
                    String.valueOf(w.getWdInst30()), String.valueOf(w.getWsInst50()), String.valueOf(w.getWdInst50()), String.valueOf(w.getWsInst60()), String.valueOf(w.getWdInst60()),
                    String.valueOf(w.getWsInst70()), String.valueOf(w.getWdInst70()), String.valueOf(w.getWsInst80()), String.valueOf(w.getWdInst80()), String.valueOf(w.getWsInst90()),
                    String.valueOf(w.getWdInst90()), String.valueOf(w.getWsInst100()), String.valueOf(w.getWdInst100()), String.valueOf(w.getWsInst110()),String.valueOf(w.getWdInst110()), String.valueOf(w.getWsInst120()),
                    String.valueOf(w.getWdInst120()), String.valueOf(w.getWsInstHubHeight()), String.valueOf(w.getWdInstHubHeight()), String.valueOf(w.getAirDensity())};
            result.add(listValue);
        }
        createCsvFile(result, fileName);


    }

    /**
     * Wind turbine version of the same 5-minute reduction, producing nine columns per row.
     */
    public void createWindTurbineStatusFile(Long startTime, Long endTime, ElectricField electricField, SimpleDateFormat simpleDateFormat,List<WindTurbineStatusData> windTurbineStatusDataList){
        List<WindTurbineStatusData> wtFilter = new ArrayList<>();
        //按5分钟步长过滤，取每个时刻的第一条数据放入集合中
        for (long stepTime = startTime; stepTime <= endTime; stepTime += 5 * 60 * 1000) {
            long finalTime = stepTime;
            List<WindTurbineStatusData> is = windTurbineStatusDataList.stream()
                    .filter(p -> p.getTime().getTime() == finalTime)
                    .collect(Collectors.toList());
            if (is != null && is.size() > 0) {
                wtFilter.add(is.get(0));
            }
        }

        //生成风机的数据
        String fileName = electricField.getStationCode()+ "-" +  simpleDateFormat.format(startTime) + "-windTurbineStatus.csv";
        // Nine header names; the value array below fills the same positions.
        String[] listName = {"time", "status", "equipmentNo", "activePower", "reactivePower", "ws", "wd", "t", "cumulativeGeneratedEnergy"};
        List<String[]> result = new ArrayList<>();
        result.add(listName);
        for (WindTurbineStatusData i : wtFilter
        ) {
            String[] listValue = {String.valueOf(i.getTime()), String.valueOf(i.getStatus()), String.valueOf(i.getEquipmentNo()),
                    String.valueOf(i.getActivePower()), String.valueOf(i.getReactivePower()), String.valueOf(i.getWs()),
                    String.valueOf(i.getWd()), String.valueOf(i.getT()), String.valueOf(i.getCumulativeGeneratedEnergy())};
            result.add(listValue);
        }
        createCsvFile(result, fileName);
    }

    /**
     * Power station file with three columns. dataBackup reaches it on every run, whichever branch
     * ran.
     */
    public void createPowerStationStatusFile(Long startTime, Long endTime, ElectricField electricField, SimpleDateFormat simpleDateFormat,List<PowerStationStatusData> powerStationStatusDataList){
        //生成电站的数据
        List<PowerStationStatusData> pFilter = new ArrayList<>();
        //按5分钟步长过滤，取每个时刻的第一条数据放入集合中
        for (long stepTime = startTime; stepTime <= endTime; stepTime += 5 * 60 * 1000) {
            long finalTime = stepTime;
            List<PowerStationStatusData> is = powerStationStatusDataList.stream()
                    .filter(p -> p.getTime().getTime() == finalTime)
                    .collect(Collectors.toList());
            if (is != null && is.size() > 0) {
                pFilter.add(is.get(0));
            }
        }

        String fileName = electricField.getStationCode() + "-" + simpleDateFormat.format(startTime) + "-powerStationStatus.csv";
        String[] listName = {"time", "status", "realValue"};
        List<String[]> result = new ArrayList<>();
        result.add(listName);
        for (PowerStationStatusData p : pFilter
        ) {
            String[] listValue = {String.valueOf(p.getTime()), String.valueOf(p.getStatus()), String.valueOf(p.getRealValue())};
            result.add(listValue);
        }
        createCsvFile(result, fileName);
    }

    /**
     * Writes all rows with Hutool's CsvWriter in UTF-8 to
     * <systemFilePath>/dataBackup/<stationCode>-<yyyyMM>/<name>. The header row is written like
     * any other row.
     */
    public void createCsvFile(List<String[]> result, String fileName){
        try {
            // The folder month comes from this method's own getMillisecondsSubDay reading minus 24
            // h, not from the startTime the caller used for the file name.
            long currentDate = DateTimeUtil.getMillisecondsSubDay();
            long startTime = currentDate - 24 * 60 * 60 * 1000;
            // The File object is used only for getName(), which drops any directory part of
            // fileName.
            File csvFile = new File(fileName);
            ElectricField electricField = electricFieldService.getElectricField();
            // Month-level pattern, so the daily files of one month share one folder.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMM");
            String path = FileUtil.getSystemFilePath() + File.separator + "dataBackup"+File.separator + electricField.getStationCode() +"-" +  simpleDateFormat.format(startTime);
            CsvWriter writer = CsvUtil.getWriter(path + File.separator + csvFile.getName(), CharsetUtil.CHARSET_UTF_8);
            try {
                writer.write(result);
            } finally {
                // Closing in finally releases the file handle even when write throws.
                writer.close();
            }
        }catch (Exception e){
            // Any failure is only printed. dataBackup goes on to the next file and gets no signal
            // that this one failed.
            e.printStackTrace();
        }

    }

    /**
     * Copies an input stream into a file named fileName inside the same month folder that
     * createCsvFile uses, and creates the folder and any missing parents when absent. It closes
     * the caller's stream in every case, so callers must not reuse the stream afterwards.
     */
    private void saveFile(final InputStream inputStream, String fileName) {
        OutputStream os = null;
        try {
            long currentDate = DateTimeUtil.getMillisecondsSubDay();
            // 前一天时间戳
            long startTime = currentDate - 24 * 60 * 60 * 1000;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMM");
            ElectricField electricField = electricFieldService.getElectricField();

            // Follows the same path rule as createCsvFile. The two must stay in step, or files
            // from the two methods land in different folders.
            String path = FileUtil.getSystemFilePath() + File.separator + "dataBackup"+File.separator + electricField.getStationCode() +"-" +  simpleDateFormat.format(startTime);

            int len = 0;
            // 1 KB buffer. read returns -1 at end of stream, and each pass writes only the len
            // bytes actually read.
            byte[] buf = new byte[1024];

            // 2.保存到临时文件,1K的数据缓冲
            // 2.1.保存到服务器的路径

            // 创建目标目录
            File tempFile = new File(path);
            if (!tempFile.exists()) {
                // 目录不存在自动创建目录
                tempFile.mkdirs();
            }

            // 2.2.写到本地
            // 3.创建 FileOutputStream对象,文件路径+名称
            os = new FileOutputStream(tempFile.getPath() + File.separator + fileName);

            // 4.第三步：保存文件
            while ((len = inputStream.read(buf)) != -1) {
                os.write(buf, 0, len);
            }

        } catch (Exception e) {
            // Errors are printed and not rethrown, so the caller gets no sign that the copy
            // failed.
            e.printStackTrace();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                // The passed-in input stream is closed here, along with the output file.
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Constructor injection of all six collaborators. As the only constructor, Spring uses it to
     * supply them.
     */
    public BusinessDataBackupService(PowerStationStatusDataRepository powerStationStatusDataRepository, WeatherStationStatusDataRepository weatherStationStatusDataRepository, WindTowerStatusDataRepository windTowerStatusDataRepository, WindTurbineStatusDataRepository windTurbineStatusDataRepository, InverterStatusDataRepository inverterStatusDataRepository, ElectricFieldService electricFieldService) {
        this.powerStationStatusDataRepository = powerStationStatusDataRepository;
        this.weatherStationStatusDataRepository = weatherStationStatusDataRepository;
        this.windTowerStatusDataRepository = windTowerStatusDataRepository;
        this.windTurbineStatusDataRepository = windTurbineStatusDataRepository;
        this.inverterStatusDataRepository = inverterStatusDataRepository;
        this.electricFieldService = electricFieldService;
    }
}
