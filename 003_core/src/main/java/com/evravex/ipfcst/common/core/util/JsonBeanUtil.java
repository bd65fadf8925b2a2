/*
 * Converts entity lists to and from JSON through one shared ObjectMapper, turning Jackson's
 * checked exceptions into IllegalArgumentException.
 */
package com.evravex.ipfcst.common.core.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

/**
 * 实体列表与 JSON 互转（配置导出与导入文件使用）
 */
public class JsonBeanUtil {

    /**
     * Unknown properties are ignored, so a file with extra fields still imports.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static String beanToJson(List<?> beans) {
        try {
            return MAPPER.writeValueAsString(beans);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static <T> List<T> jsonToBean(String json, Class<T> clazz) {
        try {
            // The element class builds the List<T> type; without it, erasure would yield maps
            // instead of T.
            return MAPPER.readValue(json, MAPPER.getTypeFactory().constructCollectionType(List.class, clazz));
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
