-- 省份 E53（风电场）的定时任务：每个上报文件类型一个生成任务，由 GET /initJobClasses/initJob 载入 T_QUARTZ。
-- C_ID 取表内最大 id + 1；同一执行类的任务已存在时跳过该行。
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E1[短期]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE1Job', '0 30 7 * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE1Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E2[超短期]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE2Job', '4 0/15 * * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE2Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E5[72NWP]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE5Job', '8 30 7 * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE5Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E248[云南升压站信息]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE248Job', '12 0/15 * * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE248Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E249[云南AGC-AVC信息]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE249Job', '16 0/15 * * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE249Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E250[云南风电场总体信息]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE250Job', '20 0/15 * * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE250Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E252[云南风/光统计信息]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE252Job', '24 0/15 * * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE252Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E254[云南08短期预测]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE254Job', '28 30 7 * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE254Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E255[云南超短期预测]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE255Job', '32 0/15 * * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE255Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E256[云南风力发电机组信息]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE256Job', '36 0/15 * * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE256Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E257[云南箱变/方阵信息]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE257Job', '40 0/15 * * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE257Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E258[云南10短期预测]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE258Job', '44 30 7 * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE258Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E259[云南14短期预测]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE259Job', '48 30 7 * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE259Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E260[云南15短期预测]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE260Job', '52 30 7 * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE260Job');
