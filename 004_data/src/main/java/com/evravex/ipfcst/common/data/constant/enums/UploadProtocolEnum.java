/*
 * Upload protocols, each pairing a lowercase string code with a Chinese label; the E1–E6 names
 * carry no meaning, so a protocol is identified by getCode compared with equals.
 */
package com.evravex.ipfcst.common.data.constant.enums;

/**
 * @description 上发102协议枚举
 **/
public enum UploadProtocolEnum {

    E1("102s","102服务端"),

    E2("102m_sd_client","102山东客户端"),

    E3("102m_sd_server","102山东服务端"),

    E4("ftp","ftp"),

    E5("sftp","sftp"),

    E6("zj102_client","102浙江客户端");

    private String code;

    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    UploadProtocolEnum(String code, String message) {
        this.code = code;
        this.message = message;
    }
}
