/*
 * Answers a comparison query for a time range and interval, and offers its result as a CSV
 * download or as an Excel file with a chart image. All endpoints read the "tableResult" list from
 * the contrast service's result map. The export columns come from the comma-separated show codes
 * of the "rtWindTowerInfos" display config. The Excel export saves a uniquely named .xls in a
 * fixed report folder and returns the name. The download endpoint takes that name, streams the
 * file and deletes it in a finally block.
 */
package com.evravex.ipfcst.controller;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.entity.DisplayConfig;
import com.evravex.ipfcst.service.DisplayConfigService;
import com.evravex.ipfcst.service.ElectricFieldService;
import com.evravex.ipfcst.service.RealTimeComprehensiveContrastTwoService;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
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

@RestController
public class RealTimeComprehensiveContrastTwoController {
    private static final Logger log = LoggerFactory.getLogger(RealTimeComprehensiveContrastTwoController.class);

    /**
     * Supplies the show codes that select and order the export columns.
     */
    private final DisplayConfigService displayConfigService;
    private final RealTimeComprehensiveContrastTwoService realTimeComprehensiveContrastTwoService;
    /**
     * Its get() is called once per export, before the display config is read, and the returned
     * value is not used.
     */
    private final ElectricFieldService electricFieldService;

    @Autowired
    public RealTimeComprehensiveContrastTwoController(DisplayConfigService displayConfigService,
                                                      RealTimeComprehensiveContrastTwoService realTimeComprehensiveContrastTwoService,
                                                      ElectricFieldService electricFieldService) {
        this.displayConfigService = displayConfigService;
        this.realTimeComprehensiveContrastTwoService = realTimeComprehensiveContrastTwoService;
        this.electricFieldService = electricFieldService;
    }

    /**
     * Hands the path values to the service unchanged and returns its full result map inside a
     * success response.
     */
    @GetMapping("realTimeComprehensiveContrastTwo/{startTime}/{endTime}/{jgTime}")
    public ResponseVO realTimeComprehensiveQueryForcharts(@PathVariable("startTime") Long startTime,
                                                          @PathVariable("endTime") Long endTime,
                                                          @PathVariable("jgTime") Long jgTime) throws Exception {
        return ResponseVO.success(realTimeComprehensiveContrastTwoService.realTimeComprehensiveContrast(startTime, endTime, jgTime));
    }

