/*
 * Lists file types whose provinceEnum matches the given string.
 */
package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.UploadFileType;

import java.util.List;

/**
 * 文件类型表 数据访问类
 */
public interface UploadFileTypeRepository extends BaseRepository<UploadFileType, Integer> {

    List<UploadFileType> findByProvinceEnum(String province);
}
