/*
 * Holds shared lookup data: a string map of system parameters read through getValue with a
 * fallback, a file suffix, and two 96-entry coefficient tables. forecastCoe turns a timestamp into
 * a slot number with DateMomentUtil.getMoment, using a 900000 ms (15 minute) step. It then reads
 * the photovoltaic table for E1 field types and the wind table for every other type.
 */
package com.evravex.ipfcst.console.util;

import com.evravex.ipfcst.common.core.util.DateMomentUtil;
import com.evravex.ipfcst.common.data.constant.enums.ElectricFieldTypeEnum;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class Constant {
    /**
     * Hashtable is synchronized and rejects null keys and values, so anything stored here must be
     * non-null.
     */
    public static Map<String, String> sysParameterList = new Hashtable<>();
    public static final String suffix = ".csv";
    /**
     * Wind coefficients, one string per slot, 96 in all; forecastCoe reads them for every field
     * type other than E1.
     */
    public static List<String> windCoeList = Arrays.asList("0.3358", "0.335", "0.3352", "0.3366", "0.339",
            "0.342", "0.3456", "0.35", "0.3554", "0.3614", "0.3664", "0.3706", "0.3738", "0.3766", "0.3792", "0.3814",
            "0.3836", "0.3852", "0.3868", "0.388", "0.3892", "0.3894", "0.389", "0.3878", "0.3854", "0.381", "0.375",
            "0.3674", "0.358", "0.347", "0.334", "0.3186", "0.301", "0.2826", "0.2646", "0.2468", "0.229", "0.212",
            "0.1954", "0.1794", "0.1638", "0.1488", "0.1344", "0.1204", "0.107", "0.094", "0.0816", "0.0702", "0.0596",
            "0.0498", "0.041", "0.033", "0.0256", "0.0194", "0.0142", "0.0104", "0.0078", "0.0058", "0.0042", "0.0032",
            "0.0022", "0.0016", "0.0014", "0.0014", "0.0014", "0.0014", "0.0014", "0.0014", "0.0014", "0.0014",
            "0.0014", "0.0014", "0.0016", "0.0016", "0.0016", "0.0016", "0.0016", "0.0016", "0.0014", "0.0014",
            "0.0014", "0.0014", "0.0014", "0.0014", "0.0018", "0.0024", "0.0032", "0.0046", "0.0062", "0.0082", "0.011",
            "0.0144", "0.0188", "0.024", "0.0296", "0.0356");
    /**
     * Photovoltaic coefficients, 96 in all, read for E1 fields: the first 25 slots and the last 19
     * are "0", and the values rise to a peak of "0.7244" between them.
     */
    public static List<String> photovoltaicCoeList = Arrays.asList("0", "0", "0", "0", "0", "0", "0", "0",
            "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0.0097", "0.0272",
            "0.0504", "0.0778", "0.1103", "0.1572", "0.2032", "0.2540", "0.3088", "0.3781", "0.4350", "0.4943",
            "0.5422", "0.5901", "0.6314", "0.6636", "0.6901", "0.6980", "0.7119", "0.7206", "0.7244", "0.7186",
            "0.7121", "0.7109", "0.6996", "0.6930", "0.6740", "0.6569", "0.6361", "0.6365", "0.6058", "0.5794",
            "0.5434", "0.5240", "0.4824", "0.4403", "0.3986", "0.3764", "0.3358", "0.2890", "0.2464", "0.2207",
            "0.1802", "0.1439", "0.1138", "0.0985", "0.0748", "0.0545", "0.0358", "0.0238", "0.0102", "0.0019", "0",
            "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0");

    /**
     * Returns the stored value only when the key is non-empty and present; otherwise the caller's
     * default comes back unchanged. The null check also matters because
     * Hashtable.containsKey(null) throws NullPointerException.
     */
    public static String getValue(String key, String defaultValue) {
        if (key != null && !key.isEmpty()) {
            if (sysParameterList.containsKey(key)) {
                defaultValue = sysParameterList.get(key);
            }
        }
        return defaultValue;
    }

    /**
     * Returns the coefficient as the raw string from the table, so callers parse it themselves.
     */
    public static String forecastCoe(Long forecastTime, ElectricFieldTypeEnum electricFieldTypeEnum) {
        // 15 分钟一个时刻点
        int point= DateMomentUtil.getMoment(forecastTime, 900000L);
        String coe="";
        // The index is point-1, so getMoment's slot is treated as 1-based: slot 1 reads index 0
        // ("0" for E1, "0.3358" for wind), and a slot of 0 or above 96 throws
        // IndexOutOfBoundsException.
        if (ElectricFieldTypeEnum.E1.equals(electricFieldTypeEnum)){
            coe=photovoltaicCoeList.get(point-1);
        }else{
            coe=windCoeList.get(point-1);
        }
        return coe;
    }
}
