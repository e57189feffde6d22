package pl.jallavan.mobile.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * A task whose {@link #call()} runs on an executor while its callbacks run on the thread that
 * called {@link #execute()} (the main thread when that one has no looper). An exception from
 * call or onSuccess goes to onException; onFinally always runs last.
 */
public abstract class SafeAsyncTask<ResultT> implements Callable<ResultT> {

    protected static final Executor DEFAULT_EXECUTOR = Executors.newCachedThreadPool();

    protected final Executor executor;

    protected Handler handler;

    protected FutureTask<Void> future;

    public SafeAsyncTask() {
        this(DEFAULT_EXECUTOR);
    }

    public SafeAsyncTask(Executor executor) {
        this.executor = executor;
    }

    public void execute() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        future = new FutureTask<Void>(new Callable<Void>() {
            @Override
            public Void call() {
                try {
                    final ResultT result = SafeAsyncTask.this.call();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                onSuccess(result);
                            } catch (Exception e) {
                                onException(e);
                            }
                        }
                    });
                } catch (final Exception e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            onException(e);
                        }
                    });
                } finally {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            onFinally();
                        }
                    });
                }
                return null;
            }
        });
        executor.execute(future);
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        return future != null && future.cancel(mayInterruptIfRunning);
    }

    protected void onSuccess(ResultT result) throws Exception {
    }

    protected void onException(Exception e) throws RuntimeException {
        Ln.e(e);
    }

    protected void onFinally() throws RuntimeException {
    }
}
