/*
 * Serves historical meteorological station data as JSON and exports the same data to an .xls file
 * on the server's disk, together with a chart image drawn by the client. Both endpoints call
 * reportWindTowerStatusData with the same five parameters. The export then reads the site type
 * from ElectricFieldService to choose which display configuration lists the columns. The header
 * row and each data row are built by walking the same comma-separated show code in the same order,
 * so column positions only line up while the header switch and the data switch handle the same
 * keys. The chart is then anchored on the sheet, the workbook is written under a generated
 * filename, and that filename is returned.
 */
package com.evravex.ipfcst.controller;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.entity.DisplayConfig;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.service.DisplayConfigService;
import com.evravex.ipfcst.service.ElectricFieldService;
import com.evravex.ipfcst.service.ReportWindTowerStatusDataService;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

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

@RestController
public class ReportWindTowerStatusDataController {

    private static final Logger log = LoggerFactory.getLogger(ReportWindTowerStatusDataController.class);
    /**
     * Supplies the map of rows that both the query and the export read.
     */
    private final ReportWindTowerStatusDataService reportWindTowerStatusDataService;
    /**
     * Supplies the comma-separated column list (showCode) that drives the export layout.
     */
    private final DisplayConfigService displayConfigService;
    /**
     * Its type code decides which of the two column layouts the export uses.
     */
    private final ElectricFieldService electricFieldService;

    @Autowired
    public ReportWindTowerStatusDataController(ReportWindTowerStatusDataService reportWindTowerStatusDataService, DisplayConfigService displayConfigService, ElectricFieldService electricFieldService) {
        this.reportWindTowerStatusDataService = reportWindTowerStatusDataService;
        this.displayConfigService = displayConfigService;
        this.electricFieldService = electricFieldService;
    }

    /**
     * 历史气象数据查询
     */
    @GetMapping(value = "reportWindTowerStatusData/{startTime}/{endTime}/{no}/{otherType}/{jgTime}")
    public ResponseVO realTimeComprehensiveQueryForcharts(@PathVariable("startTime")Long startTime,@PathVariable("endTime")Long endTime,
                                                          @PathVariable("no")Integer no,@PathVariable("otherType") String otherType,@PathVariable("jgTime")Long jgTime) throws Exception{
        // Returns the raw service map. The export reads the keys "displayKyLl", "tableResult" and
        // "resultList" from this same map.
        return ResponseVO.success(reportWindTowerStatusDataService.reportWindTowerStatusData(startTime, endTime, no, otherType, jgTime));
    }



    /**
     * 导出Excel
     */

