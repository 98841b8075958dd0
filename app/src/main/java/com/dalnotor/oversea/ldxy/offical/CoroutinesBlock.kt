/*
 * Lets a subclass with a plain invokeSuspend body serve as a launch or async block; the receiving
 * scope is ignored.
 */
package com.dalnotor.oversea.ldxy.offical

import kotlinx.coroutines.CoroutineScope

/**
 * A named coroutine body that can be passed as the block of launch/async.
 */
abstract class CoroutinesBlock<T> : suspend CoroutineScope.() -> T {
    abstract suspend fun invokeSuspend(): T

    override suspend fun invoke(scope: CoroutineScope): T = invokeSuspend()
}
