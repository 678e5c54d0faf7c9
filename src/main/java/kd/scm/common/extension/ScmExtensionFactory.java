/*
 * Looks up an extension implementation by interface and key in a properties registry read once at
 * class initialization. getExtension builds the key as the interface's full name, ".", then the
 * extension key. It then creates or reuses one instance per implementation class in a static map
 * shared by every factory. An IOException while reading the registry fails class initialization.
 */
package kd.scm.common.extension;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;

/**
 * 扩展工厂：按接口和扩展标识取已登记的实现。登记在资源 scm-extension.properties 中，
 * 每行为 "接口全名.扩展标识=实现类全名"；每个实现类只创建一个实例。
 */
public class ScmExtensionFactory<T> {
    private static final Properties REGISTRY = loadRegistry();
    private static final Map<String, Object> INSTANCES = new ConcurrentHashMap<>();

    private final Class<T> extensionClass;

    private ScmExtensionFactory(Class<T> extensionClass) {
        this.extensionClass = extensionClass;
    }

    public static <T> ScmExtensionFactory<T> getExtensionFacotry(Class<T> extensionClass) {
        return new ScmExtensionFactory<>(extensionClass);
    }

    /**
     * @param key 扩展标识
     * @return 登记的实现；接口或标识未登记时抛出异常
     */
    public T getExtension(String key) {
        String implClassName = REGISTRY.getProperty(extensionClass.getName() + "." + key);
        if (implClassName == null) {
            throw new KDBizException(ResManager.loadKDString("接口{0}没有登记扩展标识{1}的实现", "ScmExtensionFactory_0",
                    "scm-common", extensionClass.getName(), key));
        }
        // computeIfAbsent creates each class at most once across threads and keys by class name,
        // so two interfaces registered to one class share an instance; if creation throws, nothing
        // is cached and the next call tries again; cast throws ClassCastException when the class
        // does not implement the interface.
        return extensionClass.cast(INSTANCES.computeIfAbsent(implClassName, ScmExtensionFactory::newInstance));
    }

    private static Object newInstance(String className) {
        try {
            return Class.forName(className).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new KDBizException(ResManager.loadKDString("扩展实现{0}无法创建：{1}", "ScmExtensionFactory_1",
                    "scm-common", className, e.toString()));
        }
    }

    private static Properties loadRegistry() {
        Properties registry = new Properties();
        try (InputStream in = ScmExtensionFactory.class.getResourceAsStream("/scm-extension.properties")) {
            registry.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read scm-extension.properties", e);
        }
        return registry;
    }
}
