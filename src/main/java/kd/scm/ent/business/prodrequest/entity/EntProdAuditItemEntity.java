/*
 * Holds one item row of a product audit document, with the goods, price, tax, protocol, supplier
 * and region data for a single product. Primitive id and quantity fields read 0 until set.
 * BigDecimal, Date, String and protocol-entry fields read null, and the label, ladder-price and
 * region lists start empty. Supplier data is held twice, as supplierId and inside an
 * EntSupplierInfo object, and nothing here keeps the two in step. No method has logic beyond get,
 * set and toString.
 */
package kd.scm.ent.business.prodrequest.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.scm.ent.business.prodpool.entity.EntProdPoolRegion;
import kd.scm.ent.business.prodpool.entity.LadderPrice;

/* *
 * @Description 商品需求单
 */
public class EntProdAuditItemEntity {
    private String entryResult;

    //商品物料id
    private long materialId;
    //商品物料组id
    private long materialGroupId;
    //币种
    private long currId;
    //辅助属性id
    private long auxptyId;
    //价格类型
    private String priceType;
    //零售价
    private BigDecimal shopPrice;
    //商品价格
    private BigDecimal price;
    //含税单价
    private BigDecimal taxPrice;

    //税率id
    private long taxRateId;
    //商品名称
    private String goodsName;
    //审核组织
    private long auditOrgId;
    //供应商
    private long supplierId;

    /**
     * Created eagerly, so both supplier-info getters return an object even when no setter has run.
     * Its ids stay 0 until filled.
     */
    private EntSupplierInfo entSupplierInfo = new EntSupplierInfo();

    private BigDecimal taxRate;
    private long goodsId;
    private String goodsNumber;
    //商品小类
    private long classId;
    private long unitId;
    private String barcode;
    //价格生效日期
    private Date priceEffectDate;
    //价格失效日期
    private Date priceInvalidDate;
    /**
     * An int that reads 0 when unset.
     */
    private int leadtime;
    /**
     * minOrderQty is a BigDecimal and reads null when unset, whereas minPackageQty is an int and
     * reads 0.
     */
    private BigDecimal minOrderQty;
    private long protocolId;
    private long protocolEntryId;
    /**
     * Unlike entSupplierInfo, this starts as null, so callers must check it before reading its
     * fields.
     */
    private EntProtocolEntryInfo entProtocolEntryInfo;
    private String srcBillId;
    private String srcBillType;
    // 商品标签
    private List<Long> prodLabelIds = new ArrayList<>();
    // 阶梯价格
    private List<LadderPrice> ladderPriceList = new ArrayList<>();

    // 商品池id
    private Long prodPoolId;
    private String regionRestriction;
    //商品区域限制
    private   List<EntProdPoolRegion> regions = new ArrayList<EntProdPoolRegion>();
    private int                    minPackageQty;
    

    /**
     * getPmmSupplierInfo and getEntSupplierInfo, with their setters, all use the same field, so a
     * value set through either pair is seen by both.
     */
    public EntSupplierInfo getPmmSupplierInfo() {
        return entSupplierInfo;
    }

    public void setPmmSupplierInfo(EntSupplierInfo entSupplierInfo) {
        this.entSupplierInfo = entSupplierInfo;
    }

    /**
     * These and the getEntProtocolEntryInfo pair share one field. This getter returns null until a
     * setter runs.
     */
    public EntProtocolEntryInfo getPmmProtocolEntryInfo() {
        return entProtocolEntryInfo;
    }

    public void setPmmProtocolEntryInfo(EntProtocolEntryInfo entProtocolEntryInfo) {
        this.entProtocolEntryInfo = entProtocolEntryInfo;
    }

    public long getMaterialGroupId() {
        return materialGroupId;
    }

    public void setMaterialGroupId(long materialGroupId) {
        this.materialGroupId = materialGroupId;
    }

    public long getCurrId() {
        return currId;
    }

    public void setCurrId(long currId) {
        this.currId = currId;
    }

    public long getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(long supplierId) {
        this.supplierId = supplierId;
    }

    public long getAuditOrgId() {
        return auditOrgId;
    }

    public void setAuditOrgId(long auditOrgId) {
        this.auditOrgId = auditOrgId;
    }

    public String getGoodsNumber() {
        return goodsNumber;
    }

    public void setGoodsNumber(String goodsNumber) {
        this.goodsNumber = goodsNumber;
    }

    public String getSrcBillId() {
        return srcBillId;
    }

    public void setSrcBillId(String srcBillId) {
        this.srcBillId = srcBillId;
    }

    public String getSrcBillType() {
        return srcBillType;
    }

    public void setSrcBillType(String srcBillType) {
        this.srcBillType = srcBillType;
    }

    public String getEntryResult() {
        return entryResult;
    }

