/*
 * Singleton in-memory pool of point values keyed by integer point id. It holds numeric values in
 * yc, boolean values in yx, and a separate communication-validity flag per point. Numeric writes
 * go through a per-point filter before they are stored and then fire a per-point trigger
 * asynchronously; boolean writes skip both. Calculators run as recurring tasks and write their
 * results back through putBoolean or putNumber, so derived points are read the same way as
 * gathered ones. The readers convert between the two kinds and return a fixed fallback for unknown
 * points: -99.0, false or 0 depending on the method.
 */
package com.evravex.ipfcst.dataexchange.container;

import com.alibaba.fastjson.JSONObject;
import com.evravex.ipfcst.common.data.entity.ProtocolDataType;
import com.evravex.ipfcst.common.data.entity.ProtocolGatherDataPoint;
import com.evravex.ipfcst.dataexchange.dataprocesser.datagainerhandler.NumOrBool;
import com.evravex.ipfcst.dataexchange.dataprocesser.datagainerhandler.iml.PointDataCalculator;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 协议数据容器
 * 用于存储设备的原始数据，这里所有设备的数据都存储在同一个容器中，所以不同设备直接的点位id不能重复，必须保证唯一性
 */
public class ProtocolDataContainer {
    private static final Logger log = LoggerFactory.getLogger(ProtocolDataContainer.class);
    //数据过滤
    private final DataFiltering dataFiltering = new DataFiltering();
    //数据修改触发
    private final ModifyTriggering modifyTriggering = new ModifyTriggering();
    //yc、yx、isValid 分别存储遥测数据、遥信数据和通讯有效状态
    private Map<Integer, BigDecimal> yc = new ConcurrentHashMap<>();
    private Map<Integer, Boolean> yx = new ConcurrentHashMap<>();
    private Map<Integer, Boolean> isValid = new ConcurrentHashMap<>();
    private Map<Integer, PointDataCalculator> calculators = new ConcurrentHashMap<>();
    /**
     * Point id to the Callable returned by addRecurringTask, kept so a point's calculation task
     * can be cancelled later.
     */
    private Map<Integer, Callable> calculatorTasks = new ConcurrentHashMap<>();


    private ProtocolDataContainer() {

    }

    public final static ProtocolDataContainer getInstance() {

        // The holder class is initialised once on first access, which gives a lazily built, single
        // instance.
        return LazyHolder.INSTANCE;
    }

    private static class LazyHolder {
        private static final ProtocolDataContainer INSTANCE = new ProtocolDataContainer();
    }

    /**
     * 向一个数据池中存入一条数据
     * 在该方法中会首先对数据进行过滤，然后再存入数据池中
     * 存入数据池之后，会调用触发器的触发逻辑
     *
     * @param point 点位id
     * @param value 值
     */
    public void putNumber(Integer point, BigDecimal value) {
        // If filtering throws, the assignment never happens and the unfiltered value is stored.
        // The outer catch covers yc.put, which throws NullPointerException when the point or the
        // value (for example a filter result of null) is null.
        try {
            try {
                //数据过滤
                value = this.dataFiltering.filter(point, value);
            } catch (Exception e) {
                log.error("数据存入时数据过滤器处理逻辑出错");
            }
            // The value is stored before triggering, so a handler that reads the pool sees this
            // value unless a later write has replaced it.
            yc.put(point, value);
            try {
                //数据修改触发
                this.modifyTriggering.trigger(point, value);
            } catch (Exception e) {
                log.error("数据发生变化时，触发器触发逻辑出错");
            }
        } catch (Exception e) {
            log.error("向数据池置数时发生异常", e);
        }


    }

    /**
     * 向一个数据池中存入一条数据
     *
     * @param point 点位id
     * @param value 值
     */
    public void putBoolean(Integer point, Boolean value) {
        // Boolean values bypass filters and modify triggers, which act only on numeric writes.
        yx.put(point, value);
    }

