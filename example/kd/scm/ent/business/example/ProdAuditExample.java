/*
 * Each record is saved before a later one refers to it: the goods point to the saved supplier and
 * tax rate, and the mapping row and the protocol entry both point to the one material. The
 * protocol id is read only after its save. The audit comes back from the service as an entity and
 * is turned into a DynamicObject. It is written by a separate save, and only then is its id known
 * for reading it back. The ids and the returned list go to standard output.
 */
package kd.scm.ent.business.example;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.ecapi.enums.EcPlatformEnum;
import kd.scm.common.util.CommonUtil;
import kd.scm.ent.business.EntBusinessServiceFactory;
import kd.scm.ent.business.prodrequest.entity.EntCreateProdAuditByProtocolParam;
import kd.scm.ent.business.prodrequest.entity.EntProdAuditEntity;
import kd.scm.ent.business.prodrequest.enums.EntBizTypeEnum;
import kd.scm.ent.business.prodrequest.service.EntProdAuditService;

/**
 * Does the host's part: seeds a supplier, a tax rate, a material, goods mapped to it and a protocol
 * of that supplier, then creates, saves and reads back a product audit from the protocol.
 */
public class ProdAuditExample {

    public static void main(String[] args) {
        // Sets the current request's user to id 1 before any save or service call in this run.
        RequestContext.get().setCurrUserId(1L);

        DynamicObject supplier = save(CommonUtil.createDefaultDyn("bd_supplier"), "number", "SUP-001", "name", "Supplier");
        DynamicObject taxRate = save(CommonUtil.createDefaultDyn("bd_taxrate"), "number", "VAT13", "taxrate", new BigDecimal("13"));
        DynamicObject material = save(CommonUtil.createDefaultDyn("bd_material"), "number", "MAT-001", "name", "Paper");
        // The prices agree with the 13 rate: 20.00 × 1.13 = 22.60, and
        // CalculateUtils.calPrice(22.60, 13, 2) gives 20.00 back; the source is the code "1" of
        // ECPLATFORM_SELF.
        DynamicObject goods = save(CommonUtil.createDefaultDyn("pmm_prodmanage"), "number", "GOODS-001", "name", "A4 paper",
                "supplier", supplier, "source", EcPlatformEnum.ECPLATFORM_SELF.getVal(), "taxrateid", taxRate,
                "taxprice", new BigDecimal("22.60"), "price", new BigDecimal("20.00"), "shopprice", new BigDecimal("25.00"));
        save(CommonUtil.createDefaultDyn("pmm_prodmatmapping"), "goods", goods, "material", material);

        DynamicObject protocol = CommonUtil.createDefaultDyn("pmm_protocol");
        protocol.set("billno", "PROTOCOL-001");
        protocol.set("partyb", supplier);
        protocol.set("isgoodvisible", true);
        DynamicObject item = protocol.getDynamicObjectCollection("entryentity1").addNew();
        item.set("material", material);
        item.set("entrypricetype", "A");
        save(protocol);

        EntProdAuditService auditService =
                EntBusinessServiceFactory.getServiceThrowable(EntProdAuditService.class, "STANDARD");
        EntCreateProdAuditByProtocolParam param = new EntCreateProdAuditByProtocolParam();
        param.setProtocolIds(Collections.singletonList(protocol.getLong("id")));
        param.setBizType(EntBizTypeEnum.UPLOAD.getVal());
        // createProdAuditByProtocol builds the audit entity from the param and createProdAuditDyn
        // maps it to a DynamicObject, which is stored only by the save on the next line, so its id
        // is read after that.
        DynamicObject auditDyn = auditService.createProdAuditDyn(auditService.createProdAuditByProtocol(param));
        SaveServiceHelper.save(new DynamicObject[]{auditDyn});

        List<EntProdAuditEntity> audits =
                auditService.getPmmProdAuditEntityListByIds(Collections.singletonList(auditDyn.getLong("id")));
        System.out.println("Saved audit " + auditDyn.getLong("id") + " for protocol " + protocol.getLong("id")
                + " and goods " + goods.getLong("id") + ":");
        System.out.println(audits);
    }

    /**
     * Sets alternating name/value pairs, then saves and returns the same object so a caller can
     * use it as a reference; an odd count of arguments throws ArrayIndexOutOfBoundsException, a
     * non-String name ClassCastException.
     */
    private static DynamicObject save(DynamicObject dyn, Object... nameValues) {
        for (int i = 0; i < nameValues.length; i += 2) {
            dyn.set((String) nameValues[i], nameValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{dyn});
        return dyn;
    }
}
