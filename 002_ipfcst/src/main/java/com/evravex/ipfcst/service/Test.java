/*
 * Splits a sample file name at its first two dashes into three parts.
 */
package com.evravex.ipfcst.service;

public class Test {


    public static void main(String[] args) {

        String fileNameKey = "1-E16-10008_qx-202103161410.rb";
        String tempFileName = fileNameKey;
        String tempKey[] = new String[3];
        tempKey[0] = tempFileName.substring(0, tempFileName.indexOf("-", 0));
        // If the name contains no dash, indexOf returns -1 and the substring call above throws
        // StringIndexOutOfBoundsException.
        tempFileName = tempFileName.substring(tempFileName.indexOf("-", 0) + 1);
        tempKey[1] = tempFileName.substring(0, tempFileName.indexOf("-", 0));
        // The third part keeps everything after the second dash, including any later dashes.
        tempKey[2] = tempFileName.substring(tempFileName.indexOf("-", 0) + 1);

    }

}
