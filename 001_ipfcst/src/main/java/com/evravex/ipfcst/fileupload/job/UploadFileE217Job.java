/*
 * Specializes BaseUploadFileJob by returning the constant file type code "E217".
 */
package com.evravex.ipfcst.fileupload.job;

/**
 * 生成上报文件定时任务：文件类型 E217
 */
public class UploadFileE217Job extends BaseUploadFileJob {

    @Override
    public String getFileType() {
        return "E217";
    }
}
