/*
 * Stores upload file code rows and serves them through the shared "searchablecache" Ehcache under
 * keys "code" plus id. get returns every cached entry whose key contains "code" and, when none is
 * found, loads all rows from the repository and caches each one. Each write then calls
 * clearFileCodeCache, which evicts those keys so the next get reloads from the database.
 */
package com.evravex.ipfcst.fileupload.service;

import com.evravex.ipfcst.common.data.entity.UploadFileCode;
import com.evravex.ipfcst.common.data.repository.UploadFileCodeRepository;

import java.util.ArrayList;
import java.util.List;

import net.sf.ehcache.Cache;
import net.sf.ehcache.Element;
import net.sf.ehcache.search.Attribute;
import net.sf.ehcache.search.Query;
import net.sf.ehcache.search.Result;
import net.sf.ehcache.search.Results;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.ehcache.EhCacheCacheManager;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 *  上报文件编号
 */
@Service
public class UploadFileCodeService {

    @Autowired
    UploadFileCodeRepository uploadFileCodeRepository;

    @Autowired
    EhCacheCacheManager ehCacheCacheManager;

    /**
     *  add and update
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public UploadFileCode save(UploadFileCode uploadFileCode) {
        // Returns the object passed in, not the entity the repository returns.
        uploadFileCodeRepository.save(uploadFileCode);
        clearFileCodeCache();
        return uploadFileCode;
    }

    /**
     * 保存上报文件code (云端)
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void saveCloud(UploadFileCode uploadFileCode) {
        uploadFileCodeRepository.save(uploadFileCode);
        clearFileCodeCache();
    }

    /**
     * 保存上报文件code (云端)
     */
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
    public void saveCloud(List<UploadFileCode> beans) {
        // A null or empty list leaves table and cache untouched; otherwise deleteAll then saveAll
        // replace the table in one transaction, and any exception rolls both back.
        if(beans != null && beans.size()>0) {
            uploadFileCodeRepository.deleteAll();
            uploadFileCodeRepository.saveAll(beans);
            clearFileCodeCache();
        }
    }

    @Transactional(propagation = Propagation.REQUIRED)
    public void delete(UploadFileCode uploadFileCode) {
        // The cache is cleared before the row is deleted, so the next get reloads from the
        // repository.
        clearFileCodeCache();
        uploadFileCodeRepository.delete(uploadFileCode);
    }

    public void clearFileCodeCache(){
        // On a cold cache get() first loads and caches every row, and the loop then evicts them
        // again.
        List<UploadFileCode> uploadFileCodeList = get();
        Cache cache = ehCacheCacheManager.getCacheManager().getCache("searchablecache");
        for(UploadFileCode uploadFileCode : uploadFileCodeList){
            cache.remove("code"+uploadFileCode.getId());
        }
    }

    public List<UploadFileCode> get(){
        Cache cache = ehCacheCacheManager.getCacheManager().getCache("searchablecache");
        Query query = cache.createQuery();
        query.includeKeys().includeValues();
        Attribute<String> keyName = cache.getSearchAttribute("key");
        // ilike matches any key that contains "code", ignoring case, and each match is cast to
        // UploadFileCode.
        query.addCriteria(keyName.ilike("*code*"));
        Results results = query.execute();
        List<Result> resultList = results.all();
        List<UploadFileCode> list = new ArrayList<>();
        // A hit returns only the cached entries; a miss loads all rows and caches each as "code"
        // plus id, e.g. "code3".
        if(resultList != null && !resultList.isEmpty()){
            for (Result result : resultList) {
                UploadFileCode e = (UploadFileCode)result.getValue();
                list.add(e);
            }
            results.discard();
        }else {
            list = uploadFileCodeRepository.findAll();
            for(UploadFileCode uploadFileCode : list){
                cache.put(new Element("code"+uploadFileCode.getId(),uploadFileCode));
            }
        }
        return list;
    }

}
