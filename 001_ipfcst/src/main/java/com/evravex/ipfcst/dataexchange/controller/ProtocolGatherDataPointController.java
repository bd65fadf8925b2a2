/*
 * REST endpoints under /dataExchange/protocolDataPoint that read, save and delete protocol gather
 * data points by passing each request to ProtocolGatherDataPointService and wrapping the result in
 * a ResponseVO. The formula check is the one path with its own logic: it pulls each P_<n>_P token
 * out of the formula, binds it to the current value from ProtocolDataContainer and runs the
 * formula in a shared, restricted Aviator instance. Handlers with a try block turn any exception
 * into ResponseVO.fail. Save, update and delete also carry @SaveValidate.
 */
package com.evravex.ipfcst.dataexchange.controller;

import com.googlecode.aviator.AviatorEvaluator;
import com.googlecode.aviator.AviatorEvaluatorInstance;
import com.googlecode.aviator.Feature;
import com.googlecode.aviator.Options;
import com.evravex.ipfcst.aop.SaveValidate;
import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.entity.ProtocolGatherDataPoint;
import com.evravex.ipfcst.dataexchange.container.ProtocolDataContainer;
import com.evravex.ipfcst.dataexchange.repository.ProtocolGatherDataPointRepository;
import com.evravex.ipfcst.dataexchange.service.EquipmentAttributeService;
import com.evravex.ipfcst.dataexchange.service.ProtocolGatherDataPointService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 协议装置采集数据点表
 */

@RestController
@RequestMapping("/dataExchange/protocolDataPoint")
public class ProtocolGatherDataPointController {
    private static final Logger log = LoggerFactory.getLogger(ProtocolGatherDataPointController.class);
    /**
     * Lookbehind and lookahead keep only the text between "P_" and "_P", and the lazy match stops
     * at the first "_P". For example, "P_12_P+P_7_P" yields "12" and then "7".
     */
    private static final Pattern expr = Pattern.compile("(?<=P_).*?(?=_P)");
    /**
     * One evaluator is built at class load and shared by every formula check.
     */
    private static final AviatorEvaluatorInstance formulaEvaluator = createFormulaEvaluator();
    private final ProtocolGatherDataPointService protocolGatherDataPointService;
    @Autowired
    EquipmentAttributeService equipmentAttributeService;
    @Autowired
    ProtocolGatherDataPointRepository protocolGatherDataPointRepository;
   public ProtocolGatherDataPointController(ProtocolGatherDataPointService protocolGatherDataPointService) {
        this.protocolGatherDataPointService = protocolGatherDataPointService;
    }

    private static AviatorEvaluatorInstance createFormulaEvaluator() {
        AviatorEvaluatorInstance instance = AviatorEvaluator.newInstance();
        // Formulas may use only the syntax features listed here, so a script that needs any other
        // feature fails to compile.
        instance.setOption(Options.FEATURE_SET, Feature.asSet(Feature.Assignment, Feature.Return, Feature.If,
                Feature.ForLoop, Feature.WhileLoop, Feature.Let, Feature.LexicalScope, Feature.Lambda, Feature.Fn,
                Feature.StringInterpolation));
        // A loop that never ends stops with an error after this many rounds instead of holding the thread.
        instance.setOption(Options.MAX_LOOP_COUNT, 10000);
        return instance;
    }

    @GetMapping("/gatherDataPoint")
    public ResponseVO getGatherDataPoint(ProtocolGatherDataPoint protocolGatherDataPoint){
        return ResponseVO.success(protocolGatherDataPointService.get(protocolGatherDataPoint));
    }

    @GetMapping("/getByTunnelId/{tunnelId}")
    public ResponseVO getByTunnelId(@PathVariable("tunnelId") String tunnelId){
        List<ProtocolGatherDataPoint> list = protocolGatherDataPointService.getByTunnelId(tunnelId);
        return ResponseVO.success(list);
    }

    @GetMapping("/getBytunnelAndEquipment/{tunnelId}/{equipmentId}/{equipmentType}")
    public ResponseVO getByTunnelAndEquipment(@PathVariable("tunnelId") String tunnelId,@PathVariable("equipmentId")String equipmentId,@PathVariable("equipmentType")Integer equipmentType){
        try{
            List<ProtocolGatherDataPoint> list = protocolGatherDataPointService.getProtocolGatherDataPoint(tunnelId,equipmentId,equipmentType);
            return ResponseVO.success(list);
        }catch (Exception e){
            e.printStackTrace();
            log.error("查询异常");
            return ResponseVO.fail();
        }
    }

