/*
 * Carries the source-protocol details attached to a product-pool row: protocol and entry ids, bill
 * number, material, auxiliary property, status and validity dates. Every member is a plain field
 * accessor with no checks or derived values.
 */
package kd.scm.ent.business.prodpool.entity;

import java.util.Date;

/**
 *  货源协议信息
 */

public class EntProtocolItemInfo {

    /**
     * 协议分录ID
     */
    private long protocolEntryID = 0L;

    /**
     *  协议id
     */
    private long protocolId;

    /**
     *  协议单据编号
     */
    private String protocolBillNo;

    /**
     *  物料id
     */
    private long materialId;

    /**
     *  货源协议的状态
     */
    private String protocolStatus;

    /**
     * 物料的辅助属性
     */
    private long auxptyId;

    /**
     * 生效日期
     */
    private Date effectDate;

    /**
     * 失效日期
     */
    private Date invalidDate;

    /**
     * Returns the stored Date object itself, so changing it also changes this record.
     */
    public Date getEffectDate() {
        return this.effectDate;
    }

    /**
     * Keeps the caller's Date reference as given and accepts null.
     */
    public void setEffectDate(final Date effectDate) {
        this.effectDate = effectDate;
    }

    public Date getInvalidDate() {
        return this.invalidDate;
    }

    public void setInvalidDate(final Date invalidDate) {
        this.invalidDate = invalidDate;
    }

    public String getProtocolBillNo() {
        return protocolBillNo;
    }

    public void setProtocolBillNo(String protocolBillNo) {
        this.protocolBillNo = protocolBillNo;
    }


    /**
     * Starts at 0L, so a missing entry id reads 0 rather than null.
     */
    public long getProtocolEntryID() {
        return protocolEntryID;
    }

    public void setProtocolEntryID(long protocolEntryID) {
        this.protocolEntryID = protocolEntryID;
    }

    /**
     * The primitive long ids default to 0, so 0 stands for unset here.
     */
    public long getProtocolId() {
        return protocolId;
    }

    public void setProtocolId(long protocolId) {
        this.protocolId = protocolId;
    }

    public long getMaterialId() {
        return materialId;
    }

    public void setMaterialId(long materialId) {
        this.materialId = materialId;
    }

    /**
     * May be null until set; it has no default value.
     */
    public String getProtocolStatus() {
        return protocolStatus;
    }

    public void setProtocolStatus(String protocolStatus) {
        this.protocolStatus = protocolStatus;
    }

    public long getAuxptyId() {
        return auxptyId;
    }

    public void setAuxptyId(long auxptyId) {
        this.auxptyId = auxptyId;
    }
}
