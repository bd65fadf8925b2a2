-- 省份 E99（光伏电站）的定时任务：每个上报文件类型一个生成任务，由 GET /initJobClasses/initJob 载入 T_QUARTZ。
-- C_ID 取表内最大 id + 1；同一执行类的任务已存在时跳过该行。
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E17[短期168]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE17Job', '0 30 7 * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE17Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E2[超短期]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE2Job', '5 0/15 * * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE2Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E202[中短期功率预测]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE202Job', '10 30 7 * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE202Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E203[华北新可用超短期]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE203Job', '15 0/15 * * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE203Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E204[华北新上午可用短期]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE204Job', '20 30 7 * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE204Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '生成上报文件E205[华北新下午可用短期]', '文件上报', 'com.evravex.ipfcst.fileupload.job.UploadFileE205Job', '25 30 13 * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.fileupload.job.UploadFileE205Job');
INSERT INTO T_QUARTZ (C_ID, C_JOB_NAME, C_JOB_TYPE, C_EXECUTE_CLASS, C_CRON_EXPRESSION, C_START_TIME, C_JOB_STATE)
SELECT (SELECT COALESCE(MAX(C_ID), 0) + 1 FROM T_QUARTZ), '准确率合格率计算', '数据计算', 'com.evravex.ipfcst.calculate.job.AccuracyPassRateCalculateJob', '30 0/15 * * * ?', 1577808000000, '正常' FROM DUAL
WHERE NOT EXISTS (SELECT 1 FROM T_QUARTZ WHERE C_EXECUTE_CLASS = 'com.evravex.ipfcst.calculate.job.AccuracyPassRateCalculateJob');
