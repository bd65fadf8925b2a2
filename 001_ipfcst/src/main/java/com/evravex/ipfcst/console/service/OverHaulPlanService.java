/*
 * Manages overhaul plans: create, update and delete for the console, a status sweep, lookups
 * against the current clock, and export of every plan as numbered JSON parts. add and save copy
 * startTime into finalEntryTime before saving. getAll sets status 2 on plans whose endTime has
 * passed and saves them, and get runs that sweep before each paged query so pages show current
 * statuses. generateOverHaulPlanCodeContent serializes all plans, compresses them into parts and
 * tags every part with one task number built from the first station record.
 */
package com.evravex.ipfcst.console.service;

import cn.hutool.core.date.DateUtil;
import cn.hutool.json.JSONObject;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.JsonBeanUtil;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.common.data.entity.OverhaulPlan;
import com.evravex.ipfcst.common.data.repository.ElectricFieldRepository;
import com.evravex.ipfcst.common.data.repository.OverhaulPlanRepository;
import com.evravex.ipfcst.console.util.GzipUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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

@Service
public class OverHaulPlanService {
    private static final Logger log = LoggerFactory.getLogger(OverHaulPlanService.class);
    private final OverhaulPlanRepository overhaulPlanRepository;
    private final ElectricFieldRepository electricFieldRepository;
    @Autowired
    public OverHaulPlanService(OverhaulPlanRepository overhaulPlanRepository, ElectricFieldRepository electricFieldRepository) {
        this.overhaulPlanRepository = overhaulPlanRepository;
        this.electricFieldRepository = electricFieldRepository;
    }

    /**
     * 添加检修计划
     * @param overhaulPlan
     */
    public void add(OverhaulPlan overhaulPlan){
        // finalEntryTime is set equal to startTime on each add.
        overhaulPlan.setFinalEntryTime(overhaulPlan.getStartTime());
        this.overhaulPlanRepository.save(overhaulPlan);
    }

    /**
     * 保存检修计划
     * @param overhaulPlan
     */
    public void save(OverhaulPlan overhaulPlan) throws BusinessException {
        // Only updates are accepted here; a plan without an id is rejected with BusinessException
        // rather than inserted.
        if(overhaulPlan.getId() == null){
            throw new BusinessException("修改时主键不能为空");
        }
        Calendar calendar = Calendar.getInstance();
        // Status 2 stamps mcTime with the current epoch milliseconds on every save at that status,
        // so re-saving a status-2 plan moves mcTime forward.
        if (overhaulPlan.getStatus()==2){
            calendar.setTime(new Date());
            overhaulPlan.setMcTime(calendar.getTimeInMillis());
        }
        overhaulPlan.setFinalEntryTime(overhaulPlan.getStartTime());
        this.overhaulPlanRepository.save(overhaulPlan);
    }

    /**
     * 删除检修计划
     * @param id
     */
    public void delete(Integer id){
        this.overhaulPlanRepository.deleteById(id);
    }

    /**
     * 查找检修计划
     * @param overhaulPlan
     * @param page
     * @param size
     * @return
     */
    public Page<OverhaulPlan> get(OverhaulPlan overhaulPlan, Integer page, Integer size){
        // Runs the expiry sweep first so expired plans already carry status 2 when the page is
        // read.
        getAll();
        ExampleMatcher matcher = ExampleMatcher.matching()
                .withMatcher("id",ExampleMatcher.GenericPropertyMatchers.contains());
        Example<OverhaulPlan> example = Example.of(overhaulPlan,matcher);
        // page is 1-based, so page 1 becomes index 0; a page below 1 gives a negative index that
        // PageRequest rejects.
        Pageable pageable = PageRequest.of(page-1,size);
        return overhaulPlanRepository.findAll(example,pageable);
    }

    /**
     * 查询检修计划状态检查修改
     * */
    @Transactional
    public List<OverhaulPlan> getAll(){
        List<OverhaulPlan> overhaulPlans =overhaulPlanRepository.findAll();
        List<OverhaulPlan> overhaulPlansResult = new ArrayList<>();
        // Each plan whose endTime is earlier than now is set to status 2 and saved one by one, and
        // already expired plans are saved again on every call; the result holds all plans, changed
        // or not.
        overhaulPlans.forEach(s ->{
            long a=(long)s.getEndTime();
            long b=(System.currentTimeMillis());
            if (a<b) {
                s.setStatus(2);
                overhaulPlanRepository.save(s);
            }
            overhaulPlansResult.add(s);
        });

        return overhaulPlansResult;
    }

