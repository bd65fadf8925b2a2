/*
 * Maps one database row to a JPA entity: an id assigned through a custom generator class, a Long
 * and five String columns, and twenty-four BigDecimal value columns that each start at -99 unless
 * a setter or the persistence provider replaces them. Callers fill an instance through the setters
 * and read it through the getters, and the persistence provider reads and writes the same fields.
 * equals, hashCode and toString each walk the same thirty fields in the same order, so a field
 * added to the class has to be added to all three to keep them consistent. Equality and hash are
 * computed from current field values, the id included, so both change whenever a field is set.
 */
package com.evravex.ipfcst.common.data.entity;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.validation.constraints.Digits;

import org.hibernate.annotations.GenericGenerator;
import org.springframework.core.annotation.Order;

/**
 * Each instance is one row; JPA needs a no-argument constructor to build instances when loading
 * rows, and here that is the implicit default one because no constructor is declared.
 */
@Entity
public class Nwp implements Serializable{
	/**
	 * Kept fixed so that Java serialization accepts streams written with a different field set;
	 * fields missing from such a stream come back null, not -99, because deserialization does not
	 * run this class's field initializers.
	 */
	private static final long serialVersionUID = 1L;
	
    @Id    
    @Order(1)
    @GeneratedValue(strategy=GenerationType.AUTO, generator="myid")
    @GenericGenerator(name="myid",strategy ="com.evravex.ipfcst.common.data.entity.id.CustomIDGenerator")
    private Integer id;
	/**
	 * Wrapper type, so a row with no value maps to null rather than 0.
	 */
	@Column
	private Long preTime;
	@Column
	private String farmId;
	/**
	 * The date and time columns are plain strings with no format check here, so two values that
	 * differ only in padding or separators count as different in equals and hashCode.
	 */
	@Column
	private String scDate;
	@Column
	private String scTime;
	@Column 
	private String preDate;	
	@Column
	@Digits(integer=10, fraction=2)
	private BigDecimal t = new BigDecimal(-99);
	@Column
	@Digits(integer=10, fraction=2)
	private BigDecimal rh= new BigDecimal(-99);
	@Column
	@Digits(integer=10, fraction=2)
	private BigDecimal pressure= new BigDecimal(-99);
	@Column
	@Digits(integer=10, fraction=2)
	private BigDecimal swr= new BigDecimal(-99);
	@Column
	@Digits(integer=10, fraction=2)
	private BigDecimal lwr= new BigDecimal(-99);
	@Column
	@Digits(integer=10, fraction=2)
	private BigDecimal directRadiation= new BigDecimal(-99);
	@Column
	@Digits(integer=10, fraction=2)
	private BigDecimal diffuseRadiation= new BigDecimal(-99);
	@Column
	@Digits(integer=10, fraction=2)
	private BigDecimal senf = new BigDecimal(-99);
	/**
	 * ws10 through ws170 and the wd10 through wd170 block below are eight columns each, with the
	 * suffixes 10, 30, 50, 70, 80, 90, 100 and 170 matching one to one between the two blocks.
	 */
	@Column
	@Digits(integer=10, fraction=2)
	private BigDecimal ws10 = new BigDecimal(-99);
	@Column
	@Digits(integer=10, fraction=2)
	private BigDecimal ws30 = new BigDecimal(-99);
	@Column
	@Digits(integer=10, fraction=2)
	private BigDecimal ws50 = new BigDecimal(-99);
	@Column
	@Digits(integer=10, fraction=2)
	private BigDecimal ws70 = new BigDecimal(-99);
	@Column
	@Digits(integer=10, fraction=2)
	private BigDecimal ws80 = new BigDecimal(-99);
	@Column
	@Digits(integer=10, fraction=2)
	private BigDecimal ws90 = new BigDecimal(-99);
	@Column
	@Digits(integer=10, fraction=2)
	private BigDecimal ws100 = new BigDecimal(-99);
	@Column
	@Digits(integer=10, fraction=2)
	private BigDecimal ws170 = new BigDecimal(-99);
	@Column
	@Digits(integer=10, fraction=2)
	private BigDecimal wd10 = new BigDecimal(-99);
	@Column
	@Digits(integer=10, fraction=2)
	private BigDecimal wd30 = new BigDecimal(-99);
	@Column
	@Digits(integer=10, fraction=2)
	private BigDecimal wd50 = new BigDecimal(-99);
	@Column
	@Digits(integer=10, fraction=2)
	private BigDecimal wd70 = new BigDecimal(-99);
	@Column
	@Digits(integer=10, fraction=2)
	private BigDecimal wd80 = new BigDecimal(-99);
	@Column
	@Digits(integer=10, fraction=2)
	private BigDecimal wd90 = new BigDecimal(-99);
	@Column
	@Digits(integer=10, fraction=2)
	private BigDecimal wd100 = new BigDecimal(-99);
	@Column
	@Digits(integer=10, fraction=2)
	private BigDecimal wd170 = new BigDecimal(-99);

