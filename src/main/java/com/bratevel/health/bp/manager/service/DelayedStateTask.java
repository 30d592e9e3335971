package com.bratevel.health.bp.manager.service;

final class DelayedStateTask implements Runnable {
    final BpMeasureSession chatService;

    DelayedStateTask(BpMeasureSession chatService) {
        this.chatService = chatService;
    }

    /**
     * Goes straight to the analyzer, so the session's own state stays 3.
     */
    public final void run() {
        chatService.dataAnalyzer.onStateChanged(4);
    }
}
