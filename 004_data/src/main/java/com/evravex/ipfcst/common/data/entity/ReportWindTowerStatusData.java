/*
 * Holds one real-time status row of a wind measurement tower as a JPA entity. Its 26 BigDecimal
 * columns are air temperature, relative humidity, air pressure, wind speed and direction at 10, 30
 * and 50 through 120 metres and at hub height, and air density. Each column starts at -99 until a
 * setter replaces it. Every column carries @Digits(integer = 10, fraction = 2), which a Bean
 * Validation run checks as at most ten integer digits and two fraction digits. Equality and
 * hashing combine the parent's state through super with all 26 columns, while toString prints only
 * the 26 columns.
 */
package com.evravex.ipfcst.common.data.entity;

import com.evravex.ipfcst.common.data.abst.equipmentstatus.AbstractEquipmentStatusData;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.validation.constraints.Digits;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 功率预测系统测风塔实时状态信息表
 *
 */
@Entity
public class ReportWindTowerStatusData extends AbstractEquipmentStatusData {
    /**
     * 日志记录类信息
     */
    private static final Logger log = LoggerFactory.getLogger(ReportWindTowerStatusData.class);

    /**
     * 数据库中对空气温度字段名缩写
     */
    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal t = new BigDecimal(-99);

    /**
     * 数据库中对相对湿度字段名缩写
     */
    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal rh = new BigDecimal(-99);

    /**
     * 数据库中对大气压字段名缩写
     */
    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal pa = new BigDecimal(-99);

    /**
     * 数据库中对10米高风速字段名缩写
     */
    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal ws10 = new BigDecimal(-99);

    /**
     * 数据库中对10米高风向字段名缩写
     */
    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal wd10 = new BigDecimal(-99);

    /**
     * 数据库中对30米高风速字段名缩写
     */
    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal ws30 = new BigDecimal(-99);

    /**
     * 数据库中对30米高风向字段名缩写
     */
    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal wd30 = new BigDecimal(-99);

    /**
     * 数据库中对50米高风速字段名缩写
     */
    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal ws50 = new BigDecimal(-99);

    /**
     * 数据库中对50米高风向字段名缩写
     */
    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal wd50 = new BigDecimal(-99);

    /**
     * 数据库中对60米高风速字段名缩写
     */
    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal ws60 = new BigDecimal(-99);

    /**
     * 数据库中对60米高风向字段名缩写
     */
    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal wd60 = new BigDecimal(-99);

    /**
     * 数据库中对70米高风速字段名缩写
     */
    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal ws70 = new BigDecimal(-99);

    /**
     * 数据库中对70米高风向字段名缩写
     */
    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal wd70 = new BigDecimal(-99);

    /**
     * 数据库中对80米高风速字段名缩写
     */
    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal ws80 = new BigDecimal(-99);

    /**
     * 数据库中对80米高风向字段名缩写
     */
    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal wd80 = new BigDecimal(-99);

    /**
     * 数据库中对90米高风速字段名缩写
     */
    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal ws90 = new BigDecimal(-99);

    /**
     * 数据库中对90米高风向字段名缩写
     */
    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal wd90 = new BigDecimal(-99);


    /**
     * 数据库中对100米高风速字段名缩写
     */
    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal ws100 = new BigDecimal(-99);

    /**
     * 数据库中对100米高风向字段名缩写
     */
    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal wd100 = new BigDecimal(-99);

    /**
     * 数据库中对110米高风速字段名缩写
     */
    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal ws110 = new BigDecimal(-99);

    /**
     * 数据库中对110米高风向字段名缩写
     */
    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal wd110 = new BigDecimal(-99);

    /**
     * 数据库中对120米高风速字段名缩写
     */
    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal ws120 = new BigDecimal(-99);

    /**
     * 数据库中对120米高风向字段名缩写
     */
    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal wd120 = new BigDecimal(-99);

    /**
     * 数据库中对轮毂处风速字段名缩写
     */
    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal wsHubHeight = new BigDecimal(-99);

    /**
     * 数据库中对轮毂处风向字段名缩写
     */
    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal wdHubHeight = new BigDecimal(-99);

    /**
     * 数据库中对空气密度字段名缩写
     */
    @Digits(integer = 10, fraction = 2)
    @Column
    private BigDecimal airDensity = new BigDecimal(-99);

