/*
 * Serves a real-time comparison query for a power station and exports the result either as a CSV
 * download or as an .xls file with an embedded chart image. Every endpoint gets its data from
 * RealTimeComprehensiveContrastService.realTimeComprehensiveContrast, a map with two row lists,
 * "tableResult" and "resultList", that are read at the same index, plus a "displayKyLl" flag. The
 * electric field type picks the display configuration that lists the columns: code 1 uses the
 * radiation set and any other code uses the wind speed set. The configured comma-separated codes
 * fix the column order. The image export writes a workbook into a server report folder and returns
 * only its name, and downLoadFile later streams a file from that same folder and deletes it after
 * sending, once the canonical path passes a check.
 */
package com.evravex.ipfcst.controller;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.entity.DisplayConfig;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.repository.SysParameterRepository;
import com.evravex.ipfcst.service.DisplayConfigService;
import com.evravex.ipfcst.service.ElectricFieldService;
import com.evravex.ipfcst.service.ForecastPowerShortTermService;
import com.evravex.ipfcst.service.ForecastPowerUltraShortTermService;
import com.evravex.ipfcst.service.NwpService;
import com.evravex.ipfcst.service.PowerStationStatusDataService;
import com.evravex.ipfcst.service.RealTimeComprehensiveContrastService;
import com.evravex.ipfcst.service.WeatherStationStatusDataService;
import com.evravex.ipfcst.service.WindTowerStatusDataService;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RestController;

import java.util.Base64;

/**
 * 实时综合对比查询
 */
@RestController
public class RealTimeComprehensiveContrastController {

    private static final Logger log = LoggerFactory.getLogger(RealTimeComprehensiveContrastController.class);

    private final PowerStationStatusDataService powerStationStatusDataService;
    private final WeatherStationStatusDataService weatherStationStatusDataService;
    private final WindTowerStatusDataService windTowerStatusDataService;
    private final DisplayConfigService displayConfigService;
    private final SysParameterRepository sysParameterRepository;
    private final ForecastPowerShortTermService forecastPowerShortTermService;
    private final ForecastPowerUltraShortTermService forecastPowerUltraShortTermService;
    private final NwpService nwpService;
    private final RealTimeComprehensiveContrastService realTimeComprehensiveContrastService;
    private final ElectricFieldService electricFieldService;

    /**
     * Spring supplies every dependency through this constructor. Each one is assigned by name, so
     * the parameter order has no effect on which field gets which service, even though it lists
     * the ultra-short-term forecast service before the short-term one.
     */
    @Autowired
    public RealTimeComprehensiveContrastController(PowerStationStatusDataService powerStationStatusDataService,
                                                   WeatherStationStatusDataService weatherStationStatusDataService,
                                                   WindTowerStatusDataService windTowerStatusDataService,
                                                   DisplayConfigService displayConfigService,
                                                   SysParameterRepository sysParameterRepository,
                                                   ForecastPowerUltraShortTermService forecastPowerUltraShortTermService,
                                                   ForecastPowerShortTermService forecastPowerShortTermService,
                                                   NwpService nwpService,
                                                   RealTimeComprehensiveContrastService realTimeComprehensiveContrastService,
                                                   ElectricFieldService electricFieldService) {
        this.powerStationStatusDataService = powerStationStatusDataService;
        this.weatherStationStatusDataService = weatherStationStatusDataService;
        this.windTowerStatusDataService = windTowerStatusDataService;
        this.displayConfigService = displayConfigService;
        this.sysParameterRepository = sysParameterRepository;
        this.forecastPowerShortTermService = forecastPowerShortTermService;
        this.forecastPowerUltraShortTermService = forecastPowerUltraShortTermService;
        this.nwpService = nwpService;
        this.realTimeComprehensiveContrastService = realTimeComprehensiveContrastService;
        this.electricFieldService = electricFieldService;
    }

    /**
     * Returns the service's comparison map unchanged inside a success wrapper. All five values
     * come from path segments. The export endpoints format startTime and endTime as dates from
     * epoch milliseconds, while no, otherType and jgTime are only passed through.
     */
    @GetMapping("realTimeComprehensiveContrast/{startTime}/{endTime}/{no}/{otherType}/{jgTime}")
    public ResponseVO realTimeComprehensiveQueryForcharts(@PathVariable("startTime") Long startTime,
                                                      @PathVariable("endTime") Long endTime,
                                                      @PathVariable("no") Integer no,
                                                      @PathVariable("otherType") String otherType,
                                                      @PathVariable("jgTime") Long jgTime) throws Exception {
        return ResponseVO.success(realTimeComprehensiveContrastService.realTimeComprehensiveContrast(startTime,endTime,no,otherType,jgTime));
    }



