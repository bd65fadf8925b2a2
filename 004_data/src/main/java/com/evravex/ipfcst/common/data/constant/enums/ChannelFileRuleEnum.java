/*
 * Two rules for generating files per channel: code 1 generates files for every channel, code 2
 * only for channels that are connected.
 */
package com.evravex.ipfcst.common.data.constant.enums;

public enum ChannelFileRuleEnum {
    E1(1, "所有通道都生成文件"),
    E2(2, "通道连通的生成文件");

    private Integer code;
    private String message;

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    ChannelFileRuleEnum(Integer code, String message) {
        this.code = code;
        this.message = message;
    }
}
