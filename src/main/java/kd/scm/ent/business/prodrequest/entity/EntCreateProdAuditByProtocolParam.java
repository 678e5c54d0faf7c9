/*
 * Carries protocol ids and a business type into createProdAuditByProtocol.
 */
package kd.scm.ent.business.prodrequest.entity;

import java.util.List;

/**
 * Request carrying the protocol ids and business type. No value is checked here, so either field
 * may be null.
 */
public class EntCreateProdAuditByProtocolParam {
    private List<Long> protocolIds;
    private String bizType;

    public List<Long> getProtocolIds() {
        return protocolIds;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through here.
     */
    public void setProtocolIds(List<Long> protocolIds) {
        this.protocolIds = protocolIds;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }
}