    /**
     * Builds the same comparison as realTimeComprehensiveQueryForcharts and streams it as a CSV
     * attachment. The columns are 时间 followed by the configured codes in their configured order.
     * Codes the switch doesn't know are skipped in both the header and the rows, so the columns
     * stay aligned. Example: show code "realValue,rDq" with displayKyLl "1" gives seven columns:
     * time, actual, available, theoretical, the two reference powers, then 实时短期.
     */
    @GetMapping("realTimeComprehensiveContrastExport/{startTime}/{endTime}/{no}/{otherType}/{jgTime}")
    public ResponseVO export(@PathVariable("startTime") Long startTime,
                                @PathVariable("endTime") Long endTime,
                                @PathVariable("no") Integer no,
                                @PathVariable("otherType") String otherType,
                                @PathVariable("jgTime") Long jgTime,
                                HttpServletResponse response) throws Exception {
        // The map is fetched before the try, so a failure in the service propagates as-is rather
        // than being logged and wrapped by the catch below.
        Map<String, Object> map = realTimeComprehensiveContrastService.realTimeComprehensiveContrast(startTime,endTime,no,otherType,jgTime);
        // Declared outside the try so that the finally block can close it even when building or
        // writing fails.
        BufferedOutputStream bos = null;
        try{
            StringBuilder templateContent = new StringBuilder();
            response.setCharacterEncoding("UTF-8");
            ElectricField electricField = electricFieldService.get();
            DisplayConfig displayConfig = null;
            // Code 1 selects the radiation columns of rtWeatherStationInfos. Every other type code
            // falls to the wind tower branch.
            if(electricField.getElectricFieldTypeEnum().getCode()==1){
                displayConfig = displayConfigService.findByDisplayCode("rtWeatherStationInfos");
                String showCode = displayConfig.getShowCode();
                // showCode is a comma-separated list of column codes, and its order is the column
                // order. A null display config or showCode throws here and is logged and wrapped
                // by the catch below.
                String[] split = showCode.split(",");
                // Every header cell is quoted and followed by a comma, so each line ends with a
                // trailing separator. The data rows follow the same pattern.
                String header = "\"时间\",";
                // Only the string "1" adds four more columns right after actual power. The flag is
                // read only inside the realValue case, so a missing key throws only when a
                // realValue column is configured.
                String displayKyLl = (String) map.get("displayKyLl");
                for (int i = 0; i < split.length; i++) {
                    switch (split[i]){
                        case "realValue":header += "\"实际功率\",";if(displayKyLl.equals("1")){header += "\"可用功率\",\"理论功率\",\"参照功率（样板机）\",\"参照功率（测风、测光）\",";}break;
                        case "rDq":header += "\"实时短期\",";break;
                        case "rCdq":header += "\"实时超短期\",";break;
                        case "globalR":header += "\"总辐射\",";break;
                        case "directR":header += "\"直辐射\",";break;
                        case "diffuseR":header += "\"散辐射\",";break;
                        case "obliqueR":header += "\"斜辐射\",";break;
                        case "directRadiation":header += "\"nwp直辐射\",";break;
                        case "diffuseRadiation":header += "\"nwp散辐射\",";break;
                        case "swr":header += "\"nwp总辐射\",";break;
                    }
                }

                header += "\r\n";
                // Power and forecast values are read from tableResult, and measured or NWP values
                // from resultList, both at row index i. The row count follows tableResult, so
                // resultList must hold at least as many rows whenever any of its columns is
                // configured.
                List<Map<String,Float>> tableResult = (List) map.get("tableResult");
                List<Map<String,Float>> resultList = (List) map.get("resultList");
                templateContent.append(header);
                for (int i = 0; i < tableResult.size(); i++) {
                    StringBuilder content = new StringBuilder();
                    // Values are joined by string concatenation, so a missing key or a null value
                    // becomes the text null in that cell, and Float values print in Float.toString
                    // form.
                    content.append(tableResult.get(i).get("time") + ",");
                    for (int n = 0; n < split.length; n++) {
                        switch (split[n]){
                            // The four extra values here must match the four extra header cells
                            // added for realValue, in the same order, or later columns shift under
                            // the wrong headings.
                            case "realValue":content.append(tableResult.get(i).get("realValue") + ",");if(displayKyLl.equals("1")){content.append(tableResult.get(i).get("ableValue") + ",");content.append(tableResult.get(i).get("theoryValue") + ",");content.append(tableResult.get(i).get("referencePowerBySample") + ",");content.append(tableResult.get(i).get("referencePowerByMeasuring") + ",");}break;
                            case "rDq":content.append(tableResult.get(i).get("rDq") + ",");break;
                            case "rCdq":content.append(tableResult.get(i).get("rCdq") + ",");break;
                            case "globalR":content.append(resultList.get(i).get("globalR") + ",");break;
                            case "directR":content.append(resultList.get(i).get("directR") + ",");break;
                            case "diffuseR":content.append(resultList.get(i).get("diffuseR") + ",");break;
                            case "obliqueR":content.append(resultList.get(i).get("obliqueR") + ",");break;
                            case "directRadiation":content.append(resultList.get(i).get("directRadiation") + ",");break;
                            case "diffuseRadiation":content.append(resultList.get(i).get("diffuseRadiation") + ",");break;
                            case "swr":content.append(resultList.get(i).get("swr") + ",");break;
                        }
                    }
                    content.append("\r\n");
                    templateContent.append(content.toString());
                }
            }else{
                // Same layout as the radiation branch, but the columns are measured tower wind
                // speeds at fixed heights plus hub height, and NWP wind speeds, all read from
                // resultList.
                displayConfig = displayConfigService.findByDisplayCode("rtWindTowerInfos");
                String showCode = displayConfig.getShowCode();
                String[] split = showCode.split(",");
                String header = "\"时间\",";
                String displayKyLl = (String) map.get("displayKyLl");
                for (int i = 0; i < split.length; i++) {
                    switch (split[i]){
                        case "realValue":header += "\"实际功率\",";if(displayKyLl.equals("1")){header += "\"可用功率\",\"理论功率\",\"参照功率（样板机）\",\"参照功率（测风、测光）\",";}break;
                        case "wsInst10":header += "\"10米风速\",";break;
                        case "wsInst30":header += "\"30米风速\",";break;
                        case "wsInst50":header += "\"50米风速\",";break;
                        case "wsInst60":header += "\"60米风速\",";break;
                        case "wsInst70":header += "\"70米风速\",";break;
                        case "wsInst80":header += "\"80米风速\",";break;
                        case "wsInst90":header += "\"90米风速\",";break;
                        case "wsInst100":header += "\"100米风速\",";break;
                        case "wsInst110":header += "\"110米风速\",";break;
                        case "wsInst120":header += "\"120米风速\",";break;
                        case "wsInstHubHeight":header += "\"轮毂风速\",";break;
                        case "ws10":header += "\"nwp10米风速\",";break;
                        case "ws30":header += "\"nwp30米风速\",";break;
                        case "ws50":header += "\"nwp50米风速\",";break;
                        case "ws70":header += "\"nwp70米风速\",";break;
                        case "ws80":header += "\"nwp80米风速\",";break;
                        case "ws90":header += "\"nwp90米风速\",";break;
                        case "ws100":header += "\"nwp100米风速\",";break;
                        case "ws170":header += "\"nwp170米风速\",";break;
                        case "rDq":header += "\"实时短期\",";break;
                        case "rCdq":header += "\"实时超短期\",";break;
                    }
                }
                header += "\r\n";
                // As in the radiation branch, tableResult sets the row count and resultList is
                // read at the same index.
                List<Map<String,Float>> tableResult = (List) map.get("tableResult");
                List<Map<String,Float>> resultList = (List) map.get("resultList");
                templateContent.append(header);
                for (int i = 0; i < tableResult.size(); i++) {
                    StringBuilder content = new StringBuilder();
                    content.append(tableResult.get(i).get("time") + ",");
                    for (int n = 0; n < split.length; n++) {
                        switch (split[n]){
                            case "realValue":content.append(tableResult.get(i).get("realValue") + ",");if(displayKyLl.equals("1")){content.append(tableResult.get(i).get("ableValue") + ",");content.append(tableResult.get(i).get("theoryValue") + ",");content.append(tableResult.get(i).get("referencePowerBySample") + ",");content.append(tableResult.get(i).get("referencePowerByMeasuring") + ",");}break;
                            case "wsInst10":content.append(resultList.get(i).get("wsInst10") + ",");break;
                            case "wsInst30":content.append(resultList.get(i).get("wsInst30") + ",");break;
                            case "wsInst50":content.append(resultList.get(i).get("wsInst50") + ",");break;
                            case "wsInst60":content.append(resultList.get(i).get("wsInst60") + ",");break;
                            case "wsInst70":content.append(resultList.get(i).get("wsInst70") + ",");break;
                            case "wsInst80":content.append(resultList.get(i).get("wsInst80") + ",");break;
                            case "wsInst90":content.append(resultList.get(i).get("wsInst90") + ",");break;
                            case "wsInst100":content.append(resultList.get(i).get("wsInst100") + ",");break;
                            case "wsInst110":content.append(resultList.get(i).get("wsInst110") + ",");break;
                            case "wsInst120":content.append(resultList.get(i).get("wsInst120") + ",");break;
                            case "wsInstHubHeight":content.append(resultList.get(i).get("wsInstHubHeight") + ",");break;
                            case "ws10":content.append(resultList.get(i).get("ws10") + ",");break;
                            case "ws30":content.append(resultList.get(i).get("ws30") + ",");break;
                            case "ws50":content.append(resultList.get(i).get("ws50") + ",");break;
                            case "ws70":content.append(resultList.get(i).get("ws70") + ",");break;
                            case "ws80":content.append(resultList.get(i).get("ws80") + ",");break;
                            case "ws90":content.append(resultList.get(i).get("ws90") + ",");break;
                            case "ws100":content.append(resultList.get(i).get("ws100") + ",");break;
                            case "ws170":content.append(resultList.get(i).get("ws170") + ",");break;
                            case "rDq":content.append(tableResult.get(i).get("rDq") + ",");break;
                            case "rCdq":content.append(tableResult.get(i).get("rCdq") + ",");break;
                        }
                    }
                    content.append("\r\n");
                    templateContent.append(content.toString());
                }
            }
            // DateFormat.format accepts a Number and treats it as epoch milliseconds, so the Long
            // start and end times format directly in the server's default time zone. The name is
            // URL-encoded as UTF-8 so its Chinese characters survive in the header.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            response.setContentType("application/x-msdownload;charset=UTF-8");
            response.setHeader("Content-disposition", "attachment; filename=" + URLEncoder.encode(sdf.format(startTime) + "至" +  sdf.format(endTime) +"实时预测查询导出文件.csv", "UTF-8"));
            // Encoding explicitly to UTF-8 keeps the bytes independent of the platform's default
            // charset.
            byte[] templateContentBytes=templateContent.toString().getBytes("UTF-8");
            bos = new BufferedOutputStream(response.getOutputStream());
            // These three bytes are the UTF-8 byte order mark, written before the text so that
            // programs which look for it read the Chinese headers as UTF-8.
            bos.write(new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF});
            bos.write(templateContentBytes);
            // This flushes the servlet's buffer. Bytes still held inside bos go out only when it
            // is closed in the finally block.
            response.flushBuffer();
            templateContent = null;
        }catch(Exception e){
            log.error("系统错误：" + e.getMessage(), e);
            throw new RuntimeException(e);
        }finally {
            if(bos!=null){
                try {
                    bos.close();
                } catch (IOException e) {
                    log.error("系统错误：" + e.getMessage(), e);
                }
            }
        }