    /**
     * Checks in a fixed order and returns false at the first mismatch: identity, then type, then
     * canEqual asked of the other object, then the parent's equals, then the 26 measurements in
     * declaration order. A pair matches when both are null or when BigDecimal.equals holds. That
     * check includes scale, so readings of 5.0 and 5.00 make two rows unequal even though
     * compareTo treats them as the same number.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ReportWindTowerStatusData)) return false;
        final ReportWindTowerStatusData other = (ReportWindTowerStatusData) o;
        // Asking the other object whether it accepts this one keeps equals symmetric. A subclass
        // that overrides canEqual to demand its own type makes this return false, matching what
        // its own equals would answer.
        if (!other.canEqual((Object) this)) return false;
        // Inherited state must match as well; if it differs, no measurement here is examined.
        if (!super.equals(o)) return false;
        // Values are read through the getters rather than the fields, so a subclass that overrides
        // a getter changes what is compared.
        final Object this$t = this.getT();
        final Object other$t = other.getT();
        // Null on both sides is a match and null on one side is a mismatch; otherwise
        // BigDecimal.equals decides, so -99 and -99.00 do not match.
        if (this$t == null ? other$t != null : !this$t.equals(other$t)) return false;
        final Object this$rh = this.getRh();
        final Object other$rh = other.getRh();
        if (this$rh == null ? other$rh != null : !this$rh.equals(other$rh)) return false;
        final Object this$pa = this.getPa();
        final Object other$pa = other.getPa();
        if (this$pa == null ? other$pa != null : !this$pa.equals(other$pa)) return false;
        // Speed and direction pairs follow height by height, from 10 m up to 120 m, using the same
        // null-aware test.
        final Object this$ws10 = this.getWs10();
        final Object other$ws10 = other.getWs10();
        if (this$ws10 == null ? other$ws10 != null : !this$ws10.equals(other$ws10)) return false;
        final Object this$wd10 = this.getWd10();
        final Object other$wd10 = other.getWd10();
        if (this$wd10 == null ? other$wd10 != null : !this$wd10.equals(other$wd10)) return false;
        final Object this$ws30 = this.getWs30();
        final Object other$ws30 = other.getWs30();
        if (this$ws30 == null ? other$ws30 != null : !this$ws30.equals(other$ws30)) return false;
        final Object this$wd30 = this.getWd30();
        final Object other$wd30 = other.getWd30();
        if (this$wd30 == null ? other$wd30 != null : !this$wd30.equals(other$wd30)) return false;
        final Object this$ws50 = this.getWs50();
        final Object other$ws50 = other.getWs50();
        if (this$ws50 == null ? other$ws50 != null : !this$ws50.equals(other$ws50)) return false;
        final Object this$wd50 = this.getWd50();
        final Object other$wd50 = other.getWd50();
        if (this$wd50 == null ? other$wd50 != null : !this$wd50.equals(other$wd50)) return false;
        final Object this$ws60 = this.getWs60();
        final Object other$ws60 = other.getWs60();
        if (this$ws60 == null ? other$ws60 != null : !this$ws60.equals(other$ws60)) return false;
        final Object this$wd60 = this.getWd60();
        final Object other$wd60 = other.getWd60();
        if (this$wd60 == null ? other$wd60 != null : !this$wd60.equals(other$wd60)) return false;
        final Object this$ws70 = this.getWs70();
        final Object other$ws70 = other.getWs70();
        if (this$ws70 == null ? other$ws70 != null : !this$ws70.equals(other$ws70)) return false;
        final Object this$wd70 = this.getWd70();
        final Object other$wd70 = other.getWd70();
        if (this$wd70 == null ? other$wd70 != null : !this$wd70.equals(other$wd70)) return false;
        final Object this$ws80 = this.getWs80();
        final Object other$ws80 = other.getWs80();
        if (this$ws80 == null ? other$ws80 != null : !this$ws80.equals(other$ws80)) return false;
        final Object this$wd80 = this.getWd80();
        final Object other$wd80 = other.getWd80();
        if (this$wd80 == null ? other$wd80 != null : !this$wd80.equals(other$wd80)) return false;
        final Object this$ws90 = this.getWs90();
        final Object other$ws90 = other.getWs90();
        if (this$ws90 == null ? other$ws90 != null : !this$ws90.equals(other$ws90)) return false;
        final Object this$wd90 = this.getWd90();
        final Object other$wd90 = other.getWd90();
        if (this$wd90 == null ? other$wd90 != null : !this$wd90.equals(other$wd90)) return false;
        final Object this$ws100 = this.getWs100();
        final Object other$ws100 = other.getWs100();
        if (this$ws100 == null ? other$ws100 != null : !this$ws100.equals(other$ws100)) return false;
        final Object this$wd100 = this.getWd100();
        final Object other$wd100 = other.getWd100();
        if (this$wd100 == null ? other$wd100 != null : !this$wd100.equals(other$wd100)) return false;
        final Object this$ws110 = this.getWs110();
        final Object other$ws110 = other.getWs110();
        if (this$ws110 == null ? other$ws110 != null : !this$ws110.equals(other$ws110)) return false;
        final Object this$wd110 = this.getWd110();
        final Object other$wd110 = other.getWd110();
        if (this$wd110 == null ? other$wd110 != null : !this$wd110.equals(other$wd110)) return false;
        final Object this$ws120 = this.getWs120();
        final Object other$ws120 = other.getWs120();
        if (this$ws120 == null ? other$ws120 != null : !this$ws120.equals(other$ws120)) return false;
        final Object this$wd120 = this.getWd120();
        final Object other$wd120 = other.getWd120();
        if (this$wd120 == null ? other$wd120 != null : !this$wd120.equals(other$wd120)) return false;
        // Hub-height values and air density use the same test; the long conditions only wrap onto
        // a second line.
        final Object this$wsHubHeight = this.getWsHubHeight();
        final Object other$wsHubHeight = other.getWsHubHeight();
        if (this$wsHubHeight == null ? other$wsHubHeight != null : !this$wsHubHeight.equals(other$wsHubHeight))
            return false;
        final Object this$wdHubHeight = this.getWdHubHeight();
        final Object other$wdHubHeight = other.getWdHubHeight();
        if (this$wdHubHeight == null ? other$wdHubHeight != null : !this$wdHubHeight.equals(other$wdHubHeight))
            return false;
        final Object this$airDensity = this.getAirDensity();
        final Object other$airDensity = other.getAirDensity();
        if (this$airDensity == null ? other$airDensity != null : !this$airDensity.equals(other$airDensity))
            return false;
        // Reached only after the parent and all 26 pairs matched.
        return true;
    }

    /**
     * Accepts this class and any subclass; equals calls it on the other object so that both sides
     * must agree.
     */
    @Override
    protected boolean canEqual(final Object other) {
        return other instanceof ReportWindTowerStatusData;
    }

