/*
 * Plain holder linking a product to a protocol with the protocol's status, lead time and minimum
 * order quantity; no setter checks its value.
 */
package kd.scm.ent.business.model.prodpool;

import java.math.BigDecimal;

/**
 * 商品池基础数据
 */
public class ProdPool {

    /**
     * 商品id
     */
    private Long productId;

    /**
     * 协议id
     */
    private Long protocolId;

    /**
     * 协议状态
     */
    private String protocolStatus;

    /**
     * 采购提前期
     */
    private int leadtime;

    /**
     * 最小起订量
     */
    private BigDecimal minOrderQty;

    /**
     * Leaves every field unset: ids, status and quantity null, lead time 0.
     */
    public ProdPool() {
    }

    /**
     * Sets only the two ids; status, lead time and minimum order quantity keep their defaults.
     */
    public ProdPool(Long productId, Long protocolId) {
        this.productId = productId;
        this.protocolId = protocolId;
    }

    public Long getProductId() {
        return productId;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public Long getProtocolId() {
        return protocolId;
    }

    public void setProtocolId(Long protocolId) {
        this.protocolId = protocolId;
    }

    public String getProtocolStatus() {
        return protocolStatus;
    }

    public void setProtocolStatus(String protocolStatus) {
        this.protocolStatus = protocolStatus;
    }

    /**
     * Lead time is a primitive, so 0 is returned both for a zero lead time and for one never set.
     */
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
}
