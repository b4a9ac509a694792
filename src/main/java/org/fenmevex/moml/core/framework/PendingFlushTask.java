package org.fenmevex.moml.core.framework;

/**
 * Handler에 의해서 일정 시간 후에 실행되는 runnable. 적절한 batch가 아닌 상태에서 처리되는 layout 업데이트들을
 * 보류해 두었다가 이 클래스를 실행해서 처리한다.
 */
final class PendingFlushTask implements Runnable {
    private MOMLUIManager uiManager;

    PendingFlushTask(final MOMLUIManager uiManager) {
        this.uiManager = uiManager;
    }

    @Override
    public void run() {
        // The flag is cleared only after the flush, so additions made during the flush do not post
        // a second task.
        uiManager.flushPendingLayouts();
        uiManager.flushScheduled = false;
    }
}
