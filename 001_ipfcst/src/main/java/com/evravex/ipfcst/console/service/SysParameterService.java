/*
 * Maintains system parameters in the database while serving reads through the Ehcache cache named
 * searchablecache, where each parameter sits under the key "par" plus its id. getAll fills the
 * cache from the repository when no such key is found and otherwise answers from the cache. Write
 * paths clear those entries before saving, so a later getAll reloads from the database.
 * getTranSysParameter reads an integer through the inherited lookup and, on failure, records an
 * alarm and falls back to the default.
 */
package com.evravex.ipfcst.console.service;

import cn.hutool.core.util.StrUtil;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.data.constant.enums.AlarmTypeEnum;
import com.evravex.ipfcst.common.data.entity.SysParameter;
import com.evravex.ipfcst.common.data.repository.SysParameterRepository;
import com.evravex.ipfcst.common.data.service.BaseService;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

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
import org.springframework.data.domain.Example;
import org.springframework.data.domain.ExampleMatcher;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 系统参数 服务类
 */
@Service
public class SysParameterService extends BaseService {

    private static final Logger log = LoggerFactory.getLogger(SysParameterService.class);

    private final SysParameterRepository sysParameterRepository;
    private final EhCacheCacheManager ehCacheCacheManager;

    @Autowired
    public SysParameterService(SysParameterRepository sysParameterRepository, EhCacheCacheManager ehCacheCacheManager) {
        this.sysParameterRepository = sysParameterRepository;
        this.ehCacheCacheManager = ehCacheCacheManager;
    }

    @Transactional(propagation = Propagation.SUPPORTS)
    public void add(SysParameter sysParameter) throws BusinessException {
        // Keys must be unique: an existing sysKey is rejected before anything is touched,
        // including the cache.
        boolean b = sysParameterRepository.existsBySysKey(sysParameter.getSysKey());
        if (b) {
            throw new BusinessException("系统参数已存在!");
        }
        // 删除参数缓存
        clearParameterCache();
        sysParameterRepository.save(sysParameter);
    }

    @Transactional(propagation = Propagation.SUPPORTS)
    public void update(SysParameter sysParameter) throws BusinessException {
        // Only the key's presence is checked; save then updates the row whose id the bean carries,
        // or inserts a new row when the id is null.
        if (StrUtil.isEmpty(sysParameter.getSysKey())) {
            throw new BusinessException("系统参数标识不能为空!");
        }
        // 删除参数缓存
        clearParameterCache();
        sysParameterRepository.save(sysParameter);
    }

    @Transactional(rollbackFor = Exception.class, propagation = Propagation.SUPPORTS)
    public void delete(Integer id) throws BusinessException {
        // 删除参数缓存
        clearParameterCache();
        sysParameterRepository.deleteById(id);
    }

    /**
     * 分页查询
     *
     * @return 分页结果
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public Page<SysParameter> get(SysParameter sysParameter, Integer page, Integer size) {
        // sysKey, sysValue and describe match by substring; all non-null probe fields must match
        // together and null ones are ignored; page is 1-based, so page 1 is Spring's index 0.
        ExampleMatcher matcher = ExampleMatcher.matching()
                .withMatcher("sysKey", ExampleMatcher.GenericPropertyMatchers.contains())
                .withMatcher("sysValue", ExampleMatcher.GenericPropertyMatchers.contains())
                .withMatcher("describe", ExampleMatcher.GenericPropertyMatchers.contains());
        Example<SysParameter> example = Example.of(sysParameter, matcher);
        Pageable pageable = PageRequest.of(page - 1, size);
        return sysParameterRepository.findAll(example, pageable);
    }

    /**
     * 根据Id查询系统参数
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public String getParameter(Integer id) {
        Optional<SysParameter> sysParameterOptional = sysParameterRepository.findById(id);
        // Returns the stored value, or null when no row has this id.
        return sysParameterOptional.map(SysParameter::getSysValue).orElse(null);
    }

    /**
     * 系统参数渠道key"par"+id对应删除缓存
     */
    public void clearParameterCache() {
        // getAll may itself load the table into the cache when it holds no parameter keys; those
        // freshly loaded entries are then removed again, leaving no "par" keys either way.
        List<SysParameter> sysParameterList = getAll();
        Cache cache = ehCacheCacheManager.getCacheManager().getCache("searchablecache");
        for (SysParameter sysParameter : sysParameterList) {
            // Example: parameters with ids 3 and 9 remove keys "par3" and "par9".
            cache.remove("par" + sysParameter.getId());
        }
    }

