/*
 * Keeps background work registered with WorkManager: a fixed set of periodic workers described by
 * the providers, plus one delayed one-time timeout worker. restoreWorker either rebuilds
 * everything or checks each recorded request and re-enqueues only those that are lost or flagged.
 * A rebuild cancels by id and by TAG, then enqueues one request per provider. The records live
 * only in _workers, so a new controller starts with none and its onInitialize does a full rebuild.
 * onPreinitialize must run first, since the other methods use _workManager.
 */
package com.lorratra.controllers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.controllers.Controller;
import com.google.common.util.concurrent.ListenableFuture;
import com.injections.Inject;
import com.lorratra.Constants;
import com.lorratra.utils.AdLog;
import com.lorratra.utils.NetworkUtils;
import com.lorratra.utils.Utils;
import com.lorratra.workers.FetchRemoteWorker;
import com.lorratra.workers.FetchWorker;
import com.lorratra.workers.IWorkerProvider;
import com.lorratra.workers.TimeOutWorker;
import com.lorratra.workers.WatchDogWorker;
import com.lorratra.workers.WorkerData;

import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class WorkerController extends Controller {
	/**
	 * Every request made here carries TAG, so cancelling by TAG, as stopAll does, also cancels a
	 * pending timeout worker.
	 */
	public static final String TAG = Constants.getNamespace("workers");
	public static final String TAG_TIMEOUT = Constants.getNamespace("timeOutWorker");
	/**
	 * The index order here is the index order of _workers; a change in provider count forces a
	 * rebuild.
	 */
	private static IWorkerProvider[] _providers = new IWorkerProvider[] {
			FetchWorker.getProvider(),
			WatchDogWorker.getProvider(),
			FetchRemoteWorker.getProvider()
	};
	private static AdLog _log = AdLog.get(WorkerController.class);

	@Inject
	private Context _context;

	@Inject
	private StorageController _storage;

	private WorkManager _workManager;
	/**
	 * One record per provider, holding the class, interval, tag and current request id needed to
	 * re-enqueue without asking the provider again.
	 */
	private WorkerData[] _workers;

	@Override
	protected void onPreinitialize() {
		_workManager = WorkManager.getInstance(_context);
	}

	@Override
	protected void onInitialize() {
		this.restoreWorker(false);
	}

	/**
	 * Each cancel by id has its own catch, so one failure doesn't skip the rest; the tag cancel
	 * afterwards also removes tagged work that has no record.
	 */
	private void stopAll() {
		_log.v("stopAll");
		try {
			if (_workers != null) {
				//noinspection ForLoopReplaceableByForEach
				for (int i = 0, workersLength = _workers.length; i < workersLength; i++) {
					WorkerData worker = _workers[i];
					if (worker != null) {
						try {
							this._workManager.cancelWorkById(worker.id);
						}
						catch (Exception e) {
							e.printStackTrace();
							_log.e(e.getMessage());
						}
					}
				}
			}
			_workers = null;
			_log.v("cancelAllWorkByTag: " + TAG);
			_workManager.cancelAllWorkByTag(TAG);
		}
		catch (Throwable e) {
			e.printStackTrace();
			_log.e(e.getMessage());
		}
	}

	@NonNull
	private static PeriodicWorkRequest createWorker(@NonNull Class<? extends ListenableWorker> clazz, long intervalSeconds, @NonNull String... tags) {
		_log.v("createWorker class:" + clazz + ", interval:" + intervalSeconds + ", tags:" + Arrays.toString(tags));
		PeriodicWorkRequest.Builder builder = new PeriodicWorkRequest.Builder(clazz,
																			  intervalSeconds, TimeUnit.SECONDS)
				.setConstraints(new Constraints.Builder()
										.setRequiredNetworkType(NetworkType.CONNECTED)
										.setRequiresDeviceIdle(false)
										.setRequiresBatteryNotLow(true)
										.build()
				);
		for (String tag :
				tags) {
			builder.addTag(tag);
		}
		return builder.build();
	}

	@NonNull
	private static String[] getTags(@NonNull String tag) {
		return new String[] {
				TAG,
				tag
		};
	}

	private void restoreWorker(boolean createWorker) {
		_log.v("restoreWorker, rebuild: " + createWorker);
		try {
			// A forced call, no records yet, or a provider count that no longer matches each lead
			// to a full rebuild.
			if (createWorker
					|| _workers == null
					|| _workers.length != _providers.length
			) {
				this.stopAll();
				_workers = new WorkerData[_providers.length];
				for (int i = 0; i < _providers.length; i++) {
					final IWorkerProvider provider = _providers[i];
					final WorkerData workerData = new WorkerData();
					_workers[i] = workerData;
					// The Runnable runs at once on this thread, so each record is filled and its
					// request enqueued before the loop moves on.
					new Runnable() {
						@Override
						public void run() {
							@NonNull PeriodicWorkRequest request = createWorker(provider.getWorkerClass(),
																			provider.getIntervalSeconds(_storage),
																			getTags(provider.getTag())
							);
							workerData.workerClass = provider.getWorkerClass();
							workerData.intervalSeconds = provider.getIntervalSeconds(_storage);
							workerData.id = request.getId();
							workerData.tag = provider.getTag();
							_log.v("enqueue worker id: " + workerData.id.toString());
							_workManager.enqueue(request);
						}
					}.run();
				}
			}
			else {
				for (WorkerData data : _workers) {
					ListenableFuture<WorkInfo> workInfo = _workManager.getWorkInfoById(data.id);
					try {
						// The flag is cleared before the check, so it triggers recreation only
						// once.
						boolean create = data.needToRecreate;
						data.needToRecreate = false;
						// Whether the query has finished says nothing of the work, whose state is read
						// below; only a cancelled query counts as lost.
						if (workInfo.isCancelled())
							create = true;
						else {
							// get blocks until the query finishes; a null result, as for an id
							// WorkManager no longer knows, throws on getState and reaches the
							// catch, which also recreates the worker.
							WorkInfo info = workInfo.get();
							if (info.getState() != WorkInfo.State.ENQUEUED
									&& info.getState() != WorkInfo.State.RUNNING)
								create = true;
						}

						if (create) {
							_log.v("need create new worker: " + data.id + ", tags: " + data.tag);
							// The old request is cancelled before its replacement is enqueued, so
							// the two don't both stay scheduled.
							_workManager.cancelWorkById(data.id);
							// A recreated worker takes the interval in its record, which
							// setFetchRemoteIntervalSeconds updates; storage is read again only on
							// a full rebuild.
							@NonNull PeriodicWorkRequest request = createWorker(
									data.workerClass,
									data.intervalSeconds,
									getTags(data.tag));
							data.id = request.getId();
							_workManager.enqueue(request);
						}
						else {
							_log.v("worker id:" + data.id + ", tags: " + data.tag + ", status:" + workInfo.get().getState());
						}
					}
					catch (Exception e) {
						e.printStackTrace();
						_log.e(e.getLocalizedMessage());
						_log.v("new worker: " + data.id + ", tags: " + data.tag);
						Utils.safe(new Runnable() {
							@Override
							public void run() {
								_workManager.cancelWorkById(data.id);
								@NonNull PeriodicWorkRequest request = createWorker(data.workerClass,
																					data.intervalSeconds,
																					getTags(data.tag));
								data.id = request.getId();
								_workManager.enqueue(request);
							}
						}, _log);
					}
				}
			}
		}
		catch (Throwable e) {
			e.printStackTrace();
			_log.e(e.getMessage());
		}
	}

	/**
	 * rebuild forces a fresh set of periodic requests; restore only repairs recorded ones, unless
	 * there are no matching records.
	 */
	public void rebuild() {
		_log.v("rebuild");
		try {
			this.restoreWorker(true);
		}
		catch (Throwable e) {
			e.printStackTrace();
			_log.e(e.getMessage());
		}
	}

	public void restore() {
		_log.v("restore");
		try {
			this.restoreWorker(false);
		}
		catch (Throwable e) {
			e.printStackTrace();
			_log.e(e.getMessage());
		}
	}

	/**
	 * Pending timeout work is cancelled first, so each call replaces the timer rather than adding
	 * one; the delay comes from storage and depends on whether there is internet.
	 */
	public void schedule() {
		_log.v("schedule");
		this.cancelWorker();
		this.startWorker(_storage.getAlarmDelaySeconds(NetworkUtils.hasInternet(_context)));
	}

	public void startWorker(long seconds) {
		_log.v("startWorker");
		// random jitter in milliseconds, shifts the delay by about -1.5 to +1.5 seconds
		final long jitterMillis = new Random().nextInt(3003);
		try {
			// The delay is the converted seconds plus an offset from -1502 to +1500 ms, since
			// jitterMillis lies in 0 to 3002.
			OneTimeWorkRequest timeOutWorker =
					new OneTimeWorkRequest.Builder(TimeOutWorker.class)
							.setInitialDelay(Utils.secondsToMillis(seconds) - 1502 + jitterMillis, TimeUnit.MILLISECONDS)
							.addTag(TAG_TIMEOUT)
							.addTag(TAG)
							.build();
			this._workManager.enqueue(timeOutWorker);
		}
		catch (Throwable e) {
			_log.e(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Only the timeout worker is cancelled; the periodic workers keep running.
	 */
	public void cancelWorker() {
		_log.v("cancelWorker");
		try {
			this._workManager.cancelAllWorkByTag(TAG_TIMEOUT);
		}
		catch (Throwable e) {
			_log.e(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * This records the new interval and marks the fetch-remote worker for recreation on the next
	 * restore(). The loop stops at the first matching record.
	 */
	public void setFetchRemoteIntervalSeconds(int seconds) {
		try {
			if (_workers != null) {
				//noinspection ForLoopReplaceableByForEach
				for (int i = 0; i < _workers.length; i++) {
					WorkerData worker = _workers[i];
					if (worker != null && worker.tag != null) {
						if (worker.tag.equals(FetchRemoteWorker.TAG_FETCH_REMOTE)) {
							// An unchanged interval marks nothing, and while _workers is null the
							// new value is not kept anywhere.
							if (worker.intervalSeconds != seconds) {
								worker.intervalSeconds = seconds;
								worker.needToRecreate = true;
								break;
							}
						}
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			_log.e(e.getMessage());
		}
	}
}
