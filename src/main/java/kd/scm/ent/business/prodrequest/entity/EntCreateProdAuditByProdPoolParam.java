/*
 * Holds the input for creating product audit documents from product pools: the ids of the pools to
 * use and a business type string, both null until set.
 */
package kd.scm.ent.business.prodrequest.entity;

import java.util.List;

public class EntCreateProdAuditByProdPoolParam {
    private List<Long> prodPoolIds;
    private String bizType;

    public List<Long> getProdPoolIds() {
        return prodPoolIds;
    }

    public void setProdPoolIds(List<Long> prodPoolIds) {
        this.prodPoolIds = prodPoolIds;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    @Override
    public String toString() {
        return "PmmCreateProdAuditByProdPoolParam{" +
               "prodPoolIds=" + prodPoolIds +
               ", bizType='" + bizType + '\'' +
               '}';
    }
}
