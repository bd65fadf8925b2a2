-- 省份 E41（风电场）的定时任务：每个上报文件类型一个生成任务，由 GET /initJobClasses/initJob 载入 T_QUARTZ。
-- C_ID 取表内最大 id + 1；同一执行类的任务已存在时跳过该行。
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E1[短期]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE1Job', '0 30 7 * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE1Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E2[超短期]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE2Job', '4 0/15 * * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE2Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E4[24NWP]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE4Job', '8 30 7 * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE4Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E5[72NWP]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE5Job', '12 30 7 * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE5Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E7[测风塔]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE7Job', '16 0/5 * * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE7Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E9[风机信息]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE9Job', '20 30 7 * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE9Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E12[昨日开机容量]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE12Job', '24 30 7 * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE12Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E239[河南地调短期]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE239Job', '28 30 7 * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE239Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E240[河南地调超短期]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE240Job', '32 0/15 * * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE240Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E241[河南地调24nwp]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE241Job', '36 30 7 * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE241Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E242[河南地调72nwp]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE242Job', '40 30 7 * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE242Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E243[河南地调测风塔]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE243Job', '44 0/5 * * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE243Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E244[河南地调风机]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE244Job', '48 30 7 * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE244Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E245[河南地调昨日开机容量]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE245Job', '52 30 7 * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE245Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '准确率合格率计算', '数据计算', 'com.evravex.ipfcst.calculate.job.AccuracyPassRateCalculateJob', '56 0/15 * * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.calculate.job.AccuracyPassRateCalculateJob');
