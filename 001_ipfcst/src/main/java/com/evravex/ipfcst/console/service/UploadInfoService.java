/*
 * Thin read service returning the upload info rows for a given province code string by passing it
 * straight to the repository, with no caching or validation.
 */
package com.evravex.ipfcst.console.service;

import com.evravex.ipfcst.common.data.entity.UploadInfo;
import com.evravex.ipfcst.common.data.repository.UploadInfoRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 省网名称信息Service
 */
@Service
public class UploadInfoService {

    @Autowired
    private UploadInfoRepository uploadInfoRepository;

    /**
     * 根据省网代码查询省网名称信息
     */
    public List<UploadInfo> findByProvinceEnum(String provinceEnum) {

        return uploadInfoRepository.findByProvinceEnum(provinceEnum);
    }
}
