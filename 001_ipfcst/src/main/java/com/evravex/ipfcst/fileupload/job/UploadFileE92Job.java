/*
 * Binds BaseUploadFileJob to the type code "E92" through its single getFileType override.
 */
package com.evravex.ipfcst.fileupload.job;

/**
 * 生成上报文件定时任务：文件类型 E92
 */
public class UploadFileE92Job extends BaseUploadFileJob {

    @Override
    public String getFileType() {
        return "E92";
    }
}
