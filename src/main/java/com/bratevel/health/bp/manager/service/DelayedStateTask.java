/*
 * Reports state 4 to dataAnalyzer 200 ms after setState(3), leaving the session's stored state
 * untouched.
 */
package com.bratevel.health.bp.manager.service;

final class DelayedStateTask implements Runnable {
    final BpMeasureSession session;

    DelayedStateTask(BpMeasureSession session) {
        this.session = session;
    }

    public final void run() {
        session.dataAnalyzer.onStateChanged(4);
    }
}