    /**
     * Must cover the same state as equals so that equal rows hash alike. Starting from the
     * parent's hash, each column is folded in, in declaration order, as result * 59 plus its hash,
     * with 43 when the column is null. Int arithmetic wraps on overflow without error.
     * BigDecimal.hashCode also depends on scale, which matches the scale-sensitive equals.
     * Example: a parent hash of 1 followed by a null t gives 1 * 59 + 43 = 102 before rh is folded
     * in.
     */
    @Override
    public int hashCode() {
        // Changing the multiplier or the null value changes every hash, so stored hashes must not
        // be compared across such a change.
        final int PRIME = 59;
        // Seeding with the parent's hash brings in the inherited state that super.equals compares.
        int result = super.hashCode();
        // Read through the getter, as in equals, so an overriding getter affects the hash in the
        // same way.
        final Object $t = this.getT();
        result = result * PRIME + ($t == null ? 43 : $t.hashCode());
        final Object $rh = this.getRh();
        result = result * PRIME + ($rh == null ? 43 : $rh.hashCode());
        final Object $pa = this.getPa();
        result = result * PRIME + ($pa == null ? 43 : $pa.hashCode());
        final Object $ws10 = this.getWs10();
        result = result * PRIME + ($ws10 == null ? 43 : $ws10.hashCode());
        final Object $wd10 = this.getWd10();
        result = result * PRIME + ($wd10 == null ? 43 : $wd10.hashCode());
        final Object $ws30 = this.getWs30();
        result = result * PRIME + ($ws30 == null ? 43 : $ws30.hashCode());
        final Object $wd30 = this.getWd30();
        result = result * PRIME + ($wd30 == null ? 43 : $wd30.hashCode());
        final Object $ws50 = this.getWs50();
        result = result * PRIME + ($ws50 == null ? 43 : $ws50.hashCode());
        final Object $wd50 = this.getWd50();
        result = result * PRIME + ($wd50 == null ? 43 : $wd50.hashCode());
        final Object $ws60 = this.getWs60();
        result = result * PRIME + ($ws60 == null ? 43 : $ws60.hashCode());
        final Object $wd60 = this.getWd60();
        result = result * PRIME + ($wd60 == null ? 43 : $wd60.hashCode());
        final Object $ws70 = this.getWs70();
        result = result * PRIME + ($ws70 == null ? 43 : $ws70.hashCode());
        final Object $wd70 = this.getWd70();
        result = result * PRIME + ($wd70 == null ? 43 : $wd70.hashCode());
        final Object $ws80 = this.getWs80();
        result = result * PRIME + ($ws80 == null ? 43 : $ws80.hashCode());
        final Object $wd80 = this.getWd80();
        result = result * PRIME + ($wd80 == null ? 43 : $wd80.hashCode());
        final Object $ws90 = this.getWs90();
        result = result * PRIME + ($ws90 == null ? 43 : $ws90.hashCode());
        final Object $wd90 = this.getWd90();
        result = result * PRIME + ($wd90 == null ? 43 : $wd90.hashCode());
        final Object $ws100 = this.getWs100();
        result = result * PRIME + ($ws100 == null ? 43 : $ws100.hashCode());
        final Object $wd100 = this.getWd100();
        result = result * PRIME + ($wd100 == null ? 43 : $wd100.hashCode());
        final Object $ws110 = this.getWs110();
        result = result * PRIME + ($ws110 == null ? 43 : $ws110.hashCode());
        final Object $wd110 = this.getWd110();
        result = result * PRIME + ($wd110 == null ? 43 : $wd110.hashCode());
        final Object $ws120 = this.getWs120();
        result = result * PRIME + ($ws120 == null ? 43 : $ws120.hashCode());
        final Object $wd120 = this.getWd120();
        result = result * PRIME + ($wd120 == null ? 43 : $wd120.hashCode());
        final Object $wsHubHeight = this.getWsHubHeight();
        result = result * PRIME + ($wsHubHeight == null ? 43 : $wsHubHeight.hashCode());
        final Object $wdHubHeight = this.getWdHubHeight();
        result = result * PRIME + ($wdHubHeight == null ? 43 : $wdHubHeight.hashCode());
        final Object $airDensity = this.getAirDensity();
        result = result * PRIME + ($airDensity == null ? 43 : $airDensity.hashCode());
        return result;
    }

