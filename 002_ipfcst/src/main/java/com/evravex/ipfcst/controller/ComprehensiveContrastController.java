/*
 * Serves the comprehensive forecast comparison page: one endpoint returns the comparison data for
 * charts, another turns the same data into a downloadable CSV, and two more supply dropdown
 * contents. The chart and export endpoints call ComprehensiveContrastService.comprehensiveContrast
 * with identical path parameters, so the CSV holds the same data the chart query returns. The
 * export reads the "displayKyLl", "tableResult" and "resultList" entries of that result map. It
 * takes its column list from a DisplayConfig record chosen by the electric field's type code. The
 * speed-column endpoint labels the NWP wind-speed keys using the NWP_CHANGE_WIND system parameter.
 */
package com.evravex.ipfcst.controller;

import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.entity.DisplayConfig;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.SysParameter;
import com.evravex.ipfcst.common.data.repository.SysParameterRepository;
import com.evravex.ipfcst.service.ComprehensiveContrastService;
import com.evravex.ipfcst.service.DisplayConfigService;
import com.evravex.ipfcst.service.ElectricFieldService;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ComprehensiveContrastController {
    /**
     * Used only by export, to log failures while building or writing the CSV and while closing the
     * stream.
     */
    private static final Logger log = LoggerFactory.getLogger(ComprehensiveContrastController.class);
    private final ComprehensiveContrastService comprehensiveContrastService;

    /**
     * Supplies the DisplayConfig whose comma-separated showCode decides which export columns
     * appear and in what order.
     */
    private final DisplayConfigService displayConfigService;

    /**
     * Read only by getSpeedColumn, to fetch the NWP_CHANGE_WIND parameter row.
     */
    private final SysParameterRepository sysParameterRepository;

    /**
     * Supplies the electric field whose type code decides which of the two column sets the export
     * writes.
     */
    private final ElectricFieldService electricFieldService;
    /**
     * Constructor injection: the four collaborators are final and set once here, and the
     * controller keeps no other per-request state.
     */
    @Autowired
    public ComprehensiveContrastController(DisplayConfigService displayConfigService, SysParameterRepository sysParameterRepository
            ,ComprehensiveContrastService comprehensiveContrastService, ElectricFieldService electricFieldService) {
        this.displayConfigService = displayConfigService;
        this.sysParameterRepository = sysParameterRepository;
        this.comprehensiveContrastService = comprehensiveContrastService;
        this.electricFieldService = electricFieldService;
    }


    /**
     * Returns the service's comparison map unchanged for the chart view. All eight path values are
     * forwarded without checks, so their validation rests with the service. export formats
     * startTime and endTime as epoch milliseconds for its file name.
     */
    @GetMapping("comprehensiveContrast/{startTime}/{endTime}/{no}/{otherType}/{dqAgo}/{cdqAgo}/{nwpAgo}/{jgTime}")
    public ResponseVO comprehensiveQueryForcharts(@PathVariable("startTime") Long startTime, @PathVariable("endTime") Long endTime,
                                            @PathVariable("no") Integer no, @PathVariable("otherType") String otherType,
                                            @PathVariable("dqAgo") Integer dqAgo, @PathVariable("cdqAgo") Integer cdqAgo,
                                            @PathVariable("nwpAgo") Integer nwpAgo, @PathVariable("jgTime") Long jgTime) throws Exception {
        return ResponseVO.success(comprehensiveContrastService.comprehensiveContrast(startTime, endTime, no, otherType, dqAgo, cdqAgo, nwpAgo, jgTime));
    }
    /**
     *  风功率预测综合对比--获取nwp风速列下拉信息
     */
    @GetMapping("/comprehensiveContrast/getSpeedColumn")
    public ResponseVO getSpeedColumn(){
        // A missing parameter row takes the else branch at the bottom, which gives the same
        // default labels as a malformed value.
        SysParameter sysParameter = sysParameterRepository.findBySysKeyEquals("NWP_CHANGE_WIND");
        Map<String, String> map = new HashMap<>();
        if(null != sysParameter){
            String nwpChangeWind = sysParameter.getSysValue();
            // String.split drops trailing empty strings, so a value ending in empty entries such
            // as "10,30,,," yields fewer than 16 parts and falls back to the defaults.
            String[] windChangeName = nwpChangeWind.split(",");
            // Only a list of exactly 16 entries is used, and only its first eight entries are
            // read. They replace the height in the label, in order, for the fixed keys ws10 to
            // ws170. Example: a first entry "12" gives ws10 -> "nwp12米风速". The key stays ws10, so
            // only the visible label changes, not the data column it selects.
            if(windChangeName.length == 16){
                map.put("ws10", "nwp" + windChangeName[0] + "米风速");
                map.put("ws30", "nwp" + windChangeName[1] + "米风速");
                map.put("ws50", "nwp" + windChangeName[2] + "米风速");
                map.put("ws70", "nwp" + windChangeName[3] + "米风速");
                map.put("ws80", "nwp" + windChangeName[4] + "米风速");
                map.put("ws90", "nwp" + windChangeName[5] + "米风速");
                map.put("ws100", "nwp" + windChangeName[6] + "米风速");
                map.put("ws170", "nwp" + windChangeName[7] + "米风速");
            }else {
                map.put("ws10", "nwp10米风速");
                map.put("ws30", "nwp30米风速");
                map.put("ws50", "nwp50米风速");
                map.put("ws70", "nwp70米风速");
                map.put("ws80", "nwp80米风速");
                map.put("ws90", "nwp90米风速");
                map.put("ws100", "nwp100米风速");
                map.put("ws170", "nwp170米风速");
            }
        }else {
            map.put("ws10", "nwp10米风速");
            map.put("ws30", "nwp30米风速");
            map.put("ws50", "nwp50米风速");
            map.put("ws70", "nwp70米风速");
            map.put("ws80", "nwp80米风速");
            map.put("ws90", "nwp90米风速");
            map.put("ws100", "nwp100米风速");
            map.put("ws170", "nwp170米风速");
        }

        // Every branch fills the same eight keys, so the caller always gets exactly eight options.
        return ResponseVO.success(map);
    }


    /**
     * 综合对比查询导出
     */
    @GetMapping("comprehensiveContrastExport/{startTime}/{endTime}/{no}/{otherType}/{dqAgo}/{cdqAgo}/{nwpAgo}/{jgTime}")
    public ResponseVO export(@PathVariable("startTime") Long startTime, @PathVariable("endTime") Long endTime,
                             @PathVariable("no") Integer no, @PathVariable("otherType") String otherType,
                             @PathVariable("dqAgo") Integer dqAgo, @PathVariable("cdqAgo") Integer cdqAgo,
                             @PathVariable("nwpAgo") Integer nwpAgo, @PathVariable("jgTime") Long jgTime,
                             HttpServletResponse response) throws Exception {
        // Same service call as the chart endpoint. The whole result map is built in memory before
        // any CSV text is produced.
        Map<String,Object> map=comprehensiveContrastService
                .comprehensiveContrast(startTime, endTime, no, otherType, dqAgo, cdqAgo, nwpAgo,jgTime);
        // Declared outside the try so finally can close it. It stays null when a failure happens
        // before the output stream is opened, which the null check in finally covers.
        BufferedOutputStream bos = null;
        try {
            //1.拼接csv文件字符串
            StringBuilder templateContent = new StringBuilder();
            // The body bytes are encoded to UTF-8 explicitly further down, so this call only sets
            // the declared response charset.
            response.setCharacterEncoding("UTF-8");
            //获取风站
            ElectricField electricField = electricFieldService.get();
            DisplayConfig displayConfig = null;
            // Type code 1 uses the "weatherStationInfos" config and the irradiance column codes.
            // Every other code uses "windTowerInfos" and the wind-speed column codes.
            if(electricField.getElectricFieldTypeEnum().getCode() == 1) {
                displayConfig = displayConfigService.findByDisplayCode("weatherStationInfos");
                String showCode = displayConfig.getShowCode();
                // The header loop and the row loop both walk this same array. That keeps the
                // header cells in the same order as each row's values.
                String[] split = showCode.split(",");
                // Each header cell is wrapped in double quotes and followed by a comma, so the
                // header line ends with a trailing comma before CRLF. Data rows follow the same
                // pattern, unquoted.
                String header = "\"时间\",";
                String displayKyLl = (String) map.get("displayKyLl");
                // Codes that match no case add neither a header cell nor a data cell, which keeps
                // columns aligned. Example: showCode "realValue,dq" with displayKyLl "0" gives the
                // header "时间","实际功率","上报短期", and rows shaped time,real,dq,.
                for (int i = 0; i < split.length; i++) {
                    switch (split[i]) {
                        case "realValue":
                            header += "\"实际功率\",";
                            // When displayKyLl is "1", the single realValue code expands to five
                            // columns. The row loop tests the same flag, so header and data stay
                            // the same width.
                            if(displayKyLl.equals("1")){
                                header += "\"可用功率\",\"理论功率\",\"参照功率（样板机）\",\"参照功率（测风、测光）\",";
                            }

                            break;
                        case "dq":
                            header += "\"上报短期\",";
                            break;
                        case "cdq":
                            header += "\"上报超短期\",";
                            break;
                        case "globalR":
                            header += "\"总辐射\",";
                            break;
                        case "directR":
                            header += "\"直辐射\",";
                            break;
                        case "diffuseR":
                            header += "\"散辐射\",";
                            break;
                        case "obliqueR":
                            header += "\"斜辐射\",";
                            break;
                        case "directRadiation":
                            header += "\"nwp直辐射\",";
                            break;
                        case "diffuseRadiation":
                            header += "\"nwp散辐射\",";
                            break;
                        case "swr":
                            header += "\"nwp总辐射\",";
                            break;
                    }
                }
                header += "\r\n";
                // Unchecked casts of the service result. tableResult supplies time, power, dq and
                // cdq per row, while resultList supplies the measured and NWP weather values.
                List<Map<String, Float>> tableResult = (List<Map<String, Float>>) map.get("tableResult");
                List<Map<String, Float>> resultList = (List<Map<String, Float>>) map.get("resultList");

                templateContent.append(header);
                // One CSV line per tableResult entry. An empty list produces a file with only the
                // header line.
                for (int i = 0; i < tableResult.size(); i++) {
                    StringBuilder content = new StringBuilder();
                    // Values are joined by string concatenation, so a key missing from the row map
                    // is written as the text "null" rather than an empty cell.
                    content.append(tableResult.get(i).get("time") + ",");
                    for (int n = 0; n < split.length; n++) {
                        switch (split[n]) {
                            case "realValue":
                                content.append(tableResult.get(i).get("realValue") + ",");
                                if(displayKyLl.equals("1")){
                                    content.append(tableResult.get(i).get("ableValue") + ","); //可用功率
                                    content.append(tableResult.get(i).get("theoryValue") + ","); //理论功率
                                    content.append(tableResult.get(i).get("referencePowerBySample") + ","); //参照功率（样板机）
                                    content.append(tableResult.get(i).get("referencePowerByMeasuring") + ","); //参照功率（测风、测光）
                                }

                                break;
                            case "dq":
                                content.append(tableResult.get(i).get("dq") + ",");
                                break;
                            case "cdq":
                                content.append(tableResult.get(i).get("cdq") + ",");
                                break;
                            case "globalR":
                                // Weather values are read from resultList at the same index i as
                                // the tableResult row. When a weather column is selected,
                                // resultList must therefore have at least as many entries as
                                // tableResult.
                                content.append(resultList.get(i).get("globalR") + ",");
                                break;
                            case "directR":
                                content.append(resultList.get(i).get("directR") + ",");
                                break;
                            case "diffuseR":
                                content.append(resultList.get(i).get("diffuseR") + ",");
                                break;
                            case "obliqueR":
                                content.append(resultList.get(i).get("obliqueR") + ",");
                                break;
                            case "directRadiation":
                                content.append(resultList.get(i).get("directRadiation") + ",");
                                break;
                            case "diffuseRadiation":
                                content.append(resultList.get(i).get("diffuseRadiation") + ",");
                                break;
                            case "swr":
                                content.append(resultList.get(i).get("swr") + ",");
                                break;
                        }
                    }
                    content.append("\r\n");
                    templateContent.append(content.toString());
                }
            }else {
                // The non-type-1 branch: measured speeds use the wsInst codes and NWP speeds use
                // the ws codes. Both are read from resultList.
                displayConfig = displayConfigService.findByDisplayCode("windTowerInfos");
                String showCode = displayConfig.getShowCode();
                String[] split = showCode.split(",");
                String header = "\"时间\",";
                String displayKyLl = (String) map.get("displayKyLl");
                // The header labels here are fixed text. They do not read NWP_CHANGE_WIND, unlike
                // the labels returned by getSpeedColumn.
                for (int i = 0; i < split.length; i++) {
                    switch (split[i]) {
                        case "realValue":
                            header += "\"实际功率\",";
                            if(displayKyLl.equals("1")){
                                header += "\"可用功率\",\"理论功率\",\"参照功率（样板机）\",\"参照功率（测风、测光）\",";
                            }
                            break;
                        case "wsInst10":
                            header += "\"10米风速\",";
                            break;
                        case "wsInst30":
                            header += "\"30米风速\",";
                            break;
                        case "wsInst50":
                            header += "\"50米风速\",";
                            break;
                        case "wsInst60":
                            header += "\"60米风速\",";
                            break;
                        case "wsInst70":
                            header += "\"70米风速\",";
                            break;
                        case "wsInst80":
                            header += "\"80米风速\",";
                            break;
                        case "wsInst90":
                            header += "\"90米风速\",";
                            break;
                        case "wsInst100":
                            header += "\"100米风速\",";
                            break;
                        case "wsInst110":
                            header += "\"110米风速\",";
                            break;
                        case "wsInst120":
                            header += "\"120米风速\",";
                            break;
                        case "ws10":
                            header += "\"nwp10米风速\",";
                            break;
                        case "ws30":
                            header += "\"nwp30米风速\",";
                            break;
                        case "ws50":
                            header += "\"nwp50米风速\",";
                            break;
                        case "ws70":
                            header += "\"nwp70米风速\",";
                            break;
                        case "ws80":
                            header += "\"nwp80米风速\",";
                            break;
                        case "ws90":
                            header += "\"nwp90米风速\",";
                            break;
                        case "ws100":
                            header += "\"nwp100米风速\",";
                            break;
                        case "ws170":
                            header += "\"nwp170米风速\",";
                            break;
                        case "dq":
                            header += "\"上报短期\",";
                            break;
                        case "cdq":
                            header += "\"上报超短期\",";
                            break;
                    }
                }
                header += "\r\n";
                // The same index pairing as the first branch applies: row i of tableResult goes
                // with entry i of resultList.
                List<Map<String, Float>> tableResult = (List<Map<String, Float>>) map.get("tableResult");
                List<Map<String, Float>> resultList = (List<Map<String, Float>>) map.get("resultList");

                templateContent.append(header);
                for (int i = 0; i < tableResult.size(); i++) {
                    StringBuilder content = new StringBuilder();
                    content.append(tableResult.get(i).get("time") + ",");
                    for (int n = 0; n < split.length; n++) {
                        switch (split[n]) {
                            // Power, dq and cdq come from tableResult, as in the first branch.
                            // Only the weather columns switch to resultList.
                            case "realValue":
                                content.append(tableResult.get(i).get("realValue") + ",");
                                if(displayKyLl.equals("1")){
                                    content.append(tableResult.get(i).get("ableValue") + ","); //可用功率
                                    content.append(tableResult.get(i).get("theoryValue") + ","); //理论功率
                                    content.append(tableResult.get(i).get("referencePowerBySample") + ","); //参照功率（样板机）
                                    content.append(tableResult.get(i).get("referencePowerByMeasuring") + ","); //参照功率（测风、测光）
                                }
                                break;
                            case "wsInst10":
                                // Each wsInst or ws code reads the value stored under the same key
                                // in the resultList entry.
                                content.append(resultList.get(i).get("wsInst10") + ",");
                                break;
                            case "wsInst30":
                                content.append(resultList.get(i).get("wsInst30") + ",");
                                break;
                            case "wsInst50":
                                content.append(resultList.get(i).get("wsInst50") + ",");
                                break;
                            case "wsInst60":
                                content.append(resultList.get(i).get("wsInst60") + ",");
                                break;
                            case "wsInst70":
                                content.append(resultList.get(i).get("wsInst70") + ",");
                                break;
                            case "wsInst80":
                                content.append(resultList.get(i).get("wsInst80") + ",");
                                break;
                            case "wsInst90":
                                content.append(resultList.get(i).get("wsInst90") + ",");
                                break;
                            case "wsInst100":
                                content.append(resultList.get(i).get("wsInst100") + ",");
                                break;
                            case "wsInst110":
                                content.append(resultList.get(i).get("wsInst110") + ",");
                                break;
                            case "wsInst120":
                                content.append(resultList.get(i).get("wsInst120") + ",");
                                break;
                            case "ws10":
                                content.append(resultList.get(i).get("ws10") + ",");
                                break;
                            case "ws30":
                                content.append(resultList.get(i).get("ws30") + ",");
                                break;
                            case "ws50":
                                content.append(resultList.get(i).get("ws50") + ",");
                                break;
                            case "ws70":
                                content.append(resultList.get(i).get("ws70") + ",");
                                break;
                            case "ws80":
                                content.append(resultList.get(i).get("ws80") + ",");
                                break;
                            case "ws90":
                                content.append(resultList.get(i).get("ws90") + ",");
                                break;
                            case "ws100":
                                content.append(resultList.get(i).get("ws100") + ",");
                                break;
                            case "ws170":
                                content.append(resultList.get(i).get("ws170") + ",");
                                break;
                            case "dq":
                                content.append(tableResult.get(i).get("dq") + ",");
                                break;
                            case "cdq":
                                content.append(tableResult.get(i).get("cdq") + ",");
                                break;
                        }
                    }
                    content.append("\r\n");
                    templateContent.append(content.toString());
                }
            }

            //2.导出
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // 设置response响应
            // 定义响应的内容的类型
            response.setContentType("application/x-msdownload;charset=UTF-8");
            // 参数一：申明此流是用来下载文件的;参数二：csv文件的名称
            response.setHeader("Content-disposition", "attachment; filename="
                    + URLEncoder.encode(sdf.format(startTime) + "至" + sdf.format(endTime) + "上报数据查询导出文件.csv", "UTF-8"));
            // The whole CSV is encoded to bytes in memory first. Just above, the file name is
            // built from startTime and endTime, taken as epoch milliseconds and formatted
            // yyyy-MM-dd. It is then URL-encoded as UTF-8 so the non-ASCII text can go in the
            // header.
            byte[] templateContentBytes= templateContent.toString().getBytes("UTF-8");
            // The output stream is taken only after the content type and disposition headers are
            // set, because headers have to precede the body.
            bos = new BufferedOutputStream(response.getOutputStream());
            //添加 UTF-8 BOM 标志
            bos.write(new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF});
            //输出到客户端
            bos.write(templateContentBytes);
            // This flushes the servlet response buffer. Bytes still held in the
            // BufferedOutputStream's own buffer reach the client only when bos is closed in
            // finally.
            response.flushBuffer();
            templateContent=null;
        } catch (Exception e) {
            // Any failure in building or writing the file is logged and rethrown as an unchecked
            // exception. The caller then gets an error instead of the success value.
            log.error("系统错误：" + e.getMessage(), e);
            throw new RuntimeException(e);
        } finally {
            // Closing also flushes bos. A close failure is only logged, so it cannot replace an
            // exception already thrown from the try block.
            if (bos != null)
                try {
                    bos.close();
                } catch (IOException e) {
                    log.error("系统错误：" + e.getMessage(), e);
                }
        }
        // Reached only after the CSV has been written and the response committed.
        return ResponseVO.success();
    }



    /**
     * Passes through the service's dropdown data, a map from a name to a list of string-keyed
     * option maps.
     */
    @GetMapping("/comprehensiveContrast/getSelects")
    public ResponseVO getSelects(){
        Map<String, List<Map<String,String>>> selects = comprehensiveContrastService.getSelects();
        return ResponseVO.success(selects);
    }

}