	/**
	 * Getters return the stored reference itself; Integer, Long, String and BigDecimal are
	 * immutable, so a caller cannot change the entity through a returned value and has to use a
	 * setter.
	 */
	public Integer getId() {
		return id;
	}
	public Long getPreTime() {
		return preTime;
	}
	public String getFarmId() {
		return farmId;
	}
	public String getScDate() {
		return scDate;
	}
	public String getScTime() {
		return scTime;
	}
	public String getPreDate() {
		return preDate;
	}
	public BigDecimal getT() {
		return t;
	}
	public BigDecimal getRh() {
		return rh;
	}
	public BigDecimal getPressure() {
		return pressure;
	}
	public BigDecimal getSwr() {
		return swr;
	}
	public BigDecimal getLwr() {
		return lwr;
	}
	public BigDecimal getDirectRadiation() {
		return directRadiation;
	}
	public BigDecimal getDiffuseRadiation() {
		return diffuseRadiation;
	}
	public BigDecimal getSenf() {
		return senf;
	}
	public BigDecimal getWs10() {
		return ws10;
	}
	public BigDecimal getWs30() {
		return ws30;
	}
	public BigDecimal getWs50() {
		return ws50;
	}
	public BigDecimal getWs70() {
		return ws70;
	}
	public BigDecimal getWs80() {
		return ws80;
	}
	public BigDecimal getWs90() {
		return ws90;
	}
	public BigDecimal getWs100() {
		return ws100;
	}
	public BigDecimal getWs170() {
		return ws170;
	}
	public BigDecimal getWd10() {
		return wd10;
	}
	public BigDecimal getWd30() {
		return wd30;
	}
	public BigDecimal getWd50() {
		return wd50;
	}
	public BigDecimal getWd70() {
		return wd70;
	}
	public BigDecimal getWd80() {
		return wd80;
	}
	public BigDecimal getWd90() {
		return wd90;
	}
	public BigDecimal getWd100() {
		return wd100;
	}
	public BigDecimal getWd170() {
		return wd170;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public void setPreTime(Long preTime) {
		this.preTime = preTime;
	}
	public void setFarmId(String farmId) {
		this.farmId = farmId;
	}
	public void setScDate(String scDate) {
		this.scDate = scDate;
	}
	public void setScTime(String scTime) {
		this.scTime = scTime;
	}
	public void setPreDate(String preDate) {
		this.preDate = preDate;
	}
	public void setT(BigDecimal t) {
		this.t = t;
	}
	public void setRh(BigDecimal rh) {
		this.rh = rh;
	}
	public void setPressure(BigDecimal pressure) {
		this.pressure = pressure;
	}
	public void setSwr(BigDecimal swr) {
		this.swr = swr;
	}
	public void setLwr(BigDecimal lwr) {
		this.lwr = lwr;
	}
	public void setDirectRadiation(BigDecimal directRadiation) {
		this.directRadiation = directRadiation;
	}
	public void setDiffuseRadiation(BigDecimal diffuseRadiation) {
		this.diffuseRadiation = diffuseRadiation;
	}
	public void setSenf(BigDecimal senf) {
		this.senf = senf;
	}
	public void setWs10(BigDecimal ws10) {
		this.ws10 = ws10;
	}
	public void setWs30(BigDecimal ws30) {
		this.ws30 = ws30;
	}
	public void setWs50(BigDecimal ws50) {
		this.ws50 = ws50;
	}
	public void setWs70(BigDecimal ws70) {
		this.ws70 = ws70;
	}
	public void setWs80(BigDecimal ws80) {
		this.ws80 = ws80;
	}
	public void setWs90(BigDecimal ws90) {
		this.ws90 = ws90;
	}
	public void setWs100(BigDecimal ws100) {
		this.ws100 = ws100;
	}
	public void setWs170(BigDecimal ws170) {
		this.ws170 = ws170;
	}
	public void setWd10(BigDecimal wd10) {
		this.wd10 = wd10;
	}
	public void setWd30(BigDecimal wd30) {
		this.wd30 = wd30;
	}
	public void setWd50(BigDecimal wd50) {
		this.wd50 = wd50;
	}
	public void setWd70(BigDecimal wd70) {
		this.wd70 = wd70;
	}
	public void setWd80(BigDecimal wd80) {
		this.wd80 = wd80;
	}
	public void setWd90(BigDecimal wd90) {
		this.wd90 = wd90;
	}
	public void setWd100(BigDecimal wd100) {
		this.wd100 = wd100;
	}
	public void setWd170(BigDecimal wd170) {
		this.wd170 = wd170;
	}
	   /**
	    * Two instances are equal only when all thirty fields match pairwise, checked in
	    * declaration order and stopping at the first mismatch; two nulls count as a match and a
	    * null against a non-null as a mismatch.
	    */
	   @Override
	    public boolean equals(final Object o) {
	        if (o == this) return true;
	        // instanceof is false for null, so equals(null) returns false here without a separate
	        // check.
	        if (!(o instanceof Nwp)) return false;
	        final Nwp other = (Nwp) o;
	        // Asks the other object whether it accepts this one as a peer; a subclass that
	        // overrides canEqual to require its own type makes the comparison fail in both
	        // directions, which keeps equals symmetric when a subclass adds fields.
	        if (!other.canEqual((Object) this)) return false;
	        final Object this$id = this.getId();
	        final Object other$id = other.getId();
	        // The id takes part, so two rows with identical readings but different ids are
	        // unequal, and an instance whose id is still null equals only another whose id is also
	        // null.
	        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
	        final Object this$preTime = this.getPreTime();
	        final Object other$preTime = other.getPreTime();
	        if (this$preTime == null ? other$preTime != null : !this$preTime.equals(other$preTime)) return false;
	        final Object this$farmId = this.getFarmId();
	        final Object other$farmId = other.getFarmId();
	        if (this$farmId == null ? other$farmId != null : !this$farmId.equals(other$farmId)) return false;
	        final Object this$scDate = this.getScDate();
	        final Object other$scDate = other.getScDate();
	        if (this$scDate == null ? other$scDate != null : !this$scDate.equals(other$scDate)) return false;
	        final Object this$scTime = this.getScTime();
	        final Object other$scTime = other.getScTime();
	        if (this$scTime == null ? other$scTime != null : !this$scTime.equals(other$scTime)) return false;
	        final Object this$preDate = this.getPreDate();
	        final Object other$preDate = other.getPreDate();
	        if (this$preDate == null ? other$preDate != null : !this$preDate.equals(other$preDate)) return false;
	        final Object this$t = this.getT();
	        final Object other$t = other.getT();
	        // BigDecimal.equals compares scale as well as value: 1.5 at scale 1 and 1.50 at scale
	        // 2 are unequal here, and so are -99 and -99.00, so a value read back at a different
	        // scale from the one set can make otherwise identical objects differ.
	        if (this$t == null ? other$t != null : !this$t.equals(other$t)) return false;
	        final Object this$rh = this.getRh();
	        final Object other$rh = other.getRh();
	        if (this$rh == null ? other$rh != null : !this$rh.equals(other$rh)) return false;
	        final Object this$pressure = this.getPressure();
	        final Object other$pressure = other.getPressure();
	        if (this$pressure == null ? other$pressure != null : !this$pressure.equals(other$pressure)) return false;
	        final Object this$swr = this.getSwr();
	        final Object other$swr = other.getSwr();
	        if (this$swr == null ? other$swr != null : !this$swr.equals(other$swr)) return false;
	        final Object this$lwr = this.getLwr();
	        final Object other$lwr = other.getLwr();
	        if (this$lwr == null ? other$lwr != null : !this$lwr.equals(other$lwr)) return false;
	        final Object this$directRadiation = this.getDirectRadiation();
	        final Object other$directRadiation = other.getDirectRadiation();
	        if (this$directRadiation == null ? other$directRadiation != null : !this$directRadiation.equals(other$directRadiation))
	            return false;
	        final Object this$diffuseRadiation = this.getDiffuseRadiation();
	        final Object other$diffuseRadiation = other.getDiffuseRadiation();
	        if (this$diffuseRadiation == null ? other$diffuseRadiation != null : !this$diffuseRadiation.equals(other$diffuseRadiation))
	            return false;
	        final Object this$senf = this.getSenf();
	        final Object other$senf = other.getSenf();
	        if (this$senf == null ? other$senf != null : !this$senf.equals(other$senf)) return false;
	        final Object this$ws10 = this.getWs10();
	        final Object other$ws10 = other.getWs10();
	        if (this$ws10 == null ? other$ws10 != null : !this$ws10.equals(other$ws10)) return false;
	        final Object this$ws30 = this.getWs30();
	        final Object other$ws30 = other.getWs30();
	        if (this$ws30 == null ? other$ws30 != null : !this$ws30.equals(other$ws30)) return false;
	        final Object this$ws50 = this.getWs50();
	        final Object other$ws50 = other.getWs50();
	        if (this$ws50 == null ? other$ws50 != null : !this$ws50.equals(other$ws50)) return false;
	        final Object this$ws70 = this.getWs70();
	        final Object other$ws70 = other.getWs70();
	        if (this$ws70 == null ? other$ws70 != null : !this$ws70.equals(other$ws70)) return false;
	        final Object this$ws80 = this.getWs80();
	        final Object other$ws80 = other.getWs80();
	        if (this$ws80 == null ? other$ws80 != null : !this$ws80.equals(other$ws80)) return false;
	        final Object this$ws90 = this.getWs90();
	        final Object other$ws90 = other.getWs90();
	        if (this$ws90 == null ? other$ws90 != null : !this$ws90.equals(other$ws90)) return false;
	        final Object this$ws100 = this.getWs100();
	        final Object other$ws100 = other.getWs100();
	        if (this$ws100 == null ? other$ws100 != null : !this$ws100.equals(other$ws100)) return false;
	        final Object this$ws170 = this.getWs170();
	        final Object other$ws170 = other.getWs170();
	        if (this$ws170 == null ? other$ws170 != null : !this$ws170.equals(other$ws170)) return false;
	        final Object this$wd10 = this.getWd10();
	        final Object other$wd10 = other.getWd10();
	        if (this$wd10 == null ? other$wd10 != null : !this$wd10.equals(other$wd10)) return false;
	        final Object this$wd30 = this.getWd30();
	        final Object other$wd30 = other.getWd30();
	        if (this$wd30 == null ? other$wd30 != null : !this$wd30.equals(other$wd30)) return false;
	        final Object this$wd50 = this.getWd50();
	        final Object other$wd50 = other.getWd50();
	        if (this$wd50 == null ? other$wd50 != null : !this$wd50.equals(other$wd50)) return false;
	        final Object this$wd70 = this.getWd70();
	        final Object other$wd70 = other.getWd70();
	        if (this$wd70 == null ? other$wd70 != null : !this$wd70.equals(other$wd70)) return false;
	        final Object this$wd80 = this.getWd80();
	        final Object other$wd80 = other.getWd80();
	        if (this$wd80 == null ? other$wd80 != null : !this$wd80.equals(other$wd80)) return false;
	        final Object this$wd90 = this.getWd90();
	        final Object other$wd90 = other.getWd90();
	        if (this$wd90 == null ? other$wd90 != null : !this$wd90.equals(other$wd90)) return false;
	        final Object this$wd100 = this.getWd100();
	        final Object other$wd100 = other.getWd100();
	        if (this$wd100 == null ? other$wd100 != null : !this$wd100.equals(other$wd100)) return false;
	        final Object this$wd170 = this.getWd170();
	        final Object other$wd170 = other.getWd170();
	        if (this$wd170 == null ? other$wd170 != null : !this$wd170.equals(other$wd170)) return false;
	        // Reached only after all thirty pairs matched.
	        return true;
	    }

	    /**
	     * Returns true for any Nwp, subclasses included; equals calls it on the other object so
	     * that a subclass can narrow it.
	     */
	    protected boolean canEqual(final Object other) {
	        return other instanceof Nwp;
	    }

	    /**
	     * Folds the same thirty fields as equals, in the same order, so objects that are equal get
	     * the same hash. Because the id and every settable field feed in, the hash changes after a
	     * setter call or after the id is assigned, and an instance put into a hash-based set or
	     * map before such a change is no longer found there afterwards.
	     */
	    @Override
	    public int hashCode() {
	        // Each step multiplies the running result by 59 and adds the field's hash, adding 43
	        // for a null field; int overflow wraps silently. With id and preTime both null the
	        // first two steps give 1*59+43 = 102, then 102*59+43 = 6061.
	        final int PRIME = 59;
	        int result = 1;
	        final Object $id = this.getId();
	        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
	        final Object $preTime = this.getPreTime();
	        result = result * PRIME + ($preTime == null ? 43 : $preTime.hashCode());
	        final Object $farmId = this.getFarmId();
	        result = result * PRIME + ($farmId == null ? 43 : $farmId.hashCode());
	        final Object $scDate = this.getScDate();
	        result = result * PRIME + ($scDate == null ? 43 : $scDate.hashCode());
	        final Object $scTime = this.getScTime();
	        result = result * PRIME + ($scTime == null ? 43 : $scTime.hashCode());
	        final Object $preDate = this.getPreDate();
	        result = result * PRIME + ($preDate == null ? 43 : $preDate.hashCode());
	        final Object $t = this.getT();
	        // BigDecimal.hashCode depends on scale too, so -99 and -99.00 hash differently, in
	        // line with equals.
	        result = result * PRIME + ($t == null ? 43 : $t.hashCode());
	        final Object $rh = this.getRh();
	        result = result * PRIME + ($rh == null ? 43 : $rh.hashCode());
	        final Object $pressure = this.getPressure();
	        result = result * PRIME + ($pressure == null ? 43 : $pressure.hashCode());
	        final Object $swr = this.getSwr();
	        result = result * PRIME + ($swr == null ? 43 : $swr.hashCode());
	        final Object $lwr = this.getLwr();
	        result = result * PRIME + ($lwr == null ? 43 : $lwr.hashCode());
	        final Object $directRadiation = this.getDirectRadiation();
	        result = result * PRIME + ($directRadiation == null ? 43 : $directRadiation.hashCode());
	        final Object $diffuseRadiation = this.getDiffuseRadiation();
	        result = result * PRIME + ($diffuseRadiation == null ? 43 : $diffuseRadiation.hashCode());
	        final Object $senf = this.getSenf();
	        result = result * PRIME + ($senf == null ? 43 : $senf.hashCode());
	        final Object $ws10 = this.getWs10();
	        result = result * PRIME + ($ws10 == null ? 43 : $ws10.hashCode());
	        final Object $ws30 = this.getWs30();
	        result = result * PRIME + ($ws30 == null ? 43 : $ws30.hashCode());
	        final Object $ws50 = this.getWs50();
	        result = result * PRIME + ($ws50 == null ? 43 : $ws50.hashCode());
	        final Object $ws70 = this.getWs70();
	        result = result * PRIME + ($ws70 == null ? 43 : $ws70.hashCode());
	        final Object $ws80 = this.getWs80();
	        result = result * PRIME + ($ws80 == null ? 43 : $ws80.hashCode());
	        final Object $ws90 = this.getWs90();
	        result = result * PRIME + ($ws90 == null ? 43 : $ws90.hashCode());
	        final Object $ws100 = this.getWs100();
	        result = result * PRIME + ($ws100 == null ? 43 : $ws100.hashCode());
	        final Object $ws170 = this.getWs170();
	        result = result * PRIME + ($ws170 == null ? 43 : $ws170.hashCode());
	        final Object $wd10 = this.getWd10();
	        result = result * PRIME + ($wd10 == null ? 43 : $wd10.hashCode());
	        final Object $wd30 = this.getWd30();
	        result = result * PRIME + ($wd30 == null ? 43 : $wd30.hashCode());
	        final Object $wd50 = this.getWd50();
	        result = result * PRIME + ($wd50 == null ? 43 : $wd50.hashCode());
	        final Object $wd70 = this.getWd70();
	        result = result * PRIME + ($wd70 == null ? 43 : $wd70.hashCode());
	        final Object $wd80 = this.getWd80();
	        result = result * PRIME + ($wd80 == null ? 43 : $wd80.hashCode());
	        final Object $wd90 = this.getWd90();
	        result = result * PRIME + ($wd90 == null ? 43 : $wd90.hashCode());
	        final Object $wd100 = this.getWd100();
	        result = result * PRIME + ($wd100 == null ? 43 : $wd100.hashCode());
	        final Object $wd170 = this.getWd170();
	        result = result * PRIME + ($wd170 == null ? 43 : $wd170.hashCode());
	        return result;
	    }

	    /**
	     * Lists all thirty fields as name=value in declaration order, printing null as the word
	     * null and each BigDecimal through its own toString, so an untouched value column shows
	     * -99; a freshly built instance begins Nwp(id=null, preTime=null, farmId=null.
	     */
	    @Override
	    public String toString() {
	        return "Nwp(id=" + this.getId() + ", preTime=" + this.getPreTime() + ", farmId=" + this.getFarmId() + ", scDate=" + this.getScDate() + ", scTime=" + this.getScTime() + ", preDate=" + this.getPreDate() + ", t=" + this.getT() + ", rh=" + this.getRh() + ", pressure=" + this.getPressure() + ", swr=" + this.getSwr() + ", lwr=" + this.getLwr() + ", directRadiation=" + this.getDirectRadiation() + ", diffuseRadiation=" + this.getDiffuseRadiation() + ", senf=" + this.getSenf() + ", ws10=" + this.getWs10() + ", ws30=" + this.getWs30() + ", ws50=" + this.getWs50() + ", ws70=" + this.getWs70() + ", ws80=" + this.getWs80() + ", ws90=" + this.getWs90() + ", ws100=" + this.getWs100() + ", ws170=" + this.getWs170() + ", wd10=" + this.getWd10() + ", wd30=" + this.getWd30() + ", wd50=" + this.getWd50() + ", wd70=" + this.getWd70() + ", wd80=" + this.getWd80() + ", wd90=" + this.getWd90() + ", wd100=" + this.getWd100() + ", wd170=" + this.getWd170() + ")";
	    }
}
