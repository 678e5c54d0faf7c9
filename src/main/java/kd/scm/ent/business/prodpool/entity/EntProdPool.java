/*
 * Holds one product-pool row as a mutable bean on top of ProdPool: goods and source-protocol
 * details, prices, validity dates, tax data, labels, organisations and region limits. It has no
 * logic of its own; every member is a field with a plain getter and setter. Its list fields start
 * as empty lists, so a fresh instance never hands out a null list unless a setter stores null.
 */
package kd.scm.ent.business.prodpool.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.scm.ent.business.model.prodpool.ProdPool;

/**
 * 商品池数据实体表
 */

public class EntProdPool extends ProdPool {

    /**
     * A primitive long, so an unset pool id reads as 0 rather than null.
     */
    private long prodPoolId;

    /**
     * 商品信息
     */
    private EntGoodsInfo entGoodsInfo;

    /**
     * 货源协议信息
     */
    private EntProtocolItemInfo protocolItemInfo;


    /**
     * 货源状态
     */
    private String mallStatus;

    /**
     * 货源协议信息中报价模式
     */
    private String priceType;

    /**
     * 采购组织
     */
    private Long auditOrgID;

    /**
     * 单价
     */
    private BigDecimal price;

    /**
     * 阶梯价格表
     */
    private List<LadderPrice> ladderPrices = new ArrayList<>();

    /**
     * 生效日期
     */
    private Date effectDate;

    /**
     * 失效日期
     */
    private Date invalidDate;

    /**
     * 计价单位
     */
    private Long unit;

    /**
     * 含税单价
     */
    private BigDecimal taxPrice;

    /**
     * 增值税
     */
    private Long taxRateID;

    /**
     * 税率
     */
    private BigDecimal taxRate;

    /**
     * 标签
     */
    private List<Long> labelIds = new ArrayList<>(16);

    /**
     * 类目划分
     */
    private String centralPurType;

    /**
     * 商品名称
     */
    private String name;

    /**
     * 平台标识
     */
    private String platform;

    /**
     * 协议分录ID
     */
    private Long protocolEntryID = 0L;

    /**
     * 创建组织
     */
    private Long createOrgID;

    /**
     * 生效状态
     */
    private String effectStatus;


    /**
     * 商城可见
     */
    private Boolean goodVisible;

    /**
     * 采购项目
     */
    private Long purPlanId;

    /**
     * The boxed Long, Boolean and BigDecimal fields default to null, so unboxing their getter
     * results without a null check can throw NullPointerException.
     */
    public Long getPurPlanId() {
        return purPlanId;
    }

    public void setPurPlanId(Long purPlanId) {
        this.purPlanId = purPlanId;
    }

    public Boolean getGoodVisible() {
        return goodVisible;
    }

    public void setGoodVisible(Boolean goodVisible) {
        this.goodVisible = goodVisible;
    }

    public Long getCreateOrgID() {
        return createOrgID;
    }

    public void setCreateOrgID(Long createOrgID) {
        this.createOrgID = createOrgID;
    }

    public String getEffectStatus() {
        return effectStatus;
    }

    public void setEffectStatus(String effectStatus) {
        this.effectStatus = effectStatus;
    }

    public String getCentralPurType() {
        return centralPurType;
    }

