/*
 * Specializes BaseUploadFileJob by returning the constant file type code "E188".
 */
package com.evravex.ipfcst.fileupload.job;

/**
 * 生成上报文件定时任务：文件类型 E188
 */
public class UploadFileE188Job extends BaseUploadFileJob {

    @Override
    public String getFileType() {
        return "E188";
    }
}
