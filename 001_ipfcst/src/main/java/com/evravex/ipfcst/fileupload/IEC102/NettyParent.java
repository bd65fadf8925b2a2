package com.evravex.ipfcst.fileupload.IEC102;

/**
 * @PackageName：com.evravex.ipfcst.fileupload.IEC102
 * @ClassName: NettyParent
 * @Description: netty抽象父类，用来启动和结束netty
 */
public abstract class NettyParent {
    /**
     * 启动
     */
    public abstract void start();

    /**
     * 销毁
     */
    public abstract void destroy();
}
