/*
 * Specializes BaseUploadFileJob by returning the constant file type code "E172".
 */
package com.evravex.ipfcst.fileupload.job;

/**
 * 生成上报文件定时任务：文件类型 E172
 */
public class UploadFileE172Job extends BaseUploadFileJob {

    @Override
    public String getFileType() {
        return "E172";
    }
}
