/*
 * Maintains PvModuleModel records: listing, single saves, comma-separated deletes, 1-based paging
 * sorted by id, and whole-table replacement from a list.
 */
package com.evravex.ipfcst.console.service;

import com.evravex.ipfcst.common.data.entity.PvModuleModel;
import com.evravex.ipfcst.common.data.repository.PvModuleModelRepository;
import com.evravex.ipfcst.common.data.service.BaseService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestParam;

@Service
public class PvModuleModelService extends BaseService {
    private static final Logger log = LoggerFactory.getLogger(PvModuleModelService.class);
    private final PvModuleModelRepository pvModuleModelRepository;

    @Autowired
    public PvModuleModelService( PvModuleModelRepository pvModuleModelRepository) {
        this.pvModuleModelRepository = pvModuleModelRepository;
    }

    /**
     * SUPPORTS joins a caller's transaction when one exists and otherwise runs without one.
     */
    @Transactional(propagation = Propagation.SUPPORTS)
    public List<PvModuleModel> getAll() {
      return  pvModuleModelRepository.findAll();
    }

    @Transactional(propagation = Propagation.SUPPORTS)
    public void save(PvModuleModel pvModuleModel) {
        pvModuleModelRepository.save(pvModuleModel);
    }

    @Transactional(propagation = Propagation.SUPPORTS)
    public  boolean delete(String ids) {
        // Returns false and deletes nothing for null or empty ids; "3,7" deletes ids 3 and 7 and
        // returns true.
        boolean flag = false;
        if (!StringUtils.isEmpty(ids)){
            String idArray[] = ids.split(",");
            if(idArray != null && idArray.length > 0){
                for(String id : idArray){
                    // Each piece is parsed with Integer.valueOf, so a non-numeric piece throws
                    // NumberFormatException; without an enclosing transaction, ids deleted before
                    // it stay deleted.
                    pvModuleModelRepository.deleteById(Integer.valueOf(id));
                    log.info("删除光伏组件ID为[" + id + "]成功！");
                }
                flag = true;
            }else{
                pvModuleModelRepository.deleteById(Integer.valueOf(ids));
                flag = true;
                log.info("删除光伏组件ID为[" + ids + "]成功！");
            }
        }
        return flag;
    }

    /**
     * 分页查询光伏组件信息
     * @param page
     * @param size
     * @return
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public Map<String,Object> get(@RequestParam(defaultValue = "1") Integer page, @RequestParam(defaultValue = "10") Integer size) {

        Map<String,Object> map = new HashMap<>();
        // Page numbers are 1-based and rows are ordered by ascending id; the map holds the page's
        // rows under content and the total row count under count.
        Sort sort = Sort.by(Sort.Direction.ASC,"id");
        Pageable pageable = PageRequest.of(page-1,size,sort);
        Page<PvModuleModel> pagepvModuleModel = pvModuleModelRepository.findAll(pageable);
        map.put("content",pagepvModuleModel.getContent());
        map.put("count",pagepvModuleModel.getTotalElements());
        return map;
    }
    @Transactional(propagation = Propagation.REQUIRED,rollbackFor = Exception.class)
    public void saveCloud(PvModuleModel bean) {
        pvModuleModelRepository.save(bean);
    }

    @Transactional(propagation = Propagation.REQUIRED,rollbackFor = Exception.class)
    public void saveCloud(List<PvModuleModel> beans) {
        // Null or empty input leaves the table untouched; otherwise all rows are deleted and
        // replaced, and both steps roll back together on any exception.
        if(null!=beans && beans.size()>0){
            pvModuleModelRepository.deleteAll();
            pvModuleModelRepository.saveAll(beans);
        }
    }
}
