package kd.scm.ent.business.service;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 商品池命令服务
 *
 */
public interface EntProdPoolCommandService {

    /**
     * 更新协议商品
     *
     * @param prodPoolIdList
     * @param prodDynArray
     */
    @Deprecated
    void addProdEntry(List<Object> prodPoolIdList, final DynamicObject[] prodDynArray);

    /**
     * 没有协议的商品处理
     *
     * @param prodDynArray
     * @return
     */
    List<Object> addNoProtocolProdPool(final DynamicObject[] prodDynArray);

    /**
     * 新增商品池并保存、提交、审核
     *
     * @param newProdPoolDynList
     * @return 审核成功的商品池id
     */
    List<Object> auditProdPool(final List<DynamicObject> newProdPoolDynList);

    /**
     * 解除保存状态商品与商品池的关联
     *
     * @param saveStatusProdIds
     */
    default void deleteProdPoolRelate(final Set<Long> saveStatusProdIds) { };

}
