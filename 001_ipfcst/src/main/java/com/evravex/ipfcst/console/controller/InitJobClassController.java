/*
 * REST endpoints for InitJobClass records, which carry a job class name, path and type. The
 * endpoints add, update, delete by an id string, search by name with paging, look up by type and
 * list all. Every handler delegates to the field-injected InitJobClassService and rethrows any
 * error unchanged. Only the add path checks for an existing name or path before saving.
 */
package com.evravex.ipfcst.console.controller;

import com.evravex.ipfcst.aop.SaveValidate;
import com.evravex.ipfcst.common.core.web.vo.ResponseVO;
import com.evravex.ipfcst.common.data.entity.InitJobClass;
import com.evravex.ipfcst.console.service.InitJobClassService;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class InitJobClassController {
    private static final Logger log = LoggerFactory.getLogger(InitJobClassController.class);

    @Autowired
    InitJobClassService initJobClassService;
    @SaveValidate(desc="添加")
    @PostMapping("initJobClasses")
    public ResponseVO addInitJobClass(@RequestBody InitJobClass initJobClass)
    {
        try {
            // Both the name and the path are looked up. A match on either one rejects the request,
            // so a new entry with a fresh name but an existing path also fails.
            InitJobClass temp1 = initJobClassService.findByName(initJobClass.getJobClassName());
            InitJobClass temp2 = initJobClassService.findByPath(initJobClass.getJobClassPath());
            if (temp1 != null || temp2 != null) {
                return ResponseVO.fail("添加失败！别名或者执行类相同！");
            }
            initJobClassService.save(initJobClass);
            return ResponseVO.success("添加成功！");
        } catch (Throwable ex) {
            throw ex;
        }
    }
    /**
     * This handler does no duplicate lookup of its own and replies with the same success text that
     * add uses.
     */
    @SaveValidate
    @PutMapping("initJobClasses")
    public ResponseVO updateInitJobClass(@RequestBody InitJobClass initJobClass)
    {
        try {
            initJobClassService.save(initJobClass);
            return ResponseVO.success("添加成功！");
        } catch (Throwable ex) {
            throw ex;
        }
    }
    /**
     * ids is passed to the service as a single string. A false result yields the fail message
     * saying no job class was found for the id.
     */
    @RequestMapping(value = "initJobClasses/delete/{ids}", method = RequestMethod.DELETE)
    public ResponseVO deleteInitJobClassById(@PathVariable String ids)
    {
        try {
            if(initJobClassService.deleteById(ids))
            {
                return ResponseVO.success("删除成功!");
            }
            return ResponseVO.fail("删除失败!没有查询到id对应的任务class");
        } catch (Throwable ex) {
            throw ex;
        }

    }
    /**
     * page and size go to the service unchanged along with the name filter, and the service's map
     * is returned as the response data.
     */
    @GetMapping("initJobClasses/{page}/{size}/{jobClassName}")
    public ResponseVO getInitJobClasss(@PathVariable Integer page,
                                       @PathVariable Integer size,
                                       @PathVariable String jobClassName)
    {
        try {
            // The value 1 stands for no name filter and becomes an empty string, because the route
            // needs a non-empty segment; as a result, a job class actually named 1 cannot be
            // searched for by name.
            if(jobClassName.equals("1")){
                jobClassName="";
            }
            Map<String, Object> map =initJobClassService.getInitJobClass(jobClassName,page,size);
            return ResponseVO.success(map);
        } catch (Throwable ex) {
            throw ex;
        }

    }

    @GetMapping("initJobClasses/jobType/{jt}")
    public ResponseVO getJobClassByType(@PathVariable String jt)
    {
        try {
            // Hashtable accepts no null values, so a null list from the service would throw
            // NullPointerException at the put. The list is wrapped under the key list.
            Map<String, Object> map = new Hashtable<String, Object>();
            List<InitJobClass> list= initJobClassService.findByJobClassType(jt);
            map.put("list", list);
            return ResponseVO.success(map);
        } catch (Throwable ex) {
            throw ex;
        }
    }

    @GetMapping("initJobClasses/getAllJobClass")
    public ResponseVO getAllJobClass()
    {
        try {
            Map<String, Object> map = new Hashtable<String, Object>();
            // Returns every job class under the key list, in the same map shape as the type
            // lookup.
            List<InitJobClass> list= initJobClassService.findAll();
            map.put("list", list);
            return ResponseVO.success(map);
        } catch (Throwable ex) {
            throw ex;
        }
    }
}
