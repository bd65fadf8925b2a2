package com.evravex.ipfcst.common.data.entity.id;

import java.io.Serializable;

import org.hibernate.HibernateException;
import org.hibernate.boot.model.relational.SqlStringGenerationContext;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.id.IncrementGenerator;

/**
 * @description: 自定义整型主键生成：表内最大 id 递增；行已带 id（如导入的数据）时沿用该 id
 * The table's max id is read again for every new id: rows also come in by plain SQL (the job-load
 * scripts, UPSQL files) behind Hibernate's back.
 */
public class CustomIDGenerator extends IncrementGenerator {

    /**
     * Lowest id still free above the ids handed out or kept from imported rows (not yet flushed ones too).
     */
    private long floor;

    private SqlStringGenerationContext context;

    @Override
    public void initialize(SqlStringGenerationContext context) {
        this.context = context;
        super.initialize(context);
    }

    @Override
    public synchronized Serializable generate(SharedSessionContractImplementor session, Object object) throws HibernateException {
        Serializable id = session.getEntityPersister(null, object).getIdentifier(object, session);
        if (id != null) {
            floor = Math.max(floor, ((Number) id).longValue() + 1);
            return id;
        }
        super.initialize(context);
        Serializable next = super.generate(session, object);
        while (((Number) next).longValue() < floor) {
            next = super.generate(session, object);
        }
        floor = ((Number) next).longValue() + 1;
        return next;
    }
}