    public void setCentralPurType(String centralPurType) {
        this.centralPurType = centralPurType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * Starts at 0L, so a row not bound to a protocol entry reads 0 here instead of null.
     */
    public Long getProtocolEntryID() {
        return protocolEntryID;
    }

    public void setProtocolEntryID(Long protocolEntryID) {
        this.protocolEntryID = protocolEntryID;
    }

    /**
     * Returns the stored list itself, so adding to it changes this entity directly.
     */
    public List<Long> getLabelIds() {
        return labelIds;
    }

    /**
     * Stores the caller's list by reference, and a null argument replaces the empty default.
     */
    public void setLabelIds(List<Long> labelIds) {
        this.labelIds = labelIds;
    }

    /**
     * Returns the live list of ladder rows; callers that add tiers change this entity.
     */
    public List<LadderPrice> getLadderPrices() {
        return ladderPrices;
    }

    public void setLadderPrices(List<LadderPrice> ladderPrices) {
        this.ladderPrices = ladderPrices;
    }

    public Date getEffectDate() {
        return effectDate;
    }

    public void setEffectDate(Date effectDate) {
        this.effectDate = effectDate;
    }

    public Date getInvalidDate() {
        return invalidDate;
    }

    public void setInvalidDate(Date invalidDate) {
        this.invalidDate = invalidDate;
    }

    public Long getUnit() {
        return unit;
    }

    public void setUnit(Long unit) {
        this.unit = unit;
    }

    public BigDecimal getTaxPrice() {
        return taxPrice;
    }

    public void setTaxPrice(BigDecimal taxPrice) {
        this.taxPrice = taxPrice;
    }

    public Long getTaxRateID() {
        return taxRateID;
    }

    public void setTaxRateID(Long taxRateID) {
        this.taxRateID = taxRateID;
    }

    public BigDecimal getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(BigDecimal taxRate) {
        this.taxRate = taxRate;
    }

    /**
     * Declared among the accessors but, like the other list fields, it starts empty rather than
     * null.
     */
    private List<Long> orgIdList = new ArrayList<>(16);

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public Long getAuditOrgID() {
        return auditOrgID;
    }

    public void setAuditOrgID(Long auditOrgID) {
        this.auditOrgID = auditOrgID;
    }

    public List<Long> getOrgIdList() {
        return orgIdList;
    }

    public void setOrgIdList(List<Long> orgIdList) {
        this.orgIdList = orgIdList;
    }

    /**
     * Passes both ids to the ProdPool constructor; nothing declared in this class is set here.
     */
    public EntProdPool(Long productId, Long protocolId) {
        super(productId, protocolId);
    }

    /**
     * Leaves every field at its declared default, which means empty lists, a 0L protocol entry id
     * and nulls for the boxed fields.
     */
    public EntProdPool() {
    }



    public String getPriceType() {
        return priceType;
    }

    public void setPriceType(String priceType) {
        this.priceType = priceType;
    }

    public String getMallStatus() {
        return mallStatus;
    }

    public void setMallStatus(String mallStatus) {
        this.mallStatus = mallStatus;
    }

    public EntProtocolItemInfo getProtocolItemInfo() {
        return protocolItemInfo;
    }

    public void setProtocolItemInfo(EntProtocolItemInfo entProtocolItemInfo) {
        this.protocolItemInfo = entProtocolItemInfo;
    }

    /**
     * Despite the getter name, this reads the entGoodsInfo field; setPmmGoodsInfo below writes the
     * same field.
     */
    public EntGoodsInfo getPmmGoodsInfo() {
        return entGoodsInfo;
    }

    public void setPmmGoodsInfo(EntGoodsInfo itemInfo) {
        this.entGoodsInfo = itemInfo;
    }

    /**
     * Reads the primitive pool id, which is 0 until set.
     */
    public long getProdPoolId() {
        return prodPoolId;
    }

    public void setProdPoolId(long prodPoolId) {
        this.prodPoolId = prodPoolId;
    }

    /**
     * 区域限制开关
     */
    private String regionRestriction;

    /**
     * 区域限制
     */
    private List<EntProdPoolRegion> regions = new ArrayList<>();

    public String getRegionRestriction() {
        return regionRestriction;
    }

    public void setRegionRestriction(String regionRestriction) {
        this.regionRestriction = regionRestriction;
    }

    /**
     * Like the other lists, this is returned live and can be replaced with null through the
     * setter.
     */
    public List<EntProdPoolRegion> getRegions() {
        return regions;
    }

    public void setRegions(List<EntProdPoolRegion> regions) {
        this.regions = regions;
    }

    /**
     * 商城价格
     */
    private BigDecimal shopPrice;

    public BigDecimal getShopPrice() {
        return shopPrice;
    }

    public void setShopPrice(BigDecimal shopPrice) {
        this.shopPrice = shopPrice;
    }


    /**
     * 最小供货倍数
     */
    private int minPackageQty;

    /**
     * Reads a primitive int, so an unset minimum supply multiple is 0, not null.
     */
    public int getMinPackageQty() {
        return minPackageQty;
    }

    public void setMinPackageQty(int minPackageQty) {
        this.minPackageQty = minPackageQty;
    }
}