        return ResponseVO.success();
    }

    /**
     * Builds the same table as export into an .xls sheet, embeds a chart image sent by the client,
     * saves the workbook in the report folder under a unique name and returns only that name. The
     * parameters are bound from request parameters rather than path segments, and base64 arrives
     * URL-encoded.
     */
    @PostMapping("/ComprehensiveContrastExports")
    public ResponseVO exportExcelForImg(Long startTime,Long endTime,Integer no,
                                        String otherType,Long jgTime,String base64) throws Exception {
        // One sheet holds both the table and the chart. The drawing patriarch is created up front
        // and handed to createPictureInExcel once all rows are written.
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheet sheet = wb.createSheet();
        HSSFPatriarch patriarch = sheet.createDrawingPatriarch();
        // The text is URL-decoded first and its first 22 characters are dropped, so the client
        // must send a prefix of exactly that length before the Base64 image data. Shorter input
        // throws StringIndexOutOfBoundsException before any query runs.
        String fileContent = URLDecoder.decode(base64, "UTF-8").substring(22);

        Map<String, Object> map = realTimeComprehensiveContrastService.realTimeComprehensiveContrast(startTime,endTime,no,otherType,jgTime);
        BufferedOutputStream bos = null;
            StringBuilder s = new StringBuilder();
        ElectricField electricField = electricFieldService.get();
        DisplayConfig displayConfig = null;
        // Same choice of display configuration as the CSV export: type code 1 gives radiation
        // columns and any other code gives wind columns.
        if(electricField.getElectricFieldTypeEnum().getCode()==1){
            displayConfig = displayConfigService.findByDisplayCode("rtWeatherStationInfos");
            String showCode = displayConfig.getShowCode();
            String[] split = showCode.split(",");
            // Row 0 holds the header. flag is the next free column and starts at 1 because column
            // 0 is 时间.
            HSSFRow row1 = sheet.createRow(0);
            row1.createCell(0).setCellValue("时间");
            String displayKyLl = (String) map.get("displayKyLl");
            int flag = 1;
            for (int i = 0; i < split.length; i++) {
                switch (split[i]){
                    case "realValue":row1.createCell(flag).setCellValue("实际功率");flag++;if(displayKyLl.equals("1")){row1.createCell(flag).setCellValue("可用功率");flag++;row1.createCell(flag).setCellValue("理论功率");flag++;row1.createCell(flag).setCellValue("参照功率（样板机）");flag++;row1.createCell(flag).setCellValue("参照功率（测风、测光）");flag++;}break;
                    case "rDq":row1.createCell(flag).setCellValue("实时短期");flag++;break;
                    case "rCdq":row1.createCell(flag).setCellValue("实时超短期");flag++;break;
                    case "globalR":row1.createCell(flag).setCellValue("总辐射");flag++;break;
                    case "directR":row1.createCell(flag).setCellValue("直辐射");flag++;break;
                    case "diffuseR":row1.createCell(flag).setCellValue("散辐射");flag++;break;
                    case "obliqueR":row1.createCell(flag).setCellValue("斜辐射");flag++;break;
                    case "directRadiation":row1.createCell(flag).setCellValue("nwp直辐射");flag++;break;
                    case "diffuseRadiation":row1.createCell(flag).setCellValue("nwp散辐射");flag++;break;
                    case "swr":row1.createCell(flag).setCellValue("nwp总辐射");flag++;break;
                }
            }
            List<Map<String,Float>> tableResult = (List) map.get("tableResult");
            List<Map<String,Float>> resultList = (List) map.get("resultList");
            // Data row i goes to sheet row i + 1, below the header. tableResult sets the row count
            // and resultList is read at the same index, as in the CSV export.
            for (int i = 0; i < tableResult.size(); i++) {
                // flags restarts at 0 for each row and advances exactly as flag did in the header,
                // so each value lands under its own header cell.
                int flags = 0;


                HSSFRow row = sheet.createRow(i + 1);
                // Cells are written as text through String.valueOf, so they hold no numeric values
                // and a null becomes the string null.
                row.createCell(flags).setCellValue(String.valueOf(tableResult.get(i).get("time")));
                flags++;
                for (int n = 0; n < split.length; n++) {
                    switch (split[n]){
                        case "realValue":row.createCell(flags).setCellValue(String.valueOf(tableResult.get(i).get("realValue")));flags++;if(displayKyLl.equals("1")){row.createCell(flags).setCellValue(String.valueOf(tableResult.get(i).get("ableValue")));flags++; row.createCell(flags).setCellValue(String.valueOf(tableResult.get(i).get("theoryValue")));flags++; row.createCell(flags).setCellValue(String.valueOf(tableResult.get(i).get("referencePowerBySample")));flags++;row.createCell(flags).setCellValue(String.valueOf(tableResult.get(i).get("referencePowerByMeasuring"))); flags++;}break;
                        case "rDq":row.createCell(flags).setCellValue(String.valueOf(tableResult.get(i).get("rDq")));flags++;break;
                        case "rCdq":row.createCell(flags).setCellValue(String.valueOf(tableResult.get(i).get("rCdq")));flags++;break;
                        case "globalR":row.createCell(flags).setCellValue(String.valueOf(resultList.get(i).get("globalR")));flags++;break;
                        case "directR":row.createCell(flags).setCellValue(String.valueOf(resultList.get(i).get("directR")));flags++;break;
                        case "diffuseR":row.createCell(flags).setCellValue(String.valueOf(resultList.get(i).get("diffuseR")));flags++;break;
                        case "obliqueR":row.createCell(flags).setCellValue(String.valueOf(resultList.get(i).get("obliqueR")));flags++;break;
                        case "directRadiation":row.createCell(flags).setCellValue(String.valueOf(resultList.get(i).get("directRadiation")));flags++;break;
                        case "diffuseRadiation":row.createCell(flags).setCellValue(String.valueOf(resultList.get(i).get("diffuseRadiation")));flags++;break;
                        case "swr":row.createCell(flags).setCellValue(String.valueOf(resultList.get(i).get("swr")));flags++;break;
                    }
                }
            }
        }else{
            // Wind branch: same header-then-rows layout as above, with the wind speed codes of
            // rtWindTowerInfos.
            displayConfig = displayConfigService.findByDisplayCode("rtWindTowerInfos");
            String showCode = displayConfig.getShowCode();
            String[] split = showCode.split(",");
            HSSFRow row1 = sheet.createRow(0);
            row1.createCell(0).setCellValue("时间");
            int flag = 1;
            String displayKyLl = (String) map.get("displayKyLl");
            for (int i = 0; i < split.length; i++) {
                switch (split[i]){
                    case "realValue":row1.createCell(flag).setCellValue("实际功率");flag++;if(displayKyLl.equals("1")){row1.createCell(flag).setCellValue("可用功率");flag++;row1.createCell(flag).setCellValue("理论功率");flag++;row1.createCell(flag).setCellValue("参照功率（样板机）");flag++;row1.createCell(flag).setCellValue("参照功率（测风、测光）");flag++;}break;
                    case "wsInst10":row1.createCell(flag).setCellValue("10米风速");flag++;break;
                    case "wsInst30":row1.createCell(flag).setCellValue("30米风速");flag++;break;
                    case "wsInst50":row1.createCell(flag).setCellValue("50米风速");flag++;break;
                    case "wsInst60":row1.createCell(flag).setCellValue("60米风速");flag++;break;
                    case "wsInst70":row1.createCell(flag).setCellValue("70米风速");flag++;break;
                    case "wsInst80":row1.createCell(flag).setCellValue("80米风速");flag++;break;
                    case "wsInst90":row1.createCell(flag).setCellValue("90米风速");flag++;break;
                    case "wsInst100":row1.createCell(flag).setCellValue("100米风速");flag++;break;
                    case "wsInst110":row1.createCell(flag).setCellValue("110米风速");flag++;break;
                    case "wsInst120":row1.createCell(flag).setCellValue("120米风速");flag++;break;
                    case "wsInstHubHeight":row1.createCell(flag).setCellValue("轮毂风速");flag++;break;
                    case "ws10":row1.createCell(flag).setCellValue("nwp10米风速");flag++;break;
                    case "ws30":row1.createCell(flag).setCellValue("nwp30米风速");flag++;break;
                    case "ws50":row1.createCell(flag).setCellValue("nwp50米风速");flag++;break;
                    case "ws70":row1.createCell(flag).setCellValue("nwp70米风速");flag++;break;
                    case "ws80":row1.createCell(flag).setCellValue("nwp80米风速");flag++;break;
                    case "ws90":row1.createCell(flag).setCellValue("nwp90米风速");flag++;break;
                    case "ws100":row1.createCell(flag).setCellValue("nwp100米风速");flag++;break;
                    case "ws170":row1.createCell(flag).setCellValue("nwp170米风速");flag++;break;
                    case "rDq":row1.createCell(flag).setCellValue("实时短期");flag++;break;
                    case "rCdq":row1.createCell(flag).setCellValue("实时超短期");flag++;break;
                }
            }
            List<Map<String,Float>> tableResult = (List) map.get("tableResult");
            List<Map<String,Float>> resultList = (List) map.get("resultList");
            // Rows again follow tableResult, and the column counter restarts for each row to
            // mirror the header.
            for (int i = 0; i < tableResult.size(); i++) {
                int flags = 0;



                HSSFRow row = sheet.createRow(i + 1);
                row.createCell(flags).setCellValue(String.valueOf(tableResult.get(i).get("time")));
                flags++;
                for (int n = 0; n < split.length; n++) {
                    switch (split[n]){
                        case "realValue":row.createCell(flags).setCellValue(String.valueOf(tableResult.get(i).get("realValue")));flags++;if(displayKyLl.equals("1")){row.createCell(flags).setCellValue(String.valueOf(tableResult.get(i).get("ableValue")));flags++; row.createCell(flags).setCellValue(String.valueOf(tableResult.get(i).get("theoryValue")));flags++; row.createCell(flags).setCellValue(String.valueOf(tableResult.get(i).get("referencePowerBySample")));flags++;row.createCell(flags).setCellValue(String.valueOf(tableResult.get(i).get("referencePowerByMeasuring"))); flags++;}break;
                        case "wsInst10":row.createCell(flags).setCellValue(String.valueOf(resultList.get(i).get("wsInst10")));flags++;break;
                        case "wsInst30":row.createCell(flags).setCellValue(String.valueOf(resultList.get(i).get("wsInst30")));flags++;break;
                        case "wsInst50":row.createCell(flags).setCellValue(String.valueOf(resultList.get(i).get("wsInst50")));flags++;break;
                        case "wsInst60":row.createCell(flags).setCellValue(String.valueOf(resultList.get(i).get("wsInst60")));flags++;break;
                        case "wsInst70":row.createCell(flags).setCellValue(String.valueOf(resultList.get(i).get("wsInst70")));flags++;break;
                        case "wsInst80":row.createCell(flags).setCellValue(String.valueOf(resultList.get(i).get("wsInst80")));flags++;break;
                        case "wsInst90":row.createCell(flags).setCellValue(String.valueOf(resultList.get(i).get("wsInst90")));flags++;break;
                        case "wsInst100":row.createCell(flags).setCellValue(String.valueOf(resultList.get(i).get("wsInst100")));flags++;break;
                        case "wsInst110":row.createCell(flags).setCellValue(String.valueOf(resultList.get(i).get("wsInst110")));flags++;break;
                        case "wsInst120":row.createCell(flags).setCellValue(String.valueOf(resultList.get(i).get("wsInst120")));flags++;break;
                        case "wsInstHubHeight":row.createCell(flags).setCellValue(String.valueOf(resultList.get(i).get("wsInstHubHeight")));flags++;break;
                        case "ws10":row.createCell(flags).setCellValue(String.valueOf(resultList.get(i).get("ws10")));flags++;break;
                        case "ws30":row.createCell(flags).setCellValue(String.valueOf(resultList.get(i).get("ws30")));flags++;break;
                        case "ws50":row.createCell(flags).setCellValue(String.valueOf(resultList.get(i).get("ws50")));flags++;break;
                        case "ws70":row.createCell(flags).setCellValue(String.valueOf(resultList.get(i).get("ws70")));flags++;break;
                        case "ws80":row.createCell(flags).setCellValue(String.valueOf(resultList.get(i).get("ws80")));flags++;break;
                        case "ws90":row.createCell(flags).setCellValue(String.valueOf(resultList.get(i).get("ws90")));flags++;break;
                        case "ws100":row.createCell(flags).setCellValue(String.valueOf(resultList.get(i).get("ws100")));flags++;break;
                        case "ws170":row.createCell(flags).setCellValue(String.valueOf(resultList.get(i).get("ws170")));flags++;break;
                        case "rDq":row.createCell(flags).setCellValue(String.valueOf(tableResult.get(i).get("rDq")));flags++;break;
                        case "rCdq":row.createCell(flags).setCellValue(String.valueOf(tableResult.get(i).get("rCdq")));flags++;break;
                    }
                }
            }
        }

        // The chart is added after all rows exist. Its anchor is fixed, so it covers the same cell
        // area however many table rows or columns were written.
        createPictureInExcel(fileContent,patriarch,wb);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The name carries the two dates plus a random part, so two exports of the same date range
        // get separate files.
        String filename = sdf.format(startTime) + "至" +  sdf.format(endTime) +"实时预测查询导出文件_" + UUID.randomUUID() + ".xls";
        // mkdir creates only the last directory level, so the parent directories must already
        // exist. If they don't, createNewFile below throws IOException.
        File filepath = new File("/home/appuser/ipfcstV3/reportForm/");
        File file = new File("/home/appuser/ipfcstV3/reportForm/", filename);
        if (!filepath.exists()) {
           filepath.mkdir();
        }
        if (!file.exists()) {
            file.createNewFile();
        }
        // A failure here propagates to the caller as the declared Exception.
        try (OutputStream out = new FileOutputStream(file)) {
            wb.write(out);
        } finally {
            // The workbook is closed whether or not the write succeeds. A failed write can leave a
            // partial file in the folder.
            wb.close();
        }
        // Only the bare file name is returned. It sits in the folder that downLoadFile accepts,
        // and its random suffix has the form that downLoadFile strips from the download name.
        return ResponseVO.success(filename);
    }

    /**
     * 描述：生成Excel图片
     */
    public static void createPictureInExcel(String dataChart, HSSFPatriarch patriarch, HSSFWorkbook wb) throws Exception {
        // The MIME decoder ignores characters outside the Base64 alphabet, such as line breaks,
        // which the basic decoder would reject.
        Base64.Decoder base64Decoder = Base64.getMimeDecoder();
        ByteArrayOutputStream dataChartoutStream = new ByteArrayOutputStream();
        ByteArrayInputStream dataChartin = new ByteArrayInputStream(base64Decoder.decode(dataChart));
        // ImageIO.read returns null when no installed reader recognises the bytes, and
        // ImageIO.write then throws IllegalArgumentException, so an unreadable image fails the
        // whole export. Re-encoding to PNG makes the bytes match the PNG picture type whatever
        // format was sent.
        BufferedImage dataChartbufferImg = ImageIO.read(dataChartin);
        ImageIO.write(dataChartbufferImg, "png", dataChartoutStream);
        // The arguments are the offsets inside the first and last cells (dx1, dy1, dx2, dy2), then
        // the start column and row, then the end column and row. The picture therefore spans from
        // column 10, row 10 to column 20, row 28.
        HSSFClientAnchor anchorCostStr = new HSSFClientAnchor(10, 10, 255, 255, (short) 10, 10, (short) 20, 28);
        // addPicture stores the bytes in the workbook and returns the index that createPicture
        // uses to reference them.
        patriarch.createPicture(anchorCostStr, wb.addPicture(dataChartoutStream.toByteArray(),
                HSSFWorkbook.PICTURE_TYPE_PNG));
    }


    /**
     * Streams one file from the report folder as an attachment and then deletes it, so each file
     * can be downloaded once. A second request for the same name fails when the file is opened and
     * gets status 500 from the catch below.
     */
    @PostMapping("/downLoadFile")
    public void downLoadFile(HttpServletRequest request, HttpServletResponse response, String path,String name,String type) {
        // This type is replaced by the download type before any body is written. It remains only
        // when the method returns early.
        response.setContentType("text/html;charset=utf-8");
        try {
            request.setCharacterEncoding("UTF-8");
        } catch (UnsupportedEncodingException e1) {
            log.error("系统错误："+e1.getMessage(), e1);
        }
        // By default path is the folder and name is the file inside it. An empty name means path
        // already names the file, and the display name becomes its last segment after the platform
        // separator. For example, path ".../reportForm/x.xls" with name "" gives name "x.xls".
        String downLoadPath = path + File.separator + name;
        if(name.isEmpty()){
            name = path.substring(path.lastIndexOf(File.separator)+1, path.length());
            downLoadPath = path;
        }
        InputStream ins = null;
        try {
            File df = new File(downLoadPath);
            // The check runs on the resolved path before the file is opened, so names with ..
            // segments or links that lead outside the report folder are refused. The request then
            // ends with an empty body and no error status.
            if (!isInReportFormFolder(df)) {
                log.error("文件不在报表目录内：" + downLoadPath);
                return;
            }
            ins = new FileInputStream(df);
            BufferedInputStream bins = new BufferedInputStream(ins);
            OutputStream outs = response.getOutputStream();
            BufferedOutputStream bouts = new BufferedOutputStream(outs);
            // Headers are set before the first byte is written, because writing the body may
            // commit the response. The random part that keeps each export's file apart is left
            // out of the name the user sees.
            response.setHeader("Content-disposition", "attachment;filename="
                    + URLEncoder.encode(name.replaceFirst("_[0-9a-f-]{36}(\\.xls)$", "$1"), "UTF-8"));
            response.setContentType("application/x-msdownload; charset=utf-8");
            int bytesRead = 0;
            byte[] buffer = new byte[8192];

            // Copies in 8192-byte chunks until read returns -1 at end of file, so memory use
            // doesn't grow with the file size.
            while((bytesRead = bins.read(buffer, 0, 8192)) != -1) {
                bouts.write(buffer, 0, bytesRead);
            }
            bouts.flush();
            // The streams are closed before deletion because some platforms refuse to delete an
            // open file. The finally block closes ins again, which does nothing to an already
            // closed stream.
            ins.close();
            bins.close();
            bouts.close();
            File deleteFile = new File(downLoadPath);
            // The boolean result of delete is ignored, so a file that can't be removed stays in
            // the folder without any error.
            deleteFile.delete();
        } catch (Exception e) {
            log.error("系统错误："+e.getMessage(), e);
            // Once bytes have been sent the status can no longer change, so a failure mid-stream
            // only cuts the download short.
            if (!response.isCommitted()) {
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                    log.error("系统错误："+e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Both paths are canonical, so . and .. segments and symbolic links are resolved before the
     * comparison. Appending the separator makes the folder itself, and siblings whose names merely
     * start with the same text such as reportForm2, fail the prefix test. An IOException from
     * getCanonicalPath reaches the catch in downLoadFile.
     */
    private static boolean isInReportFormFolder(File file) throws IOException {
        String base = new File("/home/appuser/ipfcstV3/reportForm/").getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.startsWith(base + File.separator);
    }

}
