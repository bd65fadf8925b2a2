/*
 * Common parent of the entity repositories, adding JPA Specification queries to CRUD;
 * @NoRepositoryBean stops Spring making a bean of it.
 */
package com.evravex.ipfcst.common.data.repository;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.repository.NoRepositoryBean;

@NoRepositoryBean
public interface BaseRepository<T, I> extends JpaRepository<T, I>, JpaSpecificationExecutor<T> {
}
