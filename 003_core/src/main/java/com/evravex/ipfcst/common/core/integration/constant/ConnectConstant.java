/*
 * Defines the names of transfer operations and string constants for a newline and for runs of
 * spaces.
 */
package com.evravex.ipfcst.common.core.integration.constant;

public interface ConnectConstant {

    /** 数据传输操作 **/
    String TRANSFER_TYPE_DOWNLOAD = "download";
    String TRANSFER_TYPE_UPLOAD = "upload";
    String TRANSFER_TYPE_CORRECT = "correct";

    /**换行*/
    String LINE_CONSTANT = "\n";
    /**单空格*/
    String SPACE1_CONSTANT = " ";
    /**双空格*/
    String SPACE2_CONSTANT = "  ";
    /**
     * Together with the constants above, these give runs of one to four spaces.
     */
    String SPACE3_CONSTANT = "   ";
    String SPACE4_CONSTANT = "    ";

}
