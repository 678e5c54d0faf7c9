/*
 * Holds a supplier's id, its business partner id and its creating organisation id as primitive
 * longs, each reading 0 until set.
 */
package kd.scm.ent.business.prodrequest.entity;

public class EntSupplierInfo {
    private long id;
    private long bizPartnerId;
    private long createOrgId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getBizPartnerId() {
        return bizPartnerId;
    }

    public void setBizPartnerId(long bizPartnerId) {
        this.bizPartnerId = bizPartnerId;
    }

    public long getCreateOrgId() {
        return createOrgId;
    }

    public void setCreateOrgId(long createOrgId) {
        this.createOrgId = createOrgId;
    }
}