    /**
     * 查询所有的系统参数
     */
    public List<SysParameter> getAll() {
        Cache cache = ehCacheCacheManager.getCacheManager().getCache("searchablecache");
        Query query = cache.createQuery();
        query.includeKeys().includeValues();
        // The cache must define a search attribute named key; ilike with "*par*" matches any key
        // containing par in any case, so every matched entry must hold a SysParameter for the cast
        // below to succeed.
        Attribute<String> keyName = cache.getSearchAttribute("key");
        query.addCriteria(keyName.ilike("*par*"));
        Results results = query.execute();
        List<Result> resultList = results.all();
        List<SysParameter> list = new ArrayList<>();
        // Cache miss: load all rows and cache each under "par" plus its id, so id 5 becomes
        // "par5".
        if (resultList == null || resultList.isEmpty()) {
            list = sysParameterRepository.findAll();
            for (SysParameter sysParameter : list) {
                cache.put(new Element("par" + sysParameter.getId(), sysParameter));
            }
        } else {
            for (Result result : resultList) {
                SysParameter e = (SysParameter) result.getValue();
                list.add(e);
            }
            results.discard();
        }
        return list;
    }

    /**
     * 保存数据项
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void saveCloud(SysParameter bean) {
        Optional<SysParameter> optional = sysParameterRepository.findBySysKey(bean.getSysKey());
        if (optional.isPresent()) {
            // Upsert by sysKey: reusing the stored row's id makes save update that row instead of
            // inserting a second row with the same key.
            bean.setId(optional.get().getId());
        }
        // 删除参数缓存
        clearParameterCache();
        sysParameterRepository.save(bean);
    }

    /**
     * 保存数据集合
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void saveCloud(List<SysParameter> beans) {
        // A null or empty list is a no-op, so the table is never cleared without replacement data.
        if (beans != null && beans.size() > 0) {
            // 删除参数缓存
            clearParameterCache();
            sysParameterRepository.deleteAll();
            // flush sends the pending deletes to the database before saveAll runs, so the old rows
            // are gone before the new ones are inserted in this transaction.
            sysParameterRepository.flush();
            sysParameterRepository.saveAll(beans);
        }
    }

    /**
     * @param sysParameter 系统参数
     * @param page         页码
     * @param size         每页数量
     * @param keywords     关键词(描述)
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public Page<SysParameter> getForKeywords(SysParameter sysParameter, Integer page, Integer size, String keywords) {
        // Overwrites the probe's describe with the keywords, mutating the caller's object; null
        // keywords drop describe from the match.
        sysParameter.setDescribe(keywords);
        ExampleMatcher matcher = ExampleMatcher.matching()
                .withMatcher("modelNumber", ExampleMatcher.GenericPropertyMatchers.contains())
                .withMatcher("describe", ExampleMatcher.GenericPropertyMatchers.contains());
        Example<SysParameter> example = Example.of(sysParameter, matcher);
        Pageable pageable = PageRequest.of(page - 1, size);
        return sysParameterRepository.findAll(example, pageable);
    }

    /**
     * 根据sysKey查询数据信息
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
    public SysParameter getParameterBySysKey(String sysKey) {
        return sysParameterRepository.findBySysKeyEquals(sysKey);
    }

    /**
     * 从系统参数表中获取参数的值，并转换成int类型
     */
    public int getTranSysParameter(String key, String defaultValue) {
        int returnValue = 0;
        try {
            // A non-numeric value makes parseInt throw NumberFormatException, a RuntimeException,
            // which the catch turns into an alarm plus the default.
            String value = super.getSysParameter(key, defaultValue);
            returnValue = Integer.parseInt(value);
        } catch (RuntimeException e) {
            //异常信息
            String errorInfo = "参数表" + key + "获取失败";
            log.error(errorInfo, e);
            //参数异常需要入告警表通知，表明会按照默认值进行执行
            //告警名称
            String name = "参数表" + key + "获取失败";
            //告警描述
            String describe = "参数表" + key + "获取失败";
            //解决方案
            String solution = "使用默认值" + defaultValue;
            super.saveSysAlarm(AlarmTypeEnum.E1, name, describe, errorInfo, solution);
            // Example: stored value "abc" with default "15" logs, saves an E1 alarm and returns
            // 15; the default is parsed without a guard, so a non-numeric default throws out of
            // this method.
            returnValue = Integer.parseInt(defaultValue);
        }
        return returnValue;
    }


}
