/*
 * Plain Lombok @Data bean of nine String fields; fields left unset stay null.
 */
package com.evravex.ipfcst.fileupload.dto;

import lombok.Data;

/**
 * 上报文件的JSON说明文件内容（Velocity模板变量）
 */
@Data
public class FileUploadJsonDto {
    private String gid;
    private String type;
    private String source;
    private String service;
    private String timestamp;
    private String since;
    private String file;
    private String status;
    private String reporttype;
}
