/*
 * JPA entity holding one upload channel's settings: the owning upload object id, local and remote
 * endpoints, login credentials, the target path, file-name rules, and SFTP/FTP connection modes.
 * Each enum field is stored by constant name (EnumType.STRING), so renaming a constant leaves
 * existing rows unreadable. The field without @Column is still mapped by JPA's default rules.
 * Lombok @Data generates the accessors, and equals/hashCode also include the superclass fields.
 * Ids come from CustomIDGenerator, and ports are kept as strings.
 */
package com.evravex.ipfcst.common.data.entity;

import com.evravex.ipfcst.common.data.abst.AbstractBaseEntity;
import com.evravex.ipfcst.common.data.constant.enums.ChannelStatusEnum;
import com.evravex.ipfcst.common.data.constant.enums.FtpPassiveModeEnum;
import com.evravex.ipfcst.common.data.constant.enums.SftpConnectModeEnum;
import com.evravex.ipfcst.common.data.constant.enums.UploadFileNameLengthEnum;
import com.evravex.ipfcst.common.data.constant.enums.UploadFileSingleByteEnum;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.hibernate.annotations.GenericGenerator;
import org.springframework.core.annotation.Order;

/**
 * 上报通道
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
@Entity
public class UploadFileChannel extends AbstractBaseEntity {

    /**
     * Fixed serialization version number; because it is static, JPA maps no column for it.
     */
    private static final long serialVersionUID = 1L;

    /**
     * id
     */
    @Id
    @Order(1)
    @GeneratedValue(strategy = GenerationType.AUTO, generator = "myid")
    @GenericGenerator(name = "myid", strategy = "com.evravex.ipfcst.common.data.entity.id.CustomIDGenerator")
    private Integer id;

    /**
     * 上报对象id
     */
    @Column
    private Integer uploadObjectId;

    /**
     * 通道名称
     */
    @Column
    private String channelName;

    /**
     * 通道状态
     */
    @Column
    @Enumerated(EnumType.STRING)
    private ChannelStatusEnum channelStatusEnum;

    /**
     * 本地ip
     */
    @Column
    private String localIp;

    /**
     * 本地端口
     */
    @Column
    private String localPort;

    /**
     * 远程主机ip
     */
    @Column
    private String remoteIp;

    /**
     * 远程主机端口
     */
    @Column
    private String remotePort;

    /**
     * 上报文件名长度
     */
    @Column
    @Enumerated(EnumType.STRING)
    private UploadFileNameLengthEnum uploadFileNameLengthEnum;

    /**
     * 上报文件名字符数
     */
    @Column
    @Enumerated(EnumType.STRING)
    private UploadFileSingleByteEnum uploadFileSingleByteEnum;

    /**
     * 上报用户名
     */
    @Column
    private String uploadUserName;

    /**
     * 上报密码
     */
    @Column
    private String uploadPassword;

    /**
     * 文件上报路径
     */
    @Column
    private String pathService;

    /**
     * sftp协议登录方式
     */
    @Enumerated(EnumType.STRING)
    private SftpConnectModeEnum sftpConnectModeEnum;

    /**
     * 密钥文件路径
     */
    @Column
    private String keyFilePath;

    /**
     * 通道通信秘钥
     */
    @Column
    private String passPhrase;

    /**
     * 通道备注
     */
    @Column
    private String channelRemarks;

    /**
     * FTP通道通信模式
     */
    @Column
    @Enumerated(EnumType.STRING)
    private FtpPassiveModeEnum ftpPassiveModeEnum;

    /**
     * Station identifier stored as a plain string column with no uniqueness constraint, so several
     * channels may share one station.
     */
    @Column
    private String stationCode;

}
