/*
 * Carries one goods record's identity, class, supplier, unit and prices for the product pool code.
 * Every setter stores its value without checks.
 */
package kd.scm.ent.business.prodpool.entity;

import java.math.BigDecimal;

/**
 * 商品信息
 */
public class EntGoodsInfo {

    /**
     * The ids here are primitives, so an unset id reads 0 rather than null, unlike the price and
     * rate fields, which stay null until set.
     */
    private long goodsId;

    private String goodsNumber;

    private String goodsName;

    private String barcode;

    /**
     * 商品分类
     */
    private long classId;

    private long supplierId;

    private long unitId;

    /**
     * 商城价格
     */
    private BigDecimal shopPrice;

    /**
     * taxPrice, price and shopPrice are independent values; nothing in this class derives one from
     * another or keeps them consistent with taxRate.
     */
    private BigDecimal taxPrice;

    private BigDecimal price;

    private BigDecimal taxRate;

    /**
     * The id of the tax rate record, kept beside taxRate, the rate value itself; the two are set
     * separately and nothing here checks that they match.
     */
    private long taxRateId;

    public long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
    }

    /**
     * The goods number is what EntProdPoolServiceTest expects a failed pool check to name in its
     * error message, so it must be filled in for readable failures.
     */
    public String getGoodsNumber() {
        return goodsNumber;
    }

    public void setGoodsNumber(String goodsNumber) {
        this.goodsNumber = goodsNumber;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public long getClassId() {
        return classId;
    }

    public void setClassId(long classId) {
        this.classId = classId;
    }

    public long getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(long supplierId) {
        this.supplierId = supplierId;
    }

    public long getUnitId() {
        return unitId;
    }

    public void setUnitId(long unitId) {
        this.unitId = unitId;
    }

    public BigDecimal getShopPrice() {
        return shopPrice;
    }

    public void setShopPrice(BigDecimal shopPrice) {
        this.shopPrice = shopPrice;
    }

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

    public BigDecimal getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(BigDecimal taxRate) {
        this.taxRate = taxRate;
    }

    public long getTaxRateId() {
        return taxRateId;
    }

    public void setTaxRateId(long taxRateId) {
        this.taxRateId = taxRateId;
    }
}