    /**
     * 向一个通讯有效容器中存入一条数据
     *
     * @param point 点位id
     * @param value 值
     */
    public void setAvailable(Integer point, Boolean value) {
        isValid.put(point, value);
    }

    /**
     * 从一个数据池中取出一条数据
     * 这个应该是暴露给公式调用者的方法
     *
     * @param point 点位id
     * @return value
     */

    public BigDecimal getNumber(Integer point) {
        // Booleans come back as 1.0 or 0.0, and an unknown point gives -99.0, which cannot be told
        // apart from a stored -99.0.
        if (isYcContains(point)) {
            return yc.get(point);
        } else if (isYxContains(point)) {
            return (yx.get(point) ? BigDecimal.valueOf(1.0) : BigDecimal.valueOf(0.0));
        }
        return BigDecimal.valueOf(-99.0);
    }

    /**
     * 从一个数据池中取出一条数据
     *
     * @param point 点位id
     * @return value
     */
    public Boolean getBoolean(Integer point) {
        // A numeric point counts as true only when it is strictly above zero: 0.5 gives true,
        // while 0 and -1 give false. An unknown point gives false.
        if (isYxContains(point))
            return yx.get(point);
        else if (isYcContains(point))
            return yc.get(point).compareTo(BigDecimal.ZERO) > 0;
        return false;
    }

    /**
     * 从一个数据池中取出一条数据，根据map中是否包含该点位，直接返回boolean还是bigdecimal
     *
     * @param point 点位id
     * @return value
     */
    public Object getData(Integer point) {
        // Returns the stored object unconverted, so the caller gets either a BigDecimal or a
        // Boolean. An unknown point gives 0, unlike getNumber's -99.0.
        if (isYcContains(point))
            return yc.get(point);
        else if (isYxContains(point))
            return yx.get(point);
        return BigDecimal.valueOf(0);
    }


    /**
     * 从一个数据池中取出一条通讯有效数据
     *
     * @param point 点位id
     * @return value
     */
    public Boolean getAvailable(Integer point) {
        // Returns null for a point that has never been set with setAvailable.
        return isValid.get(point);
    }

    /**
     * 从一个数据池中判断该点位是否为YX点位
     *
     * @param point 点位id
     * @return value
     */
    public Boolean isYxContains(Integer point) {
        return yx.containsKey(point);
    }

    /**
     * 从一个数据池中判断该点位是否为YC点位
     *
     * @param point 点位id
     * @return value
     */
    public Boolean isYcContains(Integer point) {
        return yc.containsKey(point);
    }

    /**
     * 向有计算方式的数据池中添加一个计算器
     *
     * @param point      点位id
     * @param calculator 计算器
     */
    public PointDataCalculator addCalculator(Integer point, PointDataCalculator calculator) {
        //移除任务
        removeCalculatorTask(point);
        //添加计算器
        calculators.put(point, calculator);
        //添加任务
        calculatorTasks.put(point, RecurringTaskContainer.getInstance().addRecurringTask(5, "计算器计算任务", () -> {
            // Runs at the interval 5 given to RecurringTaskContainer. Before scheduling, any
            // earlier task for this point was passed to removeTask and dropped from
            // calculatorTasks, so adding a calculator again for the same point leaves a single
            // task.
            Object obj = null;
            try {
                obj = calculator.calculate();
                if (obj != null) {
                    // A Boolean result goes to yx; any other result is converted through toString,
                    // so an Integer 3 becomes BigDecimal 3 and passes through filtering and
                    // triggering. A result whose text is not numeric, such as "NaN", throws
                    // NumberFormatException, which the catch below logs.
                    if (obj instanceof Boolean)
                        putBoolean(point, (Boolean) obj);
                    else
                        putNumber(point, new BigDecimal(obj.toString()));
                } else {
                    log.warn("计算公式{}结果值为空", calculator.getFormula());
                }
            } catch (Exception e) {
                log.error("数据计算器池计算异常", e);
            }
            // The raw result is returned, or null when calculate returned null or threw.
            return obj;
        }));
        return calculator;
    }

