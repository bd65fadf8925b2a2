/*
 * Holds the connection settings (first five fields) and one remote listing entry (last five) in a
 * single Lombok data object.
 */
package com.evravex.ipfcst.ftpsftp.dto;

import lombok.Data;

/**
 * FTP/SFTP 连接参数与远端文件列表项
 */
@Data
public class FTPSFTPDto {
    private String remoteIp;
    private String remotePort;
    private String uploadUserName;
    private String uploadPassword;
    private String servicePath;

    private String name;
    private String fileSize;
    private String jurisdiction;
    private String lastModified;
    private boolean directory;
}
