package com.oblazo.android.commons.models

/**
 * value is a fixed numeric code, 0 to 5 in declaration order.
 */
enum class ExecutorType(val value: Int) {
    EXECUTOR_THREAD(0),
    THREAD(1),
    ASYNC_RUNNABLE(2),
    ASYNC_BACKGROUND(3),
    ASYNC_EXECUTOR(4),
    EXECUTOR_RUNNABLE(5)
}
