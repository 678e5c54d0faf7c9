/*
 * Carries the header data of a product audit document: bill number, business type, person,
 * currency, organisation, supplier, business partner, remark and protocol, plus its item rows. Ids
 * are primitive longs, so an unset id reads as 0 rather than null.
 */
package kd.scm.ent.business.prodrequest.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description 审核单据数据实体
 */
public class EntProdAuditEntity {
    /**
     * id and billNo read 0 and null until the setters run.
     */
    private long id;
    private String billNo;
    private String bizType;
    private long personId;
    private long curr;
    private long orgId;
    private long supplierId;
    private long bizPartnerId;
    private String remark;
    private long protocolId;
    /**
     * Starts as an empty list, so the getter returns a usable list until the setter replaces it.
     * The getter hands out the live list, so items added through it land in this entity.
     */
    private List<EntProdAuditItemEntity> entProdAuditItemEntityList = new ArrayList<EntProdAuditItemEntity>();

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getProtocolId() {
        return protocolId;
    }

    public void setProtocolId(long protocolId) {
        this.protocolId = protocolId;
    }

    /**
     * The getter and setter carry the Pmm prefix but read and write entProdAuditItemEntityList.
     */
    public List<EntProdAuditItemEntity> getPmmProdAuditItemEntityList() {
        return entProdAuditItemEntityList;
    }

    public void setPmmProdAuditItemEntityList(List<EntProdAuditItemEntity> entProdAuditItemEntityList) {
        this.entProdAuditItemEntityList = entProdAuditItemEntityList;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public long getPersonId() {
        return personId;
    }

    public void setPersonId(long personId) {
        this.personId = personId;
    }

    public long getCurr() {
        return curr;
    }

    public void setCurr(long curr) {
        this.curr = curr;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public long getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(long supplierId) {
        this.supplierId = supplierId;
    }

    public long getBizPartnerId() {
        return bizPartnerId;
    }

    public void setBizPartnerId(long bizPartnerId) {
        this.bizPartnerId = bizPartnerId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    public String toString() {
        // id, billNo and protocolId are left out of this text, so two entities that differ only in
        // those fields print the same.
        return "PmmProdAuditEntity{" +
               "bizType='" + bizType + '\'' +
               ", personId=" + personId +
               ", curr=" + curr +
               ", orgId=" + orgId +
               ", supplierId=" + supplierId +
               ", bizPartnerId=" + bizPartnerId +
               ", remark='" + remark + '\'' +
               ", pmmProdAuditItemEntityList=" + entProdAuditItemEntityList +
               '}';
    }
}
