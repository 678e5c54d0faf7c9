/*
 * Declares the contract for loading product pool records and turning them into EntProdPool
 * objects, from a list of ids, a list of QFilter conditions or DynamicObject rows already loaded.
 * Implementations derive a unique key per pool, test a key against a key list, and check a pool
 * against the synchronised source pools. Three methods come with defaults: region enrichment does
 * nothing, the list check returns an empty result, and getSelectFields builds the comma-separated
 * default field list for pool rows.
 */
package kd.scm.ent.business.prodpool.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.scm.ent.business.prodpool.entity.EntProdPool;
import kd.scm.ent.business.prodpool.entity.EntProdPoolCheckResult;
import kd.scm.ent.business.prodpool.entity.EntProdPoolUniqueKey;

public interface EntProdPoolService {
    /**
     * 获取商品池
     *
     * @param prodPoolIds 商品池id列表
     * @return EntProdPool 商品池列表
     */
    List<EntProdPool> getProdPools(List<Long> prodPoolIds);

    /**
     * 获取商品池
     *
     * @param filters 过滤条件列表
     * @return EntProdPool 商品池列表
     */
    List<EntProdPool> getProdPoolsByFilters(List<QFilter> filters);

    /**
     * 获取商品池
     *
     * @param prodPoolDyns 商品池动态对象数组
     * @return EntProdPool 商品池列表
     */
    List<EntProdPool> getProdPoolsByDyns(DynamicObject[] prodPoolDyns);


    /**
     * 将商品池动态对象转换为商品池对象
     * @param prodPoolDyn 商品池动态对象
     * @return EntProdPool
     */
    EntProdPool getPmmProdPool(DynamicObject prodPoolDyn);

    /**
     * 获取商品唯一key
     *
     * @param prodPool 商品池对象
     * @return EntProdPoolUniqueKey 唯一key
     */
    EntProdPoolUniqueKey getUniqueKey(EntProdPool prodPool);


    /**
     * 唯一key列表中的 是否存在唯一key
     * @param uniqueKey 唯一key
     * @param uniqueKeys 唯一key列表
     * @return boolean 存在返回true
     */
    boolean matchUniqueKey(EntProdPoolUniqueKey uniqueKey, List<EntProdPoolUniqueKey> uniqueKeys);

    /**
     * 校验商品池数据
     *
     * @param prodPool 商品池对象
     * @param sourceProdPools 同步的商品池列表
     * @return EntProdPoolCheckResult 校验结果
     */
    EntProdPoolCheckResult check(EntProdPool prodPool, List<EntProdPool> sourceProdPools);

    /**
     * 向商品池列表中添加区域信息
     * @param prodPools 商品池列表
     */
    default void addEntPoolRegionInfo(List<EntProdPool> prodPools) {
    }

    /**
     * 校验商品池数据
     * @param prodPools 当前正在处理的商品池列表
     * @return EntProdPoolCheckResult 校验结果
     */
    default EntProdPoolCheckResult check(List<EntProdPool> prodPools) {
        // Returns a fresh result with nothing set, so a caller gets an empty check result unless
        // an implementation overrides this method.
        return new EntProdPoolCheckResult();
    }


    /**
     * 默认获取的商品池字段
     *
     * @return String 商品池字段
     */
    default String getSelectFields() {
        // Each append adds one field path and a comma. The last field is added without one, so the
        // returned string has no trailing separator.
        StringBuilder s = new StringBuilder();
        s.append("id,");

        s.append("platform,");
        s.append("centralpurtype,");


        // Dotted paths such as goods.name read properties of the referenced goods record, so one
        // read also brings back its category, unit and supplier ids.
        s.append("goods,");
        s.append("goods.name,");
        s.append("goods.number,");
        s.append("goods.shopprice,");
        s.append("auditorg.id,");
        s.append("goods.barcode,");
        s.append("goods.id,");
        s.append("goods.category.id,");
        s.append("goods.unit.id,");
        s.append("goods.supplier.id,");
        s.append("goods.supplier.bizpartner.id,");

        s.append("taxprice,");
        s.append("price,");

        s.append("protocol.id,");
        s.append("protocol.billno,");
        s.append("protocol.protocolstatus,");
        s.append("protocolentry.id,");
        s.append("priceeffectdate,");
        s.append("priceinvaliddate,");
        s.append("minorderqty,");
        s.append("leadtime,");


        s.append("prodlabel,");
        s.append("createorg.id,");
        s.append("effectstatus,");
        s.append("isgoodvisible,");

        // prodlabel.fbasedataid.id reaches the ids held in the label field. The priceentry paths
        // read the quantity range and price of each ladder-price row.
        s.append("prodlabel.fbasedataid.id,");
        s.append("priceentry.qtyfrom,");
        s.append("priceentry.qtyto,");
        s.append("priceentry.ladprice,");
        s.append("purplan.id,");

        s.append("taxrateid.taxrate,");
        s.append("taxrateid.id,");

        s.append("unit.id,");

        s.append("protocolentry.auxpty.id,");
        s.append("protocolentry.material.id,");


        // Price validity dates are fetched at three levels: on the pool row, on the protocol entry
        // and on the protocol itself.
        s.append("protocolentry.priceeffectdate,");
        s.append("protocolentry.priceinvaliddate,");

        s.append("protocol.effectdate,");
        s.append("protocol.invaliddate,");

        s.append("entryentity.orgname.id,");

        s.append("shopprice,");

        s.append("regionrestriction,");
        s.append("addressentry.address,");
        // This field must stay last with no comma. A field added after it needs a comma put on
        // this line, or two names run together.
        s.append("minpackageqty");

        return s.toString();
    }
}
