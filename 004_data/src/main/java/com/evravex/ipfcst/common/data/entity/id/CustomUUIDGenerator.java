/*
 * Supplies Hibernate primary keys. When the entity already holds an identifier, that value is
 * returned unchanged; otherwise a new random UUID string is made with Hutool. Hibernate calls
 * configure with the mapping parameters, then calls generate for each insert.
 */
package com.evravex.ipfcst.common.data.entity.id;

import cn.hutool.core.util.IdUtil;

import java.io.Serializable;
import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.MappingException;
import org.hibernate.engine.spi.SharedSessionContractImplementor;
import org.hibernate.id.Configurable;
import org.hibernate.id.IdentifierGenerator;
import org.hibernate.service.ServiceRegistry;
import org.hibernate.type.Type;

/**
 * @description: 自定义UUID主键生成
 */
public class CustomUUIDGenerator implements IdentifierGenerator, Configurable {
    /**
     * No mapping parameters are read, so any params set on the generator in the mapping have no
     * effect.
     */
    @Override
    public void configure(Type type, Properties params, ServiceRegistry serviceRegistry) throws MappingException {
    }

    @Override
    public Serializable generate(SharedSessionContractImplementor sharedSessionContractImplementor, Object o) throws HibernateException {
        // An id the row already carries (e.g. a restored tunnel) is kept.
        Serializable id = sharedSessionContractImplementor.getEntityPersister(null, o).getIdentifier(o, sharedSessionContractImplementor);
        if (id != null) {
            return id;
        }
        // Gives a random UUID in 32 hex characters without hyphens, so the entity's id must be a
        // String.
        return IdUtil.fastSimpleUUID();
    }
}
