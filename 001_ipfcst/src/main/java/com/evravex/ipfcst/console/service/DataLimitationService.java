/*
 * Stores and reads power-limit records keyed by a millisecond limit time. queryDataLimitation
 * returns the records in a time range sorted by limit time. saveDataLimitation replaces one day of
 * records with the rows sent in, all inside one transaction. It queries the day, deletes it, saves
 * the new records, then queries again. Whether each snapshot is empty decides the status of the
 * change-log row it writes, so that order of steps must be kept.
 */
package com.evravex.ipfcst.console.service;

import com.evravex.ipfcst.common.data.entity.DataLimitation;
import com.evravex.ipfcst.common.data.entity.DataLimitationLog;
import com.evravex.ipfcst.common.data.repository.DataLimitationLogRepository;
import com.evravex.ipfcst.common.data.repository.DataLimitationRepository;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

/**
 * 限电信息接口
 */
@Service
public class DataLimitationService {
    @Autowired
    private DataLimitationRepository dataLimitationRepository;

    /**
     * Receives at most one change-log row per call to saveDataLimitation.
     */
    @Autowired
    private DataLimitationLogRepository dataLimitationLogRepository;

    /**
     * 根据前端时间段查询相应的数据
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public List<DataLimitation> queryDataLimitation(Long startTime, Long endTime) {
        List<DataLimitation> dataLimitationList = dataLimitationRepository.findByLimitTimeBetween(startTime, endTime);
        // Both bounds go straight to the repository's between query. The result is then sorted
        // ascending by limit time in place, so callers always get a time-ordered list.
        dataLimitationList.sort(Comparator.comparing(DataLimitation::getLimitTime));
        return dataLimitationList;
    }

    /**
     * 将数据添加到数据库
     * 1.优先删除数据库中24小时数据
     * 2.更新到数据库
     * 3.根据类型插入到日志记录表
     */
    @Transactional(propagation = Propagation.REQUIRED)
    public boolean saveDataLimitation(List<Map<String, String>> list) {

        // Holds the input row being read. The initial empty map is replaced on the first pass of
        // the loop.
        Map<String, String> map1 = new HashMap<String, String>();

        // Every failure inside lands in the catch, which marks the transaction rollback-only and
        // returns false. That includes an empty input list (list.get(0) throws), a missing or
        // non-numeric lastModifyTime, an unparsable slot time and non-numeric limit text. The
        // first query takes a snapshot of the day before anything is deleted.
        try {
            //操作日志
            //手动删除set之前实时查询一遍，记录改变内容
            List<DataLimitation> lists = queryDataLimitation(Long.parseLong(list.get(0).get("lastModifyTime")), Long.parseLong(list.get(0).get("lastModifyTime")) + 86400 * 1000 - 1000);
            // The day window starts at the first row's lastModifyTime and ends one second before
            // the next day. For a start of 0 the end is 86,400,000 - 1,000 = 86,399,000 ms. Every
            // record in that window is removed before the new ones are saved.
            dataLimitationRepository.deleteByLimitTimeBetween(Long.parseLong(list.get(0).get("lastModifyTime")), Long.parseLong(list.get(0).get("lastModifyTime")) + 86400 * 1000 - 1000);

            // Slot times must match year-month-day hour:minute. Parsing uses the JVM's default
            // time zone, so the stored millisecond values depend on it.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // Taken once before the loop. It is the operation time written to the log row.
            Date systemDate = new Date();    //获取操作日志时间
            DataLimitation dataLimitation;
            List<DataLimitation> dataLimitationList = new ArrayList<DataLimitation>();
            // Each input row carries up to four slots, numbered 1 to 4, each with its own time,
            // dataMax and dataMin keys.
            for (int i = 0; i < list.size(); i++) {
                map1 = list.get(i);
                // A slot yields a record only when its max or min is present and non-empty. A slot
                // with both blank or absent is skipped and its time is never parsed. A record can
                // carry only an upper limit, only a lower limit, or both.
                if ((!"".equals(map1.get("dataMax1")) && map1.get("dataMax1") != null) || (!"".equals(map1.get("dataMin1")) && map1.get("dataMin1") != null)) {
                    dataLimitation = new DataLimitation();   //新建dataLimitation对象
                    //限电时间转化成时间戳
                    String strDate = map1.get("time1");
                    Date date = simpleDateFormat.parse(strDate);//把字符串转为日期类型
                    long time1 = date.getTime();
                    if (!"".equals(map1.get("dataMax1")) && map1.get("dataMax1") != null) {
                        // BigDecimal keeps the exact digits of the text. Non-numeric text throws
                        // NumberFormatException, and the whole save rolls back.
                        dataLimitation.setUpperLimit(new BigDecimal(map1.get("dataMax1")));
                    }
                    if (!"".equals(map1.get("dataMin1")) && map1.get("dataMin1") != null) {
                        dataLimitation.setLowerLimit(new BigDecimal(map1.get("dataMin1")));
                    }
                    dataLimitation.setLimitTime(time1);
                    dataLimitationList.add(dataLimitation);
                }
                // Slots 2 to 4 follow slot 1's rule with their own numbered keys. Each new record
                // is added to the same list.
                if ((!"".equals(map1.get("dataMax2")) && map1.get("dataMax2") != null) || (!"".equals(map1.get("dataMin2")) && map1.get("dataMin2") != null)) {
                    dataLimitation = new DataLimitation();   //新建dataLimitation对象
                    //限电时间转化成时间戳
                    String strDate = map1.get("time2");
                    Date date = simpleDateFormat.parse(strDate);//把字符串转为日期类型
                    long time2 = date.getTime();
                    if (!"".equals(map1.get("dataMax2")) && map1.get("dataMax2") != null) {
                        dataLimitation.setUpperLimit(new BigDecimal(map1.get("dataMax2")));
                    }
                    if (!"".equals(map1.get("dataMin2")) && map1.get("dataMin2") != null) {
                        dataLimitation.setLowerLimit(new BigDecimal(map1.get("dataMin2")));
                    }
                    dataLimitation.setLimitTime(time2);
                    dataLimitationList.add(dataLimitation);
                }
                if ((!"".equals(map1.get("dataMax3")) && map1.get("dataMax3") != null) || (!"".equals(map1.get("dataMin3")) && map1.get("dataMin3") != null)) {
                    dataLimitation = new DataLimitation();   //新建dataLimitation对象
                    //限电时间转化成时间戳
                    String strDate = map1.get("time3");
                    Date date = simpleDateFormat.parse(strDate);//把字符串转为日期类型
                    long time3 = date.getTime();
                    if (!"".equals(map1.get("dataMax3")) && map1.get("dataMax3") != null) {
                        dataLimitation.setUpperLimit(new BigDecimal(map1.get("dataMax3")));
                    }
                    if (!"".equals(map1.get("dataMin3")) && map1.get("dataMin3") != null) {
                        dataLimitation.setLowerLimit(new BigDecimal(map1.get("dataMin3")));
                    }
                    dataLimitation.setLimitTime(time3);
                    dataLimitationList.add(dataLimitation);
                }
                if ((!"".equals(map1.get("dataMax4")) && map1.get("dataMax4") != null) || (!"".equals(map1.get("dataMin4")) && map1.get("dataMin4") != null)) {
                    dataLimitation = new DataLimitation();   //新建dataLimitation对象
                    //限电时间转化成时间戳
                    String strDate = map1.get("time4");
                    Date date = simpleDateFormat.parse(strDate);//把字符串转为日期类型
                    long time4 = date.getTime();
                    if (!"".equals(map1.get("dataMax4")) && map1.get("dataMax4") != null) {
                        dataLimitation.setUpperLimit(new BigDecimal(map1.get("dataMax4")));
                    }
                    if (!"".equals(map1.get("dataMin4")) && map1.get("dataMin4") != null) {
                        dataLimitation.setLowerLimit(new BigDecimal(map1.get("dataMin4")));
                    }
                    dataLimitation.setLimitTime(time4);
                    dataLimitationList.add(dataLimitation);
                }
                //保存此次添加数据到库中
                dataLimitationRepository.saveAll(dataLimitationList);
            }

            //set之后再进行一次查询，比较两次查询结果记录日志
            List<DataLimitation> listss = queryDataLimitation(Long.parseLong(list.get(0).get("lastModifyTime")), Long.parseLong(list.get(0).get("lastModifyTime")) + 86400 * 1000 - 1000);
            // One log object serves all three branches below. Their conditions exclude each other,
            // so at most one log row is saved. No row is saved when the day is empty both before
            // and after.
            DataLimitationLog dataLimitationLog = new DataLimitationLog();
            List<DataLimitationLog> dataLimitationLogs = new ArrayList<DataLimitationLog>();
            // context gathers one line per present limit: the formatted time, the label, the value
            // and the platform line separator. For example, an upper limit of 50 adds the time,
            // 上限值 and 50 on one line.
            String time = new String();
            String value = new String();
            String label = new String();
            String context = new String();
            listss.sort(Comparator.comparing(DataLimitation::getLimitTime));
            // The day had records before and after the save, so the status is 1. The listed values
            // are the ones stored after the save, not the replaced ones.
            if (lists.size() > 0 && listss.size() > 0) {
                for (int i = 0; i < listss.size(); i++) {
                    time = simpleDateFormat.format(listss.get(i).getLimitTime());
                    if (listss.get(i).getUpperLimit() != null) {
                        value = listss.get(i).getUpperLimit().toString();
                        label = "上限值";
                        context += time + " " + label + " " + value + System.getProperty("line.separator");
                    }
                    if (listss.get(i).getLowerLimit() != null) {
                        value = listss.get(i).getLowerLimit().toString();
                        label = "下限值";
                        context += (time + " " + label + " " + value + System.getProperty("line.separator"));
                    }
                }
                dataLimitationLog.setOperationalTime(systemDate.getTime());
                dataLimitationLog.setOperationalContext(context);
                dataLimitationLog.setOperationalStatus(1);
                // The log row's limit time is the day start taken from the first input row.
                dataLimitationLog.setLimitTime(Long.parseLong(list.get(0).get("lastModifyTime")));
                dataLimitationLogRepository.save(dataLimitationLog);
            }
            //添加
            if (lists.size() == 0 && listss.size() > 0) {
                // The day was empty before and has records now, so the status is 0. It gets the
                // same post-save listing as status 1.
                for (int i = 0; i < listss.size(); i++) {
                    time = simpleDateFormat.format(listss.get(i).getLimitTime());
                    if (listss.get(i).getUpperLimit() != null) {
                        value = listss.get(i).getUpperLimit().toString();
                        label = "上限值";
                        context += time + " " + label + " " + value + System.getProperty("line.separator");
                    }
                    if (listss.get(i).getLowerLimit() != null) {
                        value = listss.get(i).getLowerLimit().toString();
                        label = "下限值";
                        context += (time + " " + label + " " + value + System.getProperty("line.separator"));
                    }
                }
                dataLimitationLog.setOperationalTime(systemDate.getTime());
                dataLimitationLog.setOperationalContext(context);
                dataLimitationLog.setOperationalStatus(0);
                dataLimitationLog.setLimitTime(Long.parseLong(list.get(0).get("lastModifyTime")));
                dataLimitationLogRepository.save(dataLimitationLog);
            }
            //删除
            if (lists.size() > 0 && listss.size() == 0) {
                // The day had records before and none after, so the status is 2. context is still
                // empty on this path, so the row carries no value lines.
                dataLimitationLog.setOperationalTime(systemDate.getTime());
                dataLimitationLog.setOperationalContext(context);
                dataLimitationLog.setOperationalStatus(2);
                dataLimitationLog.setLimitTime(Long.parseLong(list.get(0).get("lastModifyTime")));
                dataLimitationLogRepository.save(dataLimitationLog);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // The exception is caught rather than rethrown, so this call is what undoes the delete
            // and the saves. Without it the transaction would commit the partial work.
            TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
            return false;
        }
    }
}
