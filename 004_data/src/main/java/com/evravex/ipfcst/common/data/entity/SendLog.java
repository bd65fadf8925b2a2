/*
 * Stores rows that hold a tunnel name, tunnel id, log text, station code and status under a
 * generated integer id, as a JPA entity. Plain getters and setters hold the values, and equals,
 * hashCode and toString all work on the six fields declared here.
 */
package com.evravex.ipfcst.common.data.entity;

import com.evravex.ipfcst.common.data.abst.AbstractBaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;

import org.hibernate.annotations.GenericGenerator;
import org.springframework.core.annotation.Order;

@Entity
public class SendLog extends AbstractBaseEntity {

    /**
     * The generator value "myid" must match the GenericGenerator name below, which points
     * Hibernate at CustomIDGenerator to produce the Integer key; if the two names differ,
     * Hibernate cannot resolve the generator.
     */
    @Id
    @Order(1)
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "myid")
    @GenericGenerator(name = "myid", strategy = "com.evravex.ipfcst.common.data.entity.id.CustomIDGenerator")
    private Integer id;

    @Column
    private String tunnelName;

    @Column
    private String tunnelId;

    @Column
    @Lob
    private String sendLog;

    @Column
    private String stationCode;

    @Column
    private String status;

    public Integer getId() {
        return this.id;
    }

    public String getTunnelName() {
        return this.tunnelName;
    }

    public String getTunnelId() {
        return this.tunnelId;
    }

    public String getSendLog() {
        return this.sendLog;
    }

    public String getStationCode() {
        return this.stationCode;
    }

    public String getStatus() {
        return this.status;
    }

    public void setId(final Integer id) {
        this.id = id;
    }

    public void setTunnelName(final String tunnelName) {
        this.tunnelName = tunnelName;
    }

    public void setTunnelId(final String tunnelId) {
        this.tunnelId = tunnelId;
    }

    public void setSendLog(final String sendLog) {
        this.sendLog = sendLog;
    }

    public void setStationCode(final String stationCode) {
        this.stationCode = stationCode;
    }

    public void setStatus(final String status) {
        this.status = status;
    }

    /**
     * Compares only the six fields declared here, id included, in declaration order, and stops at
     * the first mismatch; unlike the wind tower entity it does not call super.equals. For example,
     * two new rows with null ids and the same text fields are equal.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof SendLog)) return false;
        final SendLog other = (SendLog) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$tunnelName = this.getTunnelName();
        final Object other$tunnelName = other.getTunnelName();
        if (this$tunnelName == null ? other$tunnelName != null : !this$tunnelName.equals(other$tunnelName))
            return false;
        final Object this$tunnelId = this.getTunnelId();
        final Object other$tunnelId = other.getTunnelId();
        if (this$tunnelId == null ? other$tunnelId != null : !this$tunnelId.equals(other$tunnelId)) return false;
        final Object this$sendLog = this.getSendLog();
        final Object other$sendLog = other.getSendLog();
        if (this$sendLog == null ? other$sendLog != null : !this$sendLog.equals(other$sendLog)) return false;
        final Object this$stationCode = this.getStationCode();
        final Object other$stationCode = other.getStationCode();
        if (this$stationCode == null ? other$stationCode != null : !this$stationCode.equals(other$stationCode))
            return false;
        final Object this$status = this.getStatus();
        final Object other$status = other.getStatus();
        if (this$status == null ? other$status != null : !this$status.equals(other$status)) return false;
        return true;
    }

    /**
     * Lets equals reject a subclass that narrows canEqual, which keeps the comparison symmetric.
     */
    @Override
    protected boolean canEqual(final Object other) {
        return other instanceof SendLog;
    }

    /**
     * Seeded with 1 rather than a parent hash. Each field is then folded in as result * 59 plus
     * its hash, with 43 for null, and int overflow wraps. A new SendLog with all six fields null
     * goes from 1 through 102, 6061, 357642, 21100921 and 1244954382, then wraps on the sixth step
     * to 437864549.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $tunnelName = this.getTunnelName();
        result = result * PRIME + ($tunnelName == null ? 43 : $tunnelName.hashCode());
        final Object $tunnelId = this.getTunnelId();
        result = result * PRIME + ($tunnelId == null ? 43 : $tunnelId.hashCode());
        final Object $sendLog = this.getSendLog();
        result = result * PRIME + ($sendLog == null ? 43 : $sendLog.hashCode());
        final Object $stationCode = this.getStationCode();
        result = result * PRIME + ($stationCode == null ? 43 : $stationCode.hashCode());
        final Object $status = this.getStatus();
        result = result * PRIME + ($status == null ? 43 : $status.hashCode());
        return result;
    }

    /**
     * Includes the whole sendLog text, so the output grows with the stored log.
     */
    @Override
    public String toString() {
        return "SendLog(id=" + this.getId() + ", tunnelName=" + this.getTunnelName() + ", tunnelId=" + this.getTunnelId() + ", sendLog=" + this.getSendLog() + ", stationCode=" + this.getStationCode() + ", status=" + this.getStatus() + ")";
    }
}