    @GetMapping("/getProtocolGatherDataPoint/{equipmentId}/{equipmentAttributeId}")
    public ResponseVO getProtocolGatherDataPoint(@PathVariable("equipmentId")Integer equipmentId,@PathVariable("equipmentAttributeId")Integer equipmentAttributeId){
        try{
            List<ProtocolGatherDataPoint> list = protocolGatherDataPointService.getProtocolGatherDataPoint(equipmentId,equipmentAttributeId);
            return ResponseVO.success(list);
        }catch (Exception e){
            e.printStackTrace();
            log.error("查询异常");
            return ResponseVO.fail();
        }
    }

    @GetMapping("/getDataPointById/{id}")
    public ResponseVO getDataPointById(@PathVariable("id") Integer id){
        try{
            // The single result is wrapped in a list so this lookup answers in the same shape as
            // the list lookups. A null result would be added as a null element.
            List<ProtocolGatherDataPoint> list = new ArrayList<ProtocolGatherDataPoint>();
            ProtocolGatherDataPoint protocolGatherDataPoint = protocolGatherDataPointService.getDataPointById(id);
            list.add(protocolGatherDataPoint);
            return ResponseVO.success(list);
        }catch (Exception e){
            e.printStackTrace();
            log.error("根据id查询采集点表异常");
            return ResponseVO.fail();
        }
    }

    @PostMapping("/saveDataPoint")
    @SaveValidate
    public ResponseVO saveGatherDataPoint(@RequestBody ProtocolGatherDataPoint protocolDataPoint){
        // Create and update both go through service.save, so both endpoints share the same
        // persistence path.
        return ResponseVO.success(protocolGatherDataPointService.save(protocolDataPoint));
    }

    @GetMapping("/checkFormula")
    public ResponseVO checkFormula(String formula) {
        try{
            // Keys keep the full "P_<n>_P" token so they match the variable names as written in
            // the formula.
            HashMap<String, Object> calculatingParameters = new HashMap<>();
            Matcher matcher = expr.matcher(formula);
            while (matcher.find()) {
                String s = matcher.group();
                // Every token is parsed as an int, so a non-numeric token such as "P_a_P" throws
                // and ends in the plain fail below. Yx is checked before Yc, so a point present in
                // both is bound as a boolean.
                if (ProtocolDataContainer.getInstance().isYxContains(Integer.parseInt(s))) {
                    calculatingParameters.put("P_" + s + "_P", ProtocolDataContainer.getInstance().getBoolean(Integer.parseInt(s)));
                    continue;
                }
                if (ProtocolDataContainer.getInstance().isYcContains(Integer.parseInt(s))) {
                    calculatingParameters.put("P_" + s + "_P", ProtocolDataContainer.getInstance().getNumber(Integer.parseInt(s)));
                    continue;
                }
                // The first token found in neither set stops the check before evaluation. For
                // "P_5_P*2" with point 5 absent, the message names P_5_P.
                return ResponseVO.fail(null, "当前数据池无P_" + s + "_P点位，请根据已有点位进行公式生成");
            }
            // Compiles the formula and runs it with the bound values. A null result counts as
            // failure, and any compile or runtime error, including passing the loop limit, is
            // caught below.
            Object o = formulaEvaluator.compile(formula).execute(calculatingParameters);
            if (o == null) return ResponseVO.fail();
        }catch (Exception e){
            e.printStackTrace();
            return ResponseVO.fail();
        }
        return ResponseVO.success();
    }

    @PutMapping("/updateDataPoint")
    @SaveValidate
    public ResponseVO updateGatherDataPoint(@RequestBody ProtocolGatherDataPoint protocolDataPoint){
        return ResponseVO.success(protocolGatherDataPointService.save(protocolDataPoint));
    }

    @DeleteMapping("/deleteById/{id}")
    @SaveValidate
    public ResponseVO deleteById(@PathVariable("id")Integer id){
        try {
            protocolGatherDataPointService.deleteById(id);
            // The fixed 1 is the success payload; it is not a count of deleted rows.
            return ResponseVO.success(1);
        }catch (Exception e){
            e.printStackTrace();
            log.error("删除异常");
            return ResponseVO.fail();
        }
    }

    @DeleteMapping("/batchDeleteGatherDataPoint/{pointIds}")
    @SaveValidate
    public ResponseVO batchDeleteGatherDataPoint(@PathVariable Integer[] pointIds){
        try {
            for(int i = 0; i< pointIds.length; i++){
                // Each id is deleted in its own call through a template entity that carries only
                // that id.
                ProtocolGatherDataPoint protocolGatherDataPoint = new ProtocolGatherDataPoint();
                protocolGatherDataPoint.setId(pointIds[i]);
                protocolGatherDataPointService.deleteAll(protocolGatherDataPoint);
            }
            return ResponseVO.success(1);
        }catch (Exception e){
            e.printStackTrace();
            log.error("批量删除异常");
            // Unlike the other handlers, this one passes the caught exception into the failure
            // response.
            return ResponseVO.fail(e);
        }
    }

}
