/*
 * Manages weather station records through a Spring Data repository with add, update, delete,
 * lookup by id, a paged search by example, a full listing, and two saveCloud writes. Writes use
 * SUPPORTS propagation, so they join a caller's transaction if one exists and otherwise run
 * without one. Reads suspend any transaction. The list form of saveCloud replaces the whole table.
 */
package com.evravex.ipfcst.console.service;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.data.entity.WeatherStationInfo;
import com.evravex.ipfcst.common.data.repository.WeatherStationInfoRepository;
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
 * 环境检测仪业务类
 */
@Service
public class WeatherStationInfoService  extends BaseService {

	/** 日志记录器. **/
	private static final Logger log  = LoggerFactory.getLogger(WeatherStationInfoService.class);
	
	/**
	 * Set once by the constructor; every method reads or writes only through this repository.
	 */
	private final WeatherStationInfoRepository weatherStationInfoRepository;
	
	@Autowired
	public WeatherStationInfoService(WeatherStationInfoRepository weatherStationInfoRepository) {
		this.weatherStationInfoRepository = weatherStationInfoRepository;	
	}
	
	/**
	 * 新增环境检测仪实体
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	public void add(WeatherStationInfo weatherStationInfo) throws BusinessException {
		
		// No field is checked before saving, so an entity that already carries an id is written
		// over the row with that id.
		weatherStationInfoRepository.save(weatherStationInfo);
		
	}

	/**
	 * 修改环境检测仪实体
	 * @param weatherStationInfo
	 * @throws BusinessException
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	public void update(WeatherStationInfo weatherStationInfo) throws BusinessException {
		
		// isEmpty is true for null or an empty string, so an update without an id is refused
		// rather than stored as a new row.
		if (StringUtils.isEmpty(weatherStationInfo.getId())) {
			throw new BusinessException("环境监测仪编号不能为空!");
		}
		weatherStationInfoRepository.save(weatherStationInfo);
	}

	/**
	 * 删除环境监测仪
	 * @param id
	 * @throws BusinessException
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	public void delete(Integer id) throws BusinessException {
		// For an Integer argument this check only catches null.
		if (StringUtils.isEmpty(id)) {
			throw new BusinessException("环境监测仪编号不能为空!");
		}
		weatherStationInfoRepository.deleteById(id);
	}

	/**
	 * 按编号查询环境检测仪实体
	 */
	@Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
	public WeatherStationInfo get(Integer no) throws BusinessException {
		// An unknown id ends in a BusinessException, so callers never get null back.
		Optional<WeatherStationInfo> optional = weatherStationInfoRepository.findById(no);
		if (optional.isPresent()) {
			return optional.get();
		}
		throw new BusinessException("环境监测仪不存在!");
	}
	
	
	/**
	 * 
	  * 按条件查询环境检测仪实体.
	  * @param weatherStationInfo
	  * @param page
	  * @param size
	  * @return
	 */
	@Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
	public Page<WeatherStationInfo> get(WeatherStationInfo weatherStationInfo, Integer page, Integer size) {
		
		//对modelNumber字段进行模糊查询条件
		ExampleMatcher matcher = ExampleMatcher.matching()
				.withMatcher("modelNumber", ExampleMatcher.GenericPropertyMatchers.contains());
		
		// Non-null probe properties are combined with AND. modelNumber matches as a substring, so
		// "X1" finds "AX1-2", while the other properties must be equal.
		Example<WeatherStationInfo> ex = Example.of(weatherStationInfo, matcher);
		
		// The page number is 1-based. Page 3 with size 10 becomes index 2, which skips 20 rows and
		// returns up to 10. A page below 1 gives a negative index, which PageRequest rejects.
		Pageable pageable = PageRequest.of(page - 1, size);
		return weatherStationInfoRepository.findAll(ex, pageable);				
	}
	
	/***
	 * 获取全部环境检测仪
	 * @return
	 */
	@Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
	public List<WeatherStationInfo> getAll(){
		
		return weatherStationInfoRepository.findAll();
		
	}
	
	/**
	 * 
	  * 保存云端数据.
	  * @param bean
	 */
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
	public void saveCloud(WeatherStationInfo bean) {
		weatherStationInfoRepository.save(bean);
	}
	
	/**
	 * 
	  * 保存云端数据.
	  * @param beans
	 */
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
	public void saveCloud(List<WeatherStationInfo> beans) {
		// A null or empty list leaves the table alone. Otherwise all stored stations are deleted
		// and the list is saved in their place. Both steps share one REQUIRED transaction, so if
		// saveAll fails, the delete is rolled back as well.
		if (beans != null && beans.size() > 0) {
			weatherStationInfoRepository.deleteAll();
			weatherStationInfoRepository.saveAll(beans);
		}
	}
	
}
