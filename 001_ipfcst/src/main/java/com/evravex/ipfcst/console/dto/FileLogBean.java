/*
 * Lombok bean for one row of a server file listing: name, path, time and type, all as strings.
 */
package com.evravex.ipfcst.console.dto;

import lombok.Data;

/**
 * 服务器文件列表中的一项
 */
@Data
public class FileLogBean {
    private String fileName;
    private String filePath;
    private String fileTime;
    /** 文件夹 或 文件 */
    private String fileType;
}
