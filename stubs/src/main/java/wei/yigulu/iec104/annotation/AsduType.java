// Stand-in for the wei.yigulu protocol toolkit (not served by any registry here), written from this project's callers.
package wei.yigulu.iec104.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a data frame class as the handler of one ASDU type id. Such classes (non-abstract
 * subclasses of AbstractDataFrameType with a public no-argument constructor) are found on the
 * classpath under the top two package levels of the IEC 104 builder's own class; see
 * wei.yigulu.iec104.nettyconfig.AsduHandlerRegistry.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AsduType {
    int typeId();
}
