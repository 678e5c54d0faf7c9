/*
 * Holds one framework protocol material line: the material and its auxiliary property, the price
 * type and its validity dates, tax-inclusive and tax-exclusive prices, the tax rate, ladder
 * prices, ordering quantities and purchasing organizations. The fields are plain storage with
 * getters and setters, and nothing is computed or checked.
 */
package kd.scm.ent.business.protocol.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.scm.ent.business.prodpool.entity.LadderPrice;

/**
 * <p>
 * 框架协议物料信息
 * </p>
 */
public class EntProtocolItemEntity {

    /**
     * This is a boxed Long starting at 0L, unlike the primitive long ids, so
     * setProtocolEntryID(null) is accepted and getProtocolEntryID can then return null, which
     * unboxing into a long would turn into a NullPointerException.
     */
    private Long protocolEntryID = 0L;
    //物料
    private long materialId;
    //辅助属性
    private long auxptyId;

    //价格类型
    private String priceType;
    //生效日期
    private Date priceEffectDate;
    //失效日期
    private Date priceInvalidDate;
    //采购提前期
    private int leadtime;
    //最小订货量
    private BigDecimal minOrderQty;
    //采购计划策略
    private long purPlanId;
    //采购组织
    private long purOrgId;
    //含税价
    private BigDecimal taxPrice;
    //不含税价
    private BigDecimal price;
    //税率id
    private long taxRateId;
    //税率
    private BigDecimal taxRate;
    //所属组织
    private List<Long> purOrgIds = new ArrayList<>();

    /**
     * Package-private and starting empty; the setter stores the caller's list without copying, and
     * the list can hold ladder prices whatever priceType says.
     */
    List<LadderPrice> ladderPriceList = new ArrayList<>();

    private int minPackageQty;

    /**
     * taxPrice, price and taxRate are independent fields: setting one leaves the others unchanged,
     * so nothing here keeps them consistent with one another.
     */
    public BigDecimal getTaxPrice() {
        return taxPrice;
    }

    public void setTaxPrice(BigDecimal taxPrice) {
        this.taxPrice = taxPrice;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public long getTaxRateId() {
        return taxRateId;
    }

    public void setTaxRateId(long taxRateId) {
        this.taxRateId = taxRateId;
    }

    public BigDecimal getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(BigDecimal taxRate) {
        this.taxRate = taxRate;
    }

    /**
     * purOrgIds starts empty and is stored by reference, and purOrgId is a separate single value
     * that this class does not tie to the list.
     */
    public List<Long> getPurOrgIds() {
        return purOrgIds;
    }

    public void setPurOrgIds(List<Long> purOrgIds) {
        this.purOrgIds = purOrgIds;
    }

    public long getPurPlanId() {
        return purPlanId;
    }

    public void setPurPlanId(long purPlanId) {
        this.purPlanId = purPlanId;
    }

    public long getPurOrgId() {
        return purOrgId;
    }

    public void setPurOrgId(long purOrgId) {
        this.purOrgId = purOrgId;
    }

    public int getLeadtime() {
        return leadtime;
    }

    public void setLeadtime(int leadtime) {
        this.leadtime = leadtime;
    }

    /**
     * minOrderQty is a BigDecimal that is null until set, while minPackageQty is an int that reads
     * 0 until set.
     */
    public BigDecimal getMinOrderQty() {
        return minOrderQty;
    }

    public void setMinOrderQty(BigDecimal minOrderQty) {
        this.minOrderQty = minOrderQty;
    }

    /**
     * Holds a raw String, and nothing here checks it against the EntPriceTypeEnum codes.
     */
    public String getPriceType() {
        return priceType;
    }

    public void setPriceType(String priceType) {
        this.priceType = priceType;
    }

    public Date getPriceEffectDate() {
        return priceEffectDate;
    }

    public void setPriceEffectDate(Date priceEffectDate) {
        this.priceEffectDate = priceEffectDate;
    }

    public Date getPriceInvalidDate() {
        return priceInvalidDate;
    }

    public void setPriceInvalidDate(Date priceInvalidDate) {
        this.priceInvalidDate = priceInvalidDate;
    }

    public List<LadderPrice> getLadderPriceList() {
        return ladderPriceList;
    }

    public void setLadderPriceList(List<LadderPrice> ladderPriceList) {
        this.ladderPriceList = ladderPriceList;
    }

    public Long getProtocolEntryID() {
        return protocolEntryID;
    }

    public void setProtocolEntryID(Long protocolEntryID) {
        this.protocolEntryID = protocolEntryID;
    }

    public long getMaterialId() {
        return materialId;
    }

    public void setMaterialId(long materialId) {
        this.materialId = materialId;
    }

    public long getAuxptyId() {
        return auxptyId;
    }

    public void setAuxptyId(long auxptyId) {
        this.auxptyId = auxptyId;
    }

    public int getMinPackageQty() {
        return minPackageQty;
    }

    public void setMinPackageQty(int minPackageQty) {
        this.minPackageQty = minPackageQty;
    }
}
