/*
 * The generic varargs let one task type take any argument types through setParams.
 */
package com.ralbera.middleware.ui;

/**
 * 功能描述：带参数的线程任务，先setParams再交给线程池运行
 */
public interface BaseRunnable extends Runnable
{
	public <T> void setParams(T... params);
}
