/*
 * Binds BaseUploadFileJob to the type code "E500" through its single getFileType override.
 */
package com.evravex.ipfcst.fileupload.job;

/**
 * 生成上报文件定时任务：文件类型 E500
 */
public class UploadFileE500Job extends BaseUploadFileJob {

    @Override
    public String getFileType() {
        return "E500";
    }
}
