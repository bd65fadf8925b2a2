/*
 * Purges upload and download detail logs older than a cutoff.
 */
package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.entity.UploadFileLogDetail;

import java.util.Date;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

/**
 * 文件上传下载日志 数据访问类
 */
public interface UploadFileLogDetailRepository extends BaseRepository<UploadFileLogDetail, Integer> {

  /**
   * Bulk JPQL delete of rows with createTime strictly before the date; needs a transaction and
   * skips callbacks.
   */
  @Modifying
  @Query("delete from UploadFileLogDetail t where t.createTime < ?1")
  void deleteLessCreateTime(Date date);

}