    /**
     * Returns the stored BigDecimal itself: -99 on a fresh object, or null after setT(null).
     */
    public BigDecimal getT() {
        return this.t;
    }

    public BigDecimal getRh() {
        return this.rh;
    }

    public BigDecimal getPa() {
        return this.pa;
    }

    /**
     * Getters come in speed and direction pairs per height: ws10 with wd10, ws30 with wd30, and so
     * on up to ws120 and wd120.
     */
    public BigDecimal getWs10() {
        return this.ws10;
    }

    public BigDecimal getWd10() {
        return this.wd10;
    }

    public BigDecimal getWs30() {
        return this.ws30;
    }

    public BigDecimal getWd30() {
        return this.wd30;
    }

    public BigDecimal getWs50() {
        return this.ws50;
    }

    public BigDecimal getWd50() {
        return this.wd50;
    }

    public BigDecimal getWs60() {
        return this.ws60;
    }

    public BigDecimal getWd60() {
        return this.wd60;
    }

    public BigDecimal getWs70() {
        return this.ws70;
    }

    public BigDecimal getWd70() {
        return this.wd70;
    }

    public BigDecimal getWs80() {
        return this.ws80;
    }

    public BigDecimal getWd80() {
        return this.wd80;
    }

    public BigDecimal getWs90() {
        return this.ws90;
    }

    public BigDecimal getWd90() {
        return this.wd90;
    }

    public BigDecimal getWs100() {
        return this.ws100;
    }

    public BigDecimal getWd100() {
        return this.wd100;
    }

    public BigDecimal getWs110() {
        return this.ws110;
    }

    public BigDecimal getWd110() {
        return this.wd110;
    }

    public BigDecimal getWs120() {
        return this.ws120;
    }

    public BigDecimal getWd120() {
        return this.wd120;
    }

    /**
     * Hub-height pair, kept separate from the fixed-height columns; it also defaults to -99.
     */
    public BigDecimal getWsHubHeight() {
        return this.wsHubHeight;
    }

