/*
 * Declares four string constants, each holding its own field name as its value.
 */
package com.evravex.ipfcst.monitor.constant;

public interface TaskConstants {

    String cmdTask = "cmdTask";

    String dbTask = "dbTask";

    String downloadTask = "downloadTask";

    String requestTask = "requestTask";

}
