/*
 * Binds BaseUploadFileJob to the type code "E76" through its single getFileType override.
 */
package com.evravex.ipfcst.fileupload.job;

/**
 * 生成上报文件定时任务：文件类型 E76
 */
public class UploadFileE76Job extends BaseUploadFileJob {

    @Override
    public String getFileType() {
        return "E76";
    }
}
