/*
 * Specializes BaseUploadFileJob by returning the constant file type code "E154".
 */
package com.evravex.ipfcst.fileupload.job;

/**
 * 生成上报文件定时任务：文件类型 E154
 */
public class UploadFileE154Job extends BaseUploadFileJob {

    @Override
    public String getFileType() {
        return "E154";
    }
}
