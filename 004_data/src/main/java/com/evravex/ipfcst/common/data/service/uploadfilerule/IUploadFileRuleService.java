package com.evravex.ipfcst.common.data.service.uploadfilerule;

import com.evravex.ipfcst.common.data.entity.ElectricField;

import java.util.Date;
import java.util.List;

/**
 * In both implementations, a null or empty cronStr means no time-of-day gate, and an unlisted
 * fileType gives an empty list or an empty name.
 */
public interface IUploadFileRuleService {
	/**
	 * 获取应上报文件清单
	 * @param electricFieldInfo	场站信息
	 *     @param date		从该天开始计算应上报清单
	 * 	   @param fileType	文件类型
	 * @return shouldFileNameList	应上报文件列表
	 */
	public  List<String> getShouldFile(ElectricField electricFieldInfo, Date date, String fileType, String cronStr);

	
	/**
	 * 根据规则生成上报文件名
	 * @param electricFieldInfo		场站信息
	 * @param fileType					文件类型
	 * 	@param fileNameTime		文件名对应的时间
	 * @return 上报文件名
	 */
	public  String getFileNameRule(ElectricField electricFieldInfo, String fileType, Long fileNameTime);
}
