/*
 * Manages wind tower records in the same way as the other console services. It provides add,
 * update, delete, lookup by id, a full listing, a paged search by example, and saveCloud writes,
 * all through one injected repository. Writes that use SUPPORTS follow the caller's transaction.
 * Reads run outside any transaction, and the list form of saveCloud swaps the whole table
 * atomically. add is the only method here that turns a repository failure into a
 * BusinessException.
 */
package com.evravex.ipfcst.console.service;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.data.entity.WindTowerInfo;
import com.evravex.ipfcst.common.data.repository.WindTowerInfoRepository;
import com.evravex.ipfcst.common.data.service.BaseService;

import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Example;
import org.springframework.data.domain.ExampleMatcher;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * 测风塔信息管理业务类。
 */
@Service
public class WindTowerInfoService extends BaseService {
	
	/** 日志记录器. **/
	private static final Logger log  = LoggerFactory.getLogger(WindTowerInfoService.class);

	/**
	 * Set once by the constructor and shared by every method.
	 */
	private final WindTowerInfoRepository windTowerInfoRepository;
	
	/***********************************************
	 * 构造方法部分
	 **********************************************/
	
	/**
	 * 构造方法。
	 * @param windTowerInfoRepository 测风塔仓储对象引用。
	 */
	@Autowired
	public WindTowerInfoService(WindTowerInfoRepository windTowerInfoRepository) {
		this.windTowerInfoRepository = windTowerInfoRepository;
	}

	/***********************************************
	 * 公开方法部分
	 **********************************************/

	/**
	 * 新增测风塔实体
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	public void add(WindTowerInfo windTowerInfo) throws BusinessException {
		// Exceptions from save are logged and rethrown as a BusinessException, so the caller
		// learns that nothing was stored.
		try {
			windTowerInfoRepository.save(windTowerInfo);
		}catch (Exception e) {
			// Concatenating the exception logs its text. The BusinessException that follows
			// carries only the fixed message.
			log.error("系统错误"+e);
			throw new BusinessException("系统错误");
		}
	}

	/**
	 * 修改测风塔实体
	 * @param windTowerInfo
	 * @throws BusinessException
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	public void update(WindTowerInfo windTowerInfo) throws BusinessException {		
		// Catches a null or empty id, so update never saves an entity without one.
		if (StringUtils.isEmpty(windTowerInfo.getId())) {
			throw new BusinessException("测风塔编号不能为空!");
		}
		windTowerInfoRepository.save(windTowerInfo);
	}

	/**
	 * 删除测风塔
	 * @param no
	 * @throws BusinessException
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	public void delete(Integer no) throws BusinessException {
		// Since the argument is an Integer, only null is caught here.
		if (StringUtils.isEmpty(no)) {
			throw new BusinessException("测风塔编号不能为空!");
		}
		windTowerInfoRepository.deleteById(no);
	}

	/**
	 * 按编号查询测风塔实体
	 */
	@Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
	public WindTowerInfo get(Integer no) throws BusinessException {
		// A missing tower raises a BusinessException instead of returning null.
		Optional<WindTowerInfo> optional = windTowerInfoRepository.findById(no);
		if (optional.isPresent()) {
			return optional.get();
		}
		throw new BusinessException("测风塔不存在!");
	}
	
	/**
	 * 查询全部测风塔信息。
	 * @return 测风塔实体集合。
	 */
	public List<WindTowerInfo> getAll() {
		// Unlike the other reads here, this method has no transactional annotation, so it runs in
		// whatever context its caller provides.
		return windTowerInfoRepository.findAll();
	}
	
	
	/**
	 * 
	  * 按条件查询测风塔实体集合.
	  * @param windTower
	  * @param page
	  * @param size
	  * @return
	 */
	@Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
	public Page<WindTowerInfo> get(WindTowerInfo windTower, Integer page, Integer size) {
		//对modelNumber字段进行模糊查询条件
		ExampleMatcher matcher = ExampleMatcher.matching()
				.withMatcher("modelNumber", ExampleMatcher.GenericPropertyMatchers.contains());
		
		// All non-null properties of windTower must match. modelNumber matches as a contained
		// substring, and the rest by equality.
		Example<WindTowerInfo> ex = Example.of(windTower, matcher);
		
		// The caller's page starts at 1. For example, page 1 with size 20 maps to index 0, the
		// first 20 towers. Page 0 or below makes PageRequest throw.
		Pageable pageable = PageRequest.of(page - 1, size);		
		return windTowerInfoRepository.findAll(ex, pageable);
	}
	
	/**
	 * 
	 * 保存云端的单个实体对象。
	 * @param bean 云端的实体对象。
	 */
	@Transactional(propagation = Propagation.REQUIRED,rollbackFor = Exception.class)
	public void saveCloud(WindTowerInfo bean) {
		// Runs in a REQUIRED transaction that rolls back on any exception.
		windTowerInfoRepository.save(bean);
	}
	
	/**
	 * 
	 * 保存云端的实体对象集合。
	 * @param beans 云端的实体对象集合。
	 */
	@Transactional(propagation = Propagation.REQUIRED,rollbackFor = Exception.class)
	public void saveCloud(List<WindTowerInfo> beans) {
		// Nothing happens for a null or empty list, so the stored towers are kept. Otherwise the
		// table is cleared and refilled in one transaction, so a failure during saveAll restores
		// the deleted rows.
		if (beans != null && beans.size() > 0) {
			windTowerInfoRepository.deleteAll();
			windTowerInfoRepository.saveAll(beans);
		}
	}
}
