// Stand-in for the Tencent cloud upload SDK's ITask: an upload task and its states.
package com.tencent.upload.task;

public interface ITask {
    enum TaskState {
        FAILED
    }
}