    /**
     * 移除一个计算器任务
     *
     * @param point 点位
     */

    public void removeCalculatorTask(Integer point) {
        // Does nothing for a point that has no scheduled task.
        if (calculatorTasks.containsKey(point)) {
            RecurringTaskContainer.getInstance().removeTask(calculatorTasks.get(point));
            calculatorTasks.remove(point);
        }
    }

    /**
     * 移除容器中所有的计算器任务
     */

    public void removeAllCalculatorTask() {
        // Cancels every scheduled task; the calculators map keeps its entries.
        calculatorTasks.forEach((k, v) -> {
            RecurringTaskContainer.getInstance().removeTask(v);
        });
        calculatorTasks.clear();
    }

    /**
     * 根据采集点位的公式和倍率添加计算器，A类型点位按开关量计算，其余按数值计算
     *
     * @param protocolGatherDataPoint 采集设备点位实体对象
     */
    public PointDataCalculator addCalculator(ProtocolGatherDataPoint protocolGatherDataPoint) {
        // Points of type A are computed as booleans and all other types as numbers; the point id
        // becomes the pool key for the result.
        if (ProtocolDataType.A.equals(protocolGatherDataPoint.getProtocolPointType())) {
            return addCalculator(protocolGatherDataPoint.getId(), new PointDataCalculator(NumOrBool.BOOL, protocolGatherDataPoint.getGenerationRegulation(), protocolGatherDataPoint.getMagnification()));
        } else {
            return addCalculator(protocolGatherDataPoint.getId(), new PointDataCalculator(NumOrBool.NUM, protocolGatherDataPoint.getGenerationRegulation(), protocolGatherDataPoint.getMagnification()));
        }
    }


    @Override
    public String toString() {
        // Only yx and yc are serialised; the validity flags are left out.
        JSONObject object = new JSONObject();
        object.put("yx", yx);
        object.put("yc", yc);
        return object.toJSONString();

    }

    /**
     * 取出数据池中的数据展示到页面上
     */
    public Map realTimeData() {
        // yx entries are written first and yc entries second, so a point present in both ends up
        // with the formatted numeric string. The result is a raw HashMap with no fixed key order.
        Map map = new HashMap();
        Iterator<Integer> iterAdd = yx.keySet().iterator();
        while (iterAdd.hasNext()) {
            Integer key = iterAdd.next();
            Boolean value = yx.get(key);
            map.put(key, value);
        }
        Iterator<Integer> iteration = yc.keySet().iterator();
        while (iteration.hasNext()) {
            Integer key = iteration.next();
            //实例化格式化对象，保留2位小数
            DecimalFormat df = new DecimalFormat("0.00");
            // Numbers become strings with exactly two decimals, for example 3.14159 becomes "3.14"
            // and 5 becomes "5.00".
            String  value = df.format(yc.get(key));
            map.put(key, value);
        }
        return   map;
    }

