/*
 * Exposes REST endpoints under windTowerInfo for WindTowerInfo records, forwarding each request to
 * WindTowerInfoService and wrapping the outcome in a ResponseVO. Only add catches exceptions and
 * converts them to ResponseVO.error. The other handlers rely on @SneakyThrows, so a checked
 * exception from the service leaves the method without being declared, and Spring's exception
 * handling decides the response.
 */
package com.evravex.ipfcst.console.controller;

import com.evravex.ipfcst.aop.SaveValidate;
import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.entity.WindTowerInfo;
import com.evravex.ipfcst.console.service.WindTowerInfoService;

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
@RequestMapping("windTowerInfo")
public class WindTowerInfoController {
    private static final Logger log= LoggerFactory.getLogger(WindTowerInfoController.class);
    private final WindTowerInfoService windTowerInfoService;

    @Autowired
    public WindTowerInfoController(WindTowerInfoService windTowerInfoService) {
        this.windTowerInfoService = windTowerInfoService;
    }

    @SneakyThrows
    @SaveValidate
    @PostMapping
    public ResponseVO add(@RequestBody  WindTowerInfo  windTowerInfo){
        try {
            windTowerInfoService.add(windTowerInfo);
            return ResponseVO.success(1);

        } catch (Exception e){
            log.error("系统错误"+e);
            return ResponseVO.error(e);
        }

    }

    @SneakyThrows
    @SaveValidate
    @PutMapping
    public ResponseVO  update (@RequestBody  WindTowerInfo  windTowerInfo){
            // success(1) is a fixed value returned whenever the service call completes, not a
            // count of changed rows.
            windTowerInfoService.update(windTowerInfo);
            return ResponseVO.success(1);
    }

    @SneakyThrows
    @SaveValidate
    @DeleteMapping("/{id}")
    public ResponseVO delete(@PathVariable  Integer id){
            windTowerInfoService.delete(id);
            return ResponseVO.success(1);
    }

    @SneakyThrows
    @GetMapping("/{page}/{size}")
    public ResponseVO getAll(@PathVariable("page") Integer page,@PathVariable("size") Integer size){
            // An empty entity is the criteria object, so the page is not filtered by anything in
            // the request.
            WindTowerInfo windTowerInfo =new WindTowerInfo();
            Page<WindTowerInfo> windTowerPage = windTowerInfoService.get(windTowerInfo,page,size);
            // Writes the page's toString to standard output on every call, in addition to
            // returning the page.
            System.out.println(windTowerPage.toString());
            return ResponseVO.success(windTowerPage);
    }

    @SneakyThrows
    @GetMapping("")
    public ResponseVO getAll(){
        List<WindTowerInfo> list=windTowerInfoService.getAll();
        return ResponseVO.success(list);
    }



}
