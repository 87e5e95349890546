/*
 * Checks how DataProcPool grows and is cleaned up: fifteen tasks occupy positions while blocked,
 * so the pool must grow past its ten initial positions, and each task is then polled until it
 * reports ran. The test then reaches the private dataProcs vector by reflection and sets last-use
 * times to drive monitorDataProcPool.
 */
package com.bridator.dataproc.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

import com.bridator.dataproc.pool.DataProcPool.PooledDataProc;

/**
 * 对象池：占位的任务都由调度线程交给线程池运行并归还，监控清理空闲与超时位置
 */
public class DataProcPoolTest {

	private static String minutesAgo(int minutes) {
		// Formats a time that many minutes ago in the string form that setLastUseDatetime takes;
		// 1441 minutes is 86,460,000 ms.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - minutes * 60000L));
	}

	@Test
	public void tasksPastTheFirstTenAllRunAndIdlePositionsExpire() throws Exception {
		// 任务先等全部占位后再结束，使池必须从10个增长
		CountDownLatch release = new CountDownLatch(1);
		List<CommonDataProc> tasks = new ArrayList<CommonDataProc>();
		for (int i = 0; i < 15; i++) {
			CommonDataProc task = new CommonDataProc(RunStatus.needRun) {
				@Override
				public void run() {
					try {
						// Blocks until all fifteen are placed, so no task frees its position
						// early.
						release.await();
					} catch (InterruptedException e) {
						// Restores the interrupt flag and still runs the task.
						Thread.currentThread().interrupt();
					}
					super.run();
				}
			};
			tasks.add(task);
			DataProcPool.occupyPosition(task);
		}
		release.countDown();
		// Waits up to 30 seconds in all, polling each task every 100 ms.
		long deadline = System.currentTimeMillis() + 30000;
		for (CommonDataProc task : tasks) {
			while (task.getRunStatus() != RunStatus.ran && System.currentTimeMillis() < deadline) {
				Thread.sleep(100);
			}
			assertEquals(RunStatus.ran, task.getRunStatus());
		}

		Field field = DataProcPool.class.getDeclaredField("dataProcs");
		field.setAccessible(true);
		@SuppressWarnings("unchecked")
		Vector<PooledDataProc> positions = (Vector<PooledDataProc>) field.get(null);
		assertEquals(15, positions.size());

		// 空闲未满3分钟不移除；超过后移除到初始的10个
		for (PooledDataProc position : positions) {
			// At two minutes idle, all fifteen positions stay.
			position.setLastUseDatetime(minutesAgo(2));
		}
		DataProcPool.monitorDataProcPool();
		assertEquals(15, positions.size());
		for (PooledDataProc position : positions) {
			position.setLastUseDatetime(minutesAgo(4));
		}
		DataProcPool.monitorDataProcPool();
		assertEquals(10, positions.size());

		// 忙碌超过一天的位置被释放
		PooledDataProc busy = positions.get(0);
		busy.setBusy(true);
		// 1441 minutes is one day plus one minute.
		busy.setLastUseDatetime(minutesAgo(1441));
		DataProcPool.monitorDataProcPool();
		assertFalse(busy.isBusy());
	}
}