    public BigDecimal getWdHubHeight() {
        return this.wdHubHeight;
    }

    /**
     * Air density follows the same rule as every other column: -99 until set, and whatever the
     * setter last stored after that.
     */
    public BigDecimal getAirDensity() {
        return this.airDensity;
    }

    public void setT(final BigDecimal t) {
        this.t = t;
    }

    public void setRh(final BigDecimal rh) {
        this.rh = rh;
    }

    public void setPa(final BigDecimal pa) {
        this.pa = pa;
    }

    /**
     * Each setter changes one column only, and columns never set keep -99; a reading of -99 alone
     * cannot show whether a value was set.
     */
    public void setWs10(final BigDecimal ws10) {
        this.ws10 = ws10;
    }

    public void setWd10(final BigDecimal wd10) {
        this.wd10 = wd10;
    }

    public void setWs30(final BigDecimal ws30) {
        this.ws30 = ws30;
    }

    public void setWd30(final BigDecimal wd30) {
        this.wd30 = wd30;
    }

    public void setWs50(final BigDecimal ws50) {
        this.ws50 = ws50;
    }

    public void setWd50(final BigDecimal wd50) {
        this.wd50 = wd50;
    }

    public void setWs60(final BigDecimal ws60) {
        this.ws60 = ws60;
    }

    public void setWd60(final BigDecimal wd60) {
        this.wd60 = wd60;
    }

    public void setWs70(final BigDecimal ws70) {
        this.ws70 = ws70;
    }

    public void setWd70(final BigDecimal wd70) {
        this.wd70 = wd70;
    }

    public void setWs80(final BigDecimal ws80) {
        this.ws80 = ws80;
    }

    public void setWd80(final BigDecimal wd80) {
        this.wd80 = wd80;
    }

    public void setWs90(final BigDecimal ws90) {
        this.ws90 = ws90;
    }

    public void setWd90(final BigDecimal wd90) {
        this.wd90 = wd90;
    }

    public void setWs100(final BigDecimal ws100) {
        this.ws100 = ws100;
    }

    public void setWd100(final BigDecimal wd100) {
        this.wd100 = wd100;
    }

    public void setWs110(final BigDecimal ws110) {
        this.ws110 = ws110;
    }

    public void setWd110(final BigDecimal wd110) {
        this.wd110 = wd110;
    }

    public void setWs120(final BigDecimal ws120) {
        this.ws120 = ws120;
    }

    public void setWd120(final BigDecimal wd120) {
        this.wd120 = wd120;
    }

    /**
     * Hub-height setters follow the same rules as the fixed-height ones: no check here, and
     * validation only when a validator runs.
     */
    public void setWsHubHeight(final BigDecimal wsHubHeight) {
        this.wsHubHeight = wsHubHeight;
    }

    public void setWdHubHeight(final BigDecimal wdHubHeight) {
        this.wdHubHeight = wdHubHeight;
    }

    public void setAirDensity(final BigDecimal airDensity) {
        this.airDensity = airDensity;
    }

    /**
     * Lists the 26 measurements in declaration order, each through BigDecimal.toString or as null.
     * The inherited state that equals compares does not appear, so two rows that print the same
     * can still be unequal. A fresh instance prints -99 for every entry.
     */
    @Override
    public String toString() {
        return "ReportWindTowerStatusData(t=" + this.getT() + ", rh=" + this.getRh() + ", pa=" + this.getPa() + ", ws10=" + this.getWs10() + ", wd10=" + this.getWd10() + ", ws30=" + this.getWs30() + ", wd30=" + this.getWd30() + ", ws50=" + this.getWs50() + ", wd50=" + this.getWd50() + ", ws60=" + this.getWs60() + ", wd60=" + this.getWd60() + ", ws70=" + this.getWs70() + ", wd70=" + this.getWd70() + ", ws80=" + this.getWs80() + ", wd80=" + this.getWd80() + ", ws90=" + this.getWs90() + ", wd90=" + this.getWd90() + ", ws100=" + this.getWs100() + ", wd100=" + this.getWd100() + ", ws110=" + this.getWs110() + ", wd110=" + this.getWd110() + ", ws120=" + this.getWs120() + ", wd120=" + this.getWd120() + ", wsHubHeight=" + this.getWsHubHeight() + ", wdHubHeight=" + this.getWdHubHeight() + ", airDensity=" + this.getAirDensity() + ")";
    }
}
