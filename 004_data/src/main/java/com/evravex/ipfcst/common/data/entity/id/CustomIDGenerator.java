package com.evravex.ipfcst.common.data.entity.id;

import java.io.Serializable;

import org.hibernate.HibernateException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.id.IncrementGenerator;

/**
 * @description: 自定义整型主键生成：表内最大 id 递增；行已带 id（如导入的数据）时沿用该 id
 */
public class CustomIDGenerator extends IncrementGenerator {

    /**
     * Lowest id still free above the ids kept from imported rows.
     */
    private long floor;

    @Override
    public synchronized Serializable generate(SharedSessionContractImplementor session, Object object) throws HibernateException {
        Serializable id = session.getEntityPersister(null, object).getIdentifier(object, session);
        if (id != null) {
            floor = Math.max(floor, ((Number) id).longValue() + 1);
            return id;
        }
        Serializable next = super.generate(session, object);
        while (((Number) next).longValue() < floor) {
            next = super.generate(session, object);
        }
        return next;
    }
}
