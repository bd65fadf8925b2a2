/*
 * Persists the settings of one point in an equipment data template and turns them into
 * ProtocolGatherDataPoint objects. The plain conversion copies the shared settings. The address
 * variant also computes a protocol point number from the point rule. The generation variant binds
 * the point to an equipment and rewrites sequence references in the generation rule into ids of
 * gather points already stored for that equipment, so referenced points must be generated earlier.
 */
package com.evravex.ipfcst.dataexchange.domain;

import com.evravex.ipfcst.common.core.exception.BusinessException;
import com.evravex.ipfcst.common.core.util.SpringContextHolder;
import com.evravex.ipfcst.common.data.constant.enums.DataSourceEnum;
import com.evravex.ipfcst.common.data.entity.EquipmentAttribute;
import com.evravex.ipfcst.common.data.entity.ProtocolDataType;
import com.evravex.ipfcst.common.data.entity.ProtocolGatherDataPoint;
import com.evravex.ipfcst.dataexchange.service.ProtocolGatherDataPointService;
import com.evravex.ipfcst.dataexchange.service.TemplatePointService;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.persistence.Column;
import javax.persistence.ConstraintMode;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ForeignKey;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.OneToOne;

import lombok.Data;
import org.hibernate.annotations.GenericGenerator;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.SimpleEvaluationContext;

@Entity
@Data
public class TemplatePoint {

    /**
     * Lazily matches only the text between each P_ and _P, because the lookarounds leave the
     * markers out of group(); in "P_12_P*2" the group is "12".
     */
    private static final Pattern expr = Pattern.compile("(?<=P_).*?(?=_P)");

