/*
 * Exposes REST endpoints under /weatherStationInfo that create, update, delete and read
 * WeatherStationInfo records, passing each call to the injected WeatherStationInfoService. Every
 * handler runs its service call inside a try block. Any exception is therefore logged and turned
 * into a ResponseVO.error response instead of reaching Spring's own error handling. Writes answer
 * with ResponseVO.success(1) once the service returns normally. Reads wrap the loaded entity, page
 * or list.
 */
package com.evravex.ipfcst.console.controller;

import com.evravex.ipfcst.aop.SaveValidate;
import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.entity.WeatherStationInfo;
import com.evravex.ipfcst.console.service.WeatherStationInfoService;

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
@RequestMapping("/weatherStationInfo")
public class WeatherStationInfoController {
    private static final Logger log= LoggerFactory.getLogger(WeatherStationInfoController.class);

    private final WeatherStationInfoService weatherStationInfoService;

    @Autowired
    public WeatherStationInfoController(WeatherStationInfoService weatherStationInfoService) {
        this.weatherStationInfoService = weatherStationInfoService;
    }

    /**
     * SaveValidate is applied only to the write handlers (add, update, delete), never to the
     * reads.
     */
    @SneakyThrows
    @SaveValidate
    @PostMapping
    public ResponseVO  add(@RequestBody WeatherStationInfo weatherStationInfo){
        try{
            weatherStationInfoService.add(weatherStationInfo);
            return ResponseVO.success(1);
        } catch (Exception e){
            // String concatenation puts only the exception's toString into the message, so the
            // stack trace is not logged because the exception is not passed as a separate
            // argument; the same pattern repeats in every handler below.
            log.error("系统错误"+e);
            return ResponseVO.error(e);
        }

    }

    @SneakyThrows
    @SaveValidate
    @PutMapping
    public ResponseVO  update(@RequestBody WeatherStationInfo weatherStationInfo){
        try{
            weatherStationInfoService.update(weatherStationInfo);
            return ResponseVO.success(1);
        } catch (Exception e){
            log.error("系统错误"+e);
            return ResponseVO.error(e);

        }

    }

    /**
     * The id is bound from the query, as in /ById?id=3. Other fields are ignored, and the variable
     * is replaced by the loaded entity.
     */
    @SneakyThrows
    @GetMapping("/ById")
    public ResponseVO  get(WeatherStationInfo weatherStationInfo){
        try{
            weatherStationInfo=weatherStationInfoService.get(weatherStationInfo.getId());
            return ResponseVO.success(weatherStationInfo);
        } catch (Exception e){
            log.error("系统错误"+e);
            return ResponseVO.error(e);
        }
    }

    @SneakyThrows
    @SaveValidate
    @DeleteMapping("/{id}")
    public ResponseVO  delete(@PathVariable Integer id){
        try{
            weatherStationInfoService.delete(id);
            return ResponseVO.success(1);
        } catch (Exception e){
            log.error("系统错误"+e);
            return ResponseVO.error(e);
        }
    }

    /**
     * Paged listing takes page and size straight from the path, as in /weatherStationInfo/0/20,
     * and hands them to the service unchanged, with no range checks here.
     */
    @GetMapping("/{page}/{size}")
    public ResponseVO  getAll(@PathVariable("page") Integer page,@PathVariable("size") Integer size){
        try{
            // A freshly constructed entity serves as the criteria object, so nothing from the
            // request can narrow the page.
            WeatherStationInfo weatherStationInfo=new WeatherStationInfo();
            Page<WeatherStationInfo> weatherStationInfoPage=weatherStationInfoService.get(weatherStationInfo,page,size);
            return ResponseVO.success(weatherStationInfoPage);
        } catch (Exception e){
            log.error("系统错误"+e);
            return ResponseVO.error(e);
        }
    }

    /**
     * A bare GET on the base path returns the full unpaged list; Java tells the two getAll
     * overloads apart by parameter count, and Spring tells them apart by their distinct paths.
     */
    @GetMapping
    public ResponseVO  getAll(){
        try{
            List<WeatherStationInfo> list=weatherStationInfoService.getAll();
            return ResponseVO.success(list);
        } catch (Exception e){
            log.error("系统错误"+e);
            return ResponseVO.error(e);
        }
    }









}
