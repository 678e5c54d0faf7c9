/*
 * Declares framework protocol lookups by id list or QFilter list, each returned as a map keyed by
 * Long, or from one loaded DynamicObject, plus the goods info to put on shelf for one protocol.
 */
package kd.scm.ent.business.protocol.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.scm.ent.business.prodpool.entity.EntGoodsInfo;
import kd.scm.ent.business.protocol.entity.EntProtocolEntity;

/**
 * 框架协议接口服务
 */
public interface EntProtocolService {

    Map<Long, EntProtocolEntity> getProtocols(List<Long> ids);

    Map<Long, EntGoodsInfo> getUploadGoodsInfoByProtocol(EntProtocolEntity entProtocolEntity);

    Map<Long, EntProtocolEntity> getProtocolsByFilter(List<QFilter> qFilters);

    EntProtocolEntity getProtocolByDyn(DynamicObject protocolDyn);
}