    /**
     * Writes a CSV to the response: a quoted header line, then one CRLF-terminated line per
     * tableResult entry, each with a trailing comma. Columns follow the show codes in stored
     * order. Only realValue and rDq produce columns, so "realValue,foo" gives just time and
     * realValue. Failures are logged and rethrown wrapped in a RuntimeException.
     */
    @GetMapping("realTimeComprehensiveContrastTwoExport/{startTime}/{endTime}/{jgTime}")
    public ResponseVO export(@PathVariable("startTime") Long startTime,
                             @PathVariable("endTime") Long endTime,
                             @PathVariable("jgTime") Long jgTime,
                             HttpServletResponse response) throws Exception {
        Map<String, Object> map = realTimeComprehensiveContrastTwoService.realTimeComprehensiveContrast(startTime, endTime, jgTime);
        BufferedOutputStream bos = null;
        try {
            StringBuilder templateContent = new StringBuilder();
            response.setCharacterEncoding("UTF-8");
            //获取数据配置
            electricFieldService.get();
            //获取默认字段配置列表
            DisplayConfig displayConfig = null;
            displayConfig = displayConfigService.findByDisplayCode("rtWindTowerInfos");
            String showCode = displayConfig.getShowCode();
            // Matching is exact, so a code with surrounding spaces adds neither a header cell nor
            // a data cell.
            String[] split = showCode.split(",");
            String header = "\"时间\",";
            for (int i = 0; i < split.length; i++) {
                switch (split[i]) {
                    case "realValue":
                        header += "\"实际功率\",";
                        break;
                    case "rDq":
                        header += "\"实时短期\",";
                        break;
                }
            }
            header += "\r\n";
            // Each entry must carry the keys time, realValue and rDq; absent keys print as "null".
            List<Map<String, Float>> tableResult = (List<Map<String, Float>>) map.get("tableResult");
            List<Map<String, Float>> resultList = (List<Map<String, Float>>) map.get("resultList");
            //动态表头
            templateContent.append(header);
            for (int i = 0; i < tableResult.size(); i++) {
                StringBuilder content = new StringBuilder();
                content.append(tableResult.get(i).get("time") + ",");
                for (int n = 0; n < split.length; n++) {
                    switch (split[n]) {
                        case "realValue":
                            content.append(tableResult.get(i).get("realValue") + ",");
                            break;
                        case "rDq":
                            content.append(tableResult.get(i).get("rDq") + ",");
                            break;
                    }
                }
                content.append("\r\n");
                templateContent.append(content.toString());
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            response.setContentType("application/x-msdownload;charset=UTF-8");
            // The start and end millisecond values are shown as yyyy-MM-dd dates in the default
            // time zone. The name is URL-encoded in UTF-8 for the header.
            response.setHeader("Content-disposition", "attachment; filename=" + URLEncoder.encode(sdf.format(startTime) + "至" + sdf.format(endTime) + "实时预测查询导出文件.csv", "UTF-8"));

            byte[] templateContentBytes = (templateContent.toString()).getBytes("UTF-8");
            bos = new BufferedOutputStream(response.getOutputStream());

            // The three bytes are the UTF-8 byte order mark and precede the text, so readers that
            // check for it use UTF-8.
            bos.write(new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF});
            bos.write(templateContentBytes);
            // After this flush the response is committed, so any later header change has no
            // effect.
            response.flushBuffer();
            templateContent = null;
        } catch (Exception e) {
            log.error("系统错误：" + e.getMessage(), e);
            throw new RuntimeException(e);
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    log.error("系统错误：" + e.getMessage(), e);
                }
            }
        }
        return ResponseVO.success();
    }

    @PostMapping("/ComprehensiveContrastTwoExports")
    public ResponseVO exportExcelForImg(Long startTime, Long endTime, Long jgTime, String base64) throws Exception {
        HSSFWorkbook wb = new HSSFWorkbook();
        HSSFSheet sheet = wb.createSheet();
        HSSFPatriarch patriarch = sheet.createDrawingPatriarch();
        // After URL-decoding, the first 22 characters are cut off and the rest is handed on as
        // Base64 image data. Input shorter than 22 characters throws
        // StringIndexOutOfBoundsException.
        String fileContent = URLDecoder.decode(base64, "UTF-8").substring(22);
        Map<String, Object> map = realTimeComprehensiveContrastTwoService.realTimeComprehensiveContrast(startTime, endTime, jgTime);
        BufferedOutputStream bos = null;
        StringBuilder templateContent = new StringBuilder();
        //获取数据配置
        electricFieldService.get();
        //获取默认字段配置列表
        DisplayConfig displayConfig = null;
        displayConfig = displayConfigService.findByDisplayCode("rtWindTowerInfos");
        String showCode = displayConfig.getShowCode();
        String[] split = showCode.split(",");
        HSSFRow row1 = sheet.createRow(0);
        row1.createCell(0).setCellValue("时间");
        // Next header column to fill. It moves only for recognised codes, so header and data
        // columns stay aligned.
        int flag = 1;
        String displayKyLl = (String) map.get("displayKyLl");
        for (int i = 0; i < split.length; i++) {
            switch (split[i]) {
                case "realValue":
                    row1.createCell(flag).setCellValue("实际功率");
                    flag++;
                    break;
                case "rDq":
                    row1.createCell(flag).setCellValue("实时短期");
                    flag++;
                    break;
            }
        }
        List<Map<String, Float>> tableResult = (List<Map<String, Float>>) map.get("tableResult");
        List<Map<String, Float>> resultList = (List<Map<String, Float>>) map.get("resultList");
        for (int i = 0; i < tableResult.size(); i++) {
            int flags = 0;
            // Data starts in row 1, below the header, with the column counter reset to 0 for each
            // row.
            HSSFRow row = sheet.createRow(i + 1);
            row.createCell(flags).setCellValue(String.valueOf(tableResult.get(i).get("time")));
            flags++;
            for (int n = 0; n < split.length; n++) {
                switch (split[n]) {
                    case "realValue":
                        row.createCell(flags).setCellValue(String.valueOf(tableResult.get(i).get("realValue")));
                        flags++;
                        break;
                    case "rDq":
                        row.createCell(flags).setCellValue(String.valueOf(tableResult.get(i).get("rDq")));
                        flags++;
                        break;
                }
            }
        }
        createPictureInExcel(fileContent, patriarch, wb);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // The name starts with the dates and ends with a random part, so each export gets its own file.
        String filename = sdf.format(startTime) + "至" + sdf.format(endTime) + "实时预测查询导出文件_" + UUID.randomUUID() + ".xls";
        File filepath = new File("/home/appuser/ipfcstV3/reportForm/");
        File file = new File("/home/appuser/ipfcstV3/reportForm/", filename);
        // mkdir makes only the final folder level and needs the parent folders to exist.
        if (!filepath.exists()) {
            filepath.mkdir();
        }
        if (!file.exists()) {
            file.createNewFile();
        }
        // The output stream is closed by try-with-resources, and the workbook is closed in the
        // finally even if the write fails.
        try (OutputStream out = new FileOutputStream(file)) {
            wb.write(out);
        } finally {
            wb.close();
        }
        return ResponseVO.success(filename);
    }

    /**
     * Decodes the text with the MIME decoder, which ignores characters outside the Base64 alphabet
     * such as line breaks. It reads the result with ImageIO, rewrites it as PNG and adds it to the
     * workbook. An unreadable image makes ImageIO.read return null, and the PNG write then throws.
     */
    public static void createPictureInExcel(String dataChart, HSSFPatriarch patriarch, HSSFWorkbook wb) throws Exception {
        //创建bese64解码类实例
        Base64.Decoder base64Decoder = Base64.getMimeDecoder();
        ByteArrayOutputStream dataChartoutStream = new ByteArrayOutputStream();
        //图片base64解码
        ByteArrayInputStream dataChartin = new ByteArrayInputStream(base64Decoder.decode(dataChart));
        BufferedImage dataChartbufferImg = ImageIO.read(dataChartin);
        ImageIO.write(dataChartbufferImg, "png", dataChartoutStream);
        // The anchor stretches the picture across columns 10 to 20 and rows 10 to 28, with small
        // offsets inside the corner cells, whatever the image's pixel size.
        HSSFClientAnchor anchorCostStr = new HSSFClientAnchor(10, 10, 255, 255, (short) 10, 10, (short) 20, 28);
        patriarch.createPicture(anchorCostStr, wb.addPicture(dataChartoutStream.toByteArray(), HSSFWorkbook.PICTURE_TYPE_PNG));
    }

    /**
     * Resolves the file as path plus separator plus name. When name is empty, path is the whole
     * file path and its last segment is used as the name. A null name fails at isEmpty, outside
     * the try block.
     */
    @PostMapping(value = "/downLoadFileTwo")
    public void downLoadFile(HttpServletRequest request, HttpServletResponse response, String path, String name, String type) {
        response.setContentType("text/html;charset=utf-8");
        try {
            request.setCharacterEncoding("UTF-8");
        } catch (UnsupportedEncodingException e1) {
            log.error("系统错误：" + e1.getMessage(), e1);
        }

        String downLoadPath = path + File.separator + name;

        if (name.isEmpty()) {
            name = path.substring(path.lastIndexOf(File.separator) + 1, path.length());
            downLoadPath = path;

        }

        try {
            File df = new File(downLoadPath);
            // A file outside the report folder raises FileNotFoundException. The catch below turns
            // that into a 500 status.
            if (!isInReportFolder(df)) {
                throw new FileNotFoundException(downLoadPath);
            }
            InputStream ins = new FileInputStream(df);
            BufferedInputStream bins = new BufferedInputStream(ins);
            try {
            OutputStream outs = response.getOutputStream();
            BufferedOutputStream bouts = new BufferedOutputStream(outs);
            // The name the user sees leaves out the file's random part.
            response.setHeader("Content-disposition", "attachment;filename=" + URLEncoder.encode(name.replaceFirst("_[0-9a-f-]{36}(\\.xls)$", "$1"), "UTF-8"));
            response.setContentType("application/x-msdownload; charset=utf-8");
            int bytesRead = 0;
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read signals end of file with -1.
            while ((bytesRead = bins.read(buffer, 0, 8192)) != -1) {
                bouts.write(buffer, 0, bytesRead);
            }
            bouts.flush();
            bouts.close();
            } finally {
            ins.close();
            bins.close();
//        删除文件
            File deleteFile = new File(downLoadPath);
            // Because this runs in the finally, the file is deleted even when copying fails
            // partway. The result of delete is not checked.
            deleteFile.delete();
            }
        } catch (Exception e) {
            // Errors are logged and answered with an error status while the response is uncommitted.
            log.error("系统错误：" + e.getMessage(), e);
            if (!response.isCommitted()) {
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        }

    }

    /**
     * Compares canonical paths, which resolve "." and ".." segments and symbolic links. The
     * appended separator means only entries inside the folder match, not the folder itself or a
     * sibling whose name starts with "reportForm".
     */
    private static boolean isInReportFolder(File file) throws IOException {
        String base = new File("/home/appuser/ipfcstV3/reportForm/").getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

}
