/*
 * Specializes BaseUploadFileJob by returning the constant file type code "E152".
 */
package com.evravex.ipfcst.fileupload.job;

/**
 * 生成上报文件定时任务：文件类型 E152
 */
public class UploadFileE152Job extends BaseUploadFileJob {

    @Override
    public String getFileType() {
        return "E152";
    }
}
