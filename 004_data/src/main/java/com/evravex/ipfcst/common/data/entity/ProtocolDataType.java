package com.evravex.ipfcst.common.data.entity;

import wei.yigulu.modbus.domain.datatype.ModbusDataTypeEnum;

/**
 * 协议数据的类型 存储类型 占用字节
 *
 */
public enum ProtocolDataType {
    /**
     * 原始数据
     */
    A(0, "A", 2, "开关量", ModbusDataTypeEnum.A16),
    /**
     * 无符号整型+AB	仅正数	 0到65535
     */
    P_AB(1, "+AB", 2, "无符号整型仅正数 0到65535", ModbusDataTypeEnum.P_AB),
    /**
     * int型	±AB	有符号整型	可正负	-32768到32765
     */
    PM_AB(2, "±AB", 2, "有符号整型可正负 -32768到32765", ModbusDataTypeEnum.PM_AB),
    /**
     * 高低位转换整型+BA	仅正数	0到65535			（发送的字节倒换位置，高位的是发过来的低位）
     */
    P_BA(3, "+BA", 2, "无符号高低转换整型仅正数 0到65535", ModbusDataTypeEnum.P_BA),
    /**
     * 同上	±BA	有符号整型	可正负	-32768到32765
     */
    PM_BA(4, "±BA", 2, "有符号高低转换整型可正负 -32768到32765", ModbusDataTypeEnum.PM_BA),
    /**
     * int型+AABB	仅正数	0到4294967295
     */
    P_AABB(5, "+AABB", 4, "无符号四字节整型仅正数 0到4294967295", ModbusDataTypeEnum.P_ABCD),
    /**
     * int型	±AABB	4字节长整型	可正负	-2147483648到2147483647
     */
    PM_AABB(6, "±AABB", 4, "有符号四字节整型可正负 -2147483648到2147483647", ModbusDataTypeEnum.PM_ABCD),
    /**
     * 高低位转换+BBAA	仅正数	0到4294967295			（发送的字节倒换位置，高位的是发过来的低位）
     */
    P_BBAA(7, "+BBAA", 4, "无符号高低转换四字节整型仅正数 0到4294967295", ModbusDataTypeEnum.P_CDAB),
    /**
     * 同上	±BBAA	有符号整型	可正负	-2147483648到2147483647
     */
    PM_BBAA(8, "±BBAA", 4, "有符号高低转换四字节整型可正负 -2147483648到2147483647", ModbusDataTypeEnum.PM_CDAB),
    /**
     * float型	ABCD	4字节短浮点
     */
    ABCD(9, "ABCD", 4, "四字节短浮点", ModbusDataTypeEnum.ABCD),
    /**
     * 高低位转换浮点	CDAB	4字节短浮点			（发送的字节倒换位置，高位的是发过来的低位）
     */
    CDAB(10, "CDAB", 4, "四字节高低位转换浮点", ModbusDataTypeEnum.CDAB),
    /**
     * 交叉转换浮点	DCBA	4字节短浮点			（发送的字节倒换位置，高位的是发过来的低位）
     */
    DCBA(11, "DCBA", 4, "四字节高低位转换反转浮点", ModbusDataTypeEnum.DCBA),
    /**
     * Occupies 0 bytes and maps to the same Modbus type as A.
     */
    YC(12, "YC", 0, "开关量", ModbusDataTypeEnum.A16),

    BADC(13, "BADC", 4, "四字节短浮点", ModbusDataTypeEnum.BADC);

    /**
     * Within the constants, code runs 0 to 13 in declaration order. Points store this type by
     * constant name, so renaming a constant orphans stored rows, while reordering does not.
     */
    private Integer code;

    private String describe;
    /**
     * 普通数据占用的字节数
     */
    private Integer occupiedBytes;

    private String cnDescribe;
    
    private ModbusDataTypeEnum modbusDataType;

    /**
     * occupiedBytes is 2 for single-register types, 4 for two-register types, and 0 for YC.
     */
    ProtocolDataType(Integer code, String describe, Integer occupiedBytes, String cnDescribe, ModbusDataTypeEnum modbusDataType) {
        this.code = code;
        this.describe = describe;
        this.occupiedBytes = occupiedBytes;
        this.cnDescribe = cnDescribe;
        this.modbusDataType = modbusDataType;
    }

    public Integer getCode() {
        return code;
    }

    public String getDescribe() {
        return describe;
    }

    public Integer getOccupiedBytes() {
        return occupiedBytes;
    }

    public String getCnDescribe() {
        return cnDescribe;
    }

	public ModbusDataTypeEnum getModbusDataType() {
		return modbusDataType;
	}
    
    

}
