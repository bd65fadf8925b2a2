/*
 * Base for jobs that produce one kind of report file. A subclass supplies the file type, and
 * execute picks the province-specific IUploadFileService bean for the current station and asks it
 * to generate that file. execute returns false when the station, the service map or the province
 * bean is missing, and true after generation.
 */
package com.evravex.ipfcst.fileupload.job;

import com.evravex.ipfcst.common.data.constant.enums.FileTypeEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.job.BaseJob;
import com.evravex.ipfcst.console.service.ElectricFieldService;
import com.evravex.ipfcst.fileupload.service.IUploadFileService;

import java.util.Map;

import org.quartz.JobDataMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class BaseUploadFileJob extends BaseJob {

    private static final Logger log = LoggerFactory.getLogger(BaseUploadFileJob.class);

    /**
     * 上报文件的service
     */
    @Autowired
    private Map<String, IUploadFileService> uploadFileServiceMap;

    /**
     * 场站信息
     */
    @Autowired
    private ElectricFieldService electricFieldService;

    @Override
    public boolean execute(JobDataMap jobDataMap) {
        String fileType = getFileType();
        String pro = "";
        ElectricField electricField = electricFieldService.get();
        if (electricField != null) {
            pro = electricField.getProvinceEnum().name();
            log.info("开始执行生成上报文件[" + FileTypeEnum.valueOf(fileType).getMessage() + "]定时任务");
            if (uploadFileServiceMap != null) {
                // The key is the lowercased province enum name plus "UploadFileService", so a
                // province named ABC needs a bean called abcUploadFileService.
                IUploadFileService uploadFileService = uploadFileServiceMap.get(pro.toLowerCase() + "UploadFileService");
                // instanceof is false for null, so this branch also covers a province that has no
                // matching bean.
                if (uploadFileService instanceof IUploadFileService) {
                    uploadFileService.generateFile(fileType, null);
                    log.info("上报文件[" + FileTypeEnum.valueOf(fileType).getMessage() + "]定时任务执行完成");
                } else {
                    log.error(pro + "省份没有文件生成实现类");
                    return false;
                }
            } else {
                log.error("生成上报文件定时任务没有实现类");
                return false;
            }
        } else {
            log.error("场站为空不能执行文件生成：" + FileTypeEnum.valueOf(fileType).getMessage());
            return false;
        }
        return true;
    }

    /**
     * 获取文件的类型
     *
     * @return 文件类型
     */
    public abstract String getFileType();
}
