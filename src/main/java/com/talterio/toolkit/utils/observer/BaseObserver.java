package com.talterio.toolkit.utils.observer;

import java.util.Observable;
import java.util.Observer;

/**
 * Observer that receives the notified value already typed.
 */
public abstract class BaseObserver<T> implements Observer {

    @SuppressWarnings("unchecked")
    @Override
    public void update(Observable o, Object arg) {
        onUpdate(o, (T) arg);
    }

    public abstract void onUpdate(Observable o, T data);
}
