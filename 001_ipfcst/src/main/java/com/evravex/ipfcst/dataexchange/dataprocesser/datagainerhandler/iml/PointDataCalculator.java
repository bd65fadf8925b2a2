/*
 * Computes a forwarded point's value from an Aviator formula whose variables name container points
 * as P_<id>_P. The parameter map is parsed from the formula by regex, and the expression is
 * compiled; both happen on first use and are then reused. Each call reads the current container
 * value for every parameter and evaluates the expression. getData then converts common numeric
 * results to BigDecimal.
 */
package com.evravex.ipfcst.dataexchange.dataprocesser.datagainerhandler.iml;

import com.alibaba.fastjson.JSON;
import com.googlecode.aviator.AviatorEvaluator;
import com.googlecode.aviator.Expression;
import com.googlecode.aviator.Options;
import com.googlecode.aviator.exception.ExpressionSyntaxErrorException;
import com.evravex.ipfcst.dataexchange.container.ProtocolDataContainer;
import com.evravex.ipfcst.dataexchange.dataprocesser.datagainerhandler.BaseDataGainer;
import com.evravex.ipfcst.dataexchange.dataprocesser.datagainerhandler.NumOrBool;
import com.evravex.ipfcst.dataexchange.exception.DataExchangeException;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PointDataCalculator<V> extends BaseDataGainer<V> {

    private static final Logger log = LoggerFactory.getLogger(PointDataCalculator.class);

    /**
     * Lazily captures the text between "P_" and the next "_P"; in "P_4002_P*2" it captures 4002.
     */
    private static final Pattern expr = Pattern.compile("(?<=P_).*?(?=_P)");

    static {
        //将公式中的浮点数统一解析为BigDecimal类型
        AviatorEvaluator.setOption(Options.ALWAYS_PARSE_FLOATING_POINT_NUMBER_INTO_DECIMAL,true);
    }

    private String formula;

    /**
     * Singleton container read once per parameter on every calculation.
     */
    private ProtocolDataContainer protocolDataContainer=ProtocolDataContainer.getInstance();
    /**
     * 经过引擎编译的计算公式
     */
    Expression compiledExp;

    /**
     * 需要代入运算的参数，[“P_xx_P”:4002]
     */
    private Map<String, Integer> calculatingParameters;

    public PointDataCalculator(NumOrBool expectedType,String formula,Double magnification) {
        super(expectedType, magnification);
        this.formula=formula;
    }

    /**
     * 根据容器内的数据调用引擎计算指定点位的数据
     */
    public V calculate() throws DataExchangeException{
        Map<String, Object> values = new HashMap<>();
        for (Map.Entry<String, Integer> e : getCalculatingParameters().entrySet()) {
            // 容器会保留之前的数据，尚未获得数据的点位可能导致空指针或运算错误，在下面计算时捕捉
            values.put(e.getKey(), protocolDataContainer.getData(e.getValue()));
        }
        // Stays 0 when evaluation throws ArithmeticException, which is only logged; the zero is
        // then returned.
        Object v=new Integer(0);
        try {
            v = getOrInitCompiledExp().execute(values);
        }catch (ArithmeticException e){
            log.error("除数为0,计算公式为：{},请检查数据池内是否有该点位是否有数据",formula);
        }
        catch (Exception e){
            // Any other failure is logged with its inputs and rethrown as code 10021. This
            // includes a syntax error that getOrInitCompiledExp raised as code 50001.
            log.error("数据计算{}时发生异常", formula,e);
            log.info(JSON.toJSONString(values));
            throw new DataExchangeException(10021,"计算器计算数据时发生异常,公式为："+formula);
        }
        // A null result is logged with its inputs but still returned to the caller.
        if(v==null){
            log.info(JSON.toJSONString(values));
        }
        return (V) v;
    }

    /**
     * 获取编译后的公式，首次调用时编译
     */
    private Expression getOrInitCompiledExp() throws DataExchangeException {
        // Compiles once. After a syntax error compiledExp stays null, so each later call compiles
        // again and fails again.
        if(compiledExp==null){
            try{
                compiledExp=AviatorEvaluator.compile(formula);
            }catch (ExpressionSyntaxErrorException e){
                log.error("公式解析失败，公式不可用",e);
                throw new DataExchangeException(50001,"公式解析失败，公式不可用");
            }
        }
        return compiledExp;
    }

    /**
     * 用正则表达式从计算公式解析的所需参数
     * <p>String类型为["P_xx_P"],Integer类型为[xx]</p>
     */
    public Map<String, Integer> getCalculatingParameters() {
        // Example: "P_4002_P + P_4003_P" yields {P_4002_P=4002, P_4003_P=4003}. A repeated point
        // collapses to one entry, and a non-numeric capture makes parseInt throw
        // NumberFormatException.
        if (calculatingParameters==null){
            calculatingParameters = new HashMap<>();
            Matcher matcher = expr.matcher(formula);
            while (matcher.find()) {
                String s = matcher.group();
                calculatingParameters.put("P_"+s+"_P", Integer.parseInt(s));
            }
        }
        return calculatingParameters;
    }

    @Override
    public V getData() throws DataExchangeException {
        // Long, Double, Integer and Float results become BigDecimal. Any other result, such as a
        // Boolean from a comparison or null, is returned unchanged.
        Object v = calculate();
        if(v instanceof Long){
            v=BigDecimal.valueOf((long)v);
        }else if(v instanceof Double){
            v=BigDecimal.valueOf((double)v);
        }else if(v instanceof Integer){
            v=BigDecimal.valueOf((int)v);
        }else if(v instanceof Float){
            v=BigDecimal.valueOf((float)v);
        }else if(v instanceof BigDecimal){
            v=(BigDecimal) v;
        }
        return (V)v;
    }

    public String getFormula() {
        return formula;
    }
}