    /**
     * 格式化输出数据池
     */
    public String toStringFormatted() {
        StringBuffer stringBuffer = new StringBuffer();
        String splitLine = "\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014|\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014|\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\n";
        stringBuffer.append(splitLine);
        stringBuffer.append("  key  |    value    |  key  |    value    |  key  |    value    |" + "\n");
        stringBuffer.append(splitLine);

        // The cell counter keeps running from the yx loop into the yc loop, so numeric cells
        // continue the same row. Every third cell ends a row with a newline and a separator: for 4
        // yx cells and 2 yc cells, rows break after cells 3 and 6. When the total is not a
        // multiple of 3, the last row has no trailing newline.
        int i = 0;
        // Copying the keys into a TreeSet lists them in ascending id order and iterates over a
        // snapshot rather than the live map.
        Iterator<Integer> it = new TreeSet<>(yx.keySet()).iterator();
        while (it.hasNext()) {
            Integer position = it.next();
            stringBuffer.append(StringUtils.center(position + "", 7));
            stringBuffer.append("|");
            stringBuffer.append(StringUtils.center(yx.get(position) + "", 13));
            stringBuffer.append("|");
            i++;
            if (i % 3 == 0) {
                stringBuffer.append("\n");
                stringBuffer.append(splitLine);
            }
        }
        it = new TreeSet<>(yc.keySet()).iterator();

        while (it.hasNext()) {
            Integer position = it.next();
            stringBuffer.append(StringUtils.center(position + "", 7));
            stringBuffer.append("|");
            // The value text is cut to 11 characters before it is centred in the 13-wide column,
            // so "123.456789012" prints as "123.4567890".
            stringBuffer.append(StringUtils.center((StringUtils.substring(yc.get(position) + "", 0, 11)), 13));
            stringBuffer.append("|");
            i++;
            if (i % 3 == 0) {
                stringBuffer.append("\n");
                stringBuffer.append(splitLine);
            }
        }


        return stringBuffer.toString();
    }

    /**
     * 数据过滤
     */
    public DataFiltering getDataFiltering() {
        return dataFiltering;
    }

    /**
     * 数据修改触发
     */
    public ModifyTriggering getModifyTriggering() {
        return modifyTriggering;
    }

    /**
     * 数据过滤器
     * 对进入数据池的数据按点位使用过滤原则接口 Filter 进行处理，数据池中存储的是过滤后的数据
     */
    public class DataFiltering {
        /**
         * Holds one filter per point; adding a filter for a point that already has one replaces
         * the old one.
         */
        private Map<Integer, Filter> filters = new HashMap<>();


        public void addFilter(Integer point, Filter filter) {
            filters.put(point, filter);
        }

        /**
         * 过滤
         *
         * @param k 点位
         * @param v 值
         * @return 过滤后的值
         */
        public BigDecimal filter(Integer k, BigDecimal v) {
            // A point without a filter keeps its value unchanged.
            if (filters.containsKey(k)) {
                return filters.get(k).filteringRules(v);
            }
            return v;
        }
    }

    /**
     * 过滤原则接口
     */
    public interface Filter {
        /**
         * The returned value is what gets stored; returning null makes the store fail, and
         * putNumber logs the error.
         */
        BigDecimal filteringRules(BigDecimal v);

    }

    /**
     * Runs handlers registered per point after a numeric value has been stored; at most one
     * handler per point, and a later addTrigger replaces an earlier one.
     */
    public class ModifyTriggering {
        //修改触发器
        private final Map<Integer, ModifyTrigger> modifyTriggers = new HashMap<>();

        /**
         * 添加修改触发
         *
         * @param k       点位
         * @param trigger 触发器
         */
        public void addTrigger(Integer k, ModifyTrigger trigger) {
            modifyTriggers.put(k, trigger);
        }

        /**
         * 触发
         *
         * @param k 点位
         * @param v 数据
         */
        public void trigger(Integer k, BigDecimal v) {
            if (modifyTriggers.containsKey(k)) {
                // Each trigger gets its own single-thread executor, so putNumber does not wait for
                // the handler. Handlers for successive values of one point may overlap or finish
                // out of order. Calling shutdown lets the submitted task finish and then lets the
                // thread end.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.submit(() -> {
                    try {
                        // The handler is looked up when the task runs, and its exceptions are
                        // logged on the worker thread, so they never reach putNumber's catch
                        // blocks.
                        modifyTriggers.get(k).triggerHandler(v);
                    } catch (Exception e) {
                        log.error("数据修改触发器执行触发任务时发生异常", e);
                    }
                });
                executor.shutdown();
            }
        }
    }

    /**
     * 修改原则接口
     */
    public interface ModifyTrigger {
        /**
         * 触发逻辑方法，触发原则，需要自己定义，以及自己实现
         *
         * @param v 值
         */
        void triggerHandler(BigDecimal v);
    }
}
