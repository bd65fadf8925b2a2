-- 省份 E15（风电场）的定时任务：每个上报文件类型一个生成任务，由 GET /initJobClasses/initJob 载入 T_QUARTZ。
-- C_ID 取表内最大 id + 1；同一执行类的任务已存在时跳过该行。
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E1[短期]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE1Job', '0 30 7 * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE1Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E2[超短期]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE2Job', '4 0/15 * * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE2Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E7[测风塔]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE7Job', '8 0/5 * * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE7Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E21[短期_集控]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE21Job', '12 30 7 * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE21Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E22[超短期_集控]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE22Job', '16 0/15 * * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE22Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E23[测风塔_集控]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE23Job', '20 0/5 * * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE23Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E114[蒙东南瑞集控测风塔]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE114Job', '24 0/5 * * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE114Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E115[龙源南瑞集控测风塔]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE115Job', '28 0/5 * * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE115Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E145[内蒙古新上午短期]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE145Job', '32 30 7 * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE145Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E146[内蒙古新下午短期]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE146Job', '36 30 13 * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE146Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E147[内蒙古新超短期]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE147Job', '40 0/15 * * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE147Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E144[日内预测短期]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE144Job', '44 30 7 * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE144Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '准确率合格率计算', '数据计算', 'com.evravex.ipfcst.calculate.job.AccuracyPassRateCalculateJob', '48 0/15 * * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.calculate.job.AccuracyPassRateCalculateJob');
