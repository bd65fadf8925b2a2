/*
 * Static helpers for an inclusive random integer and a throwable's stack trace as text.
 */
package com.evravex.ipfcst.common.core.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.concurrent.ThreadLocalRandom;

public class CommonUtil {

    /**
     * 取 [min, max] 之间的随机整数
     */
    public static int getRandom(int min, int max) {
        // nextInt excludes its upper bound, hence max + 1; min equal to max always returns min.
        return ThreadLocalRandom.current().nextInt(min, max + 1);
    }

    /**
     * 异常堆栈转字符串，便于写入日志
     */
    public static String printStackTraceToString(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw, true));
        return sw.toString();
    }
}
