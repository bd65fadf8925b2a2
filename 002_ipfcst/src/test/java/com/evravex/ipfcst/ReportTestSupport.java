/*
 * Gives the test classes a logged-in MockMvc client, JSONPath readers for the program's ResponseVO
 * answers, and helpers that store and clear rows by entity class. call logs in as admin the first
 * time, caches the bearer token in a static field shared by every subclass, and sends it with each
 * request. json, data, list and map build on call, and json fails unless code is 1. Rows are
 * written through the program's own repositories, looked up from the ApplicationContext, and set
 * fills entity fields by name.
 */
package com.evravex.ipfcst;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.IntFunction;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.ReflectUtil;
import com.evravex.ipfcst.common.data.constant.enums.ElectricFieldTypeEnum;
import com.evravex.ipfcst.common.data.constant.enums.ProvinceEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.SysParameter;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.repository.support.Repositories;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The report program's whole context on MariaDB (database ipfcst_t002), driven over HTTP as a user
 * would; each test stores the rows it reads through the program's repositories.
 */
@SpringBootTest(properties = "spring.datasource.url=jdbc:mariadb://127.0.0.1:3306/ipfcst_t002")
@AutoConfigureMockMvc
public abstract class ReportTestSupport {

    /** The day the views read. */
    protected static final long DAY = DateUtil.parse("2023-04-01").getTime(), Q = 900000L, END = DAY + 86399000L;
    /**
     * R is the path suffix /DAY/END that most views take as a start and end time.
     */
    protected static final String R = range(DAY, END);
    /**
     * Static, so the login runs once and its token is reused across tests and test classes.
     */
    private static String token;

    @Autowired protected MockMvc mvc;
    @Autowired private ApplicationContext context;

    protected MockHttpServletResponse call(MockHttpServletRequestBuilder request) throws Exception {
        // The login posts admin/admin; the token is read from $.data of the answer.
        if (token == null) {
            token = "Bearer " + JsonPath.read(mvc.perform(post("/login").param("username", "admin").param("password", "admin"))
                    .andReturn().getResponse().getContentAsString(), "$.data");
        }
        MockHttpServletResponse response = mvc.perform(request.header("Authorization", token)).andReturn().getResponse();
        // Makes getContentAsString decode the answer, Chinese text included, as UTF-8.
        response.setCharacterEncoding("UTF-8");
        return response;
    }

    /** A JSON view's ResponseVO; fails unless it answers success (code 1). */
    protected DocumentContext json(String url) throws Exception {
        DocumentContext vo = JsonPath.parse(call(get(url)).getContentAsString());
        // Integer.valueOf(1).equals also fails a missing or non-integer code, since equals on null
        // is false.
        if (!Integer.valueOf(1).equals(vo.read("$.code"))) {
            throw new AssertionError(url + " answered " + vo.jsonString());
        }
        return vo;
    }

    /** One value of a JSON view's data, e.g. data(url, ".datas[5]"). */
    protected Object data(String url, String path) throws Exception {
        // path is appended to $.data, so it starts with . or [, or is empty for data itself.
        return json(url).read("$.data" + path);
    }

    @SuppressWarnings("unchecked")
    protected List<Object> list(String url, String path) throws Exception {
        return (List<Object>) data(url, path);
    }

    @SuppressWarnings("unchecked")
    protected Map<Object, Object> map(String url, String path) throws Exception {
        return (Map<Object, Object>) data(url, path);
    }

    /** An export's lines, BOM removed. */
    protected String[] csv(String url) throws Exception {
        // Exports are split on CRLF; the BOM, if present, would otherwise stick to the first
        // header.
        return call(get(url)).getContentAsString().replace("\uFEFF", "").split("\r\n");
    }

    /** The program's repository of an entity class. */
    @SuppressWarnings("unchecked")
    protected <T> JpaRepository<T, Object> repo(Class<T> type) {
        // A new Repositories scans the context on each call; a class with no repository throws
        // AssertionError.
        return (JpaRepository<T, Object>) new Repositories(context).getRepositoryFor(type).orElseThrow(AssertionError::new);
    }

    protected void clear(Class<?>... types) {
        for (Class<?> type : types) {
            // deleteAllInBatch issues one bulk delete without loading rows, so entity cascades and
            // callbacks do not run.
            repo(type).deleteAllInBatch();
        }
    }

    @SuppressWarnings("unchecked")
    protected <T> T save(T entity) {
        // Returns the saved instance, whose generated id the tests read back.
        return repo((Class<T>) entity.getClass()).save(entity);
    }

    /** Stores n rows made by the function of their index (usually one a quarter hour). */
    @SuppressWarnings("unchecked")
    protected <T> void save(int n, IntFunction<T> row) {
        List<T> rows = IntStream.range(0, n).mapToObj(row).collect(Collectors.toList());
        // n must be at least 1: the repository is chosen from the first row's class, which all
        // rows share.
        repo((Class<T>) rows.get(0).getClass()).saveAll(rows);
    }

    protected void station(ElectricFieldTypeEnum type) {
        // Clearing first leaves one station: code T002, province E13, capacity 100, and backupC
        // set to ten days from now.
        clear(ElectricField.class);
        save(set(new ElectricField(), "stationCode", "T002", "name", "Test station", "electricFieldTypeEnum", type,
                "provinceEnum", ProvinceEnum.E13, "capacity", new BigDecimal(100), "backupC", DateUtil.formatDate(DateUtil.offsetDay(new Date(), 10))));
    }

    protected void parameter(String key, String value) {
        // Removes every row with the key before saving, so exactly one remains.
        repo(SysParameter.class).findAll().forEach(p -> {
            if (key.equals(p.getSysKey())) {
                repo(SysParameter.class).delete(p);
            }
        });
        save(set(new SysParameter(), "sysKey", key, "sysValue", value));
    }

    /** Sets fields by name, converting the values to the field types. */
    protected static <T> T set(T bean, Object... fieldsAndValues) {
        // Arguments come as name, value pairs; an odd count fails on the missing value.
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            ReflectUtil.setFieldValue(bean, (String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        return bean;
    }

    protected static Date at(long time) {
        return new Date(time);
    }

    protected static String range(long start, long end) {
        return "/" + start + "/" + end;
    }
}
