/*
 * Mutable int holder; Lombok generates its getter, setter and constructor.
 */
package com.evravex.ipfcst.fileupload.util;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 文件已上传报文个数
 */
@Data
@AllArgsConstructor
public class FileMutableInteger {
    private int value;
}