    /**
     * 获取下一次有检修计划时间
     * @return
     */
    public OverhaulPlan findByNextTime(){
        List<OverhaulPlan> overhaulPlanList = overhaulPlanRepository.findAll();
        // A sentinel with startTime 0 is returned when no plan starts after now, so callers check
        // for startTime 0 rather than null.
        OverhaulPlan overhaulPlan1 = new OverhaulPlan();
        overhaulPlan1.setStartTime(0L);
        if(overhaulPlanList.size()>0){
           Long time = System.currentTimeMillis();
            for (OverhaulPlan overhaulPlan:overhaulPlanList) {
                // Keeps the plan with the smallest positive gap to now. Example with now 1000 and
                // starts 1500, 1200, 800: 1500 replaces the sentinel, 1200 wins with gap 200 under
                // 500, and 800 is skipped as past, giving 1200.
                if(overhaulPlan.getStartTime()> time){
                    Long difference = overhaulPlan.getStartTime() - time;
                   if (overhaulPlan1.getStartTime()== 0L) {
                        overhaulPlan1 = overhaulPlan;
                    }
                   if (difference > 0L && difference < overhaulPlan1.getStartTime() - time) {
                        overhaulPlan1 = overhaulPlan;
                    }
                    }
            }
        }
        return overhaulPlan1;
    }

    @Transactional(propagation = Propagation.REQUIRED,rollbackFor = Exception.class)
    public void saveCloud(OverhaulPlan bean) {
        Optional<OverhaulPlan> optional = overhaulPlanRepository.findById(bean.getId());
        if(optional.isPresent()){
            bean.setId(optional.get().getId());
        }
        overhaulPlanRepository.save(bean);
    }

    @Transactional(propagation = Propagation.REQUIRED,rollbackFor = Exception.class)
    public void saveCloud(List<OverhaulPlan> overhaulPlans) {
        // Replaces the whole table with the given list; null or empty input leaves stored plans
        // untouched, and rollbackFor Exception restores the deleted rows if saveAll fails.
        if(null!=overhaulPlans && overhaulPlans.size()>0){
            overhaulPlanRepository.deleteAll();
            overhaulPlanRepository.saveAll(overhaulPlans);
        }
    }

    /**
     * 获取当前停机机组容量
     * @return
     */
    public BigDecimal getOverhaulCapacity() {
        BigDecimal overhaulCapacity = new BigDecimal(0);
        long time = System.currentTimeMillis();
        // Active plans have startTime < now < endTime and status 1; when several overlap, only the
        // first one's capacity is returned, and none gives zero.
        List<OverhaulPlan> overhaulPlans=overhaulPlanRepository.findByStartTimeLessThanAndEndTimeGreaterThanAndStatus(time, time, 1);
        if(overhaulPlans.size()>0){
            overhaulCapacity = overhaulPlans.get(0).getOverhaulCapactity();
        }
        return overhaulCapacity;
    }

    /**
     * 生成检修报文内容
     * @return
     */
    public List<String> generateOverHaulPlanCodeContent() throws IOException, BusinessException {
        List<ElectricField> electricFields = electricFieldRepository.findAll();
        // Needs at least one electric field row; get(0) throws on an empty table.
        ElectricField electricField = electricFields.get(0);
        String content = electricField.getStationCode() + "|";
        List<OverhaulPlan> overhaulPlanList = overhaulPlanRepository.findAll();
        content = JsonBeanUtil.beanToJson(overhaulPlanList);
        // zipList yields the compressed JSON as a list of string parts, and each part becomes its
        // own message below.
        List<String> qrCodeContents = GzipUtil.zipList(content);
        List<String> result = new ArrayList<>();
        String taskNo = getTaskNo(electricField);
        // Every part carries the same taskNo and taskType, a 1-based partNo and partTotal; three
        // parts are numbered 1, 2, 3, each with partTotal 3.
        for(int i = 0; i < qrCodeContents.size(); i++){
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOnce("taskNo",taskNo);
            jsonObject.putOnce("taskType","stationData-jx");
            jsonObject.putOnce("partNo",i + 1);
            jsonObject.putOnce("partTotal",qrCodeContents.size());
            jsonObject.putOnce("data",qrCodeContents.get(i));
            result.add(i,jsonObject.toString());
        }

        return result ;
    }

    /**
     * 获取任务编号(场站编号+当前时间)
     * @param electricField 场站信息对象
     * @return
     */
    private String getTaskNo(ElectricField electricField) {
        // The task number is the station code followed by twelve digits of the current time, two
        // each for year, month, day, hour, minute and second.
        Date date = DateUtil.date();
        return electricField.getStationCode() + DateUtil.format(date, "yyMMddHHmmss");

    }


}
