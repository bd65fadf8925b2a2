/*
 * Manages the station record (ElectricField) and keeps a copy in the Ehcache cache searchablecache
 * under the key "efi" plus the station code. get returns the first cache entry whose key contains
 * efi. On a miss it falls back to the base-class database lookup and caches what it finds. add,
 * update and delete first evict that cached entry, using get to learn the station code, and only
 * then change the database.
 */
package com.evravex.ipfcst.console.service;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.data.constant.enums.ElectricFieldStatrsEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.repository.ElectricFieldRepository;
import com.evravex.ipfcst.common.data.service.BaseService;

import java.util.List;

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
public class ElectricFieldService extends BaseService {

    private static final Logger log = LoggerFactory.getLogger(ElectricFieldService.class);

    @Autowired
    EhCacheCacheManager ehCacheCacheManager;

    private final ElectricFieldRepository electricFieldRepository;

    @Autowired
    public ElectricFieldService(ElectricFieldRepository electricFieldRepository) {
        this.electricFieldRepository = electricFieldRepository;
    }

    /**
     * 修改
     */
    @Transactional(propagation = Propagation.SUPPORTS)
    public void update(ElectricField electricField) {
        // Eviction runs before the write. The write removes every stored station and saves this
        // one, so afterwards the table holds only the passed record.
        clearElectricFieldCache();
        electricFieldRepository.deleteAll();
        electricFieldRepository.save(electricField);
    }


    /**
     * 新增
     */
    @Transactional(propagation = Propagation.SUPPORTS)
    public void add(ElectricField electricField) {
        clearElectricFieldCache();
        // New stations are always saved with status E1, overriding any status the caller set.
        electricField.setStationStatusEnum(ElectricFieldStatrsEnum.E1);
        electricFieldRepository.save(electricField);
    }

    /**
     * 删除
     */
    @Transactional(propagation = Propagation.SUPPORTS)
    public void delete(String stationCode) {
        // The station code is the repository key.
        clearElectricFieldCache();
        electricFieldRepository.deleteById(stationCode);
    }

    /**
     * 清除缓存
     */
    public void clearElectricFieldCache() {
        // get may itself load the record from the database and cache it, only for the entry to be
        // removed just below. The key is rebuilt from that record's station code.
        ElectricField electricField = get();
        if (electricField != null) {
            Cache cache = ehCacheCacheManager.getCacheManager().getCache("searchablecache");
            cache.remove("efi" + electricField.getStationCode());
        }
    }

    public ElectricField get() {
        ElectricField electricField = null;
        Cache cache = ehCacheCacheManager.getCacheManager().getCache("searchablecache");
        Query query = cache.createQuery();
        query.includeKeys().includeValues();
        Attribute<String> keyName = cache.getSearchAttribute("key");
        // ilike with leading and trailing wildcards matches any key containing efi, ignoring case.
        // It relies on the cache exposing a searchable key attribute.
        query.addCriteria(keyName.ilike("*efi*"));
        Results results = query.execute();
        List<Result> resultList = results.all();
        if (resultList != null && !resultList.isEmpty()) {
            // Only the first match is used. If several efi entries exist, this code does not
            // define which one comes first.
            for (Result result : resultList) {
                electricField = (ElectricField) result.getValue();
                break;
            }
            // The search results are discarded only on this branch, after the value has been read.
            results.discard();
        } else {
            // A BusinessException from the base-class lookup is logged and swallowed. Null is then
            // returned and nothing is cached.
            try {
                //从数据库查询数据
                electricField = super.getElectricField();
            } catch (BusinessException e) {
                log.info("查找场站信息出错");
            }
            if (electricField != null) {
                cache.put(new Element("efi" + electricField.getStationCode(), electricField));
            }
        }
        return electricField;
    }

}
