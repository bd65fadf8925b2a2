/*
 * Sets up Spring's STOMP-over-WebSocket messaging: clients connect through one SockJS endpoint,
 * and an in-memory simple broker relays messages for destinations under /tunnel or /data to their
 * subscribers.
 */
package com.evravex.ipfcst.dataexchange.websocket;

import org.springframework.context.annotation.Configuration;
import org.springframework.messaging.simp.config.MessageBrokerRegistry;
import org.springframework.web.socket.config.annotation.EnableWebSocketMessageBroker;
import org.springframework.web.socket.config.annotation.StompEndpointRegistry;
import org.springframework.web.socket.config.annotation.WebSocketMessageBrokerConfigurer;

@Configuration
//该注解用于开启使用STOMP协议来传输基于代理的消息，此时控制器开始支持@MessageMapping，就像使用@requestMapping一样
@EnableWebSocketMessageBroker
public class DataExchangeWebSocketConfig implements WebSocketMessageBrokerConfigurer {

    @Override
    public void configureMessageBroker(MessageBrokerRegistry config) {
        //客户端订阅(subscribe) /tunnel 或 /data 地址就可以收到推送消息
        config.enableSimpleBroker("/tunnel","/data");
    }

    /**
     * The endpoint accepts connections from any origin, and withSockJS lets clients that lack
     * native WebSocket support fall back to SockJS transports.
     */
    @Override
    public void registerStompEndpoints(StompEndpointRegistry registry) {
        // "/pushSocket" 端点 websocket连接时使用
        registry.addEndpoint("/pushSocket").setAllowedOrigins("*").withSockJS();
    }

}
