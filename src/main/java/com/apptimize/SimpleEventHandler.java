package com.apptimize;

import java.lang.reflect.Method;

class SimpleEventHandler extends DebugFlags {
    final EventDispatcher2 dispatcher;

    private SimpleEventHandler(EventDispatcher2 eventDispatcher2) {
        this.dispatcher = eventDispatcher2;
    }

    @Override
    public void onInvoke(Method method, Object object, Object[] args) {
        this.dispatcher.recorder.recordEventType(EventType.SIMPLE_EVENT);
    }

    SimpleEventHandler(EventDispatcher2 eventDispatcher2, HandlerAccess access) {
        this(eventDispatcher2);
    }
}
