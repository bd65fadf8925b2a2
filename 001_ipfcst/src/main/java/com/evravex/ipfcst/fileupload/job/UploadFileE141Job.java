/*
 * Specializes BaseUploadFileJob by returning the constant file type code "E141".
 */
package com.evravex.ipfcst.fileupload.job;

/**
 * 生成上报文件定时任务：文件类型 E141
 */
public class UploadFileE141Job extends BaseUploadFileJob {

    @Override
    public String getFileType() {
        return "E141";
    }
}
