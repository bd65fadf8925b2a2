/*
 * Spring Data repository for UploadInfo rows, adding a lookup of every record that has a given
 * provinceEnum value.
 */
package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.UploadInfo;

import java.util.List;

public interface UploadInfoRepository extends BaseRepository<UploadInfo,Integer> {

    List<UploadInfo> findByProvinceEnum(String provinceEnum);
}
