/*
 * Checks how EntBusinessServiceFactory resolves services: each of five interfaces maps under the
 * standard key to its implementation, and the two lookup methods differ only on an unknown key.
 */
package kd.scm.ent.business;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.scm.ent.business.prodpool.service.EntProdPoolService;
import kd.scm.ent.business.prodpool.service.impl.EntProdPoolServiceImpl;
import kd.scm.ent.business.prodrequest.service.EntProdAuditService;
import kd.scm.ent.business.prodrequest.service.impl.EntProdAuditServicImpl;
import kd.scm.ent.business.protocol.service.EntProtocolService;
import kd.scm.ent.business.protocol.service.impl.EntProtocolServiceImpl;
import kd.scm.ent.business.service.EntPriceRequestValidatorService;
import kd.scm.ent.business.service.EntProdPoolCommandService;
import kd.scm.ent.business.service.impl.EntPriceRequestValidatorServiceImpl;
import kd.scm.ent.business.service.impl.EntProdPoolCommandServiceImpl;

class EntBusinessServiceFactoryTest {

    @Test
    void standardServicesResolveToTheirImplementations() {
        // The one-argument serviceOf returns the standard implementation, here for the protocol
        // service.
        assertInstanceOf(EntProtocolServiceImpl.class, EntBusinessServiceFactory.serviceOf(EntProtocolService.class));
        Class<?>[][] services = {
                {EntProtocolService.class, EntProtocolServiceImpl.class},
                {EntProdPoolService.class, EntProdPoolServiceImpl.class},
                {EntProdAuditService.class, EntProdAuditServicImpl.class},
                {EntProdPoolCommandService.class, EntProdPoolCommandServiceImpl.class},
                {EntPriceRequestValidatorService.class, EntPriceRequestValidatorServiceImpl.class}};
        for (Class<?>[] service : services) {
            // Each row pairs an interface with the class expected under KEY_STANDARD.
            Object byKey = EntBusinessServiceFactory.serviceOf(service[0], EntBusinessServiceFactory.KEY_STANDARD);
            assertInstanceOf(service[1], byKey);
            // assertSame needs one cached instance per interface and shows the literal "STANDARD"
            // reaches the same object as KEY_STANDARD; a new instance per call would fail here.
            assertSame(byKey, EntBusinessServiceFactory.getServiceThrowable(service[0], "STANDARD"));
        }
    }

    @Test
    void unknownKeyGivesNullOrKDBizException() {
        // For a key with no service, serviceOf returns null while getServiceThrowable throws
        // KDBizException whose message contains the key, so callers choose between a null check
        // and an exception.
        assertNull(EntBusinessServiceFactory.serviceOf(EntProdPoolService.class, "NONE"));
        KDBizException e = assertThrows(KDBizException.class,
                () -> EntBusinessServiceFactory.getServiceThrowable(EntProdAuditService.class, "NONE"));
        assertTrue(e.getMessage().contains("NONE"));
    }
}
