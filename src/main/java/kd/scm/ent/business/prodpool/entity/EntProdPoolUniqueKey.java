/*
 * Identifies a product-pool row for use as a map or set key. With a protocol, identity is goods id
 * plus protocol id and protocol entry id; without one, it is goods id plus pool id.
 */
package kd.scm.ent.business.prodpool.entity;

import java.util.Objects;

public class EntProdPoolUniqueKey {

    private long goodsId;

    private long protocolId;

    private long protocolEntryId;

    private long prodPoolId;


    public long getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(long goodsId) {
        this.goodsId = goodsId;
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

    public long getProdPoolId() {
        return prodPoolId;
    }

    public void setProdPoolId(long prodPoolId) {
        this.prodPoolId = prodPoolId;
    }

    /**
     * Example: (goods 5, protocol 0, entry 9, pool 3) equals (5, 0, 7, 3) because the entry id is
     * ignored without a protocol, while (5, 8, 9, 3) and (5, 8, 9, 4) are equal because the pool
     * id is ignored with one.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EntProdPoolUniqueKey that = (EntProdPoolUniqueKey) o;
        // Goods ids must always match; the first branch applies when either side has a protocol,
        // the second only when both have none.
        return goodsId == that.goodsId && ((protocolId != 0 || that.protocolId != 0) && protocolId == that.protocolId && protocolEntryId == that.protocolEntryId
                || protocolId == 0 && that.protocolId == 0 && prodPoolId == that.prodPoolId);
    }

    @Override
    public int hashCode() {
        // The hash takes the id that equals decides on: the entry id for keys with a protocol, the
        // prodPoolId for keys without one.
        return Objects.hash(goodsId, protocolId, protocolId != 0 ? protocolEntryId : prodPoolId);
    }

    @Override
    public String toString() {
        return "PmmProdPoolUniqueKey{" +
                "goodsId=" + goodsId +
                ", protocolId=" + protocolId +
                ", protocolEntryId=" + protocolEntryId +
                ", prodPoolId" + prodPoolId + '}';
    }
}
