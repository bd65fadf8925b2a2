/*
 * Serves the task cache under /task. It can list the cache wrapped in R, update the status of
 * cached entries in place, or clear the cache. A separate stateless endpoint passes a posted
 * task's result and the number 800 to GzipUtil.zipList and returns that output wrapped in R.
 */
package com.evravex.ipfcst.monitor.controller;

import com.evravex.ipfcst.common.core.util.R;
import com.evravex.ipfcst.monitor.component.IpfcstCacheManager;
import com.evravex.ipfcst.monitor.util.GzipUtil;
import com.evravex.ipfcst.monitor.vo.TaskDetailVO;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

import javax.validation.Valid;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/task")
public class TaskController {

    private final IpfcstCacheManager ipfcstCacheManager;

    @GetMapping("/list")
    public R getTaskList() {
        return R.ok(ipfcstCacheManager.getTaskList());
    }

    @PostMapping("/qrcode")
    public R generateQRCode(@Valid @RequestBody TaskDetailVO taskDetailVO) throws IOException {
        return R.ok(GzipUtil.zipList(taskDetailVO.getResult(), 800));
    }

    @PutMapping
    public R updateTask(@Valid @RequestBody TaskDetailVO taskDetailVO) {
        LinkedList<TaskDetailVO> taskList = ipfcstCacheManager.getTaskList();
        // Walks from oldest to newest and gives the new status to every entry whose id and task
        // type both match, not only the first one; if nothing matches, nothing is added.
        Iterator<TaskDetailVO> iterator = taskList.descendingIterator();
        while (iterator.hasNext()) {
            TaskDetailVO cachedTaskDetailVO = iterator.next();
            if (cachedTaskDetailVO.getId().equals(taskDetailVO.getId()) && cachedTaskDetailVO.getTaskType().equals(taskDetailVO.getTaskType())) {
                cachedTaskDetailVO.setStatus(taskDetailVO.getStatus());
            }
        }
        return R.ok();
    }

    @DeleteMapping("/clearTaskList")
    public R clearTaskList() {
        // Clears the shared list itself, so every later list call sees it empty until pushTask
        // adds entries again.
        ipfcstCacheManager.getTaskList().clear();
        return R.ok();
    }

    public TaskController(IpfcstCacheManager ipfcstCacheManager) {
        this.ipfcstCacheManager = ipfcstCacheManager;
    }
}
