/*
 * Removes code rows by id through a derived delete that loads each match first.
 */
package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.UploadFileCode;

/**
 * 通道类型标识码 仓库类
 */
public interface UploadFileCodeRepository extends BaseRepository<UploadFileCode, Integer> {

    void deleteAllById(Integer id);
}
