// Stand-in for the wei.yigulu protocol toolkit (not served by any registry here), written from this project's callers.
package wei.yigulu.iec104.nettyconfig;

import java.io.InputStream;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import wei.yigulu.iec104.annotation.AsduType;
import wei.yigulu.iec104.asdudataframe.AbstractDataFrameType;

/**
 * Finds the ASDU handlers: the classes marked {@link AsduType} that lie under the top two package
 * levels of a builder's class (for a builder subclass in com.example.app.x that is every package
 * under com.example), in class folders and jars alike. Class files are first checked for the
 * annotation's name, so only matching classes are loaded. Results are kept per package root.
 */
public final class AsduHandlerRegistry {

    private static final Logger LOG = LoggerFactory.getLogger(AsduHandlerRegistry.class);
    private static final String MARK = "L" + AsduType.class.getName().replace('.', '/') + ";";
    private static final Map<String, Map<Integer, Class<? extends AbstractDataFrameType>>> CACHE = new ConcurrentHashMap<>();

    private AsduHandlerRegistry() {
    }

    public static Map<Integer, Class<? extends AbstractDataFrameType>> handlersFor(Class<?> builderClass) {
        String[] parts = builderClass.getName().split("\\.");
        String root = parts.length > 2 ? parts[0] + "." + parts[1] : parts[0];
        ClassLoader cl = builderClass.getClassLoader();
        return CACHE.computeIfAbsent(root + "@" + System.identityHashCode(cl), k -> scan(root, cl));
    }

    private static Map<Integer, Class<? extends AbstractDataFrameType>> scan(String root, ClassLoader cl) {
        String path = root.replace('.', '/');
        Map<Integer, Class<? extends AbstractDataFrameType>> map = new HashMap<>();
        try {
            Enumeration<URL> urls = cl.getResources(path);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if ("file".equals(url.getProtocol())) {
                    Path dir = Paths.get(url.toURI());
                    Path base = dir;
                    for (int i = 0; i < root.split("\\.").length; i++) {
                        base = base.getParent();
                    }
                    List<Path> files;
                    try (Stream<Path> s = Files.walk(dir)) {
                        files = s.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList());
                    }
                    for (Path p : files) {
                        if (marked(Files.readAllBytes(p))) {
                            String rel = base.relativize(p).toString().replace('\\', '/');
                            register(map, rel, cl);
                        }
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
                    for (JarEntry e : Collections.list(jar.entries())) {
                        String name = e.getName();
                        int at = name.indexOf(path + "/");
                        if (at >= 0 && name.endsWith(".class")) {
                            try (InputStream in = jar.getInputStream(e)) {
                                if (marked(in.readAllBytes())) {
                                    register(map, name.substring(at), cl);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOG.error("查找 IEC104 ASDU 处理类失败", e);
        }
        LOG.info("IEC104 ASDU 处理类: {}", map);
        return map;
    }

    private static boolean marked(byte[] classFile) {
        return new String(classFile, StandardCharsets.ISO_8859_1).contains(MARK);
    }

    @SuppressWarnings("unchecked")
    private static void register(Map<Integer, Class<? extends AbstractDataFrameType>> map, String classFile, ClassLoader cl) {
        String name = classFile.substring(0, classFile.length() - ".class".length()).replace('/', '.');
        try {
            Class<?> c = Class.forName(name, false, cl);
            AsduType t = c.getAnnotation(AsduType.class);
            if (t != null && AbstractDataFrameType.class.isAssignableFrom(c) && !Modifier.isAbstract(c.getModifiers())) {
                map.put(t.typeId(), (Class<? extends AbstractDataFrameType>) c);
            }
        } catch (ClassNotFoundException | LinkageError e) {
            LOG.warn("无法加载 {}: {}", name, String.valueOf(e));
        }
    }
}
