/*
 * Keeps upload objects in the database and mirrors them in the Ehcache cache "searchablecache"
 * under keys "uo" plus the id. get() serves reads from the cache and refills it from the
 * repository when no matching entry is found. Each write path calls clearUploadObjectCache(), so
 * the next read reloads from the database. The class also picks a province-specific upload file
 * service by bean name, and checks whether any inverter or wind turbine is flagged for reporting.
 */
package com.evravex.ipfcst.fileupload.service;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.InverterInfo;
import com.evravex.ipfcst.common.data.entity.UploadObject;
import com.evravex.ipfcst.common.data.entity.WindTurbineInfo;
import com.evravex.ipfcst.common.data.repository.InverterInfoRepository;
import com.evravex.ipfcst.common.data.repository.UploadObjectRepository;
import com.evravex.ipfcst.common.data.repository.WindTurbineInfoRepository;
import com.evravex.ipfcst.common.data.service.BaseService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;
import net.sf.ehcache.search.Attribute;
import net.sf.ehcache.search.Query;
import net.sf.ehcache.search.Result;
import net.sf.ehcache.search.Results;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.ehcache.EhCacheCacheManager;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class UploadObjectService extends BaseService {
    private static final Logger log = LoggerFactory.getLogger(UploadObjectService.class);

    @Autowired
    UploadObjectRepository uploadObjectRepository;
    @Autowired
    EhCacheCacheManager ehCacheCacheManager;

    /**
     * Spring fills this map with every IUploadFileService bean, keyed by bean name;
     * getUploadFileType() looks entries up by a name built from the province.
     */
    @Autowired
    private Map<String, IUploadFileService> uploadFileServiceMap;

    @Autowired
    private WindTurbineInfoRepository windTurbineInfoRepository;

    @Autowired
    private InverterInfoRepository inverterInfoRepository;

    @Transactional(propagation = Propagation.SUPPORTS)
    public void save(UploadObject uploadObject) {
        // The cache is cleared after the write so a later get() reloads from the database.
        uploadObjectRepository.save(uploadObject);
        clearUploadObjectCache();
    }

    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public UploadObject saveCloud(UploadObject uploadObject) {
        UploadObject saved = uploadObjectRepository.save(uploadObject);
        this.clearUploadObjectCache();
        return saved;
    }

    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void saveCloud(List<UploadObject> beans) {
        // A null or empty list changes nothing; otherwise the whole table is replaced, and the
        // delete is rolled back with the insert if any exception escapes.
        if(beans != null && beans.size() > 0){
            this.clearUploadObjectCache();
            uploadObjectRepository.deleteAll();
            uploadObjectRepository.saveAll(beans);
        }
    }

    @Transactional(propagation = Propagation.SUPPORTS)
    public void delete(Integer id) {
        // Clearing before the delete keeps the deleted id in the list that
        // clearUploadObjectCache() reads, so its cache entry is removed too.
        this.clearUploadObjectCache();
        uploadObjectRepository.deleteById(id);
    }

    public void clearUploadObjectCache() {
        List<UploadObject> uploadObjectList = this.get();

        // When the list is taken before a change, ids added by a pending save are not removed,
        // while deleted ids are. If the cache holds no entries, get() first fills it from the
        // database.
        Cache cache = ehCacheCacheManager.getCacheManager().getCache("searchablecache");
        for (UploadObject uploadObject : uploadObjectList) {
            cache.remove("uo" + uploadObject.getId());
        }
    }

    /**
     * A read needs the cache to define a searchable attribute named "key"; an empty table yields
     * no hits, so each call then queries the database again.
     */
    public List<UploadObject> get() {
        Cache cache = ehCacheCacheManager.getCacheManager().getCache("searchablecache");
        Query query = cache.createQuery();
        query.includeKeys().includeValues();
        Attribute<String> keyName = cache.getSearchAttribute("key");
        // ilike with wildcards on both sides matches any key containing "uo" in any case, for
        // example "uo12" or "xUOy", not only the prefix.
        query.addCriteria(keyName.ilike("*uo*"));
        Results results = query.execute();
        List<Result> resultList = results.all();
        List<UploadObject> list = new ArrayList<>();
        if (resultList != null && !resultList.isEmpty()) {
            for (Result result : resultList) {
                UploadObject e = (UploadObject) result.getValue();
                list.add(e);
            }
            results.discard();
        } else {
            list = uploadObjectRepository.findAll();
            for (UploadObject uploadObject : list) {
                cache.put(new Element("uo" + uploadObject.getId(), uploadObject));
            }
        }
        return list;
    }

    public Map<String, String> getUploadFileType() {
        Map<String, String> uploadFileTypeMap = new HashMap<>();
        try {
            ElectricField electricField = super.getElectricField();
            if (uploadFileServiceMap != null) {
                // With no electric field the lookup name becomes "UploadFileService"; a province
                // enum named "ABC" gives "abcUploadFileService".
                String pro = "";
                if (electricField != null) {
                    pro = electricField.getProvinceEnum().name();
                }

                IUploadFileService uploadFileService = uploadFileServiceMap.get(pro.toLowerCase() + "UploadFileService");
                // instanceof is false for null, so a province with no matching bean leaves the
                // empty map.
                if (uploadFileService instanceof IUploadFileService) {
                    uploadFileTypeMap = uploadFileService.getUploadFileType();
                }
            }
        } catch (BusinessException e) {
            log.error("获取省份对应上报文件类型失败", e);
        }
        return uploadFileTypeMap;
    }

    public Boolean checkE402() throws BusinessException {
        ElectricField electricField = super.getElectricField();
        // Field type "E1" checks inverters, any other type checks wind turbines; the result is
        // true as soon as at least one row of that kind has its report flag set.
        if(electricField.getElectricFieldTypeEnum().name().equals("E1")){
            List<InverterInfo> inverterInfos = inverterInfoRepository.findAll();
            List<InverterInfo> collect = inverterInfos.stream().filter(i -> i.getReport()).collect(Collectors.toList());
            if(collect.size() > 0){
                return true;
            }
        } else{
            List<WindTurbineInfo> windTurbineInfos = windTurbineInfoRepository.findAll();
            List<WindTurbineInfo> collect = windTurbineInfos.stream().filter(w -> w.getReport()).collect(Collectors.toList());
            if(collect.size() > 0){
                return true;
            }
        }

        return false;
    }
}
