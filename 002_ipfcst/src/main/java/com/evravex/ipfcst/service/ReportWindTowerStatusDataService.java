/*
 * Builds a wind tower table that puts the wsInst* values from windTowerStatusDataService next to
 * the ws* values from this service's own report rows, one row per time label. The time labels come
 * from powerStationStatusDataService. A DisplayConfig list of codes decides which columns each row
 * carries. The reportWindTowerStatusData method matches each data source to a label by formatting
 * its timestamps to seconds. findByEquipmentNoAndTimeBetweenOrderByTimeAsc first aligns the report
 * rows to a fixed time grid.
 */
package com.evravex.ipfcst.service;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.data.entity.DisplayConfig;
import com.evravex.ipfcst.common.data.entity.ReportWindTowerStatusData;
import com.evravex.ipfcst.common.data.entity.WindTowerStatusData;
import com.evravex.ipfcst.common.data.repository.ReportWindTowerStatusDataRepository;
import com.evravex.ipfcst.common.data.service.BaseService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ReportWindTowerStatusDataService extends BaseService {

    /**
     * Supplies the report rows behind the ws* columns, read through
     * findByEquipmentNoAndTimeBetweenOrderByTimeAsc, and backs getAll.
     */
    private final ReportWindTowerStatusDataRepository reportWindTowerStatusDataRepository;

    /**
     * Used here only for the "times" list, which sets how many rows the table has and in what
     * order.
     */
    private final PowerStationStatusDataService powerStationStatusDataService;

    /**
     * Supplies the rows that fill the wsInst* columns.
     */
    private final WindTowerStatusDataService windTowerStatusDataService;

    /**
     * Holds the comma list of column codes stored under display code "reportWindTowerStatusData".
     */
    private final DisplayConfigService displayConfigService;

    @Autowired
    public ReportWindTowerStatusDataService(ReportWindTowerStatusDataRepository reportWindTowerStatusDataRepository, PowerStationStatusDataService powerStationStatusDataService, WindTowerStatusDataService windTowerStatusDataService, DisplayConfigService displayConfigService) {
        this.reportWindTowerStatusDataRepository = reportWindTowerStatusDataRepository;
        this.powerStationStatusDataService = powerStationStatusDataService;
        this.windTowerStatusDataService = windTowerStatusDataService;
        this.displayConfigService = displayConfigService;
    }

    /**
     * Returns every stored report row, with no equipment, time or grid filter.
     */
    public List<ReportWindTowerStatusData> getAll(){
        return reportWindTowerStatusDataRepository.findAll();
    }

    /**
     * Returns "tableResult" (one map holding only "time" per label) and "resultList" (one map of
     * column values per label), both kept in the same order. Index i of one therefore matches
     * index i of the other. When otherType is anything but "E2", both lists come back empty and no
     * data is read.
     */
    public Map<String,Object> reportWindTowerStatusData(Long startTime, Long endTime, Integer no, String otherType, Long jgTime) throws BusinessException {
        Map<String,Object> map = new HashMap<>();
        // jgTime is passed through unchanged as the step used for the time labels. The same value
        // is used for the grid of both data sources further down, so the labels and the rows use
        // one step size.
        Map<String,Object> rpMap = powerStationStatusDataService.findByTimeBetweenForContrast(new Date(startTime),new Date(endTime),jgTime);
        List<Map<String,Object>> tableResult = new ArrayList<>();
        // The labels are compared as strings against timestamps formatted with sdf below. They
        // must therefore use the "yyyy-MM-dd HH:mm:ss" layout, or every cell ends up blank.
        List<String> times = (List<String>) rpMap.get("times");
        List<Map<String,Object>> resultList = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        //测风塔
        if(otherType.equals("E2")){
            List<WindTowerStatusData> windTowerStatusDataList = windTowerStatusDataService.findByEquipmentNoAndTimeBetweenOrderByTimeAsc(new Date(startTime),new Date(endTime),no,jgTime);
            List<ReportWindTowerStatusData> reportWindTowerStatusDataList = findByEquipmentNoAndTimeBetweenOrderByTimeAsc(new Date(startTime),new Date(endTime),no,jgTime);
            DisplayConfig displayConfig = displayConfigService.findByDisplayCode("reportWindTowerStatusData");
            for (int i = 0; i < times.size(); i++) {
                Map<String,Object> resultMap = new HashMap<>();
                Map<String,Object> dtoMap = new HashMap<>();
                // Codes must match exactly. Split does not trim, so "wsInst10, ws10" yields "
                // ws10", which matches no column, and that column is left out of every row.
                String[] showCode = displayConfig.getShowCode().split(",");
                dtoMap.put("time",times.get(i));
                tableResult.add(dtoMap);
                //实测
                String time = times.get(i);
                // Runs a full scan of the list for each label. When several rows format to the
                // same second, findAny picks any one of them.
                boolean b = windTowerStatusDataList.stream().filter(m -> sdf.format(m.getTime()).equals(time)).findAny().isPresent();
                if (b) {
                    WindTowerStatusData windTowerStatusData = windTowerStatusDataList.stream().filter(o -> sdf.format(o.getTime()).equals(time)).findAny().orElse(null);
                    if (Arrays.asList(showCode).contains("wsInst10")) {
                        // A stored value of -99 is shown as an empty string, while any other value
                        // keeps its number. For example, 7.3 stays 7.3 and -99 becomes "". This
                        // check repeats for each height column below.
                        resultMap.put("wsInst10",windTowerStatusData.getWsInst10().doubleValue() == -99 ? "" : windTowerStatusData.getWsInst10());
                    }
                    if (Arrays.asList(showCode).contains("wsInst30")) {
                        resultMap.put("wsInst30",windTowerStatusData.getWsInst30().doubleValue() == -99 ? "" : windTowerStatusData.getWsInst30());
                    }
                    if (Arrays.asList(showCode).contains("wsInst50")) {
                        resultMap.put("wsInst50",windTowerStatusData.getWsInst50().doubleValue() == -99 ? "" : windTowerStatusData.getWsInst50());
                    }
                    if (Arrays.asList(showCode).contains("wsInst60")) {
                        resultMap.put("wsInst60",windTowerStatusData.getWsInst60().doubleValue() == -99 ? "" : windTowerStatusData.getWsInst60());
                    }
                    if (Arrays.asList(showCode).contains("wsInst70")) {
                        resultMap.put("wsInst70",windTowerStatusData.getWsInst70().doubleValue() == -99 ? "" : windTowerStatusData.getWsInst70());
                    }
                    if (Arrays.asList(showCode).contains("wsInst80")) {
                        resultMap.put("wsInst80",windTowerStatusData.getWsInst80().doubleValue() == -99 ? "" : windTowerStatusData.getWsInst80());
                    }
                    if (Arrays.asList(showCode).contains("wsInst90")) {
                        resultMap.put("wsInst90",windTowerStatusData.getWsInst90().doubleValue() == -99 ? "" : windTowerStatusData.getWsInst90());
                    }
                    if (Arrays.asList(showCode).contains("wsInst100")) {
                        resultMap.put("wsInst100",windTowerStatusData.getWsInst100().doubleValue() == -99 ? "" : windTowerStatusData.getWsInst100());
                    }
                    if (Arrays.asList(showCode).contains("wsInst110")) {
                        resultMap.put("wsInst110",windTowerStatusData.getWsInst110().doubleValue() == -99 ? "" : windTowerStatusData.getWsInst110());
                    }
                    if (Arrays.asList(showCode).contains("wsInst120")) {
                        resultMap.put("wsInst120",windTowerStatusData.getWsInst120().doubleValue() == -99 ? "" : windTowerStatusData.getWsInst120());
                    }
                } else {
                    // When no row has this time, each selected column still gets "". Every map in
                    // resultList therefore has the same keys, whether the data is present or not.
                    if(Arrays.asList(showCode).contains("wsInst10")) {
                        resultMap.put("wsInst10","");
                    }
                    if(Arrays.asList(showCode).contains("wsInst30")) {
                        resultMap.put("wsInst30","");
                    }
                    if(Arrays.asList(showCode).contains("wsInst50")) {
                        resultMap.put("wsInst50","");
                    }
                    if(Arrays.asList(showCode).contains("wsInst60")) {
                        resultMap.put("wsInst60","");
                    }
                    if(Arrays.asList(showCode).contains("wsInst70")) {
                        resultMap.put("wsInst70","");
                    }
                    if(Arrays.asList(showCode).contains("wsInst80")) {
                        resultMap.put("wsInst80","");
                    }
                    if(Arrays.asList(showCode).contains("wsInst90")) {
                        resultMap.put("wsInst90","");
                    }
                    if(Arrays.asList(showCode).contains("wsInst100")) {
                        resultMap.put("wsInst100","");
                    }
                    if(Arrays.asList(showCode).contains("wsInst110")) {
                        resultMap.put("wsInst110","");
                    }
                    if(Arrays.asList(showCode).contains("wsInst120")) {
                        resultMap.put("wsInst120","");
                    }
                }
                // The report list here is already filtered to exact grid times, so only labels
                // that land on the grid can find a report row.
                boolean rb = reportWindTowerStatusDataList.stream().filter(m -> sdf.format(m.getTime()).equals(time)).findAny().isPresent();
                if(rb){
                    ReportWindTowerStatusData reportWindTowerStatusData = reportWindTowerStatusDataList.stream().filter(o -> sdf.format(o.getTime()).equals(time)).findAny().orElse(null);
                    if(Arrays.asList(showCode).contains("ws10")) {
                        // Uses the same -99 to "" rule as the wsInst* columns, applied to the
                        // report values.
                        resultMap.put("ws10",reportWindTowerStatusData.getWs10().doubleValue() == -99 ? "" : reportWindTowerStatusData.getWs10());
                    }
                    if(Arrays.asList(showCode).contains("ws30")) {
                        resultMap.put("ws30",reportWindTowerStatusData.getWs30().doubleValue() == -99 ? "" : reportWindTowerStatusData.getWs30() );
                    }
                    if(Arrays.asList(showCode).contains("ws50")) {
                        resultMap.put("ws50",reportWindTowerStatusData.getWs50().doubleValue() == -99 ? "" : reportWindTowerStatusData.getWs50());
                    }
                    if(Arrays.asList(showCode).contains("ws60")) {
                        resultMap.put("ws60",reportWindTowerStatusData.getWs60().doubleValue() == -99 ? "" : reportWindTowerStatusData.getWs60() );
                    }
                    if(Arrays.asList(showCode).contains("ws70")) {
                        resultMap.put("ws70",reportWindTowerStatusData.getWs70().doubleValue() == -99 ? "" : reportWindTowerStatusData.getWs70() );
                    }
                    if(Arrays.asList(showCode).contains("ws80")) {
                        resultMap.put("ws80",reportWindTowerStatusData.getWs80().doubleValue() == -99 ? "" : reportWindTowerStatusData.getWs80() );
                    }
                    if(Arrays.asList(showCode).contains("ws90")) {
                        resultMap.put("ws90",reportWindTowerStatusData.getWs90().doubleValue() == -99 ? "" : reportWindTowerStatusData.getWs90() );
                    }
                    if(Arrays.asList(showCode).contains("ws100")) {
                        resultMap.put("ws100",reportWindTowerStatusData.getWs100().doubleValue() == -99 ? "" : reportWindTowerStatusData.getWs100() );
                    }
                    if(Arrays.asList(showCode).contains("ws110")) {
                        resultMap.put("ws110",reportWindTowerStatusData.getWs110().doubleValue() == -99 ? "" : reportWindTowerStatusData.getWs110() );
                    }
                    if(Arrays.asList(showCode).contains("ws120")) {
                        resultMap.put("ws120",reportWindTowerStatusData.getWs120().doubleValue() == -99 ? "" : reportWindTowerStatusData.getWs120() );
                    }
                } else {
                    // For a missing report row, every selected ws* key is filled with "", the same
                    // way as the wsInst* block.
                    if(Arrays.asList(showCode).contains("ws10")) {
                        resultMap.put("ws10","");
                    }
                    if(Arrays.asList(showCode).contains("ws30")) {
                        resultMap.put("ws30","");
                    }
                    if(Arrays.asList(showCode).contains("ws50")) {
                        resultMap.put("ws50","");
                    }
                    if(Arrays.asList(showCode).contains("ws60")) {
                        resultMap.put("ws60","");
                    }
                    if(Arrays.asList(showCode).contains("ws70")) {
                        resultMap.put("ws70","");
                    }
                    if(Arrays.asList(showCode).contains("ws80")) {
                        resultMap.put("ws80","");
                    }
                    if(Arrays.asList(showCode).contains("ws90")) {
                        resultMap.put("ws90","");
                    }
                    if(Arrays.asList(showCode).contains("ws100")) {
                        resultMap.put("ws100","");
                    }
                    if(Arrays.asList(showCode).contains("ws110")) {
                        resultMap.put("ws110","");
                    }
                    if(Arrays.asList(showCode).contains("ws120")) {
                        resultMap.put("ws120","");
                    }
                }
                // Appended in label order, which keeps resultList in step with tableResult.
                resultList.add(resultMap);
            }
        }
        map.put("tableResult",tableResult);
        map.put("resultList",resultList);
        return map;
    }

    /**
     * Keeps only the report rows whose time falls exactly on a multiple of timeStep (epoch
     * milliseconds) inside the range. At most one row is kept per grid point, and results are
     * ordered by grid point rather than by repository order. A null timeStep fails when it is
     * unboxed, and a zero timeStep throws ArithmeticException at the modulo.
     */
    public List<ReportWindTowerStatusData> findByEquipmentNoAndTimeBetweenOrderByTimeAsc(Date startTime, Date endTime, Integer no,Long timeStep) {
        List<ReportWindTowerStatusData> resultList = new ArrayList<>();
        List<ReportWindTowerStatusData> list = reportWindTowerStatusDataRepository.findByEquipmentNoAndTimeBetween(no,startTime,endTime);
        long startTimeLong = startTime.getTime();
        long endTimeLong = endTime.getTime();
        // Rounds the start up to the next grid point unless it is already on one. For example, a
        // start of 1000 with a step of 900 gives 1000 - 100 + 900 = 1800.
        if (startTimeLong % timeStep != 0) {
            startTimeLong = startTimeLong - startTimeLong % timeStep + timeStep;
        }
        // The end is exclusive, so a row stamped exactly at endTime is dropped even when the
        // repository query returned it.
        for (long i = startTimeLong; i < endTimeLong; i += timeStep) {
            long finalI = i;
            // Compares milliseconds exactly, so a row that is off the grid by even 1 ms is
            // skipped.
            List<ReportWindTowerStatusData> w = list.stream().filter(t-> t.getTime().getTime() == finalI).collect(Collectors.toList());
            // When several rows share a grid time, only the first one the repository returned is
            // kept.
            if (w.size() > 0) resultList.add(w.get(0));
        }
        return resultList;
    }
}