    @PostMapping(value = "/reportWindTowerStatusDataExport")
    public ResponseVO exportExcelForImg(Long startTime,Long endTime,Integer no,String otherType,Long jgTime, String base64) throws Exception {

        //创建Excel文档
        HSSFWorkbook wb = new HSSFWorkbook();
        //创建sheet页
        HSSFSheet sheet = wb.createSheet();

        //新建一个画板  用来放图片
        HSSFPatriarch patriarch = sheet.createDrawingPatriarch();

        // 去掉 data URL 前缀，只保留 base64 内容
        String fileContent = URLDecoder.decode(base64,"UTF-8").substring(22);

        // Every value written to the sheet comes from this map, fetched with the same arguments as
        // the JSON query. A spreadsheet therefore matches what the chart page showed for the same
        // range and interval.
        Map<String, Object> map = reportWindTowerStatusDataService.reportWindTowerStatusData(startTime, endTime, no, otherType, jgTime);


        BufferedOutputStream bos = null;
        StringBuilder mapResult = new StringBuilder();
        ElectricField electricField = electricFieldService.get();
        DisplayConfig displayConfig = null;

        // Type code 1 selects the power/radiation layout configured under "rtWeatherStationInfos".
        // Any other code falls to the wind-speed layout under "reportWindTowerStatusData". A null
        // electricField or type enum throws NullPointerException here, before any row is written.
        if (electricField.getElectricFieldTypeEnum().getCode() == 1) {
            displayConfig = displayConfigService.findByDisplayCode("rtWeatherStationInfos");
            String showCode = displayConfig.getShowCode();
            // The order of keys in showCode is the column order. Keys that match no case are
            // skipped with no column, because the switch has no default. A repeated key yields a
            // repeated column.
            String[] split = showCode.split(",");

            HSSFRow row1 = sheet.createRow(0);
            row1.createCell(0).setCellValue("时间");
            // displayKyLl is only read when "realValue" is listed. If the map lacks it in that
            // case, equals throws NullPointerException. The value "1" adds four extra power
            // columns.
            String displayKyLl = (String) map.get("displayKyLl");
            // flag is the next free column index. It starts at 1 because column 0 holds the time
            // header.
            int flag = 1;
            for (int i = 0; i < split.length; i++) {
                switch (split[i]) {
                    case "realValue":
                        row1.createCell(flag).setCellValue("实际功率");
                        flag++;
                        // Example: showCode "realValue,rDq" with displayKyLl "1" gives headers in
                        // columns 0 to 6: time, actual, available, theoretical, sample-reference,
                        // measuring-reference, then short-term.
                        if (displayKyLl.equals("1")) {
                            row1.createCell(flag).setCellValue("可用功率");
                            flag++;
                            row1.createCell(flag).setCellValue("理论功率");
                            flag++;
                            row1.createCell(flag).setCellValue("参照功率（样板机）");
                            flag++;
                            row1.createCell(flag).setCellValue("参照功率（测风、测光）");
                            flag++;
                        }
                        break;
                    case "rDq":
                        row1.createCell(flag).setCellValue("实时短期");
                        flag++;
                        break;
                    case "rCdq":
                        row1.createCell(flag).setCellValue("实时超短期");
                        flag++;
                        break;
                    case "globalR":
                        row1.createCell(flag).setCellValue("总辐射");
                        flag++;
                        break;
                    case "directR":
                        row1.createCell(flag).setCellValue("直辐射");
                        flag++;
                        break;
                    case "diffuseR":
                        row1.createCell(flag).setCellValue("散辐射");
                        flag++;
                        break;
                    case "obliqueR":
                        row1.createCell(flag).setCellValue("斜辐射");
                        flag++;
                        break;
                    case "directRadiation":
                        row1.createCell(flag).setCellValue("nwp直辐射");
                        flag++;
                        break;
                    case "diffuseRadiation":
                        row1.createCell(flag).setCellValue("nwp散辐射");
                        flag++;
                        break;
                    case "swr":
                        row1.createCell(flag).setCellValue("nwp总辐射");
                        flag++;
                        break;
                }
                ;

            }

            // Power and forecast columns (realValue, the four extras, rDq, rCdq) are read from
            // tableResult. Radiation columns are read from resultList.
            List<Map<String, Float>> tableResult = (List<Map<String, Float>>) map.get("tableResult");
            // resultList is indexed with the same i as tableResult. When a radiation key is
            // listed, resultList must have at least as many entries as tableResult, or get(i)
            // throws IndexOutOfBoundsException.
            List<Map<String, Float>> resultList = (List<Map<String, Float>>) map.get("resultList");
            // tableResult alone sets the row count. If it is empty, only the header row is
            // written.
            for (int i = 0; i < tableResult.size(); i++) {
                // flags restarts at 0 for each row so that time lands in column 0. The loop below
                // then advances it exactly as flag advanced in the header, which keeps each value
                // under its title.
                int flags = 0;
                // Data starts at row 1 because row 0 holds the headers.
                HSSFRow row = sheet.createRow(i + 1);
                // Every cell is written as text through String.valueOf. A missing key therefore
                // shows as the literal "null" rather than an empty or numeric cell.
                row.createCell(flags).setCellValue(String.valueOf(tableResult.get(i).get("time")));
                flags++;
                for (int n = 0; n < split.length; n++) {
                    switch (split[n]) {
                        case "realValue":
                            row.createCell(flags).setCellValue(String.valueOf(tableResult.get(i).get("realValue")));
                            flags++;
                            // This must test the same condition as the header loop. Otherwise the
                            // four extra values would shift every later column out from under its
                            // header.
                            if (displayKyLl.equals("1")) {
                                row.createCell(flags).setCellValue(String.valueOf(tableResult.get(i).get("ableValue")));
                                flags++;
                                row.createCell(flags).setCellValue(String.valueOf(tableResult.get(i).get("theoryValue")));
                                flags++;
                                row.createCell(flags).setCellValue(String.valueOf(tableResult.get(i).get("referencePowerBySample")));
                                flags++;
                                row.createCell(flags).setCellValue(String.valueOf(tableResult.get(i).get("referencePowerByMeasuring")));
                                flags++;
                            }
                            break;
                        case "rDq":
                            row.createCell(flags).setCellValue(String.valueOf(tableResult.get(i).get("rDq")));
                            flags++;
                            break;
                        case "rCdq":
                            row.createCell(flags).setCellValue(String.valueOf(tableResult.get(i).get("rCdq")));
                            flags++;
                            break;
                        case "globalR":
                            row.createCell(flags).setCellValue(String.valueOf(resultList.get(i).get("globalR")));
                            flags++;
                            break;
                        case "directR":
                            row.createCell(flags).setCellValue(String.valueOf(resultList.get(i).get("directR")));
                            flags++;
                            break;
                        case "diffuseR":
                            row.createCell(flags).setCellValue(String.valueOf(resultList.get(i).get("diffuseR")));
                            flags++;
                            break;
                        case "obliqueR":
                            row.createCell(flags).setCellValue(String.valueOf(resultList.get(i).get("obliqueR")));
                            flags++;
                            break;
                        case "directRadiation":
                            row.createCell(flags).setCellValue(String.valueOf(resultList.get(i).get("directRadiation")));
                            flags++;
                            break;
                        case "diffuseRadiation":
                            row.createCell(flags).setCellValue(String.valueOf(resultList.get(i).get("diffuseRadiation")));
                            flags++;
                            break;
                        case "swr":
                            row.createCell(flags).setCellValue(String.valueOf(resultList.get(i).get("swr")));
                            flags++;
                            break;
                    }
                    ;

                }

            }
        } else {
            // This layout covers instantaneous speeds (wsInst*) and reported speeds (ws*) at
            // heights from 10 to 120 metres. The reported columns get the "上报" prefix in their
            // titles.
            displayConfig = displayConfigService.findByDisplayCode("reportWindTowerStatusData");
            String showCode = displayConfig.getShowCode();

            // Same rules as the other branch: listed order is column order, and unknown keys
            // produce no column.
            String[] split = showCode.split(",");
            HSSFRow row1 = sheet.createRow(0);
            row1.createCell(0).setCellValue("时间");
            // Column 0 is again reserved for time, so header columns start at 1.
            int flag = 1;
            for (int i = 0; i < split.length; i++) {
                switch (split[i]) {
                    case "wsInst10":
                        row1.createCell(flag).setCellValue("10米风速");
                        flag++;
                        break;
                    case "wsInst30":
                        row1.createCell(flag).setCellValue("30米风速");
                        flag++;
                        break;
                    case "wsInst50":
                        row1.createCell(flag).setCellValue("50米风速");
                        flag++;
                        break;
                    case "wsInst60":
                        row1.createCell(flag).setCellValue("60米风速");
                        flag++;
                        break;
                    case "wsInst70":
                        row1.createCell(flag).setCellValue("70米风速");
                        flag++;
                        break;
                    case "wsInst80":
                        row1.createCell(flag).setCellValue("80米风速");
                        flag++;
                        break;
                    case "wsInst90":
                        row1.createCell(flag).setCellValue("90米风速");
                        flag++;
                        break;
                    case "wsInst100":
                        row1.createCell(flag).setCellValue("100米风速");
                        flag++;
                        break;
                    case "wsInst110":
                        row1.createCell(flag).setCellValue("110米风速");
                        flag++;
                        break;
                    case "wsInst120":
                        row1.createCell(flag).setCellValue("120米风速");
                        flag++;
                        break;
                    case "ws10":
                        row1.createCell(flag).setCellValue("上报10米风速");
                        flag++;
                        break;
                    case "ws30":
                        row1.createCell(flag).setCellValue("上报30米风速");
                        flag++;
                        break;
                    case "ws50":
                        row1.createCell(flag).setCellValue("上报50米风速");
                        flag++;
                        break;
                    case "ws60":
                        row1.createCell(flag).setCellValue("上报60米风速");
                        flag++;
                        break;
                    case "ws70":
                        row1.createCell(flag).setCellValue("上报70米风速");
                        flag++;
                        break;
                    case "ws80":
                        row1.createCell(flag).setCellValue("上报80米风速");
                        flag++;
                        break;
                    case "ws90":
                        row1.createCell(flag).setCellValue("上报90米风速");
                        flag++;
                        break;
                    case "ws100":
                        row1.createCell(flag).setCellValue("上报100米风速");
                        flag++;
                        break;
                    case "ws110":
                        row1.createCell(flag).setCellValue("上报110米风速");
                        flag++;
                        break;
                    case "ws120":
                        row1.createCell(flag).setCellValue("上报120米风速");
                        flag++;
                        break;

                }
                ;

            }

            // In this branch tableResult supplies only the time column and the row count.
            List<Map<String, Float>> tableResult = (List<Map<String, Float>>) map.get("tableResult");
            // Every wind-speed value comes from resultList at the same index i. It therefore needs
            // at least as many entries as tableResult whenever any wind key is listed.
            List<Map<String, Float>> resultList = (List<Map<String, Float>>) map.get("resultList");
            for (int i = 0; i < tableResult.size(); i++) {
                int flags = 0;
                // Row i + 1 keeps row 0 for the headers written above.
                HSSFRow row = sheet.createRow(i + 1);
                // The time value is written as text in column 0 of each data row.
                row.createCell(flags).setCellValue(String.valueOf(tableResult.get(i).get("time")));
                flags++;
                // This loop walks split in the same order as the header loop, and each case
                // advances flags by one, as the header did.
                for (int n = 0; n < split.length; n++) {
                    switch (split[n]) {
                        case "wsInst10":
                            row.createCell(flags).setCellValue(String.valueOf(resultList.get(i).get("wsInst10")));
                            flags++;
                            break;
                        case "wsInst30":
                            row.createCell(flags).setCellValue(String.valueOf(resultList.get(i).get("wsInst30")));
                            flags++;
                            break;
                        case "wsInst50":
                            row.createCell(flags).setCellValue(String.valueOf(resultList.get(i).get("wsInst50")));
                            flags++;
                            break;
                        case "wsInst60":
                            row.createCell(flags).setCellValue(String.valueOf(resultList.get(i).get("wsInst60")));
                            flags++;
                            break;
                        case "wsInst70":
                            row.createCell(flags).setCellValue(String.valueOf(resultList.get(i).get("wsInst70")));
                            flags++;
                            break;
                        case "wsInst80":
                            row.createCell(flags).setCellValue(String.valueOf(resultList.get(i).get("wsInst80")));
                            flags++;
                            break;
                        case "wsInst90":
                            row.createCell(flags).setCellValue(String.valueOf(resultList.get(i).get("wsInst90")));
                            flags++;
                            break;
                        case "wsInst100":
                            row.createCell(flags).setCellValue(String.valueOf(resultList.get(i).get("wsInst100")));
                            flags++;
                            break;
                        case "wsInst110":
                            row.createCell(flags).setCellValue(String.valueOf(resultList.get(i).get("wsInst110")));
                            flags++;
                            break;
                        case "wsInst120":
                            row.createCell(flags).setCellValue(String.valueOf(resultList.get(i).get("wsInst120")));
                            flags++;
                            break;
                        case "ws10":
                            row.createCell(flags).setCellValue(String.valueOf(resultList.get(i).get("ws10")));
                            flags++;
                            break;
                        case "ws30":
                            row.createCell(flags).setCellValue(String.valueOf(resultList.get(i).get("ws30")));
                            flags++;
                            break;
                        case "ws50":
                            row.createCell(flags).setCellValue(String.valueOf(resultList.get(i).get("ws50")));
                            flags++;
                            break;
                        case "ws60":
                            row.createCell(flags).setCellValue(String.valueOf(resultList.get(i).get("ws60")));
                            flags++;
                            break;
                        case "ws70":
                            row.createCell(flags).setCellValue(String.valueOf(resultList.get(i).get("ws70")));
                            flags++;
                            break;
                        case "ws80":
                            row.createCell(flags).setCellValue(String.valueOf(resultList.get(i).get("ws80")));
                            flags++;
                            break;
                        case "ws90":
                            row.createCell(flags).setCellValue(String.valueOf(resultList.get(i).get("ws90")));
                            flags++;
                            break;
                        case "ws100":
                            row.createCell(flags).setCellValue(String.valueOf(resultList.get(i).get("ws100")));
                            flags++;
                            break;
                        case "ws110":
                            row.createCell(flags).setCellValue(String.valueOf(resultList.get(i).get("ws110")));
                            flags++;
                            break;
                        case "ws120":
                            row.createCell(flags).setCellValue(String.valueOf(resultList.get(i).get("ws120")));
                            flags++;
                            break;

                    }
                    ;

                }


            }
        }
        // 插入图表图片
        createPictureInExcel(fileContent, patriarch, wb);
        // startTime and endTime are formatted in the server's default time zone. A random part
        // keeps exports over the same day range apart.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // DateFormat.format accepts the Long because a Number is treated as epoch milliseconds.
        // The name has the form start-date, "至", end-date, a fixed label, "_", a UUID and ".xls".
        String filename = sdf.format(startTime)+"至"+sdf.format(endTime)+"实时预测查询导出文件_"+UUID.randomUUID()+".xls";
        //定义文件储存路径
        File filepath = new File("/home/appuser/ipfcstV3/reportForm/");
        File file = new File("/home/appuser/ipfcstV3/reportForm/",filename);

        // mkdir creates only the last directory level. If a parent is missing it returns false,
        // and the following createNewFile then throws IOException.
        if(!filepath.exists()) {
            filepath.mkdir();
        }
        if(!file.exists()) {
            file.createNewFile();
        }

        // The stream is closed by try-with-resources before the finally block closes the workbook.
        // The workbook is closed even when write throws.
        try (OutputStream out = new FileOutputStream(file)) {
            wb.write(out);
        } finally {
            wb.close();
        }


        // Only the bare filename is returned, not the directory.
        return ResponseVO.success(filename);
    }


