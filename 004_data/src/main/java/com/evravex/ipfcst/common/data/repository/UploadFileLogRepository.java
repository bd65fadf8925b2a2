/*
 * Tracks upload and download logs: finders select by file name, type, status, upload object and
 * createTime window, JPQL updates change status, counter or backupC in place, and a cutoff delete
 * purges old rows. The bulk statements skip entity callbacks and do not refresh entities already
 * loaded, so code reading after an update should query again.
 */
package com.evravex.ipfcst.common.data.repository;

import com.evravex.ipfcst.common.data.constant.enums.FileStatusEnum;
import com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum;
import com.evravex.ipfcst.common.data.entity.UploadFileLog;

import java.util.Date;
import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;

/**
 * 文件上传下载日志 数据访问类
 */
public interface UploadFileLogRepository extends BaseRepository<UploadFileLog, Integer> {

    //查询
    List<UploadFileLog> findByFileNameAndFileTypeEnumAndCreateTimeBetween(String fileName, FileTypeEnum fileTypeEnum, Date startTime, Date endTime);

    /**
     * Single-row lookup: null when none is in the window, exception when this object logged the
     * same file name more than once in it.
     */
    UploadFileLog findByUploadObjectIdAndFileNameAndCreateTimeBetween(Integer uploadId, String fileName, Date startTime, Date endTime);

    List<UploadFileLog> findByUploadObjectIdAndFileTypeEnumAndFileStatusEnumAndCreateTimeBetween(Integer id, FileTypeEnum fileTypeEnum, FileStatusEnum fileStatusEnum, Date startTime, Date endTime);

    List<UploadFileLog> findByFileTypeEnumAndFileStatusEnumAndCreateTimeBetween(FileTypeEnum fileTypeEnum, FileStatusEnum fileStatusEnum, Date startTime, Date endTime);
    List<UploadFileLog> findByFileTypeEnumAndBackupCAndCreateTimeBetween(FileTypeEnum fileTypeEnum, String backupC, Date startTime, Date endTime);//查询

    /**
     * createTime must be strictly after the given date.
     */
    List<UploadFileLog> findByFileNameAndCreateTimeAfterAndFileTypeEnum(String fileName, Date date, FileTypeEnum fileTypeEnum);

    //更新
    @Modifying
    @Query("update UploadFileLog t set t.fileStatusEnum=?1,t.uploadCounter=?2 where t.id = ?3")
    void uploadFileUpdate(FileStatusEnum fileStatusEnum, Integer uploadCounter, Integer id);

    /**
     * Overwrites backupC on the row with this id; backupC is also a filter in the backupC finder
     * above.
     */
    @Modifying
    @Query("update UploadFileLog t set t.backupC=?1 where t.id = ?2")
    void updateBackupC(String b, Integer id);

    //删除
    @Modifying
    @Query("delete from UploadFileLog t where t.createTime < ?1")
    void deleteLessCreateTime(Date date);

    /**
     * Returns every log in the given status with no time limit.
     */
    @Query("from UploadFileLog where fileStatusEnum=?1")
    List<UploadFileLog> queryFileUploadCache(FileStatusEnum fileStatusEnum);

    /**
     * Updates all rows with this upload object and file name whatever their createTime, so
     * repeated logs of one name change together.
     */
    @Modifying
    @Query("update UploadFileLog t set t.fileStatusEnum=?1,t.uploadCounter=?2 where t.uploadObjectId = ?3 and t.fileName = ?4")
    void updateFileUploadCount(FileStatusEnum fileStatusEnum, Integer uploadCounter,Integer uploadId, String fileName);
}
