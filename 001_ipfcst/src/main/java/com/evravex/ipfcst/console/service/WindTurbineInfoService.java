/*
 * Manages wind turbine records through one injected repository. It offers add, update, delete,
 * lookup by id, a paged search by example, full and sample-only listings, and saveCloud writes. It
 * also has two bulk helpers: addALL clones a template turbine into numbered copies, and
 * delete(String) removes turbines listed in a comma-separated id string. Single-record writes and
 * both helpers use SUPPORTS propagation, so their atomicity depends on the caller's transaction.
 * The list form of saveCloud runs in its own transaction and replaces the table.
 */
package com.evravex.ipfcst.console.service;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.data.entity.WindTurbineInfo;
import com.evravex.ipfcst.common.data.repository.WindTurbineInfoRepository;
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
 * 风机信息管理业务类。
 */
@Service
public class WindTurbineInfoService extends BaseService {
	
	/** 日志记录器. **/
	private static final Logger log = LoggerFactory.getLogger(WindTurbineInfoService.class);

	/**
	 * Assigned once in the constructor and shared by every method.
	 */
	private final WindTurbineInfoRepository windTurbineInfoRepository;
	
	
	/***********************************************
	 * 构造方法部分
	 **********************************************/
	
	/**
	 * 构造方法。
	 * @param windTurbineInfoRepository 风机仓储对象引用。
	 */
	@Autowired
	public WindTurbineInfoService(WindTurbineInfoRepository windTurbineInfoRepository) {
		this.windTurbineInfoRepository = windTurbineInfoRepository;
	}

	/***********************************************
	 * 公开方法部分
	 **********************************************/

	/**
	 * 新增风机实体
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	public void add(WindTurbineInfo windTurbine) throws BusinessException {				
		// The turbine is saved as given, with no check of any field.
		windTurbineInfoRepository.save(windTurbine);
	}

	/**
	 * 修改风机实体
	 * @param windTurbine
	 * @throws BusinessException
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	public void update(WindTurbineInfo windTurbine) throws BusinessException {		
		// isEmpty treats null and an empty string as missing, so update cannot create an id-less
		// row.
		if (StringUtils.isEmpty(windTurbine.getId())) {
			throw new BusinessException("风机编号不能为空!");
		}
		windTurbineInfoRepository.save(windTurbine);
	}

	/**
	 * 删除风机
	 * @param no
	 * @throws BusinessException
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	public void delete(Integer no) throws BusinessException {
		// With an Integer argument, only null triggers this error.
		if (StringUtils.isEmpty(no)) {
			throw new BusinessException("风机编号不能为空!");
		}
		windTurbineInfoRepository.deleteById(no);
	}

	/**
	 * 按编号查询风机实体
	 */
	@Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
	public WindTurbineInfo get(Integer no) throws BusinessException {
		// An absent turbine leads to a BusinessException, never a null result.
		Optional<WindTurbineInfo> optional = windTurbineInfoRepository.findById(no);
		if (optional.isPresent()) {
			return optional.get();
		}
		throw new BusinessException("风机不存在!");
	}
	
	/**
	 * 
	  * 按条件查询风机实体集合.
	  * @param windTurbine
	  * @param page
	  * @param size
	  * @return
	 */
	@Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
	public Page<WindTurbineInfo> get(WindTurbineInfo windTurbine, Integer page, Integer size) {
		//对modelNumber字段进行模糊查询条件
		ExampleMatcher matcher = ExampleMatcher.matching()
				.withMatcher("modelNumber", ExampleMatcher.GenericPropertyMatchers.contains());
		
		// The probe's non-null properties are ANDed together. modelNumber uses a contains match,
		// so "WT" matches "WT-2000", and every other set property must match exactly.
		Example<WindTurbineInfo> ex = Example.of(windTurbine, matcher);
		
		// Converts the caller's 1-based page to PageRequest's 0-based index, so page 2 with size
		// 15 skips 15 rows. A page below 1 produces a negative index, which PageRequest rejects.
		Pageable pageable = PageRequest.of(page - 1, size);		
		return windTurbineInfoRepository.findAll(ex, pageable);
	}
	
	
	/**
	 * 
	  * 查询风机实体集合.	  
	  * @return
	 */
	@Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
	public List<WindTurbineInfo> getAll() {				
		return windTurbineInfoRepository.findAll();
	}
	
	/***
	 * 获取所有样本风机。
	 * @return
	 */
	@Transactional(propagation = Propagation.NOT_SUPPORTED, readOnly = true)
	public List<WindTurbineInfo> getAllSample() {	
		// Default example matching ignores null probe properties. This probe only has sample set
		// to true, so the query selects turbines flagged as samples.
		WindTurbineInfo windTurbineInfo = new WindTurbineInfo();
		windTurbineInfo.setSample(true);			
		return windTurbineInfoRepository.findAll(Example.of(windTurbineInfo));
	}
	
	/**
	 * 
	 * 保存云端的单个实体对象。
	 * @param bean 云端的实体对象。
	 */
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
	public void saveCloud(WindTurbineInfo bean) {
		// A REQUIRED transaction wraps the save and rolls back on any exception.
		windTurbineInfoRepository.save(bean);
	}
	

