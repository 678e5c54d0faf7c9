/*
 * Holds one protocol entry's material name and number, unit, price with and without tax, and tax
 * rate with its record id; setters store values unchecked.
 */
package kd.scm.ent.business.prodrequest.entity;

import java.math.BigDecimal;

/**
 * 协议物料分录信息
 */
public class EntProtocolEntryInfo {
    /**
     * id and the other long ids read 0 when never set, while the price and rate fields stay null.
     */
    private long id;
    private String materialName;
    private String materialNumber;
    private long unitId;
    /**
     * taxPrice, price and taxRate are kept apart and nothing here derives one from the others;
     * taxRateId names the rate record, taxRate holds its value.
     */
    private BigDecimal taxPrice;
    private BigDecimal price;
    private BigDecimal taxRate;
    private long taxRateId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMaterialName() {
        return materialName;
    }

    public void setMaterialName(String materialName) {
        this.materialName = materialName;
    }

    public String getMaterialNumber() {
        return materialNumber;
    }

    public void setMaterialNumber(String materialNumber) {
        this.materialNumber = materialNumber;
    }

    public long getUnitId() {
        return unitId;
    }

    public void setUnitId(long unitId) {
        this.unitId = unitId;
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
