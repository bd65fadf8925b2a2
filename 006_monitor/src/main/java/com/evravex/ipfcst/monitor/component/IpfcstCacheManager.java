/*
 * Holds the monitor's in-memory history in five newest-first lists (tasks, commands, SQL, requests
 * and files), plus one shared token string, all inside a single Spring bean. Each push method
 * drops the oldest entry once its list holds 100 items and then inserts the new item at the head,
 * so no list grows past 100. The getters return the live lists, so controllers that read, change
 * or clear them work on the same state that the push methods fill.
 */
package com.evravex.ipfcst.monitor.component;

import com.evravex.ipfcst.monitor.entity.ControlCmdHistory;
import com.evravex.ipfcst.monitor.entity.ControlFileHistory;
import com.evravex.ipfcst.monitor.entity.ControlRequestHistory;
import com.evravex.ipfcst.monitor.entity.ControlSqlHistory;
import com.evravex.ipfcst.monitor.vo.TaskDetailVO;

import java.util.LinkedList;

import javax.annotation.PostConstruct;

import org.springframework.stereotype.Component;

@Component
public class IpfcstCacheManager {

    private LinkedList<TaskDetailVO> taskList;

    private LinkedList<ControlCmdHistory> cmdList;

    private LinkedList<ControlSqlHistory> sqlList;

    private LinkedList<ControlRequestHistory> requestList;

    private LinkedList<ControlFileHistory> fileList;

    /**
     * Only one token is shared by all callers; null means no token has been issued yet.
     */
    private String token;

    /**
     * Runs once after construction; every push and get method depends on these lists already
     * existing.
     */
    @PostConstruct()
    public void init() {
        taskList = new LinkedList<>();
        cmdList = new LinkedList<>();
        sqlList = new LinkedList<>();
        requestList = new LinkedList<>();
        fileList = new LinkedList<>();
    }

    public void pushTask(TaskDetailVO taskDetailVO) {
        // A size above 99 means the list is full at 100: the oldest entry at the tail is removed
        // first, then the new entry goes to the head, so the size stays at 100.
        if (taskList.size() > 99) {
            taskList.removeLast();
        }
        taskList.addFirst(taskDetailVO);
    }

    public void pushCmd(ControlCmdHistory controlCmdHistory) {
        if (cmdList.size() > 99) {
            cmdList.removeLast();
        }
        cmdList.addFirst(controlCmdHistory);
    }

    public void pushSql(ControlSqlHistory controlSqlHistory) {
        if (sqlList.size() > 99) {
            sqlList.removeLast();
        }
        sqlList.addFirst(controlSqlHistory);
    }

    public void pushRequest(ControlRequestHistory controlRequestHistory) {
        if (requestList.size() > 99) {
            requestList.removeLast();
        }
        requestList.addFirst(controlRequestHistory);
    }

    public void pushFile(ControlFileHistory controlFileHistory) {
        if (fileList.size() > 99) {
            fileList.removeLast();
        }
        fileList.addFirst(controlFileHistory);
    }

    public LinkedList<TaskDetailVO> getTaskList() {
        return taskList;
    }

    public LinkedList<ControlCmdHistory> getCmdList() {
        return cmdList;
    }

    public LinkedList<ControlSqlHistory> getSqlList() {
        return sqlList;
    }

    public LinkedList<ControlRequestHistory> getRequestList() {
        return requestList;
    }

    public LinkedList<ControlFileHistory> getFileList() {
        return fileList;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