    public void setEntryResult(String entryResult) {
        this.entryResult = entryResult;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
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

    //商品价格
    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    //含税单价
    public BigDecimal getTaxPrice() {
        return taxPrice;
    }

    public void setTaxPrice(BigDecimal taxPrice) {
        this.taxPrice = taxPrice;
    }

    public long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    public long getClassId() {
        return classId;
    }

    public void setClassId(long classId) {
        this.classId = classId;
    }

    public long getUnitId() {
        return unitId;
    }

    public void setUnitId(long unitId) {
        this.unitId = unitId;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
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

    public int getLeadtime() {
        return leadtime;
    }

    public void setLeadtime(int leadtime) {
        this.leadtime = leadtime;
    }

    public BigDecimal getMinOrderQty() {
        return minOrderQty;
    }

    public void setMinOrderQty(BigDecimal minOrderQty) {
        this.minOrderQty = minOrderQty;
    }

    public long getProtocolId() {
        return protocolId;
    }

    public void setProtocolId(long protocolId) {
        this.protocolId = protocolId;
    }

    public long getProtocolEntryId() {
        return protocolEntryId;
    }

    public void setProtocolEntryId(long protocolEntryId) {
        this.protocolEntryId = protocolEntryId;
    }

    public List<Long> getProdLabelIds() {
        return prodLabelIds;
    }

    public void setProdLabelIds(List<Long> prodLabelIds) {
        this.prodLabelIds = prodLabelIds;
    }

    public List<LadderPrice> getLadderPriceList() {
        return ladderPriceList;
    }

    public void setLadderPriceList(List<LadderPrice> ladderPriceList) {
        this.ladderPriceList = ladderPriceList;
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

    public String getPriceType() {
        return priceType;
    }

    public void setPriceType(String priceType) {
        this.priceType = priceType;
    }

    public BigDecimal getShopPrice() {
        return shopPrice;
    }

    public void setShopPrice(BigDecimal shopPrice) {
        this.shopPrice = shopPrice;
    }

    public EntSupplierInfo getEntSupplierInfo() {
        return entSupplierInfo;
    }

    public void setEntSupplierInfo(EntSupplierInfo entSupplierInfo) {
        this.entSupplierInfo = entSupplierInfo;
    }

    public EntProtocolEntryInfo getEntProtocolEntryInfo() {
        return entProtocolEntryInfo;
    }

    public void setEntProtocolEntryInfo(EntProtocolEntryInfo entProtocolEntryInfo) {
        this.entProtocolEntryInfo = entProtocolEntryInfo;
    }

    /**
     * May return null, since the field is a boxed Long with no initial value.
     */
    public Long getProdPoolId() {
        return prodPoolId;
    }

    public void setProdPoolId(Long prodPoolId) {
        this.prodPoolId = prodPoolId;
    }

    public String getRegionRestriction() {
        return regionRestriction;
    }

    public void setRegionRestriction(String regionRestriction) {
        this.regionRestriction = regionRestriction;
    }

    /**
     * Returns the live list, so regions added through it are stored in this row.
     */
    public List<EntProdPoolRegion> getRegions() {
        return regions;
    }

    public void setRegions(List<EntProdPoolRegion> regions) {
        this.regions = regions;
    }

    public int getMinPackageQty() {
        return minPackageQty;
    }

    public void setMinPackageQty(int minPackageQty) {
        this.minPackageQty = minPackageQty;
    }

    /**
     * materialGroupId, currId, auditOrgId, supplierId and the supplier and protocol-entry objects
     * are left out of this text.
     */
    @Override
    public String toString() {
        return "PmmProdAuditItemEntity{" +
               "entryResult='" + entryResult + '\'' +
               ", materialId=" + materialId +
               ", auxptyId=" + auxptyId +
               ", priceType='" + priceType + '\'' +
               ", shopPrice=" + shopPrice +
               ", price=" + price +
               ", taxPrice=" + taxPrice +
               ", taxRateId=" + taxRateId +
               ", goodsName='" + goodsName + '\'' +

               ", taxRate=" + taxRate +
               ", goodsId=" + goodsId +
               ", goodsNumber='" + goodsNumber + '\'' +
               ", classId=" + classId +
               ", unitId=" + unitId +
               ", barcode='" + barcode + '\'' +
               ", priceEffectDate=" + priceEffectDate +
               ", priceInvalidDate=" + priceInvalidDate +
               ", leadtime=" + leadtime +
               ", minOrderQty=" + minOrderQty +
               ", protocolId=" + protocolId +
               ", protocolEntryId=" + protocolEntryId +
               ", srcBillId='" + srcBillId + '\'' +
               ", srcBillType='" + srcBillType + '\'' +
               ", prodLabelIds=" + prodLabelIds +
               ", ladderPriceList=" + ladderPriceList +
               ", prodPoolId" + prodPoolId +
               ", reregionRestriction" + regionRestriction +
               ", regions=" + regions +
               ", minPackageQty=" + minPackageQty +
               '}';
    }
}
