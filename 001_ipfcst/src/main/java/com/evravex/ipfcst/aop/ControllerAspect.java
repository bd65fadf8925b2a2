/*
 * Wraps every method carrying SaveValidate: it logs the call and its arguments, then loads the
 * station record through ElectricFieldService. When that record's status enum has code 2, it
 * writes an error to the current servlet response, skips the method and returns null. Any other
 * status, a missing record, or an exception during the lookup lets the original method run through
 * proceed().
 */
package com.evravex.ipfcst.aop;

import com.evravex.ipfcst.common.core.util.SpringContextHolder;
import com.evravex.ipfcst.common.data.constant.enums.ElectricFieldStatrsEnum;
import com.evravex.ipfcst.common.data.entity.ElectricField;
import com.evravex.ipfcst.console.service.ElectricFieldService;

import java.lang.reflect.Method;
import java.util.Arrays;

import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 拦截带SaveValidate注解的请求<br>
 * 场站状态为运维中时拒绝请求, 其余状态放行<br>
 */
@Aspect
@Component
public class ControllerAspect {

    private static final Logger log = LoggerFactory.getLogger(ControllerAspect.class);

    /**
     * Matches only executions of methods that carry the SaveValidate annotation themselves; the
     * body is empty because this method only names the pointcut for around().
     */
    @Pointcut("@annotation(com.evravex.ipfcst.aop.SaveValidate)")
    public void aroundPoinCut() {
    }

    @Around("aroundPoinCut()")
    public Object around(ProceedingJoinPoint proceedingJoinPoint) throws Throwable {

        log.info("----------------------------------进入SaveValidate拦截器-----------------------------------------------");
        MethodSignature signature = (MethodSignature) proceedingJoinPoint.getSignature();
        Method method = signature.getMethod(); //获取被拦截的方法
        // Not null here, since the pointcut selects only methods holding this annotation; its desc
        // is used only in the log line below.
        SaveValidate saveValidate = method.getAnnotation(SaveValidate.class); //获取被拦截方法上的注解

        // 获取response
        RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
        // Needs a servlet request bound to the current thread; this line sits outside the try, so
        // a failure here propagates instead of letting the call through.
        HttpServletResponse response = ((ServletRequestAttributes) requestAttributes).getResponse();

        log.info("方法描述 " + saveValidate.desc());
        log.info("请求方法: {}.{}",
                proceedingJoinPoint.getSignature().getDeclaringTypeName(),
                proceedingJoinPoint.getSignature().getName());

        // 请求入参
        log.info("请求入参: {}: ", Arrays.toString(proceedingJoinPoint.getArgs()));

        try {
            // The service is looked up from the application context on each call rather than
            // injected into the aspect.
            ElectricFieldService electricFieldService = SpringContextHolder.getBean(ElectricFieldService.class);
            ElectricField electricField = electricFieldService.get();
            if (null != electricField) {
                ElectricFieldStatrsEnum electricFieldStatrsEnum = electricField.getStationStatusEnum();
                // Code 2 is the only status refused; a null status enum would throw here and land
                // in the catch, which lets the call proceed.
                if (electricFieldStatrsEnum.getCode() == 2) {
                    log.info("----------------------------------场站状态为运维中，不通过-----------------------------------------------");
                    // The message goes out through the response's error mechanism with status 200,
                    // and the target method is never invoked.
                    response.sendError(200, "场站状态为运维中，不允许修改任何信息，有需要请联系运维人员推送。");
                    // Callers of the advised method receive null instead of its real return value.
                    return null;
                } else {
                    log.info("----------------------------------场站状态为未运维，通过-----------------------------------------------");
                }

            } else {
                log.info("----------------------------------场站不存在，通过-----------------------------------------------");
            }
        } catch (Exception e) {
            // Exceptions are only logged, so execution falls through to proceed() below.
            log.error("拦截器异常", e);
        }

        // Reached in every case except status 2; returns whatever the target method returns and
        // rethrows whatever it throws.
        return proceedingJoinPoint.proceed();
    }
}
