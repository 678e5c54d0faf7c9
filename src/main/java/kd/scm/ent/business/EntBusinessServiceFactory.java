/*
 * Hands out service implementations by interface type, either from a registry filled once when the
 * class loads or, when an extension key is given, from ScmExtensionFactory. The two keyed lookups
 * differ only on failure: one logs the error with its stack trace and returns null, the other logs
 * the same text and throws a KDBizException.
 */
package kd.scm.ent.business;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.scm.common.extension.ScmExtensionFactory;
import kd.scm.common.util.ExceptionUtil;
import kd.scm.ent.business.protocol.service.EntProtocolService;
import kd.scm.ent.business.protocol.service.impl.EntProtocolServiceImpl;

/**
 * Description: 业务类工厂
 *
 */
public class EntBusinessServiceFactory {
    private static final Log log = LogFactory.getLog(EntBusinessServiceFactory.class);
    public static final String KEY_STANDARD = "STANDARD";

    /**
     * Filled only by the static block below, so it holds a single entry; ConcurrentHashMap rejects
     * null keys, so serviceOf(null) throws NullPointerException rather than returning null.
     */
    private static final Map<Class<?>, Object> serviceMap = new ConcurrentHashMap<>();

    static {
        serviceMap.put(EntProtocolService.class, new EntProtocolServiceImpl());
    }

    public static <T> T serviceOf(Class<T> serviceClass) {
        // Returns null for any unregistered type; the cast is unchecked because the map stores
        // plain Objects.
        return (T) serviceMap.get(serviceClass);
    }

    /**
     * warning：扩展异常时不另外添加异常,使用方自行处理
     * @param serviceClass 声明的service类型
     * @param key 扩展标识
     * @param <T>
     * @return 指定扩展对应的service
     */
    public static <T> T serviceOf(Class<T> serviceClass, String key) {
        // Any exception from resolving the factory or the extension ends here, so callers must
        // handle a null result.
        try {
            return (T) ScmExtensionFactory.getExtensionFacotry(serviceClass).getExtension(key);
        } catch (Exception e) {
            log.error("获取服务实现失败：" + e.getMessage() + System.lineSeparator() + ExceptionUtil.getStackTrace(e));
        }
        return null;
    }

    public static <T> T getServiceThrowable(Class<T> serviceClass, String key) {
        try {
            return (T) ScmExtensionFactory.getExtensionFacotry(serviceClass).getExtension(key);
        } catch (Exception e) {
            log.error("获取服务实现失败：" + e.getMessage() + System.lineSeparator() + ExceptionUtil.getStackTrace(e));
            // The {0} placeholder in the resource string is filled with the cause's message.
            throw new KDBizException(ResManager.loadKDString("获取服务实现失败：{0}。", "EntBusinessServiceFactory_0", "scm-ent-business", e.getMessage()));
        }
    }
}
