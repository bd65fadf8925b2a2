package com.evravex.ipfcst.common.data.repository;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * @description: 使用EntityManager执行sql更新
 */
@Repository
public class EntityManagerRepository {
    private final static Logger log = LoggerFactory.getLogger(EntityManagerRepository.class);

    @PersistenceContext
    private EntityManager em;

    /**
     * 执行并返回行数
     *
     * @param sql
     * @return
     */
    @Modifying
    @Transactional(rollbackFor = Exception.class)
    public int executeSql(String sql) {
        // An empty statement is skipped and returns 0; a null statement throws.
        int r = 0;
        if (!sql.isEmpty()) {
            try {
                Query query = em.createNativeQuery(sql);
                // r is the affected-row count; the log line reports anything other than exactly
                // one row as failed.
                r = query.executeUpdate();
                log.debug("sql语句：" + sql + "，执行" + (r == 1 ? "成功" : "失败"));
            } catch (Exception e) {
                // The error is logged and rethrown, so the caller sees the failure and the
                // transaction rolls back.
                log.error("系统错误：" + e.getMessage(), e);
                throw e;
            }
        }
        return r;
    }

    /**
     * 执行语句，成功返回true
     *
     * @param sqlList
     * @return
     */
    @Modifying
    @Transactional(rollbackFor = Exception.class)
    public boolean executeSql(List<String> sqlList) {
        // The result is true when every non-empty statement ran; an empty list gives false. A
        // failing statement is logged and rethrown, so the caller sees it and the whole list
        // rolls back.
        boolean f = false;
        for (String sql : sqlList
        ) {
            if (!sql.isEmpty()) {
                try {
                    Query query = em.createNativeQuery(sql);
                    int r = query.executeUpdate();
                    log.debug("sql语句：" + sql + "，执行" + (r == 1 ? "成功" : "失败"));
                    f = true;
                } catch (Exception e) {
                    f = false;
                    log.error("系统错误：" + e.getMessage(), e);
                    throw e;
                }
            }
        }
        return f;
    }

}