	/**
	 * 
	 * 保存云端的实体对象集合。
	 * @param beans 云端的实体对象集合。
	 */
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = Exception.class)
	public void saveCloud(List<WindTurbineInfo> beans) {
		// A null or empty list changes nothing. Otherwise every turbine row is deleted and the
		// list saved in its place, all in one transaction, so a failing saveAll also undoes the
		// delete.
		if (beans != null && beans.size() > 0) {
			windTurbineInfoRepository.deleteAll();
			windTurbineInfoRepository.saveAll(beans);
		}
	}
	
	/**
	 * 
	  * 批量新增风机实体，名称后缀从startValue起依次编号，共endValue个.
	  * @param windTurbineInfo
	  * @param startValue
	  * @param endValue
	  * @throws BusinessException
	 */
	@Transactional(propagation = Propagation.SUPPORTS)
	public void addALL(WindTurbineInfo windTurbineInfo, Integer startValue, Integer endValue) throws BusinessException {		    
	       
	        // endValue is a count, not an upper bound. With name "WT", startValue 5 and endValue
	        // 3, the loop makes WT5, WT6 and WT7. An endValue of 0 or less creates nothing, and a
	        // null startValue or endValue fails on unboxing.
	        for(int i = startValue ; i< (startValue + endValue) ; i++){
	        	// A fresh entity is built on each pass and the template's id is never copied, so
	        	// each save creates a new row.
	        	WindTurbineInfo windTurbineInfo1 = new WindTurbineInfo();
	        	windTurbineInfo1.setManufacturer(windTurbineInfo.getManufacturer());
	        	windTurbineInfo1.setReport(windTurbineInfo.getReport());
	        	windTurbineInfo1.setInstallationTime(windTurbineInfo.getInstallationTime());
	        	windTurbineInfo1.setName(windTurbineInfo.getName() + "" + i );
	        	windTurbineInfo1.setAirDensity(windTurbineInfo.getAirDensity());
	        	windTurbineInfo1.setCutInSpeed(windTurbineInfo.getCutInSpeed());
	        	windTurbineInfo1.setCutOutSpeed(windTurbineInfo.getCutOutSpeed());
	        	windTurbineInfo1.setGrade(windTurbineInfo.getGrade());
	        	windTurbineInfo1.setHubHeight(windTurbineInfo.getHubHeight());
	        	windTurbineInfo1.setLifeLength(windTurbineInfo.getLifeLength());
	        	windTurbineInfo1.setRatedWindSpeed(windTurbineInfo.getRatedWindSpeed());
	        	windTurbineInfo1.setSample(windTurbineInfo.getSample());
	        	windTurbineInfo1.setModelNumber(windTurbineInfo.getModelNumber());
	        	windTurbineInfo1.setLiveWindSpeed(windTurbineInfo.getLiveWindSpeed());
	        	windTurbineInfo1.setMaxPower(windTurbineInfo.getMaxPower());
	        	windTurbineInfo1.setParallelInDate(windTurbineInfo.getParallelInDate());
	        	windTurbineInfo1.setWindWheelDiameter(windTurbineInfo.getWindWheelDiameter());
	        	windTurbineInfo1.setWindWheelMaxSpeed(windTurbineInfo.getWindWheelMaxSpeed());
	        	windTurbineInfo1.setWindWheelRatedSpeed(windTurbineInfo.getWindWheelRatedSpeed());
	        	windTurbineInfo1.setWindWheelMinSpeed(windTurbineInfo.getWindWheelMinSpeed());
	        	windTurbineInfo1.setInterval(windTurbineInfo.getInterval());
	        	windTurbineInfo1.setLatitude(windTurbineInfo.getLatitude());
	        	windTurbineInfo1.setLongitude(windTurbineInfo.getLongitude());
	        	windTurbineInfo1.setCollectorCircuit(windTurbineInfo.getCollectorCircuit());
	        	windTurbineInfo1.setBackupA(windTurbineInfo.getBackupA());
	        	windTurbineInfo1.setBackupB(windTurbineInfo.getBackupB());
	        	windTurbineInfo1.setCorrectState(windTurbineInfo.getCorrectState());
	        	windTurbineInfo1.setPowerCurveFunction(windTurbineInfo.getPowerCurveFunction());
	        	windTurbineInfo1.setDivideIntoDifferentPeriod(windTurbineInfo.getDivideIntoDifferentPeriod());
	        	// Each copy is saved separately. Without a caller's transaction, a failure partway
	        	// through keeps the copies already stored.
	        	windTurbineInfoRepository.save(windTurbineInfo1);
	        }
	}
	

	/**
	 * 删除风机信息
	 * @param ids
	 * @return
	 */

	@Transactional(propagation = Propagation.SUPPORTS)
	public boolean delete(String ids){			
		// The method returns false only when ids is null or empty, in which case nothing is
		// deleted.
		boolean flag = false;
		if(!StringUtils.isEmpty(ids)){
		// "3,7,9" splits into three ids, and each is deleted in order. An entry that is not a
		// plain integer, such as " 7" with a space, makes Integer.valueOf throw. Deletions done
		// before that point remain unless a caller's transaction rolls them back.
		String[] id = ids.split(",");
		if((id != null)&&(id.length > 0)){
			for (String wtId : id) {				
				windTurbineInfoRepository.deleteById(Integer.valueOf(wtId));
				log.info("删除风机ID为["+wtId+"]成功！");
				}
			flag = true;
			}else{
				windTurbineInfoRepository.deleteById(Integer.valueOf(ids));
				flag = true;
				log.info("删除风机ID为["+ids+"]成功！");
			}
		}
		return flag;
	}		

}
