/*
 * Exposes REST endpoints under windTurbineInfo for single-record and bulk maintenance of
 * WindTurbineInfo, forwarding each request to WindTurbineInfoService. The single-record handlers
 * have no try block and let @SneakyThrows carry service exceptions out to Spring. The bulk save
 * and bulk delete catch every exception, print and log it, and answer with ResponseVO.fail, which
 * carries no exception detail. Write handlers carry @SaveValidate and reads do not.
 */
package com.evravex.ipfcst.console.controller;

import com.evravex.ipfcst.aop.SaveValidate;
import com.evravex.ipfcst.common.core.web.vo.RequestVO;
import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.entity.WindTurbineInfo;
import com.evravex.ipfcst.console.service.WindTurbineInfoService;

import java.util.List;

import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("windTurbineInfo")
public class WindTurbineInfoController {
    private static final Logger log= LoggerFactory.getLogger(WindTurbineInfoController.class);

    private final WindTurbineInfoService windTurbineInfoService;

    @Autowired
    public WindTurbineInfoController(WindTurbineInfoService windTurbineInfoService) {
        this.windTurbineInfoService = windTurbineInfoService;
    }

    @SneakyThrows
    @SaveValidate
    @PostMapping
    public ResponseVO  add(@RequestBody WindTurbineInfo windTurbineInfo){
        windTurbineInfoService.add(windTurbineInfo);
        return  ResponseVO.success(1);
    }

    @SneakyThrows
    @SaveValidate
    @PutMapping
    public ResponseVO update(@RequestBody WindTurbineInfo windTurbineInfo){
        windTurbineInfoService.update(windTurbineInfo);
        return  ResponseVO.success(1);
    }

    @SneakyThrows
    @GetMapping("ById")
    public ResponseVO get(@RequestBody RequestVO<WindTurbineInfo> requestVO){
        // The id comes from the data field of a RequestVO in the request body rather than from the
        // query string, so a client must send a body with this GET; if data is missing, getId
        // throws a NullPointerException.
        WindTurbineInfo windTurbineInfo=requestVO.getData();
        windTurbineInfo= windTurbineInfoService.get(windTurbineInfo.getId());
        return  ResponseVO.success(windTurbineInfo);
    }

    @SneakyThrows
    @SaveValidate
    @DeleteMapping("/{id}")
    public ResponseVO delete(@PathVariable Integer id){
        windTurbineInfoService.delete(id);
        return  ResponseVO.success(1);
    }

    @SneakyThrows
    @GetMapping("/{page}/{size}")
    public ResponseVO getAll(@PathVariable("page") Integer page,@PathVariable("size")Integer size){
        WindTurbineInfo windTurbineInfo=new WindTurbineInfo();
        // correctState is set to null explicitly on the new criteria object, whatever default the
        // entity class gives it.
        windTurbineInfo.setCorrectState(null);
        Page<WindTurbineInfo> windTurbinePage =windTurbineInfoService.get(windTurbineInfo,page,size);
        return  ResponseVO.success(windTurbinePage);
    }

    @SneakyThrows
    @GetMapping
    public ResponseVO getAll(){
        List<WindTurbineInfo> list = windTurbineInfoService.getAll();
        return  ResponseVO.success(list);
    }


    /**
     *
     * 批量保存风机相关信息
     */
    @SaveValidate
    @PostMapping("/saveAll/{startValue}/{endValue}")
    public ResponseVO allSaveWindTurbineInfo(@RequestBody WindTurbineInfo windTurbineInfo,  @PathVariable("startValue") Integer startValue, @PathVariable("endValue") Integer endValue  ){
        // One template entity plus a start and end value from the path, as in /saveAll/1/10, go to
        // addALL; the service decides how that range turns into records.
        try {
            windTurbineInfoService.addALL(windTurbineInfo,startValue,endValue);
            return ResponseVO.success();
        } catch (Exception e) {
            // The stack trace goes to standard error and a fixed message goes to the log, but the
            // caller receives only fail().
            e.printStackTrace();
            log.error("批量保存风机信息异常");
            return ResponseVO.fail();
        }

    }

    /**
     *
     * 批量删除风机
     */
    @SaveValidate
    @DeleteMapping("/deleteIds/{ids}")
    public ResponseVO deleteWindTurbineInfo(@PathVariable("ids") String ids){
        try {
            // The ids path segment is passed as one unparsed string; splitting it into separate
            // ids is left to the service's String overload of delete.
            windTurbineInfoService.delete(ids);
            return ResponseVO.success();
        } catch (Exception e) {
            e.printStackTrace();
            log.error(" 删除逆变器异常");
            return ResponseVO.fail();
        }
    }
}
