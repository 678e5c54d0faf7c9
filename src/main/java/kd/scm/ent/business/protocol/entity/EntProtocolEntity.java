/*
 * Holds a framework protocol header and its item lines in memory as plain fields with getters and
 * setters, with no validation or derived values. Primitive long ids read 0 and booleans read false
 * until set, while dates and strings read null.
 */
package kd.scm.ent.business.protocol.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * <p>
 * 框架协议信息
 * </p>
 */
public class EntProtocolEntity {

    //框架协议单id
    private long id;
    //申请组织
    private long orgId;
    //甲方
    private long partaId;
    //乙方
    private long partbId;
    //备注
    private String remark;
    //业务组织
    private long bizPartnerId;
    //单据状态
    private String protocolStatus;

    private boolean differentArea;

    //采集方式
    private String purMode;
    //采购组织
    private long purOrgId;

    //商家端物料是否可见
    private boolean goodsVisible;

    //生效日期
    private Date effectdate;

    //失效日期
    private Date invaliddate;

    //采购组织
    private List<Long> orgIds = new ArrayList<>();

    public boolean isDifferentArea() {
        return differentArea;
    }

    public void setDifferentArea(boolean differentArea) {
        this.differentArea = differentArea;
    }

    /**
     * purOrgId is a single purchase organization and getOrgIds holds a list of them; this class
     * does not keep the two in step.
     */
    public long getPurOrgId() {
        return purOrgId;
    }

    public void setPurOrgId(long purOrgId) {
        this.purOrgId = purOrgId;
    }

    /**
     * Both dates are mutable java.util.Date objects and are stored and returned without copying.
     */
    public Date getEffectdate() {
        return effectdate;
    }

    public void setEffectdate(Date effectdate) {
        this.effectdate = effectdate;
    }

    public Date getInvaliddate() {
        return invaliddate;
    }

    public void setInvaliddate(Date invaliddate) {
        this.invaliddate = invaliddate;
    }

    public boolean isGoodsVisible() {
        return goodsVisible;
    }

    public void setGoodsVisible(boolean goodsVisible) {
        this.goodsVisible = goodsVisible;
    }

    public List<Long> getOrgIds() {
        return orgIds;
    }

    /**
     * Stores the given list itself, not a copy, so later changes by the caller show through
     * getOrgIds; passing null replaces the empty default with null.
     */
    public void setOrgIds(List<Long> orgIds) {
        this.orgIds = orgIds;
    }

    public String getPurMode() {
        return purMode;
    }

    public void setPurMode(String purMode) {
        this.purMode = purMode;
    }

    public String getProtocolStatus() {
        return protocolStatus;
    }

    public void setProtocolStatus(String protocolStatus) {
        this.protocolStatus = protocolStatus;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public long getPartaId() {
        return partaId;
    }

    public void setPartaId(long partaId) {
        this.partaId = partaId;
    }

    public long getPartbId() {
        return partbId;
    }

    public void setPartbId(long partbId) {
        this.partbId = partbId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getBizPartnerId() {
        return bizPartnerId;
    }

    public void setBizPartnerId(long bizPartnerId) {
        this.bizPartnerId = bizPartnerId;
    }

    /**
     * Returns the live item list declared below, which starts empty; setPmmProtocolItemEntityList
     * stores the caller's list without copying it.
     */
    public List<EntProtocolItemEntity> getPmmProtocolItemEntityList() {
        return entProtocolItemEntityList;
    }

    public void setPmmProtocolItemEntityList(List<EntProtocolItemEntity> entProtocolItemEntityList) {
        this.entProtocolItemEntityList = entProtocolItemEntityList;
    }

    /**
     * Unlike the other fields this one is package-private, so classes in this package can read or
     * replace it without the accessors.
     */
    List<EntProtocolItemEntity> entProtocolItemEntityList = new ArrayList<>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
