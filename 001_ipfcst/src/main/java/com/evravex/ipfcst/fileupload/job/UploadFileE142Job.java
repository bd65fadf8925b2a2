/*
 * Specializes BaseUploadFileJob by returning the constant file type code "E142".
 */
package com.evravex.ipfcst.fileupload.job;

/**
 * 生成上报文件定时任务：文件类型 E142
 */
public class UploadFileE142Job extends BaseUploadFileJob {

    @Override
    public String getFileType() {
        return "E142";
    }
}
