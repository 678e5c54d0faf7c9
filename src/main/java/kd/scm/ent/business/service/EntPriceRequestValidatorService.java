package kd.scm.ent.business.service;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 商品价格申请校验服务
 *
 */
public interface EntPriceRequestValidatorService {

    /**
     * 有商品未关联商品池的单据打回重新申请
     *
     * @param dynamicObjects 价格申请单
     * @return 打回的单据编号和商品编码
     */
    StringBuilder checkGoodsProtocol(final DynamicObject[] dynamicObjects);
}
