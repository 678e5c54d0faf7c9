/*
 * Describes one price tier: a quantity range, the price that applies within it and a tax rate.
 */
package kd.scm.ent.business.prodpool.entity;

import java.math.BigDecimal;

public class LadderPrice {

    /**
     * 税率
     */
    private BigDecimal taxRate;

    public BigDecimal getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(BigDecimal taxRate) {
        this.taxRate = taxRate;
    }

    /**
     * 数量从
     */
    private BigDecimal qtyfrom;

    /**
     * 数量至
     */
    private BigDecimal qtyto;

    /**
     * 阶梯价格
     */
    private BigDecimal ladprice;

    /**
     * The range bounds have no defaults, so either may be null until set.
     */
    public BigDecimal getQtyfrom() {
        return qtyfrom;
    }

    public void setQtyfrom(BigDecimal qtyfrom) {
        this.qtyfrom = qtyfrom;
    }

    public BigDecimal getQtyto() {
        return qtyto;
    }

    public void setQtyto(BigDecimal qtyto) {
        this.qtyto = qtyto;
    }

    /**
     * Returns null until a price has been set for this tier.
     */
    public BigDecimal getLadprice() {
        return ladprice;
    }

    public void setLadprice(BigDecimal ladprice) {
        this.ladprice = ladprice;
    }
}
