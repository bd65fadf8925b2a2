-- 省份 E37（光伏电站）的定时任务：每个上报文件类型一个生成任务，由 GET /initJobClasses/initJob 载入 T_QUARTZ。
-- C_ID 取表内最大 id + 1；同一执行类的任务已存在时跳过该行。
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E1[短期]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE1Job', '0 30 7 * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE1Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E2[超短期]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE2Job', '3 0/15 * * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE2Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E4[24NWP]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE4Job', '6 30 7 * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE4Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E5[72NWP]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE5Job', '9 30 7 * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE5Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E11[检修计划]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE11Job', '12 30 7 * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE11Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E12[昨日开机容量]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE12Job', '15 30 7 * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE12Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E15[日前预测]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE15Job', '18 30 7 * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE15Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E16[日前预测14]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE16Job', '21 30 13 * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE16Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E17[短期168]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE17Job', '24 30 7 * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE17Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E18[限电计划]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE18Job', '27 30 7 * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE18Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E19[弃电计划]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE19Job', '30 30 7 * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE19Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E131[山东新上午短期]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE131Job', '33 30 7 * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE131Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E132[山东新下午短期]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE132Job', '36 30 13 * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE132Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E133[山东新超短期]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE133Job', '39 0/15 * * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE133Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E134[山东新气象站]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE134Job', '42 0/5 * * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE134Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E136[山东新逆变器]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE136Job', '45 0/5 * * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE136Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E138[山东新理论功率]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE138Job', '48 0/5 * * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE138Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E139[山东新逆变器信息]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE139Job', '51 30 7 * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE139Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '准确率合格率计算', '数据计算', 'com.evravex.ipfcst.calculate.job.AccuracyPassRateCalculateJob', '54 0/15 * * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.calculate.job.AccuracyPassRateCalculateJob');
