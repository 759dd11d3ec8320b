package com.elbelor.sdk;

/** A Runnable that hands any exception of its work to VPExceptionHandler. */
public abstract class SafeRunnable implements Runnable {
    @Override
    public final void run() {
        try {
            runInternal();
        } catch (Exception e) {
            VPExceptionHandler.report(e);
        }
    }

    protected abstract void runInternal() throws Exception;
}
