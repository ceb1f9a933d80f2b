package com.calvotor.common_lib.utils;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Класс для склейки всех быстро приходящих сообщений в одно
 * Когда на вход class::rawEvent() приходит событие, таймер запускается
 * Если в течение mSensitivity мс не приходит другое сообщение, то коллбек через интерфейс вызывается (с последним пришедшим событием)
 * Если приходит другое событие, то таймаут начинается заного (таймер снова запускает на mSensitivity)
 */
public class EventsCollapser extends Handler {

    private long mSensitivity = 500;
    /**
     * Held weakly so the collapser does not keep its listener alive. A collected listener simply
     * gets no callbacks.
     */
    private WeakReference<EventCollapserInterface> mEventCollapserInterface;

    /**
     * По умолчанию mSensitivity = 500mc
     */
    public EventsCollapser() {
    }

    /**
     * The Handler binds to the creating thread's Looper, and callbacks run on that thread.
     */
    public EventsCollapser(int sensitivity) {
        mSensitivity = sensitivity;
    }

    public EventsCollapser(EventCollapserInterface eventCollapserInterface, long sensitivity) {
        mSensitivity = sensitivity;
        mEventCollapserInterface = new WeakReference<>(eventCollapserInterface);
    }

    public void setEventCollapserInterface(EventCollapserInterface eventCollapserInterface) {
        mEventCollapserInterface = new WeakReference<>(eventCollapserInterface);
    }


    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 0) {

            // With no listener set, or one already collected, the collapsed event is dropped.
            if (mEventCollapserInterface != null) {
                EventCollapserInterface eventCollapserInterface = mEventCollapserInterface.get();
                if (eventCollapserInterface != null) {
                    eventCollapserInterface.event(msg.obj);
                }
            }
        }
    }


    /**
     * Пришло событие.
     * Если оно приходит первый раз с интервалом больше, чем mSensitivity, то таймер запускается, и через mSensitivity мс будет вызываться коллбек.
     * Если приходит еще одно, в течение mSensitivity мс после другого, таймер перезапускается (+mSensitivity мс к времени его запуска.)
     */
    public void rawEvent(Object object) {

        // Dropping the pending message restarts the wait. Only the last object of a burst is
        // delivered, mSensitivity ms after it arrived.
        removeMessages(0);
        Message msg = new Message();
        msg.what = 0;
        msg.obj = object;
        sendMessageDelayed(msg, mSensitivity);
    }


    public interface EventCollapserInterface {
        void event(Object object);
    }
}
