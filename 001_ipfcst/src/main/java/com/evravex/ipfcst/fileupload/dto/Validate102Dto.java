/*
 * Holds one validation message; Lombok @Data generates its accessors, equals, hashCode and
 * toString.
 */
package com.evravex.ipfcst.fileupload.dto;

import lombok.Data;

@Data
public class Validate102Dto {
    /*序号*/
    public String messageFirst;

    /*校验原因*/
    public String messageReason;
}