    /*
     *最大变化值
     */
    @Column(precision = 7, scale = 2)
    Double maxChangeValue;
    /*
     *最大值
     */
    @Column(precision = 7, scale = 2)
    Double maxValue;
    /*
     *最小值
     */
    @Column(precision = 7, scale = 2)
    Double minValue;
    /*
     *是否审核
     */
    @Column(columnDefinition = "bit(1)  default false")
    Boolean needAudit;
    /*
     *最大驻留时间
     */
    Long maxDuration;

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO,generator ="myid")
    @GenericGenerator(name = "myid", strategy="com.evravex.ipfcst.common.data.entity.id.CustomIDGenerator")
    private Integer id;

    /**
     * Limits the sequence lookups in turnGenerateDataPoint to points of the same template.
     */
    private Integer equipmentDataTemplateId;

    /*
     * 顺序
     */
    @Column(length = 4)
    private Integer sequence;

    /*
     * 数据来源
     */
    @Column(length = 1)
    private DataSourceEnum dataSource;

    /*
     * 通道号
     */
    @Column(length = 32)
    private String tunnelId;

    /*
    * 协议点位计算表达式，N 为设备地址
     */
    private String pointRegulation;

    /*
     * 协议数据类型
     */
    @Column(length = 9)
    @Enumerated(EnumType.STRING)
    private ProtocolDataType protocolPointType;

    /**
     * 设备属性
     */
    @OneToOne
    @JoinColumn(name = "equipmentAttributeId", foreignKey = @ForeignKey(value = ConstraintMode.NO_CONSTRAINT))
    private EquipmentAttribute equipmentAttribute;

    /*
     *倍率
     */
    @Column(precision = 10, scale = 4)
    private Double magnification = 1.0;

    /*
     *生成规则
     */
    @Lob
    private String generationRegulation;

    /*
     *是否启用
     */
    private Boolean isUsing;
    /*
     *发电厂站编码
     */
    @Column
    private String stationCode;

    /**
     * Copies only source, attribute, tunnel, protocol type, magnification and the audit limits;
     * id, sequence, both rules, station code and isUsing are not carried over. Both other
     * conversions start from this copy.
     */
    public ProtocolGatherDataPoint turnGatherDataPoint() {
        ProtocolGatherDataPoint protocolGatherDataPoint = new ProtocolGatherDataPoint();
        protocolGatherDataPoint.setDataSource(this.dataSource);
        protocolGatherDataPoint.setEquipmentAttribute(this.equipmentAttribute);
        protocolGatherDataPoint.setTunnelId(this.tunnelId);
        protocolGatherDataPoint.setProtocolPointType(this.protocolPointType);
        // 数据倍率
        protocolGatherDataPoint.setMagnification(this.magnification);
        protocolGatherDataPoint.setNeedAudit(this.needAudit);
        protocolGatherDataPoint.setMaxChangeValue(this.maxChangeValue);
        protocolGatherDataPoint.setMaxValue(this.maxValue);
        protocolGatherDataPoint.setMinValue(this.minValue);
        protocolGatherDataPoint.setMaxDuration(this.maxDuration);
        return protocolGatherDataPoint;
    }

    /**
     * pointRegulation must be set. Every "N" in it is replaced by the address, so "N*100+5" with
     * address 3 becomes "3*100+5" and evaluates to 305.
     */
    public ProtocolGatherDataPoint turnGatherDataPoint(Integer findAddressN) {

        String parserString = "";
        //将模版点位转换成采集点
        ProtocolGatherDataPoint protocolGatherDataPoint = this.turnGatherDataPoint();

        //解析点位表达式
        parserString = this.getPointRegulation().replace("N", findAddressN + "");
        // The read-only SimpleEvaluationContext still allows arithmetic but not type, constructor
        // or bean references; the result is converted to Integer.
        Integer add = new SpelExpressionParser().parseExpression(parserString)
                .getValue(SimpleEvaluationContext.forReadOnlyDataBinding().build(), Integer.class);
        protocolGatherDataPoint.setProtocolPointNo(add);

        return protocolGatherDataPoint;
    }

    public ProtocolGatherDataPoint turnGenerateDataPoint(Integer equipmentId)
            throws BusinessException {
        //将模版点位转换成采集点得到了一个采集点
        ProtocolGatherDataPoint protocolGatherDataPoint = this.turnGatherDataPoint();
        protocolGatherDataPoint.setEquipmentId(equipmentId);
        // The services are fetched from SpringContextHolder on every call, so the application
        // context must already be running.
        ProtocolGatherDataPointService protocolGatherDataPointService = SpringContextHolder.getBean(ProtocolGatherDataPointService.class);
        TemplatePointService templatePointService = SpringContextHolder.getBean(TemplatePointService.class);
        //解析生成规则
        Matcher matcher = expr.matcher(this.generationRegulation);
        // generationRegulation must not be null. The matcher scans the field while replacements are
        // appended to this buffer, so match positions never shift.
        StringBuffer generationRegulation = new StringBuffer();
        while (matcher.find()) {
            //得到关联的采集点
            TemplatePoint templatePoint = new TemplatePoint();
            // Clears the 1.0 default so that the probe carries only the template id and the
            // sequence.
            templatePoint.setMagnification(null);
            templatePoint.setEquipmentDataTemplateId(this.equipmentDataTemplateId);
            //group()方法得到的是 P_ 与 _P 之间的顺序号
            String sequenceText = matcher.group();
            // Throws NumberFormatException if the text between the markers is not an integer.
            templatePoint.setSequence(Integer.parseInt(sequenceText));
            List<TemplatePoint> templatePointList = templatePointService.get(templatePoint);
            // If more than one template point matches, neither branch runs and the sequence text
            // stays, because the next append copies from the last append position.
            if (templatePointList.size() == 1) {
                EquipmentAttribute attr = templatePointList.get(0).getEquipmentAttribute();
                ProtocolGatherDataPoint protocolGatherDataPoint1 = new ProtocolGatherDataPoint();
                protocolGatherDataPoint1.setEquipmentId(equipmentId);
                protocolGatherDataPoint1.setEquipmentAttribute(attr);
                List<ProtocolGatherDataPoint> protocolGatherDataPointList = protocolGatherDataPointService.get(protocolGatherDataPoint1);
                // With ids 17 and 18 found for sequences 2 and 3, "P_2_P+P_3_P" becomes
                // "P_17_P+P_18_P"; the markers stay because they lie outside the match. More than
                // one match keeps the sequence text unchanged.
                if (protocolGatherDataPointList.size() == 1) {
                    Integer id = protocolGatherDataPointList.get(0).getId();
                    //字符串替换
                    matcher.appendReplacement(generationRegulation, String.valueOf(id));
                } else if (protocolGatherDataPointList.size() == 0) {
                    // Raised when the referenced point has no gather point for this equipment yet,
                    // so template points must be converted in dependency order.
                    throw new BusinessException("公式生成引用点位的还没生成，请调整模版点位顺序");
                }
            } else if (templatePointList.size() == 0) {
                throw new BusinessException("该模版中没有对应该顺序的模版点位");
            }
        }
        // Copies the text after the last replacement; with no matches, the whole rule is copied
        // unchanged.
        matcher.appendTail(generationRegulation);
        //生成规则
        protocolGatherDataPoint.setGenerationRegulation(generationRegulation.toString());

        return protocolGatherDataPoint;
    }

}
