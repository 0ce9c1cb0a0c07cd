// Stand-in for the Tencent cloud upload SDK's ITask: an upload task and its end states.
package com.tencent.upload.task;

public interface ITask {
    enum TaskState {
        SUCCEED,
        FAILED
    }
}