    /**
     * 往Excel中插入图片
     *
     * @param dataChart
     * @param patriarch
     * @param wb
     */

    public static void createPictureInExcel(String dataChart, HSSFPatriarch patriarch, HSSFWorkbook wb) throws Exception {
        // The MIME decoder skips line separators and other characters outside the base64 alphabet
        // instead of rejecting them.
        Base64.Decoder base64Decoder = Base64.getMimeDecoder();
        ByteArrayOutputStream dataChartoutStream = new ByteArrayOutputStream();

        // The decoded bytes may be in any image format ImageIO can read. They are re-encoded below
        // as PNG, so the PICTURE_TYPE_PNG tag always matches the stored bytes.
        ByteArrayInputStream dataChartin = new ByteArrayInputStream(base64Decoder.decode(dataChart));
        // ImageIO.read returns null when no installed reader recognises the bytes. The write below
        // then throws IllegalArgumentException, which fails the whole export.
        BufferedImage dataChartbufferImg = ImageIO.read(dataChartin);

        ImageIO.write(dataChartbufferImg, "png", dataChartoutStream);

        // Arguments are dx1, dy1, dx2, dy2, col1, row1, col2, row2. The picture spans from column
        // 10, row 10 to column 20, row 28. In HSSF, dx runs 0–1023 and dy runs 0–255, so the end
        // sits about a quarter into column 20 and at the bottom of row 28. The position is fixed
        // regardless of how many data columns were written.
        HSSFClientAnchor anchorCostStr = new HSSFClientAnchor(10, 10, 255, 255, (short) 10, 10, (short) 20, 28);

        //插入图片
        patriarch.createPicture(anchorCostStr, wb.addPicture(dataChartoutStream.toByteArray(), HSSFWorkbook.PICTURE_TYPE_PNG));
    }

}
